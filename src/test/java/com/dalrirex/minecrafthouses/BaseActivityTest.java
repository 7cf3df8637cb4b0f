/*
 * Checks the session handling of BaseActivity on its own, with users put straight into the Realm
 * store and the TestServer rule answering the calls. handleServerStatus is fed status codes
 * directly to see which ones pass, which one shows the no-connection snackbar and which one asks
 * for a token refresh through the listener. The renewal test wires a UserListener that runs each
 * status through handleServerStatus and fetches the profile again when told the token was renewed,
 * so one stale call turns into two answers. closeSession is checked for clearing the store, the
 * current user and AccessTokenHolder before it moves to MainActivity.
 */
package com.dalrirex.minecrafthouses;

import static testsupport.TestSession.storeUser;
import static testsupport.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import listeners.UserListener;
import models.User;
import testsupport.TestServer;
import utils.AccessTokenHolder;

/** The session rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public final TestServer server = new TestServer();

    /** A screen with ana signed in under the given token. */
    private BaseActivity signedIn(String token) {
        // The user is stored before the activity is built, so the activity can pick it up as its
        // current user.
        storeUser("1", "ana@example.com", "ana12345", token);
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void handleServerStatusPassesAnswersAndStopsOnNoConnectionOrAMissingToken() throws Exception {
        // No user is stored here, so this activity has no current user and no token to renew.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Both 1 and 11 count as answers the caller may go on with.
        assertTrue(activity.handleServerStatus(1, true, activity.rootView, null));
        assertTrue(activity.handleServerStatus(11, true, activity.rootView, null));

        assertFalse(activity.handleServerStatus(-999999, true, activity.rootView, null));
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.no_connection), message.getText().toString());

        // Without a signed-in user there is no token to renew: the listener hears so.
        List<Boolean> refreshed = new ArrayList<>();
        // -3 is the status that asks for a token renewal; with no user to renew for, the listener
        // hears false once and the call itself also returns false.
        assertFalse(activity.handleServerStatus(-3, true, activity.rootView, refreshed::add));
        assertEquals(Arrays.asList(false), refreshed);
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallRetried() throws Exception {
        BaseActivity activity = signedIn("token-the-server-never-issued");
        List<Integer> statuses = new ArrayList<>();
        // A one-slot array lets the lambda hand itself to the retry, which a plain local variable
        // could not do.
        UserListener[] listener = new UserListener[1];
        listener[0] = (user, status) -> {
            statuses.add(status);
            // Every status goes through handleServerStatus, and only a successful renewal starts
            // the profile fetch again, so the chain stops once the retry answers 1.
            activity.handleServerStatus(status, true, activity.rootView, refreshed -> {
                if (refreshed) activity.housesApiClient.fetchUserProfileAsync(activity.currentUser, listener[0]);
            });
        };
        activity.housesApiClient.fetchUserProfileAsync(activity.currentUser, listener[0]);
        waitFor(() -> statuses.size() == 2);

        // The first fetch meets the stale token (-3), and the retry after the renewal succeeds
        // (1).
        assertEquals(Arrays.asList(-3, 1), statuses);
        String token = Realm.getDefaultInstance().where(User.class).findFirst().getToken();
        assertNotEquals("token-the-server-never-issued", token);
        assertEquals(token, AccessTokenHolder.token);
    }

    @Test
    public void closeSessionForgetsTheUserAndOpensTheMainScreen() {
        BaseActivity activity = signedIn("some-token");
        activity.closeSession();

        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
        assertNull(activity.getCurrentUser());
        assertNull(AccessTokenHolder.token);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
