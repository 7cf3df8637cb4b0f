/*
 * Called with true when an interstitial can be shown now, or false when it cannot.
 */
package listeners;

/** Whether an interstitial ad can be shown now. */
public interface InterstitialCallback {
    void onInterstitialReady(boolean ready);
}
