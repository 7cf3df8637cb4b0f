/*
 * onCreate sets up every screen in a fixed order: services from MyApplication, a Realm,
 * preferences, config and trackers, the session through saveSession, then a root view, the action
 * bar and the hooks handleIntent and onLoginViewReady. Screens put their layout into rootLayout
 * and use the progress, error and snackbar helpers on it. The session rules live here too:
 * handleServerStatus maps server statuses, refreshAccessToken renews the token through
 * AccessTokenLoader, and saveSession and closeSession keep currentUser, AccessTokenHolder.token
 * and housesApiClient in step. The Realm opened in onCreate is closed in onDestroy, so nothing may
 * use database after that.
 */
package com.dalrirex.minecrafthouses;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import analytics.AnalyticsTracker;
import app.billing.SubscriptionService;
import app.download.HousesApiClient;
import app.res.PreferencesHelper;
import auth.AccessTokenLoader;
import counters.CounterTracker;
import dialogs.MessageDialog;
import enums.ToolbarStyle;
import executor.ApiCredentials;
import executor.TaskExecutor;
import http.RequestParams;
import io.realm.Realm;
import listeners.ActionListener;
import listeners.InterstitialCallback;
import listeners.OnTokenRefreshListener;
import models.ToolbarConfig;
import models.User;
import utils.AccessTokenHolder;
import utils.AppConfig;
import utils.AppUtils;
import utils.Preferences;

/**
 * Base of the app's screens.
 * It opens the Realm store, reads the signed-in user, builds the API client and trackers, gives
 * the screens a root view to put their layout into, and holds the shared session rules
 * (server status, access token refresh, closing the session) and messages.
 * The constructor does nothing: some subclasses are made with new and only use their own fields.
 */
public class BaseActivity extends AppCompatActivity {

    /** Preference (PreferencesHelper) holding the messaging device id. */
    protected static final String DEVICE_ID_KEY = "KDKLCASDFLNXSJDFSDYHFSDF";
    /** Preference (Preferences) that a validated purchase writes. */
    protected static final String PREMIUM_KEY = "is_premium";
    /**
     * Marks the progress overlay so hideProgress can find and remove it; showProgress removes any
     * earlier one first, so a container holds at most one.
     */
    private static final String PROGRESS_TAG = "base_progress";

    /**
     * Uses the runtime class name, so each subclass logs under its own tag.
     */
    protected final String logTag = getClass().getSimpleName();
    /**
     * Opened in onCreate on the main thread and closed in onDestroy; Realm instances are bound to
     * the thread that opened them.
     */
    protected Realm database;
    protected Preferences prefs;
    protected AppConfig config;
    /**
     * Unmanaged copy of the stored user, set by saveSession and cleared by closeSession; null
     * while nobody is signed in.
     */
    protected User currentUser;
    /**
     * Replaced, never updated, by saveSession and closeSession; code holding an earlier reference
     * keeps using the old client.
     */
    protected HousesApiClient housesApiClient;
    protected TaskExecutor taskExecutor;
    /**
     * Main-thread poster from MyApplication, passed on to loaders and services.
     */
    protected ApiCredentials credentials;
    protected AnalyticsTracker analyticsTracker;
    protected CounterTracker counterTracker;
    /** The whole root, for snackbars. */
    protected ViewGroup rootView;
    /** The content area; screens add their layout at index 0. */
    protected ViewGroup rootLayout;
    /**
     * Null until setupBillingClient runs.
     */
    protected BillingClient mBillingClient;
    /**
     * Starts true; only onBillingSetupFinished changes it.
     */
    protected boolean billingSupported = true;
    /**
     * Screens clear it to stop the up arrow from going back.
     */
    protected boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getApplication();
        taskExecutor = app.getTaskExecutor();
        credentials = app.getMainThread();
        database = Realm.getDefaultInstance();
        prefs = new Preferences(this);
        config = new AppConfig(this);
        analyticsTracker = new AnalyticsTracker(this);
        counterTracker = new CounterTracker(taskExecutor);
        // Must come before the hooks, so that currentUser and housesApiClient exist when
        // handleIntent and onLoginViewReady run.
        saveSession();

        // Runs before setContentView, the point after which some window features can no longer be
        // requested.
        setWindowFlags();
        rootView = new FrameLayout(this);
        rootLayout = new FrameLayout(this);
        rootView.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootView);
        applyToolbarConfig(createToolbarConfig());
        // The launching intent goes through this hook once, and later intents reach the same hook
        // through onNewIntent.
        handleIntent(getIntent());
        onLoginViewReady();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm opened in onCreate; the null check covers a Realm that was never
        // opened.
        if (database != null) database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, and only while backEnabled is true; every other item,
        // and the up arrow while it is false, goes to the superclass.
        if (item.getItemId() == android.R.id.home && backEnabled) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // region Hooks

    /** The action bar of the screen; null or NO_TOP_BAR hides it. */
    protected ToolbarConfig createToolbarConfig() {
        // Subclasses override this to change or hide the bar; it is read once, in onCreate.
        return new ToolbarConfig.ToolbarConfigBuilder().setStyle(ToolbarStyle.TOP_BAR_DEFAULT).build();
    }

    protected void setWindowFlags() {
    }

    protected void handleIntent(Intent intent) {
    }

    /**
     * Last step of onCreate; by then the root views, the user and the API client exist.
     */
    protected void onLoginViewReady() {
    }

    /**
     * Does nothing when the theme gives no action bar; the back arrow is only ever turned on here,
     * never off.
     */
    private void applyToolbarConfig(ToolbarConfig toolbarConfig) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) return;
        if (toolbarConfig == null || toolbarConfig.getStyle() == ToolbarStyle.NO_TOP_BAR) {
            bar.hide();
        } else if (toolbarConfig.isShowBackButton()) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // endregion

    // region Content

    protected void setContentLayout(int layoutResID) {
        // Index 0 keeps the screen's layout beneath views added later, such as the progress
        // overlay or an error view.
        rootLayout.addView(getLayoutInflater().inflate(layoutResID, rootLayout, false), 0);
    }

    /** Covers the container with a spinner (and the message, if any); hideContent hides what it holds. */
    protected void showProgress(ViewGroup container, String message, boolean blockTouches, boolean hideContent) {
        // Removes an earlier overlay first, so repeated calls never stack spinners; the visibility
        // of the content is left as it is.
        hideProgress(container, false);
        LinearLayout progress = new LinearLayout(this);
        progress.setTag(PROGRESS_TAG);
        progress.setOrientation(LinearLayout.VERTICAL);
        progress.setGravity(Gravity.CENTER);
        // A clickable overlay swallows taps, so the views beneath cannot be touched; a
        // non-clickable one lets taps through.
        progress.setClickable(blockTouches);
        progress.addView(new ProgressBar(this));
        if (message != null) {
            TextView text = new TextView(this);
            text.setText(message);
            progress.addView(text);
        }
        // Children are made INVISIBLE, keeping their space, before the overlay is added, so the
        // overlay itself stays visible.
        if (hideContent) {
            for (int i = 0; i < container.getChildCount(); i++) container.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        container.addView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void hideProgress(ViewGroup container, boolean showContent) {
        // findViewWithTag searches the container's whole subtree, and the removal goes through the
        // overlay's real parent, so this works wherever the overlay sits.
        View progress = container.findViewWithTag(PROGRESS_TAG);
        if (progress != null) ((ViewGroup) progress.getParent()).removeView(progress);
        // Makes every direct child VISIBLE, including ones that were hidden before showProgress;
        // earlier visibility states are not restored.
        if (showContent) {
            for (int i = 0; i < container.getChildCount(); i++) container.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses rootLayout, with no message, and leaves the content visible.
     */
    protected void showProgress(boolean blockTouches) {
        showProgress(rootLayout, null, blockTouches, false);
    }

    protected void hideProgress(boolean showContent) {
        hideProgress(rootLayout, showContent);
    }

    /** Adds a title, a description and, with a button text, a button calling the listener. */
    protected View createErrorView(ViewGroup container, String title, String description, String buttonText, final ActionListener listener) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // 24 dp, converted to pixels because setPadding takes pixels.
        int padding = AppUtils.dpToPx(24);
        view.setPadding(padding, padding, padding, padding);
        // Title and description are always added, even when null, so child 0 is the title whose
        // text size is raised next.
        for (String line : new String[]{title, description}) {
            TextView text = new TextView(this);
            text.setText(line);
            text.setGravity(Gravity.CENTER);
            view.addView(text);
        }
        ((TextView) view.getChildAt(0)).setTextSize(20);
        // Without buttonText no button is made and listener is never used.
        if (buttonText != null) {
            Button button = new Button(this);
            button.setText(buttonText);
            button.setOnClickListener(v -> {
                if (listener != null) listener.onAction();
            });
            view.addView(button);
        }
        // Added last, so it lies over the container's other children; the returned view lets the
        // caller remove it later.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is done.
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void animateView(View view) {
        // Starts transparent and 40 dp lower, then fades and slides into place over 400 ms; any
        // alpha or translation the view had is overwritten.
        view.setAlpha(0f);
        view.setTranslationY(AppUtils.dpToPx(40));
        view.animate().alpha(1f).translationY(0f).setDuration(400).start();
    }

    /** A banner as wide as the screen. */
    public AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density; for example 1080 px at density 2.625 gives 411
        // dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density));
    }

    // endregion

    // region Messages

    public void showSnackbar(View view, String message) {
        // A null view is ignored; the message shows for the long duration.
        if (view != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public Snackbar showSnackbar(View view, String message, String actionText, final ActionListener listener) {
        // No null check here, so view must not be null; the snackbar stays until it is dismissed
        // or its action is tapped, and it is returned so the caller can dismiss it.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionText, v -> {
            if (listener != null) listener.onAction();
        });
        snackbar.show();
        return snackbar;
    }

    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showError(View view, String message) {
        // Shares showColoredSnackbar with showSuccess; only the tint differs.
        showColoredSnackbar(view, message, Color.rgb(198, 40, 40));
    }

    public void showSuccess(View view, String message) {
        showColoredSnackbar(view, message, Color.rgb(46, 125, 50));
    }

    private void showColoredSnackbar(View view, String message, int color) {
        // A null view is ignored, as in showSnackbar.
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.setBackgroundTint(color);
        snackbar.show();
    }

    protected void onPermissionDenied() {
        showSnackbar(rootView, getString(R.string.permission_denied));
    }

    protected void showWelcomeToPremium() {
        // The dialog goes through the fragment manager under a fixed tag.
        new MessageDialog(R.drawable.ic_premium_dialog, getString(R.string.premium),
                getString(R.string.welcome_to_premium), getString(R.string.txt_label_button_accept), true, null)
                .show(getSupportFragmentManager(), "View_Dialog_Welcome_Premium");
    }

    // endregion

    // region Session

    public User getCurrentUser() {
        return currentUser;
    }

    /** A copy of the stored user (screens edit it before they store it again), or null. */
    public User loadCurrentUser() {
        // Takes the first User found; closeSession deletes all of them.
        User user = database.where(User.class).findFirst();
        // copyFromRealm detaches the object, so its setters work outside a transaction and the
        // copy outlives this Realm.
        return user == null ? null : database.copyFromRealm(user);
    }

    /**
     * -999999 (no connection): message on the view if asked, false. -3 (access token missing or
     * expired): the token is refreshed and the listener told, false. Anything else: true.
     */
    protected boolean handleServerStatus(int status, boolean showMessage, View view, OnTokenRefreshListener listener) {
        if (status == -999999) {
            if (showMessage) showSnackbar(view, getString(R.string.no_connection));
            return false;
        }
        // The refresh is asynchronous, so false here means the request is not done yet; the
        // outcome comes later through listener.
        if (status == -3) {
            refreshAccessToken(view, listener);
            return false;
        }
        return true;
    }

    /** Asks the server for a new access token for the current user and keeps it. */
    protected void refreshAccessToken(View view, final OnTokenRefreshListener listener) {
        // Without a signed-in user nothing is requested, and the listener hears false at once.
        if (currentUser == null) {
            if (listener != null) listener.onTokenRefreshed(false);
            return;
        }
        // The device id comes from the default preferences, not from prefs.
        String deviceId = PreferencesHelper.getPreferences(this).getString(DEVICE_ID_KEY, null);
        new AccessTokenLoader(this).loadAccessToken(database, currentUser, deviceId, getClientId(), getLoginParams(),
                new AccessTokenLoader.ResultCallback() {
                    @Override
                    public void onResult(int responseCode, String accessToken) {
                        // A token counts as refreshed only when it is non-empty, whatever
                        // responseCode says.
                        boolean refreshed = !AppUtils.isEmpty(accessToken);
                        if (refreshed) {
                            // Set before saveSession, so the rebuilt client reads the new token.
                            AccessTokenHolder.token = accessToken;
                            saveSession();
                        }
                        if (listener != null) listener.onTokenRefreshed(refreshed);
                    }
                });
    }

    /** Reloads the stored user and rebuilds the API client, which reads the token once. */
    protected void saveSession() {
        currentUser = loadCurrentUser();
        // The holder wins over the stored user: the user's token is copied only while the holder
        // is empty, so a freshly refreshed token is never replaced.
        if (currentUser != null && AppUtils.isEmpty(AccessTokenHolder.token)) {
            AccessTokenHolder.token = currentUser.getToken();
        }
        housesApiClient = new HousesApiClient(this, taskExecutor, credentials);
    }

    /** Unregisters the device, forgets the user and the token, and goes back to the main screen. */
    protected void closeSession() {
        SharedPreferences preferences = PreferencesHelper.getPreferences(this);
        // Sent without a callback before the local data is cleared; its result is not awaited.
        housesApiClient.unregisterDeviceAsync(preferences.getString(DEVICE_ID_KEY, null), null);
        // All User rows are deleted in one transaction.
        database.beginTransaction();
        database.delete(User.class);
        database.commitTransaction();
        AccessTokenHolder.token = null;
        currentUser = null;
        // Built after the token is cleared, so the new client carries none.
        housesApiClient = new HousesApiClient(this, taskExecutor, credentials);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so no signed-in screen remains
        // behind MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected String getClientId() {
        // The package name serves as the client id for token requests.
        return getPackageName();
    }

    /** Extra parameters for a token request, beyond the account, device and client (none here). */
    protected RequestParams getLoginParams() {
        // Empty form parameters, so loadAccessToken adds nothing; subclasses override this to add
        // some.
        return new RequestParams.Builder().setType(RequestParams.FORM).build();
    }

    /** SHA-256 of the password, lower-case hex; null for null. */
    protected String encryptPassword(String password) {
        if (password == null) return null;
        try {
            StringBuilder hex = new StringBuilder();
            // The UTF-8 bytes are hashed, and %02x turns each of the 32 digest bytes into two hex
            // digits, so the result always has 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // endregion

    // region Flags and purchases

    protected boolean isFlagEnabled(String key) {
        // Flags are stored as text; anything but "true", in any letter case, reads as false, null
        // included.
        return Boolean.parseBoolean(config.getValue(key));
    }

    protected boolean isPremium() {
        // Reads the flag that a validated purchase sets in setupBillingClient.
        return prefs.getBoolean(PREMIUM_KEY);
    }

    /**
     * Connects to the store; the listener learns whether billing works. Each purchase is sent to
     * the server, and a validated one makes the user premium and opens the main screen.
     */
    protected void setupBillingClient(final OnTokenRefreshListener listener) {
        mBillingClient = BillingClient.newBuilder(this).setListener((result, purchases) -> {
            // Cancelled or failed purchase flows, and a null purchase list, are ignored without a
            // message.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
            SubscriptionService service = new SubscriptionService(this, taskExecutor, credentials);
            for (Purchase purchase : purchases) {
                // Each purchase gets its own server check, sending only its first product id and
                // its purchase token.
                service.validateAndMakePurchase(currentUser, purchase.getProducts().get(0), purchase.getPurchaseToken(),
                        (success, familiar, status) -> {
                            // Both a status of 1 and a success of TRUE are needed; a null success
                            // counts as failure.
                            if (status == 1 && Boolean.TRUE.equals(success)) {
                                prefs.putBoolean(PREMIUM_KEY, true);
                                startActivity(new Intent(this, MainActivity.class).putExtra("welcome_to_premium", true));
                                // finish() removes this screen, so going back does not return to
                                // it.
                                finish();
                            } else {
                                showSnackbar(rootView, getString(R.string.subscription_error_message));
                            }
                        });
            }
        }).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The token-refresh listener is reused here to report whether billing works.
                billingSupported = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (listener != null) listener.onTokenRefreshed(billingSupported);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Opens a saved file in a viewer; the callback learns whether one opened. */
    protected void openDownloadedFile(Uri uri, String fileName, InterstitialCallback callback) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the chosen viewer read the uri through this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        boolean opened = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the type, so the callback gets false instead of the
            // activity crashing.
            opened = false;
        }
        if (callback != null) callback.onInterstitialReady(opened);
    }

    // endregion
}
