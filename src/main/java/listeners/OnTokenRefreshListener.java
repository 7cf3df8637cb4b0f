/*
 * The boolean tells the receiver whether the token refresh succeeded.
 */
package listeners;

/** End of an access token refresh. */
public interface OnTokenRefreshListener {
    void onTokenRefreshed(boolean refreshed);
}
