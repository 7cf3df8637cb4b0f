/*
 * Holds one store SKU of a plan as display-ready values: every price is already a formatted
 * string, so nothing here computes or converts amounts. The offer fields hold a cycle count and
 * two price texts, and offerAvailable tells whether they apply. selected is a plain flag, and
 * nothing here keeps only one item selected, so a caller marking one item must clear the others
 * itself. The class is not Serializable, unlike Plan.
 */
package app.model;

/**
 * One subscription of a plan (a store SKU), with the prices and offer read from the store.
 */
public class ProductItem {

    private String id;
    private String title;
    private String summary;
    private String sku;
    private int numAccountsAllowed;
    private String trialPeriod;
    private String periodText;
    private String formattedPrice;
    private String pricePerMonth;
    private boolean offerAvailable;
    /**
     * An int, as is numAccountsAllowed, so both read 0 until set; the string fields read null and
     * the booleans false.
     */
    private int offerCycles;
    private String offerFormattedPrice;
    private String offerPricePerMonth;
    private boolean selected;

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setSummary(String summary) { this.summary = summary; }

    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }

    public void setNumAccountsAllowed(int numAccountsAllowed) { this.numAccountsAllowed = numAccountsAllowed; }

    public String getTrialPeriod() { return trialPeriod; }
    public void setTrialPeriod(String trialPeriod) { this.trialPeriod = trialPeriod; }

    public String getPeriodText() { return periodText; }
    public void setPeriodText(String periodText) { this.periodText = periodText; }

    public String getFormattedPrice() { return formattedPrice; }
    public void setFormattedPrice(String formattedPrice) { this.formattedPrice = formattedPrice; }

    public String getPricePerMonth() { return pricePerMonth; }
    public void setPricePerMonth(String pricePerMonth) { this.pricePerMonth = pricePerMonth; }

    public boolean isOfferAvailable() { return offerAvailable; }
    public void setOfferAvailable(boolean offerAvailable) { this.offerAvailable = offerAvailable; }

    public void setOfferCycles(int offerCycles) { this.offerCycles = offerCycles; }

    public String getOfferFormattedPrice() { return offerFormattedPrice; }
    public void setOfferFormattedPrice(String offerFormattedPrice) { this.offerFormattedPrice = offerFormattedPrice; }

    public String getOfferPricePerMonth() { return offerPricePerMonth; }
    public void setOfferPricePerMonth(String offerPricePerMonth) { this.offerPricePerMonth = offerPricePerMonth; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
