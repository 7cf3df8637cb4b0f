// Stand-in for Google Play Billing's Purchase: a bought product and its purchase token. Only tests
// make one (and hand it to BillingClient.setPurchase).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final String purchaseToken;

    /**
     * Play Billing builds a Purchase from purchase JSON and a signature instead.
     */
    public Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
