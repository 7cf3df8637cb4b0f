/*
 * Robolectric tests that drive SubscriptionService against the API server provided by the
 * TestServer rule, reusing the sign-in and main-looper polling helpers of HousesApiClientTest.
 * Each helper wraps one asynchronous service call, packs the callback's arguments into an array
 * and waits for them, so a test can assert on data and status together. Status 1 marks a served
 * answer, 0 a refusal and -1 a server that could not be reached.
 */
package app.billing;

import static app.download.HousesApiClientTest.await;
import static app.download.HousesApiClientTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.HousesApiClientTest.ApiServerAnswering;
import app.model.ActiveSubscription;
import app.model.Plan;
import app.model.ProductItem;
import executor.ApiCredentials;
import executor.TaskExecutor;
import models.User;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceTest {

    /**
     * The service reaches the server this rule provides; the offline test stops it through get()
     * so that every connection fails.
     */
    @Rule
    public final TestServer server = new TestServer();

    private static SubscriptionService service() {
        // Builds a new service with a new executor and new credentials on every call, so tests
        // share no service state beyond statics such as the base URL and the stored token.
        return new SubscriptionService(RuntimeEnvironment.getApplication(), new TaskExecutor(), new ApiCredentials());
    }

    private static Object[] plans(SubscriptionService service) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The callback arguments are packed as {data, status}; await returns once the reference
        // has been set.
        service.requestPlans((data, status) -> answer.set(new Object[]{data, status}));
        return await(answer);
    }

    private static Object[] subscriptions(SubscriptionService service, String planId) throws InterruptedException {
        Plan plan = new Plan();
        plan.setId(planId);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Only the plan's id is filled in, so the service's request depends on the id alone.
        service.requestSubscriptions(plan, (data, status) -> answer.set(new Object[]{data, status}));
        return await(answer);
    }

    private static Object[] active(SubscriptionService service) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        service.requestSubscriptionStatus((data, status) -> answer.set(new Object[]{data, status}));
        return await(answer);
    }

    private static Object[] order(SubscriptionService service, String userId, String sku, String purchaseToken) throws InterruptedException {
        User user = new User();
        user.setId(userId);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The purchase callback's arguments are packed as {success, family, status}.
        service.validateAndMakePurchase(user, sku, purchaseToken, (success, family, status) -> answer.set(new Object[]{success, family, status}));
        return await(answer);
    }

    @Test
    public void plansComeWithFeaturesAndSkusAndAPlanWithoutSkusIsDropped() throws Exception {
        Object[] result = plans(service());

        // Expects status 1 and a single plan, so any plan the server lists without SKUs must be
        // left out by the service.
        assertEquals(1, result[1]);
        List<Plan> plans = (List<Plan>) result[0];
        assertEquals(1, plans.size());
        Plan premium = plans.get(0);
        assertEquals("Premium", premium.getTitle());
        assertTrue(premium.isMostPopular());
        assertTrue(premium.isSelfService());
        assertEquals(Arrays.asList("premium_monthly", "premium_yearly", "premium_family"), premium.getSkus());
        assertEquals(2, premium.getFeatures().size());
        // Features keep the server's order, and index 1 is the second feature.
        assertEquals("Download as often as you like.", premium.getFeatures().get(1).getSummary());
    }

    @Test
    public void subscriptionsOfAPlan() throws Exception {
        Object[] result = subscriptions(service(), "1");

        assertEquals(1, result[1]);
        List<ProductItem> items = (List<ProductItem>) result[0];
        assertEquals(3, items.size());
        assertEquals("premium_yearly", items.get(1).getSku());
        assertEquals("One year", items.get(1).getTitle());
        // An unknown plan id gives status 0, not -1, which separates a refusal from a server that
        // cannot be reached.
        assertEquals(0, subscriptions(service(), "99")[1]);
    }

    @Test
    public void activeSubscriptionOfAPremiumUserOnly() throws Exception {
        // signIn comes before service() because a client reads the access token when it is built.
        signIn("carla@example.com", "carla12345");
        Object[] premium = active(service());
        assertEquals(1, premium[1]);
        assertTrue(premium[0] instanceof ActiveSubscription);

        signIn("ana@example.com", "ana12345");
        Object[] free = active(service());
        // A user without a subscription gets status 0 and null data, not an error.
        assertEquals(0, free[1]);
        assertNull(free[0]);
    }

    @Test
    public void anOrderMakesTheUserPremiumOnceForEachPurchaseToken() throws Exception {
        signIn("ana@example.com", "ana12345");
        SubscriptionService service = service();

        // The first order with a new purchase token reports success, marks the family SKU as a
        // family plan and gives status 1, and the status lookup then finds the subscription.
        assertEquals(Arrays.asList(true, true, 1), Arrays.asList(order(service, "1", "premium_family", "purchase-1")));
        assertEquals(1, active(service)[1]);
        // Reusing the same purchase token, even with another SKU, is refused: a null success,
        // family false and status 0.
        Object[] again = order(service, "1", "premium_monthly", "purchase-1");
        assertNull(again[0]);
        assertEquals(false, again[1]);
        assertEquals(0, again[2]);
    }

    @Test
    public void withoutServerEveryCallReportsMinus1() throws Exception {
        // Stopping the rule's server makes every request fail to connect.
        server.get().stop();
        SubscriptionService service = service();

        Object[] result = plans(service);
        assertNull(result[0]);
        assertEquals(-1, result[1]);
        assertEquals(-1, subscriptions(service, "1")[1]);
        assertEquals(-1, active(service)[1]);
        // An order that cannot connect reports success false instead of null, unlike the refusal
        // above, and family false with status -1.
        assertEquals(Arrays.asList(false, false, -1), Arrays.asList(order(service, "1", "premium_monthly", "p")));
    }

    @Test
    public void malformedItemsAreSkipped() throws Exception {
        // The same body answers both the subscription request and the plan request: the first item
        // lacks a SKU and the third lacks an ID, so only the second survives, and of its two
        // features the one without a title is dropped.
        ApiServerAnswering fixed = new ApiServerAnswering("{\"Success\":1,\"Result\":{\"ItemsCount\":3,\"Items\":["
                + "{\"ID\":\"1\",\"Title\":\"No SKU\"},"
                + "{\"ID\":\"2\",\"Title\":\"Plan\",\"SKU\":\"sku_2\",\"SkusCount\":1,\"Skus\":[{\"SKU\":\"sku_2\"}],"
                + "\"FeaturesCount\":2,\"Features\":[{\"ID\":\"1\",\"Summary\":\"no title\"},{\"ID\":\"2\",\"Title\":\"Kept\"}]},"
                + "{\"Title\":\"No ID\",\"SKU\":\"sku_3\",\"SkusCount\":1,\"Skus\":[{\"SKU\":\"sku_3\"}]}]}}");
        // baseUrl is a static field, so this points every service built afterwards at the fixed
        // server.
        SubscriptionService.baseUrl = fixed.url;
        try {
            List<ProductItem> items = (List<ProductItem>) subscriptions(service(), "1")[0];
            assertEquals(1, items.size());
            assertEquals("sku_2", items.get(0).getSku());

            List<Plan> plans = (List<Plan>) plans(service())[0];
            assertEquals(1, plans.size());
            assertEquals(1, plans.get(0).getFeatures().size());
            assertEquals("Kept", plans.get(0).getFeatures().get(0).getTitle());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            fixed.stop();
        }
    }
}
