/*
 * Delivers the User together with the server status of the profile call.
 */
package listeners;

import models.User;

/** Answer of the user profile call. */
public interface UserListener {
    void onUser(User user, int status);
}
