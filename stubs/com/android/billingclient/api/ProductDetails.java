// Stand-in for Google Play Billing's ProductDetails: a subscription product with its offers and
// pricing phases. Only tests make one (and hand it to BillingClient.setCatalogue).
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    /**
     * Public here so tests can build one; Play Billing's ProductDetails has no public constructor
     * and comes only from a product details query.
     */
    public ProductDetails(String productId, List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.offers = offers;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        public SubscriptionOfferDetails(String offerToken, List<PricingPhase> phases) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static class PricingPhase {
        private final String billingPeriod;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;
        private final int billingCycleCount;

        /**
         * Public here too; Play Billing fills pricing phases from the query's answer.
         */
        public PricingPhase(String billingPeriod, long priceAmountMicros, String priceCurrencyCode, String formattedPrice, int billingCycleCount) {
            this.billingPeriod = billingPeriod;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
            this.billingCycleCount = billingCycleCount;
        }

        public int getBillingCycleCount() {
            return billingCycleCount;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
