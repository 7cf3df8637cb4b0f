/*
 * Robolectric tests for the push-message path and the notification list, each run against its own
 * TestServer. Messages are fed to MyFirebaseMessagingService by building and starting it with an
 * intent. A token refresh is followed from the service intent it leaves behind, through
 * RegistrationIntentService, to the server's record of the device. The list tests reach the screen
 * both from the settings row and directly. They read the server's view of each item's read state
 * through NotificationsActivity's own loader. Every test begins with the same static device token,
 * so all server calls in one test share it.
 */
package com.dalrirex.minecrafthouses;

import static testsupport.TestSession.storeUser;
import static testsupport.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.minecrafthouses.notifications.MyFirebaseMessagingService;
import com.dalrirex.minecrafthouses.notifications.RegistrationIntentService;
import com.dalrirex.minecrafthouses.notificationsmanager.MyNotificationsActivity;
import com.dalrirex.minecrafthouses.subscriptions.ShowPlansSubscriptionsActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.res.PreferencesHelper;
import items.NotificationItem;
import models.User;
import notifications.NotificationsActivity;
import testsupport.TestServer;
import utils.AccessTokenHolder;

/** Push messages, device tokens and the user's notification list. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NotificationsTest {

    /**
     * A rule, so every test gets a fresh server; server.get() also gives the base URL for the
     * direct calls made in unregister.
     */
    @Rule
    public final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The holder is static, so it is reset before each test rather than left with whatever an
        // earlier test wrote; fetch reads it back through AccessTokenHolder.get().
        AccessTokenHolder.token = "device-1";
    }

    private static void deliver(Intent intent) {
        // Each call builds a new service instance and runs one create plus startCommand cycle for
        // the intent. Nothing carries over between deliveries except what the service writes to
        // preferences or the notification manager.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aDefaultMessagePostsANotificationAndAnotherActionNone() {
        // A plain message with no action extra: the service should post exactly one notification
        // that shows the title and message and opens MainActivity when tapped.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/news").putExtra("title", "New house").putExtra("message", "Oak Cabin is out");
        deliver(message);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New house", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Oak Cabin is out", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // putExtra changes the same intent object, so this repeats the first message with action
        // silent; the count staying at 1 shows nothing new was posted.
        deliver(message.putExtra("action", "silent"));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredForAStoredUserOnly() throws Exception {
        // The test relies on the token request leaving a started-service intent behind; that
        // intent is replayed to the messaging service twice below, without and then with a stored
        // user.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Intent issued = shadowOf(app).getNextStartedService();
        deliver(issued);
        // With no user stored, the token is only saved in the preferences under this key, and no
        // registration service is started.
        assertEquals(token, PreferencesHelper.getPreferences(app).getString("KDKLCASDFLNXSJDFSDYHFSDF", null));
        assertNull(shadowOf(app).getNextStartedService());

        // The same issued intent, replayed once a user exists, must now also start
        // RegistrationIntentService.
        storeUser("1", null, null, null);
        deliver(issued);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), register.getComponent().getClassName());
        // A one-element array so the anonymous receiver can set the flag from its callback.
        boolean[] completed = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        // A second intent handled before the first one's token arrives leaves the first one its user.
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, register).create().get();
        // Calls onHandleIntent directly on one service instance, first for the registration intent
        // and then for a subscribe request on topic news, with no wait in between. Reflection is
        // used because IntentService declares onHandleIntent protected.
        for (Intent intent : new Intent[]{register, new Intent(app, RegistrationIntentService.class).putExtra("key", "subscribe").putExtra("topic", "news")}) {
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
        // waitFor polls until the local broadcast sets the flag; the assertion after it reports
        // the outcome if the wait ends without it.
        waitFor(() -> completed[0]);
        assertTrue(completed[0]);
        // The server knows the device once: unregistering it succeeds.
        int[] unregistered = new int[1];
        // The assignment inside the lambda keeps the last answer, so the assertion below sees the
        // value that ended the wait.
        waitFor(() -> (unregistered[0] = unregister(token)) == 1);
        assertEquals(1, unregistered[0]);
    }

    private int unregister(String token) {
        // A plain GET to the unregister endpoint for this token; the JSON body's Success field is
        // returned as an int.
        try (InputStream in = new URL(server.get().getBaseUrl() + "user/unregisterdevice/" + token).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("Success");
        } catch (Exception e) {
            // Any I/O or JSON error becomes an AssertionError, so the lambda in the test needs no
            // checked exception and the test fails at once.
            throw new AssertionError(e);
        }
    }

    private static RecyclerView loadedList(MyNotificationsActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The screen counts as loaded once it has an adapter and has set RESULT_OK. The list view
        // is returned as soon as the wait ends.
        waitFor(() -> list.getAdapter() != null && shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        return list;
    }

    /** The list as the server gives it to user 1 on this device, through the screen's own controller. */
    private List<NotificationItem> fetch(User user) throws InterruptedException {
        MyApplication application = (MyApplication) app;
        Object[] answer = new Object[1];
        // A separate controller on the application's executor and main thread reads the list as
        // the server holds it at that moment, without going through a screen.
        new NotificationsActivity(application.getTaskExecutor(), application.getMainThread())
                .loadNotifications(user, AccessTokenHolder.get(), (result, status) -> answer[0] = result);
        // Only a non-null result ends the wait; the status argument is ignored.
        waitFor(() -> answer[0] != null);
        // An unchecked cast, covered by the class-level SuppressWarnings.
        return (List<NotificationItem>) answer[0];
    }

    @Test
    public void theListShowsTheServersItemsMarksThemReadAndOpensALinkAndAnActivity() throws Exception {
        User user = storeUser("1", null, null, null);
        // Before anything has opened the list, user 1's third item is still unread on the server.
        assertTrue(fetch(user).get(2).isUnread());
        // Settings' notifications row (the fifth) opens the list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper lays out the settings rows; otherwise the view holder looked up
        // next could be null.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) settings.findViewById(R.id.settings_list)).findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyNotificationsActivity.class.getName(), opened.getComponent().getClassName());
        MyNotificationsActivity activity = Robolectric.buildActivity(MyNotificationsActivity.class, opened).setup().get();
        RecyclerView list = loadedList(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_title);
        assertEquals("Welcome", title.getText().toString());
        // Fetching again after the screen loaded shows every item read, so opening the list is
        // what marks them.
        for (NotificationItem item : fetch(user)) assertFalse(item.isUnread());

        // The third row carries a link, and tapping it starts an ACTION_VIEW intent for that
        // address.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/news/3", link.getDataString());

        // The second row's button opens the plans screen and finishes the list screen.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.notification_button).performClick();
        assertEquals(ShowPlansSubscriptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paramsWithoutAValueAreKeptEmpty() throws Exception {
        // User 2's third item has params promo and welcome with no value; both map to an empty
        // string rather than being absent or null.
        NotificationItem gift = fetch(storeUser("2", null, null, null)).get(2);
        assertEquals("", gift.getParams().get("promo"));
        assertEquals("", gift.getParams().get("welcome"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void noItemsShowTheEmptyView() throws Exception {
        // No user is stored and the locale is fr. The empty-state title is read from the activity
        // itself, so the check holds for whichever translation is resolved.
        MyNotificationsActivity activity = Robolectric.buildActivity(MyNotificationsActivity.class).setup().get();
        String empty = activity.getString(R.string.timeline_empty_title);
        waitFor(() -> findText(activity, empty) != null);
        assertNotNull(findText(activity, empty));
        // When there are no items, no adapter is ever set, unlike the loaded case that loadedList
        // waits for.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void offlineShowsTheNoConnectionSnackbar() throws Exception {
        // A null active network is set before the screen is created, so its first connectivity
        // check already finds the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyNotificationsActivity activity = Robolectric.buildActivity(MyNotificationsActivity.class).setup().get();
        // The snackbar's text view only exists once a snackbar is shown, so finding it is the wait
        // condition.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.common_no_connection_snackbar),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /**
     * Collects views whose text contains the string, ignoring case as findViewsWithText does, and
     * returns the first one or null. The cast assumes the match is a TextView.
     */
    private static TextView findText(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}
