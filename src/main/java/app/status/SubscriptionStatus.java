/*
 * The three values an ActiveSubscription's status can take.
 */
package app.status;

/** The state of a subscription, as the server names it. */
public enum SubscriptionStatus {
    ACTIVE, CANCELLED, EXPIRED
}
