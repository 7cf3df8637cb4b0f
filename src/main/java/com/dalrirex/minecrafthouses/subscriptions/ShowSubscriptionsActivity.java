/*
 * Shows the subscription options of one Plan passed in the launching Intent and lets the user buy
 * one through Google Play Billing. Each start ends any earlier billing client and sets up a new
 * one; once it reports success, requestSubscriptions asks the SubscriptionService for the plan's
 * ProductItems, which come back through onResult and are shown by showSubscriptions with the first
 * item selected. showSubscriptions then queries Play for the details of every SKU, and
 * applySubscriptionDetails copies trial period, prices and offer data into the matching items.
 * Tapping an item moves the selection and updates the trial text, and the buy button queries the
 * selected SKU again and launches the billing flow with its first offer token. The subscriptions
 * list, selectedSubscription and subscriptionsAdapter are shared by all of these steps.
 */
package com.dalrirex.minecrafthouses.subscriptions;

import utils.AppUtils;
import utils.SpacingDecoration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

import app.billing.SubscriptionService;
import app.listing.ProductAdapter;
import app.listing.TitleSubtitleAdapter;
import app.model.Plan;
import app.model.ProductItem;
import listeners.ActionListener;
import listeners.OnTokenRefreshListener;
import listeners.ResultCallback;
import network.ConnectionStatus;
import models.ToolbarConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * La clase ShowSubscriptionsActivity se centra en pinar las suscripciones disponibles de un producto en particular.
 * Se implementa la interfaz ProductClickListener para recoger los clicks sobre las ofertas disponibles para este producto.
 * Se implementa la interfaz ResultCallback para recoger el resultado de la descarga de las suscripciones de este producto.
 */
public class ShowSubscriptionsActivity extends BaseActivity implements ProductAdapter.ProductClickListener, ResultCallback {
    /**
     * Simple class name, used as the tag for every AppUtils.log call in this activity.
     */
    private final String logTag = getClass().getSimpleName();
    private final int requestCode = 150;
    /**
     * Used only by the Wi-Fi snackbar action in showWifiError to open the system Wi-Fi settings
     * screen.
     */
    private ActivityResultLauncher<Intent> wifiSettingsLauncher;
    /**
     * Lista con las diferentes subscripciones que tiene el producto.
     */
    private ArrayList<ProductItem> subscriptions = new ArrayList<>();
    /**
     * Suscripcion seleccionada para realizar la compra.
     */
    private ProductItem selectedSubscription;

    /**
     * Producto que queremos pinar.
     */
    private Plan productInfo;
    /**
     * The first list shows the ProductItems through ProductAdapter; the second shows the plan's
     * features through TitleSubtitleAdapter.
     */
    private RecyclerView subscriptionsRecyclerView, offersRecyclerView;
    private ViewGroup messageContainer, buyContainer;
    private TextView descriptionText, trialDaysText;
    private View errorView;
    private ProductAdapter subscriptionsAdapter;
    /**
     * Created in onCreate with this activity's taskExecutor and credentials; requestSubscriptions
     * hands it the Plan, and its results arrive in onResult.
     */
    private SubscriptionService presenter;
    /**
     * The flag is private and static, so it outlives a single activity instance; the snackbar
     * belongs to this one. wifiErrorShown is only ever set to true, in showWifiError.
     */
    private static boolean wifiErrorShown = false;
    private Snackbar noConnectionSnackbar = null;

    /**
     * Registramos el launcher encargado de monitorear las acciones del usuario sobre la configuracion del Wifi del movil.
     */
    private void registerSettingsLauncher() {
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, which is why onCreate calls this method before any later lifecycle step.
        wifiSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        result.getData();
                        result.getResultCode();
                    }
                });
    }

    /*-----------------------------------------------------
     *  Activity LifeCycles
     *-----------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_show_subscriptions_layout);

        //Obtenemos el valor pasado a traves del intent
        productInfo = (Plan) getIntent().getSerializableExtra("object_additional");
        // Both an action bar and a Plan extra are required; without either, the activity finishes
        // and returns before any view, adapter or presenter is set up.
        if(getSupportActionBar()==null || productInfo == null){
            finish();
            return;
        }
        // The close button behaves exactly like the back button.
        View closeView = findViewById(R.id.closeButton);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Configuramos el presentador
        presenter = new SubscriptionService(this, taskExecutor, credentials);
        registerSettingsLauncher();

        // The title view is replaced only when the plan has a non-empty title; otherwise the
        // layout's own text stays.
        if(!AppUtils.isEmpty(productInfo.getTitle())) ((TextView)findViewById(R.id.title)).setText(productInfo.getTitle());

        messageContainer = findViewById(R.id.manage_message_container);
        offersRecyclerView = findViewById(R.id.offers_recycler_view);
        subscriptionsRecyclerView = findViewById(R.id.subscriptions_recycler_view);
        buyContainer = findViewById(R.id.buy_button_container);
        descriptionText = findViewById(R.id.legal_description_text);
        trialDaysText = findViewById(R.id.trial_days_text);

        //Subscription layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        subscriptionsRecyclerView.setLayoutManager(linearLayoutManager);
        // Subscription cards get 8 dp of spacing, while the feature rows below use 0 dp.
        subscriptionsRecyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(8)));
        subscriptionsRecyclerView.setNestedScrollingEnabled(true);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        offersRecyclerView.setLayoutManager(linearLayoutManager2);
        offersRecyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(0)));
        offersRecyclerView.setNestedScrollingEnabled(true);
        // The feature list comes straight from the Plan and does not wait for billing or the
        // service.
        TitleSubtitleAdapter offersAdapter = new TitleSubtitleAdapter(this, productInfo.getFeatures());
        offersRecyclerView.setAdapter(offersAdapter);

        buyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedSubscription stays null until showSubscriptions has shown at least one
                // item, so a tap before that only shows a snackbar.
                if (selectedSubscription == null) {
                    showSnackbar(rootView, getString(R.string.alert_select_subscription));
                    return;
                }
                onBuyClicked();
            }
        });

        // Connectivity is checked once, at creation; without a connection a snackbar offers the
        // Wi-Fi settings, but onStart still tries to load the subscriptions.
        if (ConnectionStatus.getConnectivityStatus(ShowSubscriptionsActivity.this) == ConnectionStatus.TYPE_NOT_CONNECTED) {
            showWifiError();

        }
    }

    @Override
    protected void onResume() {
        AppUtils.log(logTag, "Buy in app: ------- On Resume Show SubscriptionsActivity");
        // A client is built here, with no listener, only when none exists at resume time.
        if (mBillingClient == null){
            setupBillingClient(null);
            AppUtils.log(logTag, "Buy in app: ------- On Resume Show SubscriptionsActivity setupBillingClient");
        }
        super.onResume();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Any client left from an earlier start gets endConnection() and is cleared, so setupBillingClient
        // builds a fresh one every time the activity starts.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        AppUtils.log(logTag, "Buy in app: ------- onStart de la clase " + getClass().getSimpleName());
        // The loading view stays up until onResult or the failure branch below hides it.
        showProgress(rootView, null, true, false);
        setupBillingClient(new OnTokenRefreshListener() {
            @Override
            public void onTokenRefreshed(boolean success) {
                // On failure the list is emptied and passed to showSubscriptions, which shows the
                // no-subscription error view and disables the buy button.
                if (success) {
                    requestSubscriptions();
                } else {
                    hideProgress(rootView, true);
                    subscriptions = new ArrayList<>();
                    showSubscriptions(subscriptions);
                }
            }
        });


    }

    /**
     * Funcion para realizar la compra de una subscripcion.
     */
    private void onBuyClicked() {
        if (selectedSubscription == null) return;
        // A logged-in user is needed because currentUser.getId() is attached to the billing flow
        // parameters below.
        if (currentUser == null) {
            showSnackbar(rootView, getString(R.string.login_required));
            return;
        }

        showProgress(rootView, null, true, false);
        if (mBillingClient.isReady()) {
            List<String> listaSkus = new ArrayList<>();
            listaSkus.add(selectedSubscription.getSku());
            // The selected SKU is queried again, on its own, with the product type "subs", so the
            // billing flow always uses fresh ProductDetails.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(selectedSubscription.getSku())
                            .setProductType("subs")
                            .build()
            );

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();


            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List list) {
                    // The callback body touches views, so all of it runs on the main
                    // thread.
                    credentials.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress(rootView, true);
                            // Any non-zero response code ends here after the loading view is already hidden,
                            // so the user sees no message.
                            if (billingResult.getResponseCode() != 0) {
                                AppUtils.log(logTag,"Ha ocurrido un error al obtener los productos a comprar");
                                return;
                            }

                            ProductDetails productDetails = null;
                            // The match here compares product id and SKU with equals, so it is
                            // case-sensitive, unlike the equalsIgnoreCase match in
                            // applySubscriptionDetails.
                            for(ProductDetails product : (List<ProductDetails>)list){
                                AppUtils.log(logTag,"Detalles de cada producto "+product.getProductId());
                                if(product.getProductId().equals(selectedSubscription.getSku())){
                                    productDetails = product;
                                    break;
                                }
                            }

                            // No matching product ends the purchase attempt after a log line; the
                            // user sees no message.
                            if (productDetails==null) {
                                AppUtils.log(logTag ,"La suscripcion no est\u00e1 creada en PlayStore o es inaccesible");
                                return;
                            }
                            String offerToken = null;
                            if(productDetails.getSubscriptionOfferDetails() != null){
                                // Only the first offer's getOfferToken() is used as the offer token, and later
                                // offers are ignored.
                                for(ProductDetails.SubscriptionOfferDetails offerDetail : (List<ProductDetails.SubscriptionOfferDetails>) productDetails.getSubscriptionOfferDetails()){
                                    offerToken = offerDetail.getOfferToken();
                                    break;
                                }
                            }
                            // A null or empty token also ends the attempt after a log line,
                            // because the flow cannot be built without one.
                            if(AppUtils.isEmpty(offerToken)){
                                AppUtils.log(logTag ,"Oferta no v\u00e1lida");
                                return;
                            }

                            // The flow carries exactly one product: the selected subscription
                            // paired with its offer token.
                            List productDetailsParamsList =
                                    Arrays.asList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .setOfferToken(offerToken)
                                                    .build()
                                    );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(currentUser.getId())
                                    .build();


                            // The returned result only says whether the Play purchase screen could
                            // be launched; it is not the outcome of the purchase.
                            BillingResult billingClientResult = mBillingClient.launchBillingFlow(ShowSubscriptionsActivity.this, billingFlowParams);

                            AppUtils.log(logTag,"C\u00f3digo de respuesta "+ billingClientResult.getResponseCode());

                            // Mostramos un error si no se ha podido lanzar la compra
                            if (billingClientResult.getResponseCode() != 0) {
                                showSnackbar(rootView, getString(R.string.alert_error_message));
                            }

                        }
                    });
                }
            });

        } else {
            // When isReady() is false the loading view is hidden and only a log line is written, so the
            // user has to tap again.
            hideProgress(rootView, true);
            AppUtils.log(logTag, "Int\u00e9ntalo de nuevo m\u00e1s tarde. El cliente no est\u00e1 conectado a\u00fan");
        }

    }


    /**
     * Aplicamos los detalles del ProductDetails a nuestras subscripciones
     */
    private void applySubscriptionDetails(ProductDetails productDetail){
        // Null details or an empty list change nothing, and the buy container then keeps its
        // current visibility.
        if (productDetail!=null && subscriptions != null && subscriptions.size()!=0 ){
            // The buy container becomes visible as soon as any product detail arrives.
            buyContainer.setVisibility(View.VISIBLE);
            // The loop does not stop at the first match, so every item whose SKU matches, ignoring
            // case, gets updated.
            for( int i=0; i<subscriptions.size(); i++ ){
                ProductItem subscription = subscriptions.get(i);
                if(subscription.getSku().equalsIgnoreCase(productDetail.getProductId())){

                    // El periodo de prueba se busca solo en la primera fase de cada oferta
                    String period = null;
                    if(productDetail.getSubscriptionOfferDetails()!=null) {
                        for (ProductDetails.SubscriptionOfferDetails offerDetail : (List<ProductDetails.SubscriptionOfferDetails>) productDetail.getSubscriptionOfferDetails()) {
                            // Only element 0 of each offer's pricing phase list is read, so a free
                            // phase later in an offer is not treated as a trial.
                            ProductDetails.PricingPhase pricePhase = (ProductDetails.PricingPhase) offerDetail.getPricingPhases().getPricingPhaseList().get(0);
                            AppUtils.log(logTag, "Est\u00e1 habilitado el periodo de prueba: " + pricePhase.getPriceAmountMicros() + " => " + pricePhase.getBillingPeriod());
                            // A first phase priced at 0 micros is taken as the free trial, and its
                            // billing period, such as "P3D", becomes the trial period.
                            if (pricePhase.getPriceAmountMicros() == 0) {
                                period = pricePhase.getBillingPeriod();
                                break;
                            }
                        }
                    }

                    AppUtils.log(logTag, "Trial period: " + period);
                    // When no offer starts with a free phase, period is still null, so any earlier
                    // trial period on the item is cleared.
                    subscriptions.get(i).setTrialPeriod(period);

                    // Every phase whose getPriceAmountMicros() is non-zero overwrites the price fields, so with
                    // several offers or phases the last one read wins. Only the ISO 8601 periods
                    // "P1M" and "P1Y" set a price. Any other period keeps the month text and a
                    // price of -1.
                    if(productDetail.getSubscriptionOfferDetails()!=null) {
                        for (ProductDetails.SubscriptionOfferDetails offerDetail : (List<ProductDetails.SubscriptionOfferDetails>) productDetail.getSubscriptionOfferDetails()) {
                            for (ProductDetails.PricingPhase pricePhase : (List<ProductDetails.PricingPhase>) offerDetail.getPricingPhases().getPricingPhaseList()) {
                                if (pricePhase.getPriceAmountMicros() != 0) {
                                    AppUtils.log(logTag, "COmprobamos el periodo de la fase: " + productDetail.getProductId() + " => " + pricePhase.getFormattedPrice() + " => " + pricePhase.getBillingCycleCount()+ " => " + pricePhase.getBillingPeriod());
                                    String productPeriod = getString(R.string.subscription_period_month);
                                    double productPrice = -1;
                                    // Precio mensual equivalente, solo para las suscripciones anuales
                                    double yearlyMonthlyPrice = -1;
                                    switch(pricePhase.getBillingPeriod()) {
                                        case "P1M":
                                            productPeriod = getString(R.string.subscription_period_month);
                                            // Worked example: a getPriceAmountMicros() of 4990000 gives 4.99.
                                            productPrice = pricePhase.getPriceAmountMicros() / 1000000.0;
                                            break;
                                        case "P1Y":
                                            productPeriod = getString(R.string.subscription_period_year);
                                            // Worked example: a getPriceAmountMicros() of 35990000 gives 35.99 / 12 =
                                            // 2.9991..., which is then passed to round with 2
                                            // decimals.
                                            yearlyMonthlyPrice = AppUtils.round(pricePhase.getPriceAmountMicros() / 1000000.0/12.0,2);
                                            productPrice = yearlyMonthlyPrice;
                                            break;
                                    }
                                    String currencyCode = pricePhase.getPriceCurrencyCode();
                                    // A non-zero billing cycle count marks a phase that runs for a
                                    // fixed number of cycles. For example, a "P1M" phase of
                                    // 1990000 micros with a count of 3 gives offer cycles 3 and an
                                    // offer price per month of formatPrice(1.99) followed by the
                                    // currency symbol.
                                    if(pricePhase.getBillingCycleCount() != 0) {
                                        AppUtils.log(logTag, "Oferta disponible ");
                                        subscriptions.get(i).setOfferAvailable(true);
                                        subscriptions.get(i).setOfferCycles(pricePhase.getBillingCycleCount());
                                        subscriptions.get(i).setOfferFormattedPrice(pricePhase.getFormattedPrice());

                                        // For periods other than "P1M" and "P1Y", productPrice is
                                        // still -1 here, and that value is what gets formatted.
                                        subscriptions.get(i).setOfferPricePerMonth(AppUtils.formatPrice(productPrice,ShowSubscriptionsActivity.this) + " " + Currency.getInstance(currencyCode).getSymbol());
                                    }
                                    subscriptions.get(i).setPeriodText(productPeriod);
                                    subscriptions.get(i).setFormattedPrice(pricePhase.getFormattedPrice());
                                    // The price per month is set only for yearly phases, because
                                    // yearlyMonthlyPrice stays -1 for every other period.
                                    if(yearlyMonthlyPrice >= 0) subscriptions.get(i).setPricePerMonth(AppUtils.formatPrice(yearlyMonthlyPrice,ShowSubscriptionsActivity.this) + " " + Currency.getInstance(currencyCode).getSymbol());

                                }
                            }
                        }
                    }
                    // Row i is redrawn so the adapter shows the new trial, price and offer fields.
                    subscriptionsAdapter.notifyItemChanged(i);
                    // Only the first item updates trialDaysText, because showSubscriptions selects
                    // it by default. When that item has no trial period, the text is left as it
                    // was.
                    if(i==0){
                        if(!AppUtils.isEmpty(subscription.getTrialPeriod())){
                            String totalString = "";
                            // The pattern takes the first single digit of the period, so "P3D"
                            // gives "3", which fills the trial_days_text string.
                            Pattern p = Pattern.compile("\\d{1}");
                            Matcher m = p.matcher(subscription.getTrialPeriod());
                            if(m.find()) {
                                totalString = m.group();
                            }
                            if(!AppUtils.isEmpty(totalString)) {
                                trialDaysText.setText(getString(R.string.trial_days_text,totalString));
                                trialDaysText.setVisibility(View.VISIBLE);
                            }else trialDaysText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Se consultan los detalles de todas las suscripciones
     */
    private void querySubscriptionDetails(boolean reintentarQuery) {
        // With no items there is nothing to query, so the buy container stays in its current
        // state.
        if (subscriptions == null || subscriptions.size()==0) return;
        if ( mBillingClient.isReady() ) {

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for( ProductItem subscription: subscriptions ){
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(subscription.getSku())
                                .setProductType("subs")
                                .build()
                );
                AppUtils.log(logTag, "A\u00f1adimos el SKU: " + subscription.getSku());
            }
            if(productList.isEmpty()) return;

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // Query the product details
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List list) {
                    // A non-zero code or a null list only logs, and the items keep the values the
                    // service sent.
                    if(billingResult.getResponseCode() == 0 && list!=null) {
                        AppUtils.log(logTag, "Tama\u00f1o SKU: " + list.size());
                        for(ProductDetails productDetails:(List<ProductDetails>)list){
                            // Each result is applied on the main thread because
                            // applySubscriptionDetails changes views and the adapter. Results are
                            // matched to items by comparing getSku() with getProductId(), ignoring
                            // case.
                            credentials.post( new Runnable() {
                                @Override
                                public void run() {
                                    applySubscriptionDetails(productDetails);
                                }
                            });
                        }

                    }else{
                        AppUtils.log(logTag, "Ha ocurrido un error al obtener los datos de las suscripciones");
                    }
                }
            });
        } else {
            AppUtils.log(logTag, "Billing client not ready");
            // The retry flag allows exactly one delayed attempt; if the client is still not ready
            // on that attempt, only the log line above is written.
            if (reintentarQuery)return;
            setupBillingClient(null);
            // Handler() with no argument uses the calling thread's Looper, and the single retry
            // runs 2000 ms after a new client is requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    querySubscriptionDetails(true);
                }
            }, 2000);
        }
    }

    @Override
    public void onResult(final Object response, final int resultCode) {
        //Ocultamos el 'loading'
        hideProgress(rootView, true);
        // The listener is handed to handleServerStatus; if it later reports success while a user
        // is logged in, the subscriptions are requested again through reloadSubscriptions.
        final OnTokenRefreshListener tokenListener = new OnTokenRefreshListener() {
            @Override
            public void onTokenRefreshed(boolean success) {
                if(success && currentUser != null) {
                    AppUtils.log(logTag,"Hemos generado un nuevo AccessToken y volvemos a descargar");
                    reloadSubscriptions();
                }else AppUtils.log(logTag,"ACCESSTOKEN Resultado: " + success);
            }
        };

        //Verificamos si el Access Token ha caducado o hay error al cargar los productos
        if (!handleServerStatus(resultCode, true, rootView, tokenListener)) {
            // When handleServerStatus returns false, the current list and adapter are left
            // untouched, and any refresh goes through tokenListener.
            AppUtils.log(logTag,"El Access Token ha caducado.");
            return;
        }

        // The list is reset first. Only a result code of 1 with a non-null response replaces it. Any
        // other outcome shows an empty list, which puts up the no-subscription view.
        subscriptions = new ArrayList<>();

        // The response is cast without checks to an ArrayList, and showSubscriptions then casts
        // its elements to ProductItem.
        if(resultCode == 1 && response!=null) subscriptions = (ArrayList) response;
        showSubscriptions(subscriptions);
    }

    @Override
    protected void setWindowFlags() {
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, so the content
        // can draw behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Comprobamos si hay alguna suscripcion disponible.
     */
    public boolean checkSubscriptionsAvailable( ArrayList paqueteSuscripcion ){
        // Besides returning whether at least one item exists, this method swaps the error view and
        // enables or disables the buy container to match.
        boolean hayPlan = true;
        if (paqueteSuscripcion == null || paqueteSuscripcion.size() == 0) {
            hayPlan = false;
            if (errorView != null) {
                // The previous error view is removed before a new one is created, so repeated
                // empty results do not leave old views in the container.
                messageContainer.removeView(errorView);
            }
            // The error view is built in messageContainer from the no_connection and
            // no_active_subscription strings, with both remaining arguments null.
            errorView = createErrorView(messageContainer, getString(R.string.no_connection), getString(R.string.no_active_subscription), null, null);
        } else {
            if (errorView != null) {
                messageContainer.removeView(errorView);
            }
        }
        // The buy container is enabled only when items exist, and disabled again by every empty
        // result.
        buyContainer.setEnabled(hayPlan);
        return hayPlan;
    }


    /**
     * Consultar las subscripciones que tiene este producto.
     */
    public void requestSubscriptions(){
        // The call returns at once; the items arrive later in onResult because this activity is
        // passed as the ResultCallback.
        presenter.requestSubscriptions(productInfo, this);

    }

    @Override
    protected ToolbarConfig createToolbarConfig() {
        return null;
    }

    /**
     * Mostramos los errores de conexion de wifi en caso de haberlos
     */
    public void showWifiError() {
        // The snackbar action launches the Wi-Fi settings screen through wifiSettingsLauncher,
        // which onCreate registers.
        noConnectionSnackbar = showSnackbar(rootView, getString(R.string.open_wifi_title), getString(R.string.open_wifi_msg),
                new ActionListener(){
                    @Override
                    public void onAction() {
                        wifiSettingsLauncher.launch(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
        );

        // Because the flag is static, it stays true for any later instance of this activity in the
        // same process.
        wifiErrorShown = true;
    }

    /**
     * Pedimos los datos de las subscripciones. Se llama desde el listener cuando tenemos un nuevo access token.
     */
    public void reloadSubscriptions(){
        // The loading view shown here is hidden again in onResult.
        showProgress(rootView, null, true, false);
        requestSubscriptions();
    }

    /**
     * Pinamos los datos recogidos de las subscripciones y seleccionamos la primera por defecto.
     */
    public void showSubscriptions( ArrayList paqueteSuscripcion ) {
        // An empty or null list stops here, after checkSubscriptionsAvailable has shown the error
        // view, so no adapter is created and selectedSubscription keeps its old value.
        if (!checkSubscriptionsAvailable(paqueteSuscripcion)) return;
        ((ProductItem) paqueteSuscripcion.get(0)).setSelected(true);
        selectedSubscription = (ProductItem) paqueteSuscripcion.get(0);
        // A new adapter is built on every call, and the click listener is attached only after
        // setAdapter.
        subscriptionsAdapter = new ProductAdapter(this, paqueteSuscripcion);
        subscriptionsRecyclerView.setAdapter(subscriptionsAdapter);
        subscriptionsAdapter.setListener(ShowSubscriptionsActivity.this);
        // Passing false lets querySubscriptionDetails retry once if the billing client is not
        // ready yet.
        querySubscriptionDetails(false);
    }

    /**
     * Realizamos las acciones correspondientes cuando se selecciona una subscripcion.
     */
    @Override
    public void onItemClick(View view, ProductItem item, int position) {
        AppUtils.log(logTag, "Pulsado el item " + item.getTitle());
        // indexEnabled ends at the last index that was selected, and stays -1 when no item was
        // selected.
        int indexEnabled = -1;
        // This loop works on the subscriptions field, which must be the same list the adapter
        // shows, as it is when onResult or onStart pass that field to showSubscriptions.
        for(int i=0; i< subscriptions.size(); i++){
            if(subscriptions.get(i).isSelected()) indexEnabled = i;
            subscriptions.get(i).setSelected(false);
        }
        // position comes from the adapter and indexes subscriptions directly, so the list and the
        // adapter must keep the same order.
        subscriptions.get(position).setSelected(true);
        subscriptionsAdapter.notifyItemChanged(indexEnabled);
        subscriptionsAdapter.notifyItemChanged(position);
        selectedSubscription = item;
        AppUtils.log(logTag,"FREE TRIAL PERIOD: "+ item.getTrialPeriod());
        // The trial text uses the same first-digit parsing as applySubscriptionDetails, but here
        // an item with no trial period hides the text instead of leaving it unchanged.
        if(!AppUtils.isEmpty(item.getTrialPeriod())){
            String totalString = "";
            Pattern p = Pattern.compile("\\d{1}");
            Matcher m = p.matcher(item.getTrialPeriod());
            if(m.find()) {
                totalString = m.group();
            }
            if(!AppUtils.isEmpty(totalString)) {
                trialDaysText.setText(getString(R.string.trial_days_text,totalString));
                trialDaysText.setVisibility(View.VISIBLE);
            }else trialDaysText.setVisibility(View.GONE);
        }else trialDaysText.setVisibility(View.GONE);

    }

}
