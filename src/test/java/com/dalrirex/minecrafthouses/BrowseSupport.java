/*
 * Base class for the browsing-screen tests: it supplies the API server rule, a test context and
 * helpers that drive screens through Robolectric. Before each test it swaps Glide's GlideUrl
 * loader for one that never matches, so no image request leaves the process, and afterwards it
 * tears Glide down so that the change does not carry over. signIn stores a user and fetches its
 * token through AccessTokenLoader, the same way the app's login does. The other helpers build
 * screens, wait for lists, scroll cards into view, read texts, find dialogs by tag, press their
 * buttons and search the view tree for shown text. Where the app posts work to the main thread,
 * the helpers idle the main looper.
 */
package com.dalrirex.minecrafthouses;

import static testsupport.TestSession.storeUser;
import static testsupport.TestSession.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import auth.AccessTokenLoader;
import enums.BuildingPlatform;
import io.realm.Realm;
import models.User;
import testsupport.TestServer;

/** What the tests of the browsing screens share: the API server, a signed-in user, lists, dialogs and texts. */
abstract class BrowseSupport {

    @Rule
    public final TestServer server = new TestServer();
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void replaceImageLoading() {
        // The card and video images live on hosts the tests must not call: every image URL fails at once.
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                // handles answers false for every URL, so Glide finds no usable loader and fails
                // the request; buildLoadData is never reached.
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        return null;
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        return false;
                    }
                };
            }

            // The factory opened nothing, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });
    }

    @After
    public void tearDownImageLoading() {
        // Drops the Glide singleton together with its replaced registry, so the next test starts
        // with a fresh one.
        Glide.tearDown();
    }

    /** Signs in the way the login does: the user goes into the store, then gets its access token. */
    protected void signIn(String id, String email, String password) throws InterruptedException {
        // The user is stored without a token; the token comes from the loader below, as after a
        // real login.
        User user = storeUser(id, email, password, null);
        String[] token = new String[1];
        // The callback writes the received token into the one-slot array, which ends the wait
        // below; if none arrives, the assertion that follows fails.
        new AccessTokenLoader(context).loadAccessToken(Realm.getDefaultInstance(), user, "device-1", context.getPackageName(), null,
                (status, accessToken) -> token[0] = accessToken);
        waitFor(() -> token[0] != null);
        assertNotNull(token[0]);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // views can be found at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static RecyclerView loadedList(Activity activity, int listId, int items) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // Waits for at least items entries rather than exactly that many, so callers can pass 1
        // when any content will do.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= items);
        return list;
    }

    /** The card at a position, scrolled into view. */
    protected static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Lets the scroll's layout pass run; findViewHolderForAdapterPosition gives null for a
        // position that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View card, int textId) {
        return ((TextView) card.findViewById(textId)).getText().toString();
    }

    /** The dialog shown under the tag, once it is up. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // DialogFragment.show commits its fragment later rather than at once, and the wait covers
        // that delay.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks the platform in the download dialog. */
    protected static void choose(FragmentActivity activity, BuildingPlatform platform) throws InterruptedException {
        ListView platforms = ((AlertDialog) dialog(activity, "Dialog_Type_Download").getDialog()).getListView();
        // The clicked position is the enum's ordinal, so the dialog's rows must follow
        // BuildingPlatform's order.
        platforms.performItemClick(null, platform.ordinal(), platform.ordinal());
        // Runs what the click posted to the main thread before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a download button as on Android 9, where saving needs the storage permission, allows it when asked and gives what opens next. */
    protected static Intent downloadForAndroidOnAndroid9(FragmentActivity screen, View button) throws InterruptedException {
        int sdk = Build.VERSION.SDK_INT;
        // Makes the code under test see Android 9 (P); the finally block restores the real level
        // even when a wait or an assertion fails, so later tests do not run as Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            button.performClick();
            choose(screen, BuildingPlatform.Android);
            waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            shadowOf(screen).clearNextStartedActivities(); // the system's permission screen
            // Robolectric only records the request, so the grant is made on the shadow application
            // and the result is handed to the screen by hand, as the system would do after the
            // user allows it.
            shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent[] opened = new Intent[1];
            // With the permission screen cleared, the next started activity is whatever the
            // download opens.
            waitFor(() -> (opened[0] = shadowOf(screen).getNextStartedActivity()) != null);
            return opened[0];
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    protected static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idles the main looper so the button's handling, including any dialog it shows next, has
        // run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether some view on the screen shows the text. */
    protected static boolean shows(Activity activity, int stringId) {
        // Searches the activity window's view tree from its decor view, comparing views with the
        // resolved string.
        return shows(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    private static boolean shows(View view, String text) {
        // A matching TextView answers with isShown, so a hidden match counts as not shown, while
        // the loop in its parent still tries the later siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
