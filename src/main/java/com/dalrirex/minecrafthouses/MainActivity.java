/*
 * Shows a paged grid of buildings fetched from the houses API and runs the flows that start from
 * it: downloading, favoriting, opening details and tutorials, the rate-us and subscribe prompts,
 * and banner and interstitial ads. onCreate sets up the grid and requests page 1. Each response
 * arrives in onBuildings, which advances currentPage and totalPages and then either builds the
 * adapter or appends to the shared buildings list. A download runs downloadBuilding, then
 * startDownload, then saveBuildingFile, and the storage permission callback can resume it through
 * pendingDownload. Ads start only after consent allows them, and the interstitialAd field is
 * shared by the load callback, the show helper and the timed checks posted from onStart and the
 * download paths.
 */
package com.dalrirex.minecrafthouses;

import utils.AppUtils;
import utils.ConsentManager;
import utils.ConsentStatus;
import utils.EndlessScrollListener;
import utils.SpacingDecoration;

import gdpr.GdprDialogs;
import gdpr.GdprError;

import youtube.YouTubeIntentFactory;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.HousesApiClient;
import app.houses.ui.BuildingAdapter;

import com.google.android.gms.ads.MobileAds;
import com.dalrirex.minecrafthouses.login.LoginActivity;
import com.dalrirex.minecrafthouses.objects.ObjectBuilding;
import com.dalrirex.minecrafthouses.subscriptions.ShowPlansSubscriptionsActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import dialogs.DownloadDialog;
import dialogs.MessageDialog;

import enums.BuildingPlatform;

import listeners.ActionListener;
import listeners.BuildingsListener;
import listeners.DownloadListener2;
import listeners.InterstitialCallback;
import listeners.OnTokenRefreshListener;
import listeners.ResultCallback;

import models.DownloadInfo;
import analytics.AnalyticsEvent;
import counters.CounterEvent;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Receives page results from housesApiClient through BuildingsListener.onBuildings, passing itself
 * as the listener in loadNextPage.
 */
public class MainActivity extends BottomNavActivity implements BuildingsListener {

    /**
     * Target column width in dp, passed to AppUtils.calculateSpanCount in onCreate and again on
     * configuration changes so the column count follows the screen width.
     */
    private final int columnWidthDp = 300;
    private RecyclerView recyclerView;
    private BuildingAdapter buildingAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private View errorView;
    /**
     * True for 2000 ms after a first back press; a second press inside that window leaves the
     * activity.
     */
    private boolean backPressedOnce = false;
    /**
     * The list behind the grid; setupAdapter replaces it with the first page's list and
     * addBuildings appends later pages to it.
     */
    private ArrayList buildings = new ArrayList<>();

    // region Paginación
    private final String pageSize = "10";
    /**
     * Page number sent with the next request, alongside a page size passed as the string "10"; it
     * starts at 1 and onBuildings raises it only after a successful response.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the server; -1 means no response has been counted yet, which lets
     * loadNextPage always send the first request.
     */
    private int totalPages = -1;

    // endregion

    //region Dialogs para evaluar y suscribir
    private final int rateUsThreshold = 20;
    /**
     * Set when the rate-us dialog is scheduled, not when it appears; it blocks both the subscribe
     * draw in onCreate and the interstitial check in scheduleAdCheck.
     */
    private boolean rateUsShown = false;
    private Handler rateUsHandler;
    private Runnable rateUsRunnable;

    /**
     * Both thresholds are compared with AppUtils.randomInt(0, 100), and a draw at or below 20
     * schedules the dialog.
     */
    private final int subscribeThreshold = 20;
    /**
     * Set only when showSubscribeDialog actually runs, so scheduleAdCheck skips the interstitial
     * only once the subscribe dialog has appeared.
     */
    private boolean subscribeShown = false;
    private Handler subscribeHandler;
    private Runnable subscribeRunnable;

    // endregion

    //region AD
    private AdView bannerAd;
    private LinearLayout bannerContainer;
    /**
     * Holds a loaded interstitial until it is shown; the full-screen callbacks set it back to null
     * after dismissal or a show failure, so the next showInterstitialIfReady call loads a fresh
     * one.
     */
    private InterstitialAd interstitialAd; // intersticial
    private ConsentManager consentManager;
    /**
     * Handler and runnable for the 3-second interstitial check posted by scheduleAdCheck, kept so
     * onPause and onDestroy can cancel it.
     */
    private Handler dialogHandler;
    private Runnable dialogRunnable;
    private ConsentStatus consentStatus;
    /**
     * Set when a file download finished but openDownloadedFile reported that the ad should wait;
     * onStart consumes it and shows the interstitial 800 ms after the activity is visible again.
     */
    private boolean pendingInterstitial = false;

    // endregion

    private ActivityResultLauncher downloadLauncher;
    /**
     * Request code shared by requestPermissions in saveBuildingFile and the check in
     * onRequestPermissionsResult; results with any other code are not handled here.
     */
    private final int storagePermissionRequestCode = 1000;
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // The download that waits for the storage permission.
    private Runnable pendingDownload;

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new width and installs a new GridLayoutManager built
        // with it.
        int newSpanCount = AppUtils.calculateSpanCount(this, columnWidthDp);
        GridLayoutManager newLayoutManager = new GridLayoutManager(this, newSpanCount);
        recyclerView.setLayoutManager(newLayoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main);
        consentManager = ConsentManager.getInstance(this);
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is registered here in onCreate.
        initDownloadLauncher();
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.main_recycler_view);
        bannerContainer = findViewById(R.id.bannerContainer);
        int spanCount = AppUtils.calculateSpanCount(this, columnWidthDp);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The page and item count passed to onLoadMore are ignored; loadNextPage decides what to
        // fetch from currentPage and totalPages.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount,
                                   RecyclerView view) {
                loadNextPage();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                                   int dy) {

            }
        });
        // 8 dp spacing converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(8)));
        recyclerView.setHasFixedSize(true);
        // A pull-to-refresh restarts at page 1: resetPaging restores currentPage 1 and totalPages
        // -1, and clearBuildings drops the adapter so the next onBuildings builds a new one rather
        // than appending to the old list; onBuildings also stops the refresh spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPaging();
                clearBuildings();
                loadNextPage();
            }
        });
        // The first load shows the progress indicator and requests page 1.
        reloadPage();

        // Solicitar consentimiento en el arranque de la app
        if (!isFlagEnabled("hide_ads")) {

            // This block is skipped entirely when the hide_ads flag is set. The callback starts
            // ads once consent gathering ends, logging any GdprError first, and only if
            // canRequestAds allows them.
            consentManager.requestConsent(this, new ConsentManager.ConsentCallback() {
                @Override
                public void onConsentFinished(GdprError error) {
                    if (error != null)
                        AppUtils.log(logTag, "GDPR: Error: " + error.getCode() + " => " + error.getMessage());

                    if (consentManager.canRequestAds()) {
                        initAds();
                        loadInterstitial(false);
                    }
                }
            });

            // Checking canRequestAds right away as well lets ads start without waiting for the
            // callback when the manager already allows them.
            if (consentManager.canRequestAds()) {
                initAds();
                loadInterstitial(false);
            }
        }

        // region Recuadro evaluar

        if (!prefs.getBoolean("no_show_rate_us_dialog")) {
            // Skipped once no_show_rate_us_dialog has been stored. Example: a draw of 15 passes 15
            // <= 20, so rateUsShown is set and the dialog is posted 2000 ms later; a draw of 21
            // schedules nothing.
            int randomnumber = AppUtils.randomInt(0, 100);
            AppUtils.log(logTag, "Aleatorio rate us: " + randomnumber);
            if (randomnumber <= rateUsThreshold) {
                // Set before the delay so the subscribe block below and scheduleAdCheck already
                // see it.
                rateUsShown = true;
                rateUsHandler = new Handler();
                rateUsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog();
                    }
                };
                rateUsHandler.postDelayed(rateUsRunnable, 2000);
            }
        }

        // endregion

        // region Dialog suscribirse
        if (!prefs.getBoolean("no_show_subscribe_dialog") && !rateUsShown) {
            // Runs only when the rate-us dialog was not scheduled, so at most one of the two
            // prompts is posted per onCreate; the same 20-point threshold and 2000 ms delay apply.
            int randomnumber = AppUtils.randomInt(0, 100);
            AppUtils.log(logTag, "Aleatorio subscribe: " + randomnumber);
            if (randomnumber <= subscribeThreshold) {
                subscribeHandler = new Handler();
                subscribeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showSubscribeDialog();
                    }
                };
                subscribeHandler.postDelayed(subscribeRunnable, 2000);
            }
        }
        // endregion
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request from saveBuildingFile uses this code, and it asked for a single
        // permission, so only grantResults[0] is checked; an empty grantResults array counts as
        // denied.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.log(logTag, "Permiso concedido");
                // pendingDownload reruns saveBuildingFile with the same URL, file name and
                // building, which now passes the permission check.
                if (pendingDownload != null) pendingDownload.run();
            } else {
                AppUtils.log(logTag, "EL permiso ha sido denegado por el usuairo");
                onPermissionDenied();
            }
        }
    }

    //region UI - Dialogs
    private void showErrorView(String title, String description) {
        // Remover la vista anterior si ya existe
        if (errorView != null) {
            // Removing the previous view first keeps at most one error view in contentContainer;
            // the new one is kept in errorView so validateBuildings can remove it when data
            // arrives.
            contentContainer.removeView(errorView);
        }
        // Crear una nueva vista de error
        errorView = createErrorView(contentContainer, title, description, null, null);
    }

    private void showRateUsDialog() {
        MessageDialog.ButtonListener positiveButtonListener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                // Opens the store page for this app's own package; storing no_show_rate_us_dialog
                // makes onCreate skip the rate-us draw on later launches.
                final String appPackageName = MainActivity.this.getApplicationContext().getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(rateIntent);
                // Las próximas veces, no mostraremos el cuadro evaluar
                prefs.putBoolean("no_show_rate_us_dialog", true);
            }
        };

        MessageDialog dialog = new MessageDialog(
                R.drawable.ic_star_dialog,
                getString(R.string.please_rate_us),
                getString(R.string.rate_us_explain),
                getString(R.string.rate_us_button),
                true,
                positiveButtonListener);

        // Declining stores nothing by itself; it opens the confirmation dialog, whose extra button
        // stores the same key.
        dialog.addButton(getString(R.string.no_thanks), new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                showDontShowAgainDialog("no_show_rate_us_dialog");
            }
        });

        dialog.show(getSupportFragmentManager(), "View_Dialog_Rate_Us");
    }

    private void showSubscribeDialog() {
        // Set here rather than when scheduled, so the 3-second interstitial check in
        // scheduleAdCheck skips only once this dialog has actually appeared.
        subscribeShown = true;
        MessageDialog.ButtonListener positiveButtonListener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                // Logs the click, opens the channel page and stores no_show_subscribe_dialog so
                // onCreate skips the subscribe draw from then on.
                analyticsTracker.logEvent(AnalyticsEvent.DIALOG_SUBSCRIPTION_CLICKED);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
                startActivity(rateIntent);
                prefs.putBoolean("no_show_subscribe_dialog", true);
            }
        };

        MessageDialog dialog = new MessageDialog(
                R.drawable.ic_thumbs_up_dialog,
                getString(R.string.subscribe_us),
                getString(R.string.subscribe_us_explain),
                getString(R.string.subscribe_us_button),
                true,
                positiveButtonListener);

        dialog.show(getSupportFragmentManager(), "View_Dialog_Subscribe");
    }

    private void showDontShowAgainDialog(final String key) {

        // Generic over the preference key; the rate-us decline button passes
        // no_show_rate_us_dialog. Only the added button writes the key as true, while the main
        // button, labelled cancel, has no listener.
        MessageDialog.ButtonListener positiveButtonListener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                // El usuario ha clicado que NO para que deje de mostrar en adelante
                prefs.putBoolean(key, true);
            }
        };

        MessageDialog dialog = new MessageDialog(
                0,
                getString(R.string.this_dialog_won_show_again),
                getString(R.string.are_you_sure),
                getString(R.string.cancel),
                true,
                null);

        dialog.addButton(getString(R.string.this_dialog_won_show_again), positiveButtonListener);

        dialog.show(getSupportFragmentManager(), "View_Dialog_dont_show_again");
    }

    private void showDownloadSuccessDialog() {
        // Shown after a Windows purchase succeeds, when nothing is saved on the device. Its only
        // button shows the interstitial 300 ms after it is pressed.
        MessageDialog dialog = new MessageDialog(
                R.drawable.ic_play_store_dialog,
                getString(R.string.outstanding),
                getString(R.string.building_download_windows_success),
                null,
                true,
                null);

        dialog.addButton(getString(R.string.cancel), new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                // Mostrar el anuncio tras un breve retraso
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialIfReady();
                    }
                }, 300);
            }
        });

        dialog.show(getSupportFragmentManager(), "View_Dialog_Download_Success_Windows");
    }

    /**
     * Used for status 11 from buyBuildingAsync; the positive button opens the subscription plans
     * screen and the cancel button has an empty listener.
     */
    private void showMaxDownloadsDialog() {
        MessageDialog.ButtonListener positiveButtonListener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                Intent subs = new Intent(MainActivity.this, ShowPlansSubscriptionsActivity.class);
                startActivity(subs);
            }
        };

        MessageDialog dialog = new MessageDialog(
                R.drawable.ic_win_download_dialog,
                getString(R.string.max_downloads_reached),
                getString(R.string.max_downloads_reached_header),
                getString(R.string.get_premium_button),
                true,
                positiveButtonListener);

        dialog.addButton(getString(R.string.cancel), new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
            }
        });

        dialog.show(getSupportFragmentManager(), "View_Dialog_Max_Downloads_Reached");
    }

    /**
     * Used both for premium buildings when ALLOW_DOWLOAD_PREMIUM_BUILDINGS is off and for status
     * 10 from buyBuildingAsync; the positive button opens the plans screen and logs
     * BECOME_PREMIUM_CLICKED.
     */
    private void showPremiumDialog() {
        MessageDialog.ButtonListener positiveButtonListener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                Intent subs = new Intent(MainActivity.this, ShowPlansSubscriptionsActivity.class);
                startActivity(subs);
                analyticsTracker.logEvent(AnalyticsEvent.BECOME_PREMIUM_CLICKED);
            }
        };

        MessageDialog dialog = new MessageDialog(
                R.drawable.ic_premium_dialog,
                getString(R.string.premium),
                getString(R.string.premium_dialog_explain),
                getString(R.string.premium_no_thanks_button),
                true,
                positiveButtonListener);

        dialog.addButton(getString(R.string.cancel), new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
            }
        });

        dialog.show(getSupportFragmentManager(), "View_Dialog_Premium_Building");
    }

    private void showLoginDialog() {
        MessageDialog.ButtonListener positiveButtonListener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                // LoginActivity's static mainActivityClass is set before the launch, so it already
                // holds MainActivity when LoginActivity starts.
                LoginActivity.mainActivityClass = MainActivity.class;
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        };

        MessageDialog dialog = new MessageDialog(
                R.drawable.ic_facebook_dialog,
                getString(R.string.sign_in_cta_titles),
                getString(R.string.sign_in_to_download_explain),
                getString(R.string.yes_continue),
                true,
                positiveButtonListener);

        dialog.addButton(getString(R.string.cancel), new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
            }
        });

        dialog.show(getSupportFragmentManager(), "View_Dialog_Init_Session");
    }

    // endregion

    // region LifeCycle
    @Override
    protected void onStart() {
        super.onStart();
        selectMenuItem(0);
        // A pending interstitial from a finished download takes precedence. The flag is cleared
        // before posting so one download leads to at most one delayed show, and the regular
        // 3-second check is not scheduled in that case.
        if (pendingInterstitial) {
            pendingInterstitial = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialIfReady();
                }
            }, 800);
        } else {
            // Mostramos el anuncio al cabo de 3 segundos
            scheduleAdCheck();
        }

        // Checked on every onStart, so a true welcome_to_premium extra on the launching intent
        // shows the premium welcome each time the activity becomes visible.
        if (getIntent().getBooleanExtra("welcome_to_premium", false))
            showWelcomeToPremium();
    }

    @Override
    protected void onPause() {
        // Pending callbacks are removed so a delayed dialog or ad never fires while the activity
        // is paused. The rate-us and subscribe posts are made only in onCreate, so once cancelled
        // here they do not return until the activity is created again, while the ad check is
        // posted again by the next onStart.
        if (rateUsHandler != null && rateUsRunnable != null) {
            rateUsHandler.removeCallbacks(rateUsRunnable, null);
        }
        if (subscribeHandler != null && subscribeRunnable != null) {
            subscribeHandler.removeCallbacks(subscribeRunnable, null);
        }
        if (dialogHandler != null && dialogRunnable != null) {
            dialogHandler.removeCallbacks(dialogRunnable, null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same cleanup as onPause, so no posted runnable runs against a destroyed activity.
        if (rateUsHandler != null && rateUsRunnable != null) {
            rateUsHandler.removeCallbacks(rateUsRunnable, null);
        }
        if (subscribeHandler != null && subscribeRunnable != null) {
            subscribeHandler.removeCallbacks(subscribeRunnable, null);
        }
        if (dialogHandler != null && dialogRunnable != null) {
            dialogHandler.removeCallbacks(dialogRunnable, null);
        }
        super.onDestroy();
    }


    // endregion

    private void handleBackPress() {
        // Example: a first press sets the flag and shows the toast; a second press within 2000 ms
        // reaches super.onBackPressed, while a press after the reset runnable has run starts over.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, R.string.double_tab_to_exit, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    private void downloadBuilding(final ObjectBuilding building) {
        // The checks run in order: signed-out users get the login dialog, premium buildings need
        // the ALLOW_DOWLOAD_PREMIUM_BUILDINGS flag, and only then does the platform picker appear.
        if (currentUser == null) {
            showLoginDialog();
            return;
        }

        if (!building.isFree()) {
            AppUtils.log(logTag, "Construcci\u00f3n premium");
            if (!isFlagEnabled("ALLOW_DOWLOAD_PREMIUM_BUILDINGS")) {
                showPremiumDialog();
                return;
            }
        }

        // Mostramos el cuadro para elegir la plataforma
        DownloadDialog downloadDialog = new DownloadDialog(this, new DownloadDialog.DownloadDialogListener() {
            @Override
            public void onPlatformSelected(final BuildingPlatform platform) {
                // The chosen platform decides in startDownload whether a file is saved (Android)
                // or only a success dialog appears (Windows).
                startDownload(building, platform);
            }
        });

        downloadDialog.show(getSupportFragmentManager(), "Dialog_Type_Download");
    }

    private void startDownload(final ObjectBuilding building, final BuildingPlatform platform) {
        showProgress(true);
        // buyBuildingAsync reports through status: 1 is success, 11 the download limit, 10 a
        // premium block, and anything else a server error snackbar. Progress is hidden first so it
        // clears in every branch.
        housesApiClient.buyBuildingAsync(building, platform, new ResultCallback() {
            @Override
            public void onResult(Object response, int status) {
                hideProgress(true);
                // When handleServerStatus returns false the callback stops; if the token is then
                // refreshed, the listener repeats startDownload with the same building and
                // platform.
                if (!handleServerStatus(status, true, contentContainer, new OnTokenRefreshListener() {
                    @Override
                    public void onTokenRefreshed(boolean refreshed) {
                        // Al renovar el Idtoken
                        if (refreshed)
                            startDownload(building, platform);
                    }
                })) return;

                switch (status) {
                    case 1:
                        // A status of 1 with a null response ends with no dialog and no file. For
                        // Android the response is a DownloadInfo, and an empty URL shows a server
                        // error instead of attempting the save.
                        if (response != null) {
                            // Ahora descargamos el archivo
                            // Esperamos la respuesta de la descarga para mostrar o no un anuncio
                            if (platform == BuildingPlatform.Windows) {
                                showDownloadSuccessDialog();
                            } else if (platform == BuildingPlatform.Android) {
                                DownloadInfo downloadInfo = (DownloadInfo) response;
                                if (AppUtils.isEmpty(downloadInfo.getUrl())) {
                                    showErrorMessage(getString(R.string.server_error));
                                } else {
                                    saveBuildingFile(downloadInfo.getUrl(), downloadInfo.getFileName(), building);
                                }
                            }
                        }
                        break;
                    case 11:
                        showMaxDownloadsDialog();
                        break;
                    case 10:
                        showPremiumDialog();
                        break;
                    default:
                        showSnackbar(rootView, getString(R.string.server_error));
                        break;
                }
            }
        });
    }

    private void saveBuildingFile(final String url, final String fileName, ObjectBuilding building) {

        // Up to API 28 writing the file needs WRITE_EXTERNAL_STORAGE. When it is missing, this
        // requests it and returns, and the grant callback restarts the download.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pendingDownload = new Runnable() {
                    @Override
                    public void run() {
                        saveBuildingFile(url, fileName, building);
                    }
                };
                ActivityCompat.requestPermissions(this, storagePermissions, storagePermissionRequestCode);
                return;
            }
        }

        // Progress is shown only after the permission check, so a permission request leaves no
        // spinner running.
        showProgress(true);

        // The listener receives a Uri for the saved file, or null when the download or save
        // failed.
        housesApiClient.downloadBuildingAsync(this, building, url, fileName, new DownloadListener2() {
            @Override
            public void onDownloaded(final Uri uri, ObjectBuilding building) {

                hideProgress(true);

                // No file means the download or its save failed.
                if (uri == null) {
                    showErrorMessage(getString(R.string.server_error));
                    return;
                }
                AppUtils.log(logTag, "Ruta del archivo: " + uri.toString());
                // openDownloadedFile decides through InterstitialCallback whether the ad may show
                // now. True posts it 300 ms later; false sets pendingInterstitial so onStart shows
                // it once the user comes back to this activity.
                openDownloadedFile(uri, fileName, new InterstitialCallback() {
                    @Override
                    public void onInterstitialReady(boolean show) {
                        // Mostrar el anuncio con un ligero retraso
                        AppUtils.log(logTag, "MOSTRAMOS UN INTERSTICIAL ahora mismo? " + show);
                        if (show) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showInterstitialIfReady();
                                }
                            }, 300);
                        } else {
                            pendingInterstitial = true;
                        }
                    }
                });
            }
        });
    }

    private void initDownloadLauncher() {
        // The callback logs the return and reads the returned data only when the result code is
        // RESULT_OK.
        downloadLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
                AppUtils.log(logTag, "Volvemos de la carpeta downlaods");
                if (resultCode == RESULT_OK) {
                    result.getData();
                }
            }
        });
    }

    //region AD
    private void initAds() {
        // Inicializar MobileAds
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Sets the ad audio level to 0.02 on the SDK's 0 to 1 scale once initialization
                // completes; the banner load below does not wait for that completion.
                MobileAds.setAppVolume(0.02f);
            }
        });
        // Cargar anuncio de banner
        loadBannerAd("YOUR_BANNER_AD_UNIT_ID");
    }

    // region Banner
    private void loadBannerAd(final String adUnitId) {
        // Clearing the container first keeps a single AdView in it when loadBannerAd runs again,
        // as it does each time initAds is called.
        bannerContainer.removeAllViews();
        bannerContainer.removeAllViewsInLayout();
        bannerAd = new AdView(this);
        // The ad size and unit ID are set before loadAd, which the Mobile Ads SDK requires for an
        // AdView.
        bannerAd.setAdSize(getAdSize(this));
        bannerAd.setAdUnitId(adUnitId);
        // Centrar anuncio.
        bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        bannerContainer.addView(bannerAd);
        // setBannerListener attaches the listener before calling loadAd, so both load outcomes
        // reach it.
        setBannerListener();
    }

    private void setBannerListener() {
        // Crear la solicitud de anuncio publicitario
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Manejar el error al cargar el anuncio
                AppUtils.log(logTag, "Error al cargar el anuncio: " + loadAdError);
                // A failed banner hides its container and may show the consent policy through
                // showGdprPolicyIfNeeded; a later success makes the container visible again.
                bannerContainer.setVisibility(View.GONE);
                showGdprPolicyIfNeeded();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Anuncio cargado con éxito
                AppUtils.log(logTag, "Anuncio cargado");
                bannerContainer.setVisibility(View.VISIBLE);
            }
        });
        // Cargar el anuncio
        bannerAd.loadAd(adRequest);
    }
    // endregion

    // region Intersticial
    private void loadInterstitial(final boolean showAfter) {
        // The showAfter value travels in the Callback instance, so each load remembers whether it
        // was requested for immediate display.
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), new Callback(showAfter));
    }

    /**
     * Load callback that stores its result in interstitialAd, the field shared with
     * showInterstitialIfReady; a failure clears the field and checks whether consent explains it.
     */
    private class Callback extends InterstitialAdLoadCallback {

        private final boolean showAfter;

        public Callback(boolean showAfter) {
            this.showAfter = showAfter;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            interstitialAd = null;
            // Falló la carga del anuncio
            showGdprPolicyIfNeeded();
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            interstitialAd = ad;

            // Both dismissal and a show failure clear interstitialAd, so the next
            // showInterstitialIfReady call loads a new ad instead of reusing a spent one.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    interstitialAd = null;
                }
            });

            // showAfter is true only for loads started from showInterstitialIfReady, so the ad
            // appears as soon as it arrives; loads started from onCreate just keep an ad ready.
            if (showAfter) {
                showInterstitialIfReady();
            }
        }
    }

    private void showInterstitialIfReady() {
        // The hide_ads flag blocks every interstitial show here, including the delayed ones posted
        // from dialogs, onStart and downloads.
        if (isFlagEnabled("hide_ads")) {
            return;
        }

        // With no ad held, this loads one with showAfter true, so the call still ends in a show
        // once loading succeeds; a failed load only triggers the consent check and does not retry.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            loadInterstitial(true);
        }
    }

    private void scheduleAdCheck() {
        // Example: if the rate-us dialog was scheduled in onCreate, rateUsShown is true and the
        // check run 3000 ms after onStart does nothing; the subscribe dialog blocks it only if it
        // has already appeared by then.
        dialogHandler = new Handler();
        dialogRunnable = new Runnable() {
            @Override
            public void run() {
                if (!rateUsShown && !subscribeShown) {
                    // Mostramos un anuncio al abrir la app o unos segundos después
                    showInterstitialIfReady();
                }
            }
        };
        dialogHandler.postDelayed(dialogRunnable, 3000); // Retraso de 3 segundos
    }

    private void showGdprPolicyIfNeeded() {
        AppUtils.log(logTag, "GDPR: Fall\u00f3 la carga de anuncio. Intentamos comprobar por qu\u00e9");
        // Called after any banner or interstitial load failure; the consent status is reread from
        // the base context each time and kept in consentStatus.
        consentStatus = ConsentStatus.from(getBaseContext());
        AppUtils.log(logTag, "GDPR: Es gdpr? " + consentStatus.isGdprApplicable());
        if (consentStatus.isGdprApplicable()) {
            AppUtils.log(logTag, "GDPR: Puede mostrar anuncios: " + consentStatus.canShowAds());
            AppUtils.log(logTag, "GDPR: Puede mostrar anuncios personalizados: " + consentStatus.canShowPersonalizedAds());
            // The policy dialog is considered only when GDPR applies and neither ads nor
            // personalized ads are allowed.
            if (!consentStatus.canShowPersonalizedAds() && !consentStatus.canShowAds()) {
                // Example: the policy was last shown 30 hours ago, so daysBetween gives 1, which
                // is under 2, and the method returns; after 48 hours the count reaches 2, the
                // dialog shows again and the new time is stored. A stored value of 0 or less
                // counts as never shown.
                DateTime todaynow = new DateTime(new Date());
                long savedDate = prefs.getLong("showed_policy");
                // La política se vuelve a mostrar como mucho cada 2 días
                if (savedDate > 0 && Days.daysBetween(new DateTime(savedDate), todaynow).getDays() < 2) {
                    return;
                }

                GdprDialogs.showPolicyDialog(this, error -> logGdprError(error));
                // The timestamp is written as soon as the dialog is requested, regardless of any
                // error its callback later logs.
                prefs.putLong("showed_policy", todaynow.getMillis());
            }
        }
    }

    private void logGdprError(GdprError error) {
        // A null error means nothing went wrong, so nothing is logged.
        if (error != null) {
            AppUtils.log(logTag, "GDPR: Error: " + error.getCode() + " => " + error.getMessage());
        }
    }

    // endregion

    // endregion

    // region Contenido
    public void clearBuildings() {
        // The old list is emptied and then replaced, and the old adapter is notified before being
        // dropped. Setting buildingAdapter to null makes onBuildings call setupAdapter for the
        // next page instead of addBuildings.
        if (buildings != null) {
            buildings.clear();
            buildings = new ArrayList<>();
        }
        if (buildingAdapter != null)
            buildingAdapter.notifyDataSetChanged();
        buildingAdapter = null;
    }

    public void loadNextPage() {
        // A totalPages of -1 means the count is unknown, so the first request always goes out;
        // after that, requests stop once currentPage passes totalPages. The page number is sent as
        // a string.
        if (totalPages == -1 || currentPage <= totalPages) {
            housesApiClient.fetchBuildingsAsync(pageSize, currentPage + "", this);
        }
    }

    public void reloadPage() {
        // The spinner shown here is hidden in onBuildings.
        showProgress(true);
        loadNextPage();
    }

    public void resetPaging() {
        // Restores the initial state so loadNextPage requests page 1 again.
        currentPage = 1;
        totalPages = -1;
    }

    public void setupAdapter(ArrayList buildings) {
        // The list is stored even when empty. An empty or null first page removes the adapter from
        // the grid and leaves buildingAdapter as it was, so the next response goes through
        // setupAdapter again.
        this.buildings = buildings;
        if (!validateBuildings(buildings)) {
            recyclerView.setAdapter(null);
            return;
        }
        // Each click path works on the building at its position: the card opens details, the
        // primary button starts a download, the secondary button opens the tutorial, and the
        // favorite button toggles it.
        buildingAdapter = new BuildingAdapter(this, buildings, new BuildingAdapter.BuildingClickListener() {
            @Override
            public void onItemClick(View view, ObjectBuilding obj, int position) {
                AppUtils.log(logTag, "Clicado");
                Intent intent = new Intent(MainActivity.this, ShowBuildingActivity.class);
                // The extra key object_additional carries the building to ShowBuildingActivity.
                intent.putExtra("object_additional", obj);
                startActivity(intent);
            }

            @Override
            public void onPrimaryClick(View view, final ObjectBuilding obj, int position) {
                AppUtils.log(logTag, "Clicado bot\u00f3n download");
                analyticsTracker.logEvent(AnalyticsEvent.DOWNLOAD_BTN_CLICKED);
                // The analytics event is logged for every click, but the counter is incremented
                // only for a building with a non-empty ID.
                if (obj != null) {
                    if (!AppUtils.isEmpty(obj.getID()))
                        counterTracker.increment(obj.getID(), CounterEvent.COUNT_CLICKED_DOWNLOADS);
                }
                downloadBuilding(obj);
            }

            @Override
            public void onSecondaryClick(View view, ObjectBuilding building, int position) {
                if (building == null) return;
                // Nothing happens when the building has no YouTube ID; otherwise the click is
                // logged, counted when an ID exists, and YouTubeIntentFactory builds the intent
                // that is started.
                if (!AppUtils.isEmpty(building.getYouTubeID())) {

                    AppUtils.log(logTag, "Clicado bot\u00f3n tutorial: " + building.getYouTubeID());
                    analyticsTracker.logEvent(AnalyticsEvent.TUTORIAL_BTN_CLICKED);
                    if (!AppUtils.isEmpty(building.getID())) {
                        counterTracker.increment(building.getID(), CounterEvent.COUNT_VIEW_TUTORIAL);
                    }
                    Intent intent = YouTubeIntentFactory.create(MainActivity.this, building.getYouTubeID());
                    startActivity(intent);
                }
            }

            @Override
            public void onFavoriteClick(final View view, final ObjectBuilding building, final int position) {

                // Signed-out users get a snackbar whose action opens LoginActivity and finishes
                // this activity, and the favorite is not toggled.
                if (getCurrentUser() == null) {
                    showSnackbar(contentContainer,
                            getString(R.string.sign_in_custom_messages),
                            getString(R.string.sign_in_cta_button),
                            new ActionListener() {
                                @Override
                                public void onAction() {
                                    LoginActivity.mainActivityClass = MainActivity.class;
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                    return;
                }
                if (building == null) {
                    return;
                }
                // The change is optimistic: the flag flips and the item redraws before the server
                // answers, and a status of 0 flips it back. Example: a building that is not a
                // favorite becomes one now, and if setFavoriteAsync returns 0 it reverts with a
                // snackbar.
                building.setFavorite(!building.isFavorite());

                if (building.isFavorite()) {
                    // Only additions are logged and counted; removals are not.
                    analyticsTracker.logEvent(AnalyticsEvent.BUILDING_ADDED_FAV);
                    if (!AppUtils.isEmpty(building.getID())) {
                        counterTracker.increment(building.getID(), CounterEvent.COUNT_ADDED_FAV);
                    }
                }

                buildingAdapter.notifyItemChanged(position);


                housesApiClient.setFavoriteAsync(building, new ResultCallback() {
                    @Override
                    public void onResult(Object response, int status) {
                        if (!handleServerStatus(status, true, contentContainer, new OnTokenRefreshListener() {
                            @Override
                            public void onTokenRefreshed(boolean refreshed) {
                                if (refreshed) {
                                    // After a token refresh the flag is flipped back first because
                                    // onFavoriteClick flips it again, so a building that was being
                                    // added ends up a favorite once more and the request is resent
                                    // with that value.
                                    building.setFavorite(!building.isFavorite());
                                    onFavoriteClick(view, building, position);
                                }
                            }
                        })) {
                            AppUtils.log(logTag, "El Access Token ha caducado.");
                            return;
                        }
                        // Revertir el cambio si el servidor no lo ha guardado
                        if (status == 0) {
                            showSnackbar(rootView, getString(R.string.unable_add_favorite));
                            building.setFavorite(!building.isFavorite());
                            buildingAdapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(buildingAdapter);
    }

    @Override
    public void onBuildings(Object object, int status, int maxPages) {
        hideProgress(true);
        swipeRefresh.setRefreshing(false);
        AppUtils.log(logTag, "Status recibido: " + status);
        // A status of -999999 shows the error view before handleServerStatus sees the response,
        // and nothing is retried.
        if (status == -999999) {
            showErrorView(getString(R.string.cant_load_houses), getString(R.string.no_data_sub));
            return;
        }
        // When handleServerStatus stops the flow, paging does not advance; a refreshed token
        // requests the same page again.
        if (!handleServerStatus(status, true, contentContainer, new OnTokenRefreshListener() {
            @Override
            public void onTokenRefreshed(boolean refreshed) {
                if (refreshed)
                    loadNextPage();
            }
        })) {
            return;
        }
        // maxPages is taken as the server's page count, and currentPage moves on only after a
        // successful response. With maxPages 3, the load of page 3 leaves currentPage at 4, and
        // loadNextPage then sends nothing more.
        totalPages = maxPages;
        currentPage++;
        if (currentPage > maxPages) {
            AppUtils.log(logTag, "Ya no hay m\u00e1s p\u00e1ginas en el servidor");
        }

        // Obtenemos los diferentes tipos de objetos obtenidos vía API.
        ArrayList buildings = new ArrayList<>();
        // The response object is read as an ArrayList and copied into a new list, and a null or
        // empty response gives an empty list.
        if (object != null && ((ArrayList) object).size() > 0) {
            // Agregar los diferentes tipos de objetos
            buildings.addAll((ArrayList) object);
        }

        // Si aún no se ha inicializado el adaptador
        if (buildingAdapter == null) {
            // A null adapter means this is the first page or the first page after clearBuildings,
            // so setupAdapter builds the grid; otherwise the page is appended.
            setupAdapter(buildings);
        } else {
            addBuildings(buildings);
        }
    }

    public boolean validateBuildings(ArrayList buildings) {
        // Comprobar si hay construcciones para mostrar
        if (buildings == null || buildings.isEmpty()) {
            // An empty or null list shows the error view and returns false, while a non-empty one
            // removes any error view that is shown.
            showErrorView(getString(R.string.cant_load_houses), getString(R.string.no_data_sub));
            return false;
        }
        if (errorView != null)
            contentContainer.removeView(errorView);
        return true;
    }

    public void addBuildings(ArrayList buildings) {
        // Empty pages add nothing, but validateBuildings still runs on the whole list, so the
        // error view follows the total count rather than the last page.
        if (buildings != null && !buildings.isEmpty()) {
            this.buildings.addAll(buildings);
            buildingAdapter.notifyDataSetChanged();
        }
        validateBuildings(this.buildings);
    }
    // endregion
}
