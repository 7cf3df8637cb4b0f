/*
 * Shows the signed-in user's favorite buildings in a paged grid and runs the download, tutorial
 * and favorite actions for each item. Pages come from housesApiClient.fetchFavoritesAsync, which
 * reports to onBuildings through BuildingsListener. onBuildings advances currentPage and
 * totalPages, then either builds the adapter or appends to the shared buildings list. Item taps go
 * through BuildingClickHandler. A download checks login, then premium access, then asks for a
 * platform, calls buyBuildingAsync and, for Android, saves the file and may show an interstitial.
 * Banner and interstitial ads load only when the hide_ads flag is off. The static nested callbacks
 * keep an explicit reference to the activity and pass its fields along, so retries after a token
 * refresh can repeat the same request.
 */
package com.dalrirex.minecrafthouses;

import utils.AppUtils;
import utils.EndlessScrollListener;
import utils.SpacingDecoration;

import android.Manifest;
import android.app.Activity;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import youtube.YouTubeIntentFactory;
import app.houses.ui.BuildingAdapter;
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

/**
 * Implementing BuildingsListener lets the activity pass itself to fetchFavoritesAsync, so every
 * page of favorites arrives in onBuildings.
 */
public class FavoritesActivity extends BottomNavActivity implements BuildingsListener
{
    private final String logTag = this.getClass().getSimpleName();

    // TAMAÑO APROXIMADO DE CADA COLUMNA RESPECTO A DP
    private final int gridItemWidth = 300;

    // CONTROL DE SALIDA DE LA ACTIVIDAD
    // SI SE VUELVE A CLICAR EN MENOS DE 2 SEGUNDOS SE CERRARÁ LA ACTIVIDAD
    private boolean backPressedOnce = false;

    private LinearLayout adContainer;
    private AdView adView;

    private RecyclerView recyclerView;
    private BuildingAdapter adapter;
    /**
     * Raw list shared with the adapter: showBuildings hands this same instance to BuildingAdapter,
     * and appendBuildings adds into it, so notifyDataSetChanged picks up the new items without
     * building a new adapter.
     */
    private ArrayList buildings = new ArrayList<>();

    /**
     * Kept as a String because fetchFavoritesAsync takes the page size and page number as text;
     * the page number is also turned into text with currentPage + "".
     */
    private final String pageSize = "10";

    // VARIABLES PARA LA PAGINACIÓN
    private int currentPage = 1;
    /**
     * The value -1 means the page count is still unknown, so loadNextPage skips its upper-bound
     * check until the first server response sets this from serverTotalPages.
     */
    private int totalPages = -1;

    private SwipeRefreshLayout refreshLayout;

    // INIDICA SI SE MOSTRARÁ O NO UN ANUNCIO INTERSTICIAL CUANDO SE INICIE ESTA ACTIVIDAD
    private boolean showInterstitialOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ACTIVAMOS LA VISTA DEL CONTENEDOR PRINCIPAL
        setContentLayout(R.layout.activity_common_container_bottom_nav);

        // PONEMOS EL TÍTULO DE LA BARRA SUPERIOR
        getSupportActionBar().setTitle(getString(R.string.txt_favorites));

        // REFERENCIAS A LOS COMPONENTES DE LA VISTA
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        adContainer = findViewById(R.id.adContainer);

        // CONFIGURACIÓN DEL RECYCLERVIEW
        int spanCount = AppUtils.calculateSpanCount(this, gridItemWidth);
        // The column count comes from AppUtils.calculateSpanCount using gridItemWidth, so wider
        // screens get more columns of roughly equal width.
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);

        // The scroll listener asks for more data through loadNextPage, which ignores the page
        // argument and uses the activity's own currentPage counter instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager)
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                loadNextPage();
            }
        });
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(8)));
        recyclerView.setHasFixedSize(true);

        // AL DESLIZAR PARA REFRESCAR, REINICIAMOS LA PAGINACIÓN Y VOLVEMOS A CARGAR LOS FAVORITOS
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The order matters: paging goes back to page 1 first, then clearBuildings sets
                // adapter to null so the next onBuildings goes through showBuildings and rebuilds
                // the grid instead of appending to old data.
                resetPaging();
                clearBuildings();
                loadNextPage();
            }
        });

        // The first load shows the progress view and fetches page 1; onBuildings hides the view
        // again on every outcome.
        refreshBuildings();

        // INICIALIZAMOS EL SDK DE ADMOB
        if(!isFlagEnabled("hide_ads"))
        {
            // Both ad formats depend on the same hide_ads flag, so premium or ad-free users never
            // start the SDK, the banner or the interstitial load.
            MobileAds.initialize(FavoritesActivity.this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    // TAMAÑO DEL VOLUMEN DE LA APP (DE 0 A 1)
                    MobileAds.setAppVolume(0.02f);
                }
            });

            // CARGAMOS EL ANUNCIO
            loadBanner("YOUR_BANNER_AD_UNIT_ID");
        }

        // CARGAMOS EL ANUNCIO INTERSTICIAL
        if(!isFlagEnabled("hide_ads"))
            loadInterstitial(false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Highlights bottom navigation entry 1 each time the activity comes back to the front,
        // because onStart also runs when returning from another screen.
        selectMenuItem(1);

        // The flag is set when a downloaded file was opened without showing an ad at once. It is
        // reset before posting so the deferred interstitial fires only once, 800 ms after the
        // activity returns to the front.
        if(showInterstitialOnStart)
        {
            showInterstitialOnStart = false;

            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showInterstitialIfReady();
                }
            }, 800);
        }
    }

    // RECALCULA EL NÚMERO DE COLUMNAS CUANDO CAMBIA LA CONFIGURACIÓN DE LA PANTALLA
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        int spanCount = AppUtils.calculateSpanCount(this, gridItemWidth);
        // A new GridLayoutManager is needed because the span count is recalculated for the new
        // screen width, for example after rotating the device.
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);
    }

    private String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final int permissionRequestCode = 1000;
    // The download that waits for the storage permission.
    private Runnable pendingDownload;

    /*
    *   RESULTADO DE LA SELECCIÓN DE UNA CARPETA: PERSISTIMOS EL PERMISO DE LECTURA
    *   Y LISTAMOS SU CONTENIDO
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 100 that carries data is handled; cancelled
        // pickers and other request codes fall through with no effect.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null)
        {
            Uri treeUri = data.getData();

            AppUtils.log(logTag, "Result: " + treeUri.toString());

            // Persistimos el permiso
            getContentResolver().takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );

            // Obtenemos el contenido del DocumentFile raíz
            DocumentFile[] childDocuments = DocumentFile.fromTreeUri(this, treeUri).listFiles();

            // Child documents are only logged here; nothing is stored or shown to the user.
            for(int i=0;i<childDocuments.length; i++)
            {
                AppUtils.log(logTag, "Directorios: " + childDocuments[i].getUri().toString());
            }
        }
    }

    String downloadFolderUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fcom.mojang.minecraftpe%2Ffiles%2Fgames%2Fcom.mojang";

    // PERMITE CONTROLAR CUANDO SE PULSE EL BOTÓN ATRÁS. SI LO SE PULSA DOS VECES SEGUIDAS EN POCO TIEMPO, SE CIERRA LA ACTIVIDAD
    @Override
    public void onBackPressed()
    {
        exitOnSecondBack();
    }

    private void exitOnSecondBack()
    {
        // The second press inside the window passes through to the normal back behaviour; the
        // return stops the toast and the timer from being set again.
        if(backPressedOnce)
        {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, R.string.txt_press_twice_back, Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag clears, so a second press only closes the activity if it comes
        // within two seconds of the first.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                backPressedOnce = false;
            }
        }, 2000);
    }

    // INICIA EL PROCESO DE DESCARGA DE LA CONSTRUCCIÓN
    private void startDownload(ObjectBuilding building)
    {
        // SI EL USUARIO ES NULL SE MUESTRA UN POPUP PARA QUE INICIE SESIÓN
        if(currentUser == null)
        {
            // Logged-out users cannot download at all, so the flow stops before the premium check
            // and the platform dialog.
            showLoginDialog();
            return;
        }

        // SI ES PREMIUM COMPRUEBO SI PUEDE ACCEDER O NO
        if(!building.isFree())
        {
            AppUtils.log(logTag, "Construcción premium");

            // Non-free buildings stop here with the premium dialog unless this remote flag allows
            // premium downloads.
            if(!isFlagEnabled("ALLOW_DOWLOAD_PREMIUM_BUILDINGS"))
            {
                showPremiumDialog();
                return;
            }
        }

        // SELECCIONAMOS LA PLATAFORMA
        DownloadDialog DL = new DownloadDialog(FavoritesActivity.this, new DownloadDialog.DownloadDialogListener()
        {
            @Override
            public void onPlatformSelected(BuildingPlatform selectedPlatform)
            {
                // The chosen platform decides later, in DownloadCallback, whether a file is saved
                // (Android) or only a success dialog is shown (Windows).
                downloadBuildingFor(building, selectedPlatform);
            }
        });
        DL.show(getSupportFragmentManager(), "Dialog_Type_Download");
    }

    /*
    * PARAMETROS DE ENTRADA:
    *
    * String archivesFolder 		-> 	DIRECTORIO DE LA CONSTRUCCIÓN DEVUELTO POR EL SERVIDOR
    * */
    private void saveBuildingFiles(String archivesFolder, String fileName, ObjectBuilding building)
    {
        //  COMPRUEBA SI HA SIDO CONCEDIDO EL PERMISO DE ESCRITURA EN LA MEMORIA EXTERNA
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            // COMPROBAMOS SI TIENE PERMISO PARA ESCRIBIR
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // On API 28 and below, writing needs the runtime storage permission. The call is
                // stored as a Runnable with the same arguments so onRequestPermissionsResult can
                // repeat it once the permission is granted. API 29 and above skips the check
                // entirely.
                pendingDownload = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveBuildingFiles(archivesFolder, fileName, building);
                    }
                };
                // The return leaves no progress view showing while the system permission prompt is
                // up; the retried call shows it later.
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
                return;
            }
        }

        // Progress stays visible until onDownloaded runs, which hides it before checking the
        // result.
        showProgress(true);

        // DESCARGAMOS LA CONSTRUCCIÓN
        housesApiClient.downloadBuildingAsync(FavoritesActivity.this, building, archivesFolder, fileName, new DownloadListener2()
        {
            @Override
            public void onDownloaded(Uri uriPath, ObjectBuilding building)
            {
                hideProgress(true);

                // No file means the download or its save failed.
                if(uriPath == null)
                {
                    showErrorMessage(getString(R.string.txt_error_unknown));
                    return;
                }

                AppUtils.log(logTag, "Ruta del archivo: " + uriPath.toString());

                // openDownloadedFile reports whether an interstitial may show now. True shows it
                // after 300 ms; false sets showInterstitialOnStart so onStart shows it when the
                // user comes back to this activity.
                openDownloadedFile(uriPath, fileName, new InterstitialCallback()
                {
                    @Override
                    public void onInterstitialReady(boolean successful)
                    {
                        AppUtils.log(logTag, "MOSTRAMOS UN INTERSTICIAL ahora mismo? " + successful);

                        if(successful)
                        {
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showInterstitialIfReady();
                                }
                            }, 300);
                        }
                        else
                        {
                            showInterstitialOnStart = true;
                        }
                    }
                });
            }
        });
    }

    private void loadBanner(String unitID)
    {
        // The banner is created in code so its size can come from getAdSize at runtime rather than
        // from the layout.
        adView = new AdView(this);
        adView.setAdSize(getAdSize(this));
        adView.setAdUnitId(unitID);

        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        adContainer.addView(adView);

        requestBannerAd();
    }

    private InterstitialAd interstitialAd;

    /**
     * With showOnceReady true, the ad is shown as soon as it loads; this is how
     * showInterstitialIfReady gets an ad when none was preloaded.
     */
    private void loadInterstitial(boolean showOnceReady)
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);
                // Clearing the field on failure makes the next showInterstitialIfReady call start
                // a new load instead of showing a stale ad.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd intAd)
            {
                super.onAdLoaded(intAd);

                interstitialAd = intAd;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        super.onAdDismissedFullScreenContent();

                        // An interstitial can be shown only once, so it is cleared after dismissal
                        // or a failed show; the next request then loads a fresh one.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError)
                    {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd = null;
                    }
                });

                // The full-screen callback is set before showing so the dismissal handler clears
                // the field even for ads shown right after loading.
                if(showOnceReady)
                    showInterstitialIfReady();
            }
        });
    }

    private void requestBannerAd()
    {
        // INICIALIZAMOS EL BANNER ID DE ESTA ACTIVIDAD
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                super.onAdFailedToLoad(adError);

                AppUtils.log(logTag, "Error al cargar el anuncio: " + adError);
                // The container is hidden when no ad loads, so the grid does not keep empty space
                // at the bottom.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();

                AppUtils.log(logTag, "Anuncio cargado");
                // The container appears only after a successful load, so users never see a blank
                // ad slot.
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    // MUESTRA UN MENSAJE EN PANTALLA INFORMANDO QUE YA SE HA REALIZADO LA DESCARGA
    private void showDownloadSuccessDialog()
    {
        // Used only for the Windows platform, where the building is bought but no file is saved on
        // the device.
        MessageDialog DL = new MessageDialog
                (
                        R.drawable.slime_logo_640,
                        getString(R.string.txt_download_finished),
                        getString(R.string.txt_minecraft_reminder),
                        null,
                        true,
                        null
                );

        DL.addButton(getString(R.string.txt_close), new MessageDialog.ButtonListener()
        {
            @Override
            public void onClick()
            {
                // The 300 ms delay gives the dialog time to close before the full-screen ad opens.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showInterstitialIfReady();
                    }
                }, 300);
            }
        });

        DL.show(getSupportFragmentManager(), "View_Dialog_Download_Success_Windows");
    }

    // MUESTRA UN CUADRO DE DIÁLOGO PERMITIENDO AL USUARIO INICIAR SESIÓN O REGISTRARSE
    private void showLoginDialog()
    {
        MessageDialog DL = new MessageDialog
                (
                        R.drawable.ic_account_circle_color,
                        getString(R.string.txt_user_is_null),
                        getString(R.string.txt_info_we_need_the_sesion_init),
                        getString(R.string.txt_minecraft_login),
                        true,
                        new MessageDialog.ButtonListener()
                        {
                            @Override
                            public void onClick()
                            {
                                // The static main activity class is set before opening the login
                                // screen, just as LoginRedirectCallback does.
                                LoginActivity.mainActivityClass = MainActivity.class;
                                Intent newIntent = new Intent(FavoritesActivity.this, LoginActivity.class);
                                startActivity(newIntent);
                            }
                        }
                );

        // BOTÓN OPCIONAL SI NO QUIERE INICIAR SESIÓN
        DL.addButton(getString(R.string.txt_close), new MessageDialog.ButtonListener()
        {
            @Override
            public void onClick() { }
        });

        DL.show(getSupportFragmentManager(), "View_Dialog_Init_Session");
    }

    // MUESTRA UN CUADRO DE DESCRIPCIÓN INFORMANDO QUE HA ALCANZADO SU LÍMITE DE DESCARGAS
    private void showMaxDownloadsDialog()
    {
        MessageDialog DL = new MessageDialog
                (
                        R.drawable.ic_download,
                        getString(R.string.txt_building_unable_to_access),
                        getString(R.string.txt_building_reach_max_downloads),
                        getString(R.string.txt_building_plans),
                        true,
                        new MessageDialog.ButtonListener()
                        {
                            @Override
                            public void onClick()
                            {
                                // Users who hit the download limit are sent to the subscription
                                // plans screen.
                                Intent newIntent = new Intent(FavoritesActivity.this, ShowPlansSubscriptionsActivity.class);
                                startActivity(newIntent);
                            }
                        }
                );

        DL.addButton(getString(R.string.txt_close), new MessageDialog.ButtonListener()
        {
            @Override
            public void onClick() { }
        });

        DL.show(getSupportFragmentManager(), "View_Dialog_Max_Downloads_Reached");
    }

    // MUESTRA UN DIÁLOGO INFORMANDO QUE SÓLO SE PUEDEN DESCARGAR CONSTRUCCIONES GRATIS
    private void showPremiumDialog()
    {
        // The main button opens the subscription plans, like the max-downloads dialog, while the
        // extra close button only dismisses.
        MessageDialog.ButtonListener listener = new MessageDialog.ButtonListener()
        {
            @Override
            public void onClick()
            {
                Intent newIntent = new Intent(FavoritesActivity.this, ShowPlansSubscriptionsActivity.class);
                startActivity(newIntent);
            }
        };

        MessageDialog DL = new MessageDialog
                (
                        R.drawable.emerald_logo_640,
                        getString(R.string.txt_building_premium),
                        getString(R.string.txt_building_premium_info),
                        getString(R.string.txt_know_more),
                        true,
                        listener
                );

        // BOTÓN OPCIONAL PARA CERRAR EL DIÁLOGO
        DL.addButton(getString(R.string.txt_close), new MessageDialog.ButtonListener()
        {
            @Override
            public void onClick() { }
        });

        DL.show(getSupportFragmentManager(), "View_Dialog_Premium_Building");
    }

    // MUESTRA UN ANUNCIO INTERSTICIAL SI HA SIDO PREVIAMENTE CARGADO
    private void showInterstitialIfReady()
    {
        // SI LOS ANUNCIOS ESTÁN OCULTOS NO MOSTRAMOS NADA
        if(isFlagEnabled("hide_ads"))
            return;

        // If no ad is cached, a load starts with showOnceReady true, so the ad may appear later
        // when loading finishes rather than now.
        if(interstitialAd != null)
            interstitialAd.show(FavoritesActivity.this);
        else
            loadInterstitial(true);
    }

    // PREPARAMOS LA VISTA PARA MOSTRAR UN MENSAJE AL USUARIO
    private View emptyView;
    private void showStatusMessage(String title, String description)
    {
        // Any earlier status view is removed first so repeated messages, such as an empty list
        // after each refresh, do not stack up in contentContainer.
        if(emptyView != null)
            contentContainer.removeView(emptyView);

        emptyView = createErrorView(contentContainer, title, description, null, null);
    }

    private void downloadBuildingFor(ObjectBuilding building, BuildingPlatform platform)
    {
        showProgress(true);

        // The progress view shown here is hidden at the start of DownloadCallback.onResult,
        // whatever the status.
        housesApiClient.buyBuildingAsync(building, platform, new DownloadCallback(this, building, platform));
    }

    /**
     * Receives the purchase result and keeps the building and platform so DownloadRetryCallback
     * can repeat the exact same request after a token refresh.
     */
    private static class DownloadCallback implements ResultCallback
    {
        final FavoritesActivity activity;
        final ObjectBuilding building;
        final BuildingPlatform platform;
        DownloadCallback(FavoritesActivity activity, ObjectBuilding building, BuildingPlatform platform)
        {
            this.activity = activity;
            this.building = building;
            this.platform = platform;
        }

        @Override
        public void onResult(Object object, int status)
        {
            activity.hideProgress(true);

            // When handleServerStatus returns false, processing stops. The retry callback runs
            // downloadBuildingFor again with the same building and platform if the token refresh
            // succeeds.
            if(!activity.handleServerStatus(status, true, activity.contentContainer, new DownloadRetryCallback(this)))
                return;

            switch(status)
            {
                // Status 1 is success. A null payload ends quietly. Windows only shows the success
                // dialog. Android expects a DownloadInfo and treats an empty URL as an unknown
                // error before saving the file.
                case 1:
                {
                    if(object == null)
                        return;

                    // SI HA ELEGIDO LA PLATAFORMA WINDOWS, MOSTRAMOS
                    if(platform == BuildingPlatform.Windows)
                    {
                        activity.showDownloadSuccessDialog();
                    }

                    // SI HA ELEGIDO LA PLATAFORMA ANDROID, INICIAMOS LA DESCARGA
                    else if(platform == BuildingPlatform.Android)
                    {
                        DownloadInfo info = (DownloadInfo) object;
                        if(AppUtils.isEmpty(info.getUrl()))
                        {
                            activity.showErrorMessage(activity.getString(R.string.txt_error_unknown));
                            return;
                        }

                        activity.saveBuildingFiles(info.getUrl(), info.getFileName(), building);
                    }
                    break;
                }

                // Status 10 shows the premium dialog, the same one startDownload uses when the
                // premium flag is off.
                case 10:
                {
                    activity.showPremiumDialog();
                    break;
                }

                // Status 11 means the download limit was reached, and any status other than 1, 10
                // or 11 shows a generic error snackbar.
                case 11:
                {
                    activity.showMaxDownloadsDialog();
                    break;
                }

                default:
                {
                    activity.showSnackbar(activity.rootView, activity.getString(R.string.txt_error_unknown));
                }
            }
        }
    }

    /**
     * Retries the purchase only after a successful token refresh; a failed refresh drops the
     * download.
     */
    private static class DownloadRetryCallback implements OnTokenRefreshListener
    {
        final DownloadCallback callback;
        DownloadRetryCallback(DownloadCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onTokenRefreshed(boolean successful)
        {
            if(successful)
                callback.activity.downloadBuildingFor(callback.building, callback.platform);
        }
    }

    /**
     * Fetches the page in currentPage. For example, with totalPages 3, the responses for pages 1,
     * 2 and 3 raise currentPage to 4, after which this returns without calling the server.
     */
    public void loadNextPage()
    {
        if(totalPages != -1)
        {
            if(currentPage > totalPages)
                return;
        }

        // PEDIMOS AL SERVIDOR LA PÁGINA ACTUAL DE FAVORITOS
        housesApiClient.fetchFavoritesAsync(pageSize, currentPage + "", this);
    }

    /**
     * Entry point for the first load; the swipe refresh calls loadNextPage directly because the
     * refresh spinner is already visible.
     */
    public void refreshBuildings()
    {
        // The loading view shown here is hidden by onBuildings, which also stops the
        // pull-to-refresh spinner.
        showProgress(true);

        loadNextPage();
    }

    /**
     * Restores the state before the first load: page 1 with an unknown total, so the bound check
     * in loadNextPage is skipped again.
     */
    public void resetPaging()
    {
        currentPage = 1;
        totalPages = -1;
    }

    @Override
    public void onBuildings(Object data, int status, int serverTotalPages)
    {
        // Both the loading view and the pull-to-refresh spinner are stopped first, so every branch
        // below, including early returns, leaves no spinner running.
        hideProgress(true);
        refreshLayout.setRefreshing(false);

        AppUtils.log(logTag, "Status recibido: " + status);
        // Status -999999 shows the different-version message and returns before the paging
        // counters change.
        if(status == -999999)
        {
            showStatusMessage( getString(R.string.txt_different_version), getString(R.string.txt_different_version_info) );
            return;
        }

        // On an expired session, a successful token refresh calls loadNextPage again for the same,
        // not yet advanced page.
        if(!handleServerStatus(status, true, contentContainer, new OnTokenRefreshListener()
        {
            @Override
            public void onTokenRefreshed(boolean successful)
            {
                if(successful)
                    loadNextPage();
            }
        }))
        {
            return;
        }

        // GUARDAMOS EL TOTAL DE PÁGINAS QUE INDICA EL SERVIDOR
        this.totalPages = serverTotalPages;

        // AUMENTO MI PÁGINA ACTUAL
        this.currentPage ++;
        // The counter moves ahead only after a valid response. Once it passes totalPages,
        // loadNextPage stops asking; this branch only logs.
        if(this.currentPage > totalPages)
        {
            AppUtils.log(logTag, "Ya no hay más páginas en el servidor");
        }

        // Received items are copied into a fresh list, and a null payload becomes an empty list,
        // so the display methods never get null.
        ArrayList newBuildings = new ArrayList();
        if(data != null)
        {
            ArrayList receivedBuildings = (ArrayList) data;
            if(receivedBuildings.size() > 0)
                newBuildings.addAll(receivedBuildings);
        }

        // A null adapter means this is the first page or the first after a refresh, so the grid is
        // built; otherwise the page is appended to the existing list.
        if (adapter == null)
            showBuildings(newBuildings);
        else
            appendBuildings(newBuildings);
    }

    /**
     * Replaces the shared list. An empty result detaches the adapter and leaves the field null, so
     * the next response also comes here instead of appendBuildings, and hasBuildings shows the
     * no-favorites message.
     */
    public void showBuildings(ArrayList newBuildings)
    {
        buildings = newBuildings;

        // SI EL ARRAY NO TIENE DATOS MOSTRAMOS UN MENSAJE
        AppUtils.log(logTag, "Tamaño array: " + buildings.size());
        if(!hasBuildings(buildings))
        {
            recyclerView.setAdapter(null);
            return;
        }

        // PREPARAMO EL ADAPTER PARA MOSTRAR LOS BUILDING
        adapter = new BuildingAdapter(FavoritesActivity.this, buildings, new BuildingClickHandler(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Handles the four actions of each grid item; it holds the activity explicitly because it is a
     * static nested class.
     */
    private static class BuildingClickHandler implements BuildingAdapter.BuildingClickListener
    {
        final FavoritesActivity activity;
        BuildingClickHandler(FavoritesActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(View view, ObjectBuilding building, int position)
        {
            AppUtils.log(activity.logTag, "Clicado");
            Intent newIntent = new Intent(activity, ShowBuildingActivity.class);
            // The building goes to the detail screen as the object_additional extra.
            newIntent.putExtra("object_additional", building);
            activity.startActivity(newIntent);
        }

        @Override
        public void onPrimaryClick(View view, ObjectBuilding building, int position)
        {
            AppUtils.log(activity.logTag, "Clicado botón download");
            // The analytics event is logged for every tap, while the per-building counter moves
            // only when the building has a non-empty ID.
            activity.analyticsTracker.logEvent(AnalyticsEvent.DOWNLOAD_BTN_CLICKED);

            // CONTABILIZAMOS EL EVENTO
            if(building != null)
            {
                if(!AppUtils.isEmpty(building.getID()))
                    activity.counterTracker.increment(building.getID(), CounterEvent.COUNT_CLICKED_DOWNLOADS);
            }

            activity.startDownload(building);
        }

        @Override
        public void onSecondaryClick(View view, ObjectBuilding building, int position)
        {
            // Buildings without a YouTube ID ignore the tutorial tap, so no analytics or counters
            // are recorded for them.
            if(building == null || AppUtils.isEmpty(building.getYouTubeID()))
                return;

            AppUtils.log(activity.logTag, "Clicado botón tutorial: " + building.getYouTubeID());
            activity.analyticsTracker.logEvent(AnalyticsEvent.TUTORIAL_BTN_CLICKED);

            // CONTABILIZAMOS EL EVENTO
            if(!AppUtils.isEmpty(building.getID()))
                activity.counterTracker.increment(building.getID(), CounterEvent.COUNT_VIEW_TUTORIAL);

            Intent newIntent = YouTubeIntentFactory.create(activity, building.getYouTubeID());
            activity.startActivity(newIntent);
        }

        @Override
        public void onFavoriteClick(View view, ObjectBuilding building, int position)
        {
            // Logged-out users get a snackbar whose action opens the login screen through
            // LoginRedirectCallback.
            if(activity.getCurrentUser() == null)
            {
                activity.showSnackbar(activity.contentContainer,
                        activity.getString(R.string.txt_button_like_you_musnt_log),
                        activity.getString(R.string.txt_login),
                        new LoginRedirectCallback(this));
            }
            else
            {
                if(building==null)
                    return;

                // The flag is flipped and the item redrawn before the server call, so the heart
                // changes at once; FavoriteCallback flips it back if the server returns status 0.
                building.setFavorite(!building.isFavorite());
                activity.adapter.notifyItemChanged(position);

                activity.housesApiClient.setFavoriteAsync(building, new FavoriteCallback(this, view, building, position));
            }
        }
    }

    /**
     * After starting the login screen, this activity is finished, so returning from login does not
     * land on the stale favorites list.
     */
    private static class LoginRedirectCallback implements ActionListener
    {
        final BuildingClickHandler listener;
        LoginRedirectCallback(BuildingClickHandler listener)
        {
            this.listener = listener;
        }

        @Override
        public void onAction()
        {
            LoginActivity.mainActivityClass = MainActivity.class;
            Intent newIntent = new Intent(listener.activity, LoginActivity.class);
            listener.activity.startActivity(newIntent);
            listener.activity.finish();
        }
    }

    /**
     * Keeps the tapped view, building and position so the toggle can be undone in the adapter or
     * replayed after a token refresh.
     */
    private static class FavoriteCallback implements ResultCallback
    {
        final BuildingClickHandler listener;
        final View view;
        final ObjectBuilding building;
        final int position;
        FavoriteCallback(BuildingClickHandler listener, View view, ObjectBuilding building, int position)
        {
            this.listener = listener;
            this.view = view;
            this.building = building;
            this.position = position;
        }

        @Override
        public void onResult(Object object, int status)
        {
            FavoritesActivity activity = listener.activity;
            // A false result means the status was handled elsewhere, such as an expired token; the
            // retry callback replays the toggle.
            if(!activity.handleServerStatus(status, true, activity.contentContainer, new FavoriteRetryCallback(this)))
            {
                AppUtils.log(activity.logTag, "El Access Token ha caducado.");
                return;
            }

            // Status 0 undoes the optimistic change: the favorite flag is flipped back and that
            // item is redrawn.
            if(status == 0)
            {
                activity.showSnackbar(activity.rootView, activity.getString(R.string.txt_get_changes));

                building.setFavorite(!building.isFavorite());
                activity.adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Replays the original tap after a token refresh. The flag is flipped back first because
     * onFavoriteClick flips it again; for example, false tapped to true is restored to false, then
     * set to true and sent again.
     */
    private static class FavoriteRetryCallback implements OnTokenRefreshListener
    {
        final FavoriteCallback callback;
        FavoriteRetryCallback(FavoriteCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onTokenRefreshed(boolean successful)
        {
            if(successful)
            {
                callback.building.setFavorite(!callback.building.isFavorite());
                callback.listener.onFavoriteClick(callback.view, callback.building, callback.position);
            }
        }
    }

    /**
     * New items go into the list the adapter already holds; hasBuildings then shows or removes the
     * empty-state view, and its return value is not needed here.
     */
    public void appendBuildings(ArrayList newBuildings)
    {
        if(newBuildings != null && !newBuildings.isEmpty())
        {
            buildings.addAll(newBuildings);
            adapter.notifyDataSetChanged();
        }

        hasBuildings(buildings);
    }

    /**
     * Also updates the screen: an empty or null list shows the no-favorites message, and a
     * non-empty list removes any status view still showing.
     */
    public boolean hasBuildings(ArrayList newBuildings)
    {
        if(newBuildings ==null || newBuildings.isEmpty())
        {
            showStatusMessage( getString(R.string.txt_no_favorites), getString(R.string.txt_no_favorites_info) );
            return false;
        }

        if(emptyView != null)
            contentContainer.removeView(emptyView);

        return true;
    }

    /**
     * The adapter is notified while it still holds the cleared list, so the grid empties at once.
     * Setting adapter to null then makes the next onBuildings call showBuildings with a fresh
     * list.
     */
    public void clearBuildings()
    {
        if(buildings != null)
        {
            buildings.clear();
            buildings = new ArrayList();
        }

        if(adapter != null)
            adapter.notifyDataSetChanged();

        adapter = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request is handled. Since a single permission was requested,
        // grantResults[0] is its answer; an empty array, such as an interrupted request, counts as
        // denied.
        if(requestCode == permissionRequestCode)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                AppUtils.log(logTag, "Permiso concedido");
                if(pendingDownload != null) pendingDownload.run();
            }
            else
            {
                AppUtils.log(logTag, "EL permiso ha sido denegado por el usuairo");
                onPermissionDenied();
            }
        }
    }
}
