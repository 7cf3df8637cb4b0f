/*
 * Write-only holder filled field by field through its setters; status takes one of the
 * SubscriptionStatus values.
 */
package app.model;

import app.status.SubscriptionStatus;

/**
 * The subscription that the signed-in user holds now.
 */
public class ActiveSubscription {

    private String id;
    private String userId;
    private String sku;
    /**
     * An int, so it reads 0 until set; the other fields stay null until their setters run.
     */
    private int numAccountsAllowed;
    private String dateFinish;
    private SubscriptionStatus status;

    public void setId(String id) { this.id = id; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setSku(String sku) { this.sku = sku; }

    public void setNumAccountsAllowed(int numAccountsAllowed) { this.numAccountsAllowed = numAccountsAllowed; }

    public void setDateFinish(String dateFinish) { this.dateFinish = dateFinish; }

    public void setStatus(SubscriptionStatus status) { this.status = status; }
}
