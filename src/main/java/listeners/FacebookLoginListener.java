/*
 * The profile arrives as a raw JSONObject, and the receiver reads its fields.
 */
package listeners;

import org.json.JSONObject;

/** The Facebook profile of a signed-in user. */
public interface FacebookLoginListener {
    void onFacebookLogin(JSONObject me);
}
