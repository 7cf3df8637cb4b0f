/*
 * Lists subscription plans and shows each plan's cheapest monthly price from Google Play Billing.
 * onCreate shows a login prompt to anonymous users; otherwise it sets up the list and either
 * offers Wi-Fi settings when offline or requests plans from SubscriptionService. The server answer
 * arrives in onResult, which passes it to showPlans. showPlans builds the adapter and calls
 * queryProductDetails, which queries the billing client. processProductDetails then fills each
 * plan's price map, picks the cheapest entry and writes price text into the row. The plans list
 * and the adapter field are shared along this path, so the adapter has to exist before product
 * details are processed.
 */
package com.dalrirex.minecrafthouses.subscriptions;

import utils.AppUtils;
import utils.SpacingDecoration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listing.PriceListAdapter;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;
import com.dalrirex.minecrafthouses.SettingsActivity;
import com.dalrirex.minecrafthouses.login.LoginActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import listeners.ActionListener;
import listeners.OnTokenRefreshListener;
import listeners.ResultCallback;
import models.ToolbarConfig;
import network.ConnectionStatus;
import app.model.Plan;
import app.billing.SubscriptionService;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowPlansSubscriptionsActivity extends BaseActivity implements PriceListAdapter.PriceClickListener, ResultCallback {

    private final String logTag = getClass().getSimpleName();
    /**
     * The flag is static, so it is shared by every instance of this screen and outlives a
     * recreated activity; the snackbar belongs to this one.
     */
    private Snackbar snackbar = null;
    private static boolean wifiDialogShown = false;
    private ActivityResultLauncher<Intent> resultLauncher;
    private SubscriptionService subscriptionService = null;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Target column width in dp, used only when the configuration changes. On creation the list
     * uses a single vertical LinearLayoutManager instead.
     */
    private final int columnWidthDp = 300;
    private PriceListAdapter adapter;
    /**
     * Replaced wholesale by onResult. processProductDetails then changes the price maps of the
     * same Plan objects the adapter displays.
     */
    private ArrayList<Plan> plans = new ArrayList<>();

    private View errorView;

    @Override
    protected void setWindowFlags() {
        // Lets the window lay out past the normal screen limits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected ToolbarConfig createToolbarConfig() {
        // No ToolbarConfig is supplied. The layout's own back_button handles navigation.
        return null;
    }

    @Override
    public void onBackPressed() {
        // When backEnabled is false, back presses are ignored. This includes the on-screen back
        // button, which routes through this method.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a user, onCreate returned before the list was set up.
        if (recyclerView == null) return;

        // Swaps the vertical list for a grid whose span count depends on the current width. After
        // the first configuration change, the list stays a grid.
        int columns = AppUtils.calculateSpanCount(this.getApplicationContext(), columnWidthDp);      // Calculamos el número de columnas

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout._fragment_subscription_list, null, false);
        // Index 0 places the inflated content beneath any views rootLayout already holds.
        rootLayout.addView(view, 0);

        if (currentUser == null) {
            errorView = createErrorView(
                    rootLayout, getString(R.string.anonymous_message_title), getString(R.string.anonymous_message_content),
                    getString(R.string.anonymous_login_button), new ActionListener() {
                @Override
                public void onAction() {

                    // The static target is set before LoginActivity starts. finishAffinity then
                    // closes this activity and those below it with the same affinity, so login is
                    // not stacked on top of them.
                    LoginActivity.mainActivityClass = SettingsActivity.class;
                    final Intent intent = new Intent(ShowPlansSubscriptionsActivity.this, LoginActivity.class);

                    startActivity(intent);
                    finishAffinity();
                }
            }
            );
            return;
        }

        // This is a second check, through the getter, after the field check above. When the getter
        // returns null, the screen closes with no message.
        if (getCurrentUser() == null) {
            finish();
            return;
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must be created before reloadPlans, because loadPlans calls into it.
        subscriptionService = new SubscriptionService(this, taskExecutor, credentials);

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why it runs here in onCreate.
        registerResultLauncher();

        emptyView = findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) this.findViewById(R.id.subscription_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(0)));
        recyclerView.setNestedScrollingEnabled(true);

        // When offline, no request is made. The snackbar only offers a shortcut to Wi-Fi settings.
        if (ConnectionStatus.getConnectivityStatus(this) == ConnectionStatus.TYPE_NOT_CONNECTED) {
            showWifiSettingsDialog();
        } else {
            reloadPlans();
        }
    }

    public void reloadPlans() {
        // The progress indicator shown here is hidden at the top of onResult, which runs for every
        // answer.
        showProgress(rootLayout, null, true, false);
        loadPlans();
    }

    public void loadPlans() {
        // Passes this activity as the ResultCallback, so the answer comes back through onResult.
        subscriptionService.requestPlans(this);
    }

    @Override
    public void onResult(Object response, int resultCode) {
        // Hidden first, so every exit path below leaves no progress indicator behind.
        hideProgress(rootLayout, true);

        // Handed to handleServerStatus. If a token refresh succeeds and a user is still set, the
        // whole request repeats through reloadPlans.
        OnTokenRefreshListener onTokenRefreshListener = new OnTokenRefreshListener() {
            @Override
            public void onTokenRefreshed(boolean success) {

                if (success && currentUser != null) {
                    AppUtils.log(logTag, "Hemos generado un nuevo AccessToken y volvemos a descargar los items");
                    reloadPlans();
                } else {
                    AppUtils.log(logTag, "ACCESSTOKEN Resultado: " + success);
                }
            }
        };

        // When this returns false, nothing is shown from this response. Any reload depends on the
        // refresh listener above.
        if (!handleServerStatus(resultCode, true, rootLayout, onTokenRefreshListener)) {
            AppUtils.log(logTag, "El Access Token ha caducado.");
            return;
        }

        // Only resultCode 1 with a non-null response counts as data. Any other case yields an
        // empty list, which showPlans turns into the not-found view.
        if (resultCode == 1 && response != null) {
            plans = (ArrayList<Plan>) response;
        } else {
            plans = new ArrayList<>();
        }

        showPlans(plans);
    }

    private void openSubscriptionDetails(Plan plan) {

        if (plan == null) {
            return;
        }

        final Intent intent = new Intent(this, ShowSubscriptionsActivity.class);
        // The chosen plan travels to the details screen under the key "object_additional".
        intent.putExtra("object_additional", plan);

        startActivity(intent);
    }

    /**
     * Reached only from the billing callback set up in queryProductDetails, which runs after
     * showPlans has created the adapter used further down.
     */
    private void processProductDetails(List<ProductDetails> details) {
        String periodTrial = null;

        boolean trialAvailable = false;

        // On null or empty details, setHighlighted is never called and emptyView is left as it
        // was.
        if (details == null || details.size() == 0) {
            return;
        }

        AppUtils.log(logTag, "Product Details count: " + details.size());

        for (ProductDetails product : details) {

            AppUtils.log(logTag, "Comenzamos comprobando: " + product.getProductId());

            // First pass: trial detection. An offer whose first pricing phase costs zero marks a
            // trial and records that phase's period, for example "P3D". The break exits only this
            // product's offer loop, so a later product with a trial overwrites periodTrial.
            if (product.getSubscriptionOfferDetails() != null) { //Si tenemos acceso al Getter, comprobamos si hay periodo de prueba

                for (ProductDetails.SubscriptionOfferDetails phase : product.getSubscriptionOfferDetails()) {

                    List<ProductDetails.PricingPhase> pricingPhases = phase.getPricingPhases().getPricingPhaseList();

                    // Reads index 0, so an offer with an empty phase list throws here.
                    AppUtils.log(logTag, "Está habilitado el periodo de prueba: " + pricingPhases.get(0).getPriceAmountMicros() + " => " + pricingPhases.get(0).getBillingPeriod());
                    if (pricingPhases.get(0).getPriceAmountMicros() == 0) {
                        trialAvailable = true;
                        periodTrial = pricingPhases.get(0).getBillingPeriod();
                        break;
                    }
                }

            }

            // Second pass: every paid phase of every offer is converted to a monthly price.
            if (product.getSubscriptionOfferDetails() != null) {

                for (ProductDetails.SubscriptionOfferDetails phase : product.getSubscriptionOfferDetails()) {

                    AppUtils.log(logTag, "Comprobamos la OFERTA =========================================================== " + product.getSubscriptionOfferDetails().size());

                    for (ProductDetails.PricingPhase pPhase : phase.getPricingPhases().getPricingPhaseList()) {

                        if (pPhase.getPriceAmountMicros() != 0) {

                            AppUtils.log(logTag, "COmprobamos el periodo de la fase: " + product.getProductId() + " => " + pPhase.getFormattedPrice() + " => " + pPhase.getBillingCycleCount() + " => " + pPhase.getBillingPeriod());

                            final String billingPeriod = pPhase.getBillingPeriod();
                            double priceAmountMicros = -1;

                            // Only monthly and yearly periods are priced. For example, P1M at
                            // 4,990,000 micros gives 4.99, and P1Y at 59,990,000 micros gives
                            // 59.99 / 12 ≈ 4.9992 before AppUtils.round with 2. Any other period
                            // leaves -1 and is skipped by the check below.
                            switch (billingPeriod) {
                                case "P1M":
                                    priceAmountMicros = pPhase.getPriceAmountMicros() / 1E06;
                                    break;
                                case "P1Y":
                                    priceAmountMicros = AppUtils.round((pPhase.getPriceAmountMicros() / 1E06) / 12.0, 2);
                                    break;
                            }

                            if (priceAmountMicros >= 0) {

                                // Scans plans in order for the first one whose SKU list contains
                                // this product.
                                for (int c = 0; c < plans.size(); c++) {

                                    double finalPriceMonth = -1;

                                    if (plans.get(c).getSkus().contains(product.getProductId())) {

                                        // Keys are product.getProductId() + "---" + the phase's getBillingPeriod(). For each
                                        // key, the lowest value seen is kept.
                                        if (plans.get(c).getPrices().containsKey(product.getProductId() + "---" + pPhase.getBillingPeriod())) {
                                            finalPriceMonth = plans.get(c).getPrices().get(product.getProductId() + "---" + pPhase.getBillingPeriod());

                                            if (finalPriceMonth == -1 || priceAmountMicros < finalPriceMonth) {
                                                plans.get(c).getPrices().put(product.getProductId() + "---" + pPhase.getBillingPeriod(), priceAmountMicros);

                                            }

                                        } else {
                                            plans.get(c).getPrices().put(product.getProductId() + "---" + pPhase.getBillingPeriod(), priceAmountMicros);

                                        }
                                        // Stops after the first matching plan, so a SKU shared by
                                        // several plans is priced only in the earliest one.
                                        break;
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }

        // Runs whether or not any price was stored, once details is non-empty.
        adapter.setHighlighted(true);
        emptyView.setVisibility(View.GONE);

        // Establecemos los textos generales de la pantalla, asi que cualquier cosa visible en la pantalla principal se pone en esta parte

        if (trialAvailable) {

            String trialLength = "";
            // Takes the first single digit of the trial period, so "P3D" yields "3" for the trial
            // template.
            Pattern pt = Pattern.compile("\\d{1}"); // Definimos el patrón de búsqueda
            Matcher mt = pt.matcher(periodTrial);   //Cargamos el patrón de búsqueda sobre el periodo de prueba

            if (mt.find()) {
                trialLength = mt.group();
            }

            // When no digit matched, the trial text stays hidden.
            if (!AppUtils.isEmpty(trialLength)) {
                emptyView.setText(getString(R.string.template_subscription_trial, trialLength));
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        for (int v = 0; v < plans.size(); v++) {

            // The first entry after sortPrices is read as the plan's cheapest price. Plans with no
            // stored price keep their row unchanged.
            plans.get(v).sortPrices();

            if (plans.get(v).getPrices().size() == 0) {
                continue;
            }

            Map.Entry<String, Double> firstEntry = plans.get(v).getPrices().entrySet().iterator().next();
            // Splitting the key on "---" recovers the product id, so "sku_a---P1Y" gives "sku_a".
            String sku = firstEntry.getKey().split("---")[0];
            final Double price = firstEntry.getValue();

            AppUtils.log(logTag, "El item más barato es: " + sku + " => " + price);

            ProductDetails matchingItem = details.stream()
                    .filter(item -> item.getProductId().equalsIgnoreCase(sku))
                    .findFirst()
                    .orElse(null);

            if (matchingItem != null) {

                // Falls back to "USD" when the product has no offer details. Otherwise it uses the
                // currency of the first phase of the first offer. Currency.getInstance throws
                // IllegalArgumentException for a code it does not know.
                String priceCurrency = "USD";

                if (matchingItem.getSubscriptionOfferDetails() != null) {
                    for (ProductDetails.SubscriptionOfferDetails phase : matchingItem.getSubscriptionOfferDetails()) {
                        List<ProductDetails.PricingPhase> pricingPhases = phase.getPricingPhases().getPricingPhaseList();

                        priceCurrency = pricingPhases.get(0).getPriceCurrencyCode();
                        break;

                    }
                }

                plans.get(v).setPriceLabel(getString(R.string.title_subtitle_deprecated));
                // The shown price is the monthly value, followed by the currency symbol for the
                // default locale.
                plans.get(v).setPriceText(AppUtils.formatPrice(price, this) + " " + Currency.getInstance(priceCurrency).getSymbol());

                // Row v matches plans index v because showPlans built the adapter from this same
                // list.
                adapter.notifyItemChanged(v);

            }

        }

    }

    /**
     * needsBillingClient is false on the first call and true on the delayed retry. A retry that
     * still finds no ready client returns without setting up again, so each showPlans causes at
     * most one setup and one retry.
     */
    private void queryProductDetails(boolean needsBillingClient) {

        if (plans == null || plans.size() == 0) {
            return;
        }

        BillingClient billingClient = mBillingClient;
        if (billingClient == null || !billingClient.isReady()) {
            AppUtils.log(logTag, "Billing client not ready");

            // When billing is unsupported, an error is shown and the screen closes 1.5 seconds
            // later.
            if (!billingSupported) {

                showError(rootLayout, getString(R.string.subscription_error_message));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);

            } else {
                if (needsBillingClient) {
                    return;
                }

                // Starts a billing connection, then retries the query after 2 seconds with the
                // retry flag set.
                setupBillingClient(null);

                // Reintentamos la consulta cuando el cliente de facturación haya tenido tiempo de conectarse
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryProductDetails(true);
                    }
                }, 2000);
            }

            return;
        }

        // Adds one subscription-type product per SKU across all plans. A SKU listed in two plans
        // is added twice.
        List<QueryProductDetailsParams.Product> prodList = new ArrayList<>();

        for (int p = 0; p < plans.size(); p++) {
            for (String product : plans.get(p).getSkus()) {
                prodList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType("subs").build());
                AppUtils.log(logTag, "Añadimos el SKU: " + product);
            }
        }

        // Plans that carry no SKUs produce no query at all.
        if (prodList.isEmpty()) {
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(prodList).build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> prodDetailsList) {
                // A non-OK response or a null list is only logged, and every plan keeps its row
                // without price text.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && prodDetailsList != null) {

                    AppUtils.log(logTag, "Tamaño SKU: " + prodDetailsList.size());

                    credentials.post(new Runnable() {
                        @Override
                        public void run() {
                            processProductDetails(prodDetailsList);
                        }
                    });
                } else {
                    AppUtils.log(logTag, "Ha ocurrido un error al obtener los datos de las suscripciones");

                }
            }
        });

    }

    public void showWifiSettingsDialog() {
        // The snackbar is kept in a field. Its action opens Wi-Fi settings through the launcher
        // registered in onCreate.
        snackbar = showSnackbar(rootLayout, getString(R.string.allow_network_text), getString(R.string.allow_network_wifi), new ActionListener() {
            @Override
            public void onAction() {
                resultLauncher.launch(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        wifiDialogShown = true;
    }

    @Override
    public void onItemClick(View view, Plan item, int position) {
        AppUtils.log(logTag, "Pulsado el item " + item.getTitle());
        // Tapping a row opens the same details screen as tapping its action button.
        openSubscriptionDetails(item);
    }

    @Override
    public void onActionClick(View view, Plan item, int position) {
        AppUtils.log(logTag, "Pulsado el boton " + item.getTitle());
        openSubscriptionDetails(item);
    }

    public void registerResultLauncher() {
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        result.getData();
                        result.getResultCode();
                    }
                });
    }

    /**
     * Returns false after replacing any earlier error view with the not-found view. Returns true
     * after removing any error view. Removing first keeps error views from stacking when plans
     * reload.
     */
    public boolean showErrorIfEmpty(ArrayList<Plan> items) {

        if (items == null || items.size() == 0) {
            if (errorView != null) {
                rootLayout.removeView(errorView);
            }
            errorView = createErrorView(rootLayout, getString(R.string.not_found), getString(R.string.not_found_content), null, null);

            return false;
        }

        if (errorView != null) {
            rootLayout.removeView(errorView);
        }

        return true;
    }

    public void showPlans(ArrayList<Plan> items) {

        if (!showErrorIfEmpty(items)) {
            return;
        }

        // A new adapter is created on each call. processProductDetails updates whichever adapter
        // this field holds at that time.
        adapter = new PriceListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // Called with false, which allows one billing setup and one delayed retry if the client is
        // not ready.
        queryProductDetails(false);

    }
}
