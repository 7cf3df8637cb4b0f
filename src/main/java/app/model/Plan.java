/*
 * Collects a plan's texts, its features and the SKUs through which the store sells it, plus prices
 * that callers fill through getPrices and then order with sortPrices. features and skus are final
 * lists that only grow through addFeature and addSku. getFeatures and getSkus hand out the live
 * lists, so changes made through them show in the plan. priceText and priceLabel are display
 * strings set apart from prices.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A subscription plan: its texts, features and the store SKUs that buy it. prices maps
 * "sku---period" to the monthly price found in the store.
 */
public class Plan implements Serializable {

    private String id;
    private String title;
    private String summary;
    private String image;
    private boolean mostPopular;
    private final ArrayList<Feature> features = new ArrayList<>();
    private final ArrayList<String> skus = new ArrayList<>();
    /**
     * Not final: sortPrices swaps in a new map, so a map taken from getPrices before sorting is
     * detached from the plan afterwards.
     */
    private Map<String, Double> prices = new LinkedHashMap<>();
    private String priceText;
    private String priceLabel;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }

    public void setImage(String image) { this.image = image; }

    public boolean isMostPopular() { return mostPopular; }
    public void setMostPopular(boolean mostPopular) { this.mostPopular = mostPopular; }

    public List<Feature> getFeatures() { return features; }
    public void addFeature(Feature feature) { features.add(feature); }

    public List<String> getSkus() { return skus; }
    public void addSku(String sku) { skus.add(sku); }

    /** A plan with SKUs can be bought here; the others are sold by contacting the seller. */
    public boolean isSelfService() { return !skus.isEmpty(); }

    public Map<String, Double> getPrices() { return prices; }

    /** Orders prices from the cheapest up. */
    public void sortPrices() {
        // Example: {a---1: 4.99, b---12: 1.99} becomes {b---12: 1.99, a---1: 4.99}; equal prices
        // keep their earlier order, because sorted is stable on an ordered stream and
        // LinkedHashMap keeps insertion order.
        Map<String, Double> sorted = new LinkedHashMap<>();
        prices.entrySet().stream().sorted(Map.Entry.comparingByValue())
                .forEachOrdered(entry -> sorted.put(entry.getKey(), entry.getValue()));
        prices = sorted;
    }

    public String getPriceText() { return priceText; }
    public void setPriceText(String priceText) { this.priceText = priceText; }

    public String getPriceLabel() { return priceLabel; }
    public void setPriceLabel(String priceLabel) { this.priceLabel = priceLabel; }
}
