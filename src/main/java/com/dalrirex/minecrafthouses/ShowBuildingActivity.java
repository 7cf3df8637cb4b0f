/*
 * Shows one building passed in the launching Intent under "object_additional": its title, summary,
 * an image pager with position dots, an optional plan image, an optional YouTube thumbnail and a
 * download button. onCreate fills the views from that building, and when a connection exists it
 * asks the server for the full details and appends their images to the pager. A download runs from
 * a login check to a premium check, then a platform dialog, a buy request and, for Android, a
 * storage permission check, the file download and the opening of the file. Interstitial ads follow
 * either at once or on the next onStart through resumeAdPending. Counters and analytics events
 * record views, plan views, video plays and download clicks, and all ads are skipped while the
 * "hide_ads" flag is set.
 */
package com.dalrirex.minecrafthouses;

import utils.AppUtils;
import youtube.YouTubeIntentFactory;
import app.houses.ui.ImagePagerAdapter;
import dialogs.DownloadDialog;
import dialogs.ImageDialog;
import dialogs.MessageDialog;
import enums.BuildingPlatform;
import enums.ToolbarStyle;
import listeners.ActionListener;
import listeners.DownloadListener2;
import listeners.InterstitialCallback;
import listeners.OnTokenRefreshListener;
import listeners.ResultCallback;
import network.ConnectionStatus;
import models.BuildingImage;
import models.DownloadInfo;
import models.ToolbarConfig;
import analytics.AnalyticsEvent;
import counters.CounterEvent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.minecrafthouses.login.LoginActivity;
import com.dalrirex.minecrafthouses.objects.ObjectBuilding;
import com.dalrirex.minecrafthouses.subscriptions.ShowPlansSubscriptionsActivity;

import java.util.ArrayList;

/**
 * Fields and helpers such as currentUser, housesApiClient, counterTracker, analyticsTracker,
 * rootView, logTag, showProgress and handleServerStatus are not declared here, so they come from
 * BaseActivity.
 */
public class ShowBuildingActivity extends BaseActivity {

    private TextView titleText;
    private Button downloadButton;
    private ViewPager imagePager;
    private TextView nextButton;
    private TextView previousButton;
    private ViewGroup dotsContainer;
    private TextView summaryText;
    private TextView planButton;
    private ViewGroup videoContainer;
    private ImageView videoThumbnail;
    private ImageView secondaryImage;
    private LinearLayout adContainer;

    private ObjectBuilding building;
    /**
     * Starts empty. onCreate may put the intent's default image at index 0, and addBuildingImages
     * later appends the server images after it and then calls notifyDataSetChanged on the adapter
     * built from this list.
     */
    private ArrayList<BuildingImage> images = new ArrayList<>();
    private ImagePagerAdapter imagePagerAdapter;

    private AdView bannerAd;
    /**
     * Null until an ad loads. It goes back to null when loading fails, when the ad is dismissed or
     * when it fails to show, so a loaded ad is shown at most once and the next
     * showInterstitialIfNeeded loads a new one.
     */
    private InterstitialAd interstitialAd;

    /**
     * Recordar si tenemos que mostrar interstitial cuando volvemos
     * a la actividad
     */
    private boolean resumeAdPending = false;


    private String[] storagePermissions;
    /**
     * Because it is final with a constant initializer, this is a constant variable, which is what
     * lets onRequestPermissionsResult use it as a case label.
     */
    private final int storagePermissionRequestCode = 1000;
    // The download that waits for the storage permission.
    private Runnable pendingDownload;

    /**
     * The flag is static, so it is shared by every instance of this activity; the snackbar belongs
     * to this one.
     */
    private Snackbar noInternetSnackbar;
    private static boolean noInternetShown;


    public ShowBuildingActivity() {
        // Holds only the write permission. downloadBuilding requests it only on API levels up to
        // P.
        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected ToolbarConfig createToolbarConfig() {
        // A default top bar with a back button.
        return new ToolbarConfig.ToolbarConfigBuilder()
                .setStyle(ToolbarStyle.TOP_BAR_DEFAULT)
                .setShowBackButton(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_show_building);

        // The action bar gets a fixed string resource as its title. The building's own title goes
        // into titleText further down.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.txt_show_additional);

        titleText = findViewById(R.id.show_additional_title_txt);
        downloadButton = findViewById(R.id.show_additional_download_btn);
        imagePager = findViewById(R.id.show_additional_images_pager);
        nextButton = findViewById(R.id.show_additional_next_btn);
        previousButton = findViewById(R.id.show_additional_previous_btn);
        dotsContainer = findViewById(R.id.show_additional_dots_layout);
        summaryText = findViewById(R.id.show_additional_summary_txt);
        planButton = findViewById(R.id.show_additional_see_plan_btn);
        videoContainer = findViewById(R.id.show_additional_video_layout);
        videoThumbnail = findViewById(R.id.show_additional_video_img);
        secondaryImage = findViewById(R.id.show_additional_image2);
        adContainer = findViewById(R.id.show_additional_ad_layout);

        //Encapsulamos los datos
        building = (ObjectBuilding) getIntent().getSerializableExtra("object_additional");

        // With "hide_ads" set, neither the SDK initialization nor the banner happens here, and
        // adContainer keeps its layout visibility.
        if(!isFlagEnabled("hide_ads")){
            //Inicializamos el sdk de anuncios
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    // Runs only once initialization completes, and sets the ad audio to 0.02 on
                    // the SDK's volume scale.
                    MobileAds.setAppVolume(0.02F);
                }
            });
            // Called straight after initialize, without waiting for its completion callback.
            showBannerAd("YOUR_BANNER_AD_UNIT_ID");
        }

        // When the intent carried no building, the title and summary keep their layout text,
        // images stays empty and the plan button stays visible. Every click handler below checks
        // building again for this reason.
        if (building != null) {
            if (!AppUtils.isEmpty(building.getTitle())) {
                titleText.setText(building.getTitle());
            }

            if (!AppUtils.isEmpty(building.getSummary())) {
                summaryText.setText(building.getSummary());
            }

            AppUtils.log(logTag, "Imagen por defecto: " + building.getImage());

            //Imagen por defecto
            if (!AppUtils.isEmpty(building.getImage())) {
                // The default image is not one of the server's, so it gets an id from
                // AppUtils.randomInt(0, 99999999) turned into a String.
                BuildingImage defaultImage = new BuildingImage();
                defaultImage.setId("" + AppUtils.randomInt(0, 99999999));
                defaultImage.setImage(building.getImage());
                // Added before setupImagePager runs, so it becomes page 0 and the first dot.
                images.add(defaultImage);
            }

            //Ocultar el botón del plano, en caso de que la construcción no tenga el plano
            if (AppUtils.isEmpty(building.getImage2())) {
                // A building without a plan image hides the button. With a null building the
                // button stays visible and its click does nothing.
                planButton.setVisibility(View.GONE);
            }

        }

        //Hacer clic para ver el plano
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(logTag, "Clic en ver  plano");
                String url;
                // The listener is attached even when building is null or has no plan, so this
                // condition decides whether anything happens at all.
                if (building != null && !AppUtils.isEmpty(building.getImage2())) {
                    // The plan file name from getImage2 replaces the %s in a fixed image path,
                    // which gives the full URL the dialog loads.
                    url = String.format("https://images.example/public/images/%s", building.getImage2());

                    //Mostramos la imagen en el diálogo
                    ImageDialog imageDialog = new ImageDialog(ShowBuildingActivity.this, url);
                    imageDialog.show(getSupportFragmentManager(), "Dialog_Show_Image");

                    //Hacemos el contador
                    if (building != null && !AppUtils.isEmpty(building.getID())) {
                        // The plan view is counted only after the dialog is shown and only when
                        // the building has a non-empty ID.
                        counterTracker.increment(building.getID(), CounterEvent.COUNT_VIEW_PLAN);
                    }
                }

            }
        });

        //Acción al clic en descargar
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is logged on every click, even with no building. The counter
                // below also needs a non-empty ID.
                analyticsTracker.logEvent(AnalyticsEvent.DOWNLOAD_BTN_CLICKED);

                //Hacemos el contador
                if (building != null && !AppUtils.isEmpty(building.getID())) {
                    counterTracker.increment(building.getID(), CounterEvent.COUNT_CLICKED_DOWNLOADS);
                }

                // Without a building there is nothing to download.
                if (building != null) checkDownloadAllowed(building);

            }
        });


        // Runs after the default image was added, so the first dots show one dot when the building
        // has an image and none when it does not.
        setupImagePager();

        showYoutubeThumbnail();

        // When offline, the server details are never requested, so the pager keeps only the
        // default image. Nothing shown here retries once the connection returns.
        if (ConnectionStatus.getConnectivityStatus(this) != ConnectionStatus.TYPE_NOT_CONNECTED) {
            initWithoutAds();
        } else {
            showNoInternetSnackbar();
        }
        //Hacemos el contador
        if (building != null && !AppUtils.isEmpty(building.getID())) {
            // The view is counted whatever the connectivity, but only for a building with a
            // non-empty ID.
            counterTracker.increment(building.getID(), CounterEvent.COUNT_VIEWED);
        }

    }

    /**
     * Permitir al usuario hacer la descarga, si es gratis
     * si el usuario esta autenticado y su cuenta es premium
     */
    private void checkDownloadAllowed(ObjectBuilding building) {
        /*
        Si el usuario no esta autenticado, no puede hacer la descarga
         */
        if (currentUser == null) {
            // Without a signed-in user, only the login dialog appears and no request is made.
            showLoginRequiredDialog();
        } else {

            //Si la construcción no es gratis
            if (!building.isFree()) {
                AppUtils.log(logTag, "Construcción premium");

                //El usuario actual no puede descargar el archivo
                if (!isFlagEnabled("ALLOW_DOWLOAD_PREMIUM_BUILDINGS")) {
                    showPremiumDialog();
                    return;
                }
            }

            //Si la construcción es gratis, o el usuario si tiene permisos
            //Mostramos el dialog de las diferentes adiciones
            DownloadDialog dialog = new DownloadDialog(ShowBuildingActivity.this, new DownloadDialog.DownloadDialogListener() {
                @Override
                public void onPlatformSelected(BuildingPlatform platform) {
                    startDownloadFlow(building, platform);
                }
            });

            dialog.show(getSupportFragmentManager(), "Dialog_Type_Download");
        }
    }

    /**
     * Comprobar si el usuario en primer plano tiene permisos para descargar
     * el archivo
     */
    private void startDownloadFlow(ObjectBuilding building, BuildingPlatform platform) {
        // The progress shown here is hidden first thing in the callback, whatever the response
        // code is.
        showProgress(true);
        housesApiClient.buyBuildingAsync(building, platform, new ResultCallback() {
            @Override
            public void onResult(Object data, int responseCode) {
                hideProgress(true);
                // handleServerStatus returning false ends this callback. If the session is
                // renewed, the whole flow is repeated with the same building and platform, which
                // can fetch the download info a second time.
                if (!handleServerStatus(responseCode, true, rootView, new OnTokenRefreshListener() {
                    @Override
                    public void onTokenRefreshed(boolean complete) {
                        //Si el usuario ha renovado su sesión, hacer el llamado de nuevo
                        //a la función
                        if (complete) {
                            startDownloadFlow(building, platform);
                        }
                    }
                })) {
                    return;
                }

                // 1: correcto, 10: construcción premium, 11: máximo de descargas alcanzado
                switch (responseCode) {
                    case 1:
                        if (data != null) {
                            // For Windows, a non-null result only shows the success dialog and no
                            // file is fetched. For Android, data is read as a DownloadInfo holding
                            // the file URL and name.
                            if (platform == BuildingPlatform.Windows) {
                                showDownloadSuccessDialog();
                            } else if (platform == BuildingPlatform.Android) {
                                DownloadInfo info = (DownloadInfo) data;
                                // An empty URL ends the flow with a generic error before any
                                // download starts.
                                if (AppUtils.isEmpty(info.getUrl())) {
                                    showErrorMessage(getString(R.string.txt_error_generic_desc));
                                    return;
                                }
                                // With code 1, any platform other than Windows or Android, or a
                                // null data, leads to no action at all.
                                downloadBuilding(info.getUrl(), info.getFileName(), building);
                            }
                        }
                        break;
                    case 10:
                        showPremiumDialog();
                        break;
                    case 11:
                        showMaxDownloadsDialog();
                        break;
                    default:
                        // Any code other than 1, 10 or 11 that got past handleServerStatus shows
                        // the generic error through showError on rootView.
                        showError(rootView, getString(R.string.txt_error_generic_desc));
                }
            }
        });
    }

    private void downloadBuilding(String url, String fileName, ObjectBuilding building) {

        /*
        Si estamos pos debajo de android 9, tendremos que tener permiso
         */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // From API 29 on, the permission check is skipped and the download starts at once. On
            // API 28 and below, a missing grant first stores the call and asks for the permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                /*
                Pedir permisos
                 */
                pendingDownload = new Runnable() {
                    @Override
                    public void run() {
                        downloadBuilding(url, fileName, building);
                    }
                };
                // The answer arrives in onRequestPermissionsResult under
                // storagePermissionRequestCode.
                ActivityCompat.requestPermissions(this, storagePermissions, storagePermissionRequestCode);
                return;
            }
        }

        // Progress stays on until onDownloaded, which hides it first for both a null and a valid
        // path.
        showProgress(true);
        housesApiClient.downloadBuildingAsync(this, building, url, fileName, new DownloadListener2() {

            @Override
            public void onDownloaded(Uri filePath, ObjectBuilding building) {
                hideProgress(true);
                // No file means the download or its save failed.
                if (filePath == null) {
                    showErrorMessage(getString(R.string.txt_error_generic_desc));
                    return;
                }
                AppUtils.log(logTag, "Ruta del archivo: " + filePath.toString());
                // The callback says whether an interstitial may appear now. If so, it is shown
                // after 300 ms. If not, resumeAdPending makes onStart show it when the user
                // returns to this activity.
                openDownloadedFile(filePath, fileName, new InterstitialCallback() {
                    @Override
                    public void onInterstitialReady(boolean interstitial) {
                        AppUtils.log(logTag, "MOSTRAMOS UN INTERSTICIAL ahora mismo? " + interstitial);
                        if (interstitial) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showInterstitialIfNeeded();
                                }
                            }, 300);
                        } else {
                            // Read and cleared in onStart, so it yields one interstitial on the
                            // next return.
                            resumeAdPending = true;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case storagePermissionRequestCode:
                // An empty grantResults array counts as a denial, just like an explicit refusal,
                // and goes to onPermissionDenied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.log(logTag, "Permiso concedido");
                    // Runs the download stored by downloadBuilding, which checks the permission
                    // again before fetching.
                    if (pendingDownload != null) pendingDownload.run();
                } else {
                    AppUtils.log(logTag, "EL permiso ha sido denegado por el usuairo");
                    onPermissionDenied();
                }
                break;
        }
    }

    /**
     * Obtener los detalles de la construcción y añadir sus imágenes
     */
    private void loadBuildingDetails() {
        // Without a building there are no details to ask for.
        if (building == null) return;
        // Requested only from initWithoutAds, that is, when onCreate found a connection.
        housesApiClient.fetchBuildingDetailsAsync(building, new ResultCallback() {
            @Override
            public void onResult(Object data, int responseCode) {

                // A false result ends the callback. A completed session refresh runs the whole
                // details request again.
                if (!handleServerStatus(responseCode, true, rootView, new OnTokenRefreshListener() {
                    @Override
                    public void onTokenRefreshed(boolean complete) {
                        if (complete) {
                            loadBuildingDetails();
                        }
                    }
                })) {
                    return;
                }

                if (data != null) {
                    // The server object replaces the intent's building, so later plan, download
                    // and video clicks read this new one. The plan button visibility was already
                    // set from the first building.
                    building = (ObjectBuilding) data;
                }
                // Called even when data was null, in which case it works from the building the
                // intent gave.
                addBuildingImages();
            }
        });
    }

    private void addBuildingImages() {
        // Only a non-empty list is appended. For example, one default image plus three server
        // images gives four pages and four dots, with the current page left as it was.
        if (building.getImages() != null && building.getImages().size() > 0) {
            images.addAll(building.getImages());
            imagePagerAdapter.notifyDataSetChanged();
            // Uses the current item so the red dot stays on the page being shown after the list
            // grows.
            renderDots(images.size(), imagePager.getCurrentItem());
        }
    }


    private void setupImagePager() {

        //Comprobar si no hay imágenes del servidor
        if (images == null) {
            return;
        }

        // The adapter is always built over the images list, which is never null here.
        imagePagerAdapter = new ImagePagerAdapter(this, images);
        imagePager.setAdapter(imagePagerAdapter);
        imagePager.setCurrentItem(0);

        // Page 0 is highlighted at first. With no images, the dot row is left empty.
        renderDots(images.size(), 0);

        // Only onPageSelected updates the UI; the other two callbacks are kept empty.
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            // Only onPageSelected has a body. It redraws the dots for the given position, while
            // onPageScrolled and onPageScrollStateChanged are left empty.
            @Override
            public void onPageSelected(int position) {
                renderDots(images.size(), position);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps setCurrentItem to its page range, so next on the last page and
                // previous on page 0 leave the page unchanged.
                imagePager.setCurrentItem(imagePager.getCurrentItem() + 1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePager.setCurrentItem(imagePager.getCurrentItem() - 1);
            }
        });
    }

    private void showBannerAd(String adUnit) {
        // The banner is created in code, sized by getAdSize, centered horizontally in adContainer
        // and loaded at once. The listener set in loadBannerAdRequest then shows or hides the
        // container.
        bannerAd = new AdView(ShowBuildingActivity.this);
        bannerAd.setAdSize(getAdSize(this));
        bannerAd.setAdUnitId(adUnit);
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        adContainer.addView(bannerAd);

        loadBannerAdRequest();
    }

    /**
     * Cargar interstitial ad
     */
    private void loadInterstitialAd(boolean showNow) {
        // Each call builds a new request. When showNow is true, the ad is shown as soon as it
        // loads; the only caller passes true.
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", interstitialAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // A failed load shows nothing. The next showInterstitialIfNeeded tries to load
                // again.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                // The callback is set before any show, so that dismissing the ad or failing to
                // show it always clears the field.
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

                if (showNow) {
                    showInterstitialIfNeeded();
                }
            }
        });
    }

    /**
     * Mostrar el interstitial si ya está cargado, o cargarlo y mostrarlo después
     */
    private void showInterstitialIfNeeded() {
        // Checked before anything else, so with "hide_ads" set no interstitial is shown or even
        // loaded.
        if (isFlagEnabled("hide_ads")) {
            return;
        }
        // A loaded ad is shown at once. Otherwise one is loaded and shown when it arrives, which
        // can be some time later.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            loadInterstitialAd(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag is cleared before the post, so each pending ad is shown only once. The 800 ms
        // delay runs after the activity has become visible again.
        if (resumeAdPending) {
            resumeAdPending = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialIfNeeded();
                }
            }, 800);
        }
    }

    private void initWithoutAds() {
        // Only starts the details request; the ads are set up in onCreate.
        loadBuildingDetails();
    }

    private void loadBannerAdRequest() {
        //Crear request para el Banner
        AdRequest adRequest = new AdRequest.Builder().build();

        // A failed load hides the whole container and a successful one shows it, so an empty ad
        // area never takes space after a failure.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError m) {
                super.onAdFailedToLoad(m);
                AppUtils.log(logTag, "Error al cargar el anuncio: " + m);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppUtils.log(logTag, "Anuncio cargado");
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        bannerAd.loadAd(adRequest);
    }


    private void showYoutubeThumbnail() {

        // With no building, null is logged instead of the id.
        AppUtils.log(logTag, "ID video youtube: " + (building == null ? null : building.getYouTubeID()));
        // The video block is hidden first and made visible only for a building with a non-empty
        // YouTube id. The thumbnail is the mqdefault image for that id.
        videoContainer.setVisibility(View.GONE);

        // Needs both a building and a non-empty YouTube id, otherwise the block set to GONE just
        // above stays hidden.
        if (building != null && !AppUtils.isEmpty(building.getYouTubeID())) {
            videoContainer.setVisibility(View.VISIBLE);

            // Glide loads the mqdefault thumbnail that img.youtube.com serves for this id into
            // videoThumbnail.
            Glide.with(this)
                    .load(String.format(
                            "https://img.youtube.com/vi/%s/mqdefault.jpg",
                            building.getYouTubeID()))
                    .apply(new RequestOptions())
                    .into(videoThumbnail);

            videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the building field at click time, so it uses the server details once
                    // loadBuildingDetails has replaced the building.
                    Intent i = YouTubeIntentFactory.create(ShowBuildingActivity.this, building.getYouTubeID());
                    startActivity(i);

                    //Hacemos el contador
                    if (building != null && !AppUtils.isEmpty(building.getID())) {
                        // The play is counted after the YouTube intent starts, and only for a
                        // non-empty ID.
                        counterTracker.increment(building.getID(), CounterEvent.COUNT_PLAY_VIDEO_INSIDE);
                    }
                }
            });
        }

    }

    private void showDownloadSuccessDialog() {
        String title = getString(R.string.txt_label_download_success);
        String desc = getString(R.string.txt_show_additional_download_success1);

        MessageDialog dialog =
                new MessageDialog(R.drawable.ic_cup, title, desc, null,
                        true, null);
        // Accepting shows an interstitial after 300 ms, which is the only ad path for a Windows
        // download.
        dialog.addButton(getString(R.string.txt_label_button_accept), new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialIfNeeded();
                    }
                }, 300);
            }
        });
        dialog.show(getSupportFragmentManager(), "View_Dialog_Download_Success_Windows");
    }


    private void showLoginRequiredDialog() {
        String title = getString(R.string.txt_show_additional_need_login);
        String desc = getString(R.string.txt_alert_need_login_desc);
        String button1 = getString(R.string.txt_label_login);
        String button2 = getString(R.string.txt_label_button_accept);
        MessageDialog dialog =
                new MessageDialog(R.drawable.ic_info_outline_gray24dp, title, desc, button1,
                        true, new MessageDialog.ButtonListener() {
                    @Override
                    public void onClick() {
                        // LoginActivity.mainActivityClass is set to MainActivity.class before the
                        // login screen is started.
                        LoginActivity.mainActivityClass = MainActivity.class;
                        Intent i = new Intent(ShowBuildingActivity.this, LoginActivity.class);
                        startActivity(i);
                    }
                });
        // The accept button's listener is empty, so it adds no action of its own.
        dialog.addButton(button2, new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {

            }
        });
        dialog.show(getSupportFragmentManager(), "View_Dialog_Init_Session");
    }

    /**
     * Crear el diálogo para mostrar el error
     * de que el usuario ha alcanzado el maximo de descargas
     */
    private void showMaxDownloadsDialog() {
        // The primary button opens the subscription plans screen, while the accept button has no
        // action of its own.
        MessageDialog.ButtonListener listener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                Intent i = new Intent(ShowBuildingActivity.this, ShowPlansSubscriptionsActivity.class);
                startActivity(i);
            }
        };

        MessageDialog dialog = new MessageDialog(R.drawable.ic_crown_24dp,
                getString(R.string.txt_error_max_downloads_reached),
                getString(R.string.txt_show_additional_max_downloads_desc),
                getString(R.string.txt_label_please_click_here2), true, listener);

        dialog.addButton(getString(R.string.txt_label_button_accept),
                new MessageDialog.ButtonListener() {
                    @Override
                    public void onClick() {
                    }
                });
        dialog.show(getSupportFragmentManager(), "View_Dialog_Max_Downloads_Reached");
    }

    private void showPremiumDialog() {
        MessageDialog.ButtonListener listener = new MessageDialog.ButtonListener() {
            @Override
            public void onClick() {
                Intent i = new Intent(ShowBuildingActivity.this, ShowPlansSubscriptionsActivity.class);
                startActivity(i);

                // The event is logged after the plans screen is started, and only when the user
                // taps the become-premium button.
                analyticsTracker.logEvent(AnalyticsEvent.BECOME_PREMIUM_CLICKED);
            }
        };

        MessageDialog dialog = new MessageDialog(R.drawable.ic_premium2,
                getString(R.string.txt_error_trying_download_premium_title),
                getString(R.string.txt_show_additional_need_premium),
                getString(R.string.txt_become_premium), true, listener);

        dialog.addButton(getString(R.string.txt_label_button_accept),
                new MessageDialog.ButtonListener() {
                    @Override
                    public void onClick() {
                    }
                });
        dialog.show(getSupportFragmentManager(), "View_Dialog_Premium_Building");
    }


    /**
     * Crear los puntos
     * Personalizar los puntos
     */
    private void renderDots(int count, int index) {

        // Rebuilds every dot on each call: it clears the container and adds count grey 15×15 px
        // dots with 10 px margins. For count 4 and index 2, there are four grey dots and the third
        // is red.
        ImageView[] dots = new ImageView[count];
        dotsContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.circle_grey_20dp);
            dotsContainer.addView(dots[i]);
        }

        // With count 0, the container stays empty and nothing is highlighted. Otherwise index must
        // lie in 0 to count−1.
        if (count > 0) {
            dots[index].setImageResource(R.drawable.circle_red_20dp);
            // Besides the red drawable, the dot is tinted main_red with SRC_ATOP, so the color
            // comes from the resource color whatever the drawable's own shade is.
            dots[index].setColorFilter(ContextCompat.getColor(this, R.color.main_red), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Mostrar el banner de error por
     * tener el wifi desactivado
     */
    private void showNoInternetSnackbar() {
        // showSnackbar returns the snackbar, which is kept in noInternetSnackbar. Its action opens
        // the system Wi-Fi settings through Settings.ACTION_WIFI_SETTINGS.
        noInternetSnackbar =
                showSnackbar(rootView, getString(R.string.label_no_internet_message),
                        getString(R.string.label_connect_wifi), new ActionListener() {
                            @Override
                            public void onAction() {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
        // The snackbar is kept in its field and marked as shown in the static flag.
        noInternetShown = true;
    }


}
