// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which the
// registry does not serve in a version with ProductDetails. Only the members the app calls. It
// connects at once and answers an empty catalogue and no purchase (unpaid); only a test's own call
// to setCatalogue/setPurchase gives it products or a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int USER_CANCELED = 1;
        int OK = 0;
    }

    private static List<ProductDetails> catalogue = new ArrayList<>();
    private static Purchase purchase;

    /** Test-only: the products that the store sells (none unless a test sets them). */
    public static void setCatalogue(List<ProductDetails> products) {
        catalogue = products == null ? new ArrayList<>() : products;
    }

    /** Test-only: the purchase that the next billing flow for its product completes with. */
    public static void setPurchase(Purchase testPurchase) {
        purchase = testPurchase;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK once the main looper runs, whereas Google Play Billing binds to the Play
     * Store service and can finish setup with an error or disconnect later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails product : catalogue) {
            for (QueryProductDetailsParams.Product wanted : params.products) {
                if (wanted.productId.equals(product.getProductId()) && !found.contains(product)) found.add(product);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /** Without a purchase set by a test for this product, the buyer leaves the flow without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase bought = purchase != null && params.productIds().containsAll(purchase.getProducts()) ? purchase : null;
        if (bought != null) purchase = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                if (bought != null) purchases.add(bought);
                listener.onPurchasesUpdated(new BillingResult(bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED),
                        bought != null ? purchases : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even if enablePendingPurchases was never called, whereas Google Play Billing's
         * build throws in that case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
