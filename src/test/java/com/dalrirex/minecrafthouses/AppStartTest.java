/*
 * Runs the app's cold start under Robolectric against the local API server that TestServer
 * provides. launch() checks that the application object is MyApplication and that the manifest's
 * launcher is the splash screen. It then builds that screen and waits until the splash starts
 * MainActivity and finishes itself. Each test works from what the splash left behind: the first
 * builds MainActivity from the handed-over intent and reads its list, and the second checks what
 * the splash did to a user already in the Realm store.
 */
package com.dalrirex.minecrafthouses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.storeUser;
import static testsupport.TestSession.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import models.User;
import testsupport.TestServer;
import utils.AccessTokenHolder;

/** The start: MyApplication, the launcher screen, then the main list from the API server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A fresh rule instance comes with each test, and the lists, tokens and profiles asserted
     * below are what this server answers.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** Starts the manifest's launcher activity and returns the intent that it hands over with. */
    private Intent launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // A one-slot array, because the waitFor lambda cannot assign to a local; it keeps the
        // intent that ended the wait.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void startOpensTheMainListWithTheServersBuildings() throws Exception {
        // Built from the intent the splash produced, so MainActivity starts from that intent as it
        // would on a real start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The first page holds 10 buildings, and the server's first one is Oak Cabin.
        assertEquals(10, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Oak Cabin", ((TextView) first.itemView.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void startWithAStoredUserRenewsItsTokenAndProfile() throws Exception {
        // The stored token is one the server never gave out, so the start has to replace it rather
        // than keep it.
        storeUser("1", "ana@example.com", "ana12345", "token-the-server-never-issued");

        launch();
        User stored = Realm.getDefaultInstance().where(User.class).findFirst();
        assertNotEquals("token-the-server-never-issued", stored.getToken());
        assertEquals(stored.getToken(), AccessTokenHolder.token);
        // The user was stored with no name, so Ana can only have come from the profile fetched
        // during the start.
        assertEquals("Ana", stored.getName());
    }
}
