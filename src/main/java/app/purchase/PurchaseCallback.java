/*
 * Boxed Booleans may be null; BaseActivity tests success with Boolean.TRUE.equals.
 */
package app.purchase;

/** Answer to an order: the server's result, whether it is a family plan, and the status. */
public interface PurchaseCallback {
    void onPurchase(Boolean success, Boolean isFamiliar, int status);
}
