/*
 * Robolectric tests of the plans screen, the plan details screen and the purchase flow. They use a
 * BillingClient whose catalogue and purchase are set through static setters, and a TestServer that
 * checks purchases and reports subscription status. A test signs in a free user, may load a
 * catalogue, opens the plans list and taps its single plan to reach the details. There, buying
 * either leaves the user unpaid or, once the server accepts the purchase, starts MainActivity with
 * a premium welcome. settle runs the looper past the screens' billing retries so assertions see
 * the final state.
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

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.dalrirex.minecrafthouses.login.LoginActivity;
import com.dalrirex.minecrafthouses.subscriptions.ShowPlansSubscriptionsActivity;
import com.dalrirex.minecrafthouses.subscriptions.ShowSubscriptionsActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.billing.SubscriptionService;
import app.download.HousesApiClientTest;
import app.listing.ProductAdapter;
import app.model.Plan;
import app.model.ProductItem;
import executor.ApiCredentials;
import executor.TaskExecutor;
import testsupport.TestServer;
import utils.AccessTokenHolder;

/** The plans and subscriptions screens, the store's billing flow and the server's validation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // tall enough for every row of the lists
public class SubscriptionsTest {

    /**
     * Each test gets its own server, so token lifetimes and purchases do not leak between tests.
     */
    @Rule
    public final TestServer server = new TestServer();

    @After
    public void tearDown() {
        // The billing setters are static, and clearing them keeps a catalogue or purchase from
        // reaching the next test.
        BillingClient.setCatalogue(null);
        BillingClient.setPurchase(null);
    }

    /** Ana (a free account) signed in, as the login screen leaves her. */
    private static void signInAna() throws Exception {
        // Signing in against the server first puts a fresh token in AccessTokenHolder.token, which
        // is then stored with the user; the order matters.
        HousesApiClientTest.signIn("ana@example.com", "ana12345");
        storeUser("1", "ana@example.com", "ana12345", AccessTokenHolder.token);
    }

    /** The store sells premium_monthly (7 free days, then 4.99 a month) and premium_yearly (35.99 a year). */
    private static void sellMonthlyAndYearly() {
        // Prices are in millionths of the currency unit next to their display text, so 4990000 is
        // 4.99 and 35990000 is 35.99. The monthly offer's first phase costs 0 for the ISO period
        // P7D.
        BillingClient.setCatalogue(Arrays.asList(
                new ProductDetails("premium_monthly", Arrays.asList(new SubscriptionOfferDetails("offer-monthly", Arrays.asList(
                        new PricingPhase("P7D", 0, "EUR", "Free", 1), new PricingPhase("P1M", 4990000, "EUR", "€4.99", 0))))),
                new ProductDetails("premium_yearly", Arrays.asList(new SubscriptionOfferDetails("offer-yearly", Arrays.asList(
                        new PricingPhase("P1Y", 35990000, "EUR", "€35.99", 0)))))));
    }

    /** Runs the main looper, with the clock, past the screens' 2 s billing retries. */
    private static void settle() throws InterruptedException {
        // Six rounds of a 100 ms real sleep, which lets background threads post their results,
        // each followed by 500 ms of looper time: 3 s of looper time in all, past the 2 s retry.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static RecyclerView list(BaseActivity activity, int id, int size) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // Both the adapter count and the laid-out child count must reach size, because tests read
        // rows with getChildAt, which only sees rows already laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size && list.getChildCount() == size);
        assertEquals(size, list.getChildCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ShowPlansSubscriptionsActivity plans() throws InterruptedException {
        ShowPlansSubscriptionsActivity plans = Robolectric.buildActivity(ShowPlansSubscriptionsActivity.class).setup().get();
        // The plans list is expected to hold exactly one row.
        list(plans, R.id.subscription_list, 1);
        settle();
        return plans;
    }

    /** Opens the plans screen, taps the plan and opens the details screen that it asks for. */
    private static ShowSubscriptionsActivity details() throws InterruptedException {
        ShowPlansSubscriptionsActivity plans = plans();
        ((RecyclerView) plans.findViewById(R.id.subscription_list)).getChildAt(0).performClick();
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(ShowSubscriptionsActivity.class.getName(), next.getComponent().getClassName());
        // The tapped plan travels to the details screen as a serializable extra under
        // object_additional.
        assertEquals("Premium", ((Plan) next.getSerializableExtra("object_additional")).getTitle());
        ShowSubscriptionsActivity details = Robolectric.buildActivity(ShowSubscriptionsActivity.class, next).setup().get();
        // The details list holds three subscriptions.
        list(details, R.id.subscriptions_recycler_view, 3);
        settle();
        return details;
    }

    private static int activeSubscriptionStatus() throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Asks the server, through a fresh SubscriptionService, for the signed-in user's status
        // and returns the callback's second argument: 0 while unpaid and 1 after a validated
        // purchase in these tests.
        new SubscriptionService(RuntimeEnvironment.getApplication(), new TaskExecutor(), new ApiCredentials())
                .requestSubscriptionStatus((data, status) -> answer.set(new Object[]{data, status}));
        return (int) HousesApiClientTest.await(answer)[1];
    }

    private static View findByText(View view, String text) {
        // A depth-first search for a TextView whose whole text equals the string exactly. Unlike
        // findViewsWithText, it matches no substrings and does not ignore case.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void signedOutTheLoginIsOfferedAndSignedInTheServersPlansAreListed() throws Exception {
        ShowPlansSubscriptionsActivity signedOut = Robolectric.buildActivity(ShowPlansSubscriptionsActivity.class).setup().get();
        // Signed out, the plans screen shows an anonymous login button; it opens login and records
        // SettingsActivity as the screen to return to.
        findByText(signedOut.rootLayout, signedOut.getString(R.string.anonymous_login_button)).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SettingsActivity.class, LoginActivity.mainActivityClass);
        // A rotation finds no list to lay out again.
        signedOut.onConfigurationChanged(signedOut.getResources().getConfiguration());

        signInAna();
        // Schools has no SKU to buy here: only Premium is listed, and with no store prices it shows none.
        View row = ((RecyclerView) plans().findViewById(R.id.subscription_list)).getChildAt(0);
        // With no catalogue loaded, the price container is hidden while the badge is still shown.
        assertEquals("Premium", text(row, R.id.tv_title));
        assertEquals("Every building, no limits.", text(row, R.id.tv_detail));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_badge).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cont_price).getVisibility());
    }

    @Test
    public void aRecycledSubscriptionRowDropsThePriceOfTheLastOne() {
        ShowPlansSubscriptionsActivity screen = Robolectric.buildActivity(ShowPlansSubscriptionsActivity.class).setup().get();
        // Only the first item has a price; both items are bound to one holder, as a recycled row
        // would be.
        ProductItem priced = new ProductItem();
        priced.setFormattedPrice("€4.99");
        ProductAdapter adapter = new ProductAdapter(screen, Arrays.asList(priced, new ProductItem()));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Binding the unpriced item after the priced one must clear the price text, not keep the
        // last one.
        assertEquals("", text(row.itemView, R.id.tv_price));
    }

    @Test
    public void anExpiredTokenIsRenewedAndThePlansAreListed() throws Exception {
        // Tokens now expire 2 s after issue, so after the 2.1 s sleep the stored token is expired
        // and the plans only load if it is renewed.
        server.get().setTokenLifetimeMillis(2000);
        signInAna();
        Thread.sleep(2100);
        assertEquals("Premium", text(((RecyclerView) plans().findViewById(R.id.subscription_list)).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void aPlansDetailsListItsFeaturesAndSubscriptionsAndATapSelectsOne() throws Exception {
        signInAna();
        ShowSubscriptionsActivity details = details();

        // The plan's features list has two rows.
        RecyclerView features = list(details, R.id.offers_recycler_view, 2);
        assertEquals("Premium buildings", text(features.getChildAt(0), R.id.tv_title));
        RecyclerView subscriptions = details.findViewById(R.id.subscriptions_recycler_view);
        assertEquals("One month", text(subscriptions.getChildAt(0), R.id.tv_title));
        String onOffer = details.getString(R.string.in_offer);
        // The first subscription starts out marked in_offer.
        assertEquals(onOffer, text(subscriptions.getChildAt(0), R.id.tv_status));

        // Tapping the third subscription moves the mark: the first now shows existent and the
        // third in_offer. With no catalogue, the trial text stays hidden.
        subscriptions.getChildAt(2).performClick();
        settle();
        assertEquals(details.getString(R.string.existent), text(subscriptions.getChildAt(0), R.id.tv_status));
        assertEquals(onOffer, text(subscriptions.getChildAt(2), R.id.tv_status));
        assertEquals(View.GONE, details.findViewById(R.id.trial_days_text).getVisibility());
    }

    @Test
    public void buyingWithTheStoreAsItShipsLeavesTheUserUnpaid() throws Exception {
        signInAna();
        ShowSubscriptionsActivity details = details();

        // No purchase is set, so the billing flow ends without one: no screen is started, the user
        // stays free and the server's status stays 0.
        details.findViewById(R.id.buy_button_container).performClick();
        settle();

        assertNull(shadowOf(details).getNextStartedActivity());
        assertFalse(details.isPremium());
        assertEquals(0, activeSubscriptionStatus());
    }

    @Test
    public void theStoresCatalogueGivesThePricesAndTheTrial() throws Exception {
        signInAna();
        sellMonthlyAndYearly();

        ShowPlansSubscriptionsActivity plans = plans();
        View plan = ((RecyclerView) plans.findViewById(R.id.subscription_list)).getChildAt(0);
        // The cheapest monthly price: the year's 35.99 / 12.
        assertEquals("3.00 €", text(plan, R.id.tv_price));
        // The 7-day trial comes from the P7D phase and is shown in empty_view through the trial
        // template.
        assertEquals(plans.getString(R.string.template_subscription_trial, "7"), ((TextView) plans.findViewById(R.id.empty_view)).getText().toString());

        ShowSubscriptionsActivity details = details();
        RecyclerView subscriptions = details.findViewById(R.id.subscriptions_recycler_view);
        // The month row shows the store's formatted price as given, while the year row's subtitle
        // shows the computed 3.00 € a month.
        assertEquals("€4.99", text(subscriptions.getChildAt(0), R.id.tv_price));
        assertEquals(details.getString(R.string.discount_format, "3.00 €"), text(subscriptions.getChildAt(1), R.id.tv_subtitle));
        TextView trial = details.findViewById(R.id.trial_days_text);
        assertEquals(View.VISIBLE, trial.getVisibility());
        assertEquals(details.getString(R.string.trial_days_text, "7"), trial.getText().toString());
    }

    @Test
    public void aPurchaseIsValidatedByTheServerAndWelcomesThePremiumUser() throws Exception {
        signInAna();
        sellMonthlyAndYearly();
        // The store will return this purchase of premium_monthly, and its token is what the server
        // is asked to validate.
        BillingClient.setPurchase(new Purchase("premium_monthly", "purchase-token-1"));
        ShowSubscriptionsActivity details = details();

        details.findViewById(R.id.buy_button_container).performClick();
        // Validation runs off the main thread, so the test waits with peek, which leaves the
        // intent for the get below.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("welcome_to_premium", false));
        assertTrue(details.isPremium());
        assertEquals(1, activeSubscriptionStatus());

        // Starting main with the welcome_to_premium extra shows the welcome dialog once the looper
        // runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("View_Dialog_Welcome_Premium"));
    }
}
