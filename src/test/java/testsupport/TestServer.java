/*
 * Wraps ApiServer as a JUnit rule: before calls start and after stops that server. start is public
 * and static so it can also run without the rule, and it points the static URL fields of
 * HousesApiClient and SubscriptionService at whichever server started last.
 */
package testsupport;

import org.junit.rules.ExternalResource;

import apiserver.ApiServer;
import app.billing.SubscriptionService;
import app.download.HousesApiClient;
import utils.AccessTokenHolder;

/**
 * Starts the API server replacement on a free loopback port and points the app's clients at it. As a rule
 * it runs the server around each test, which begins and ends with no access token.
 */
public final class TestServer extends ExternalResource {

    private ApiServer server;

    /** The server of the running test. */
    public ApiServer get() {
        return server;
    }

    @Override
    protected void before() {
        server = start();
        AccessTokenHolder.token = null;
    }

    @Override
    protected void after() {
        server.stop();
        AccessTokenHolder.token = null;
    }

    public static ApiServer start() {
        try {
            // Port 0 lets the system pick a free port, so repeated runs don't clash; the URLs are
            // then read back from the running server.
            ApiServer server = ApiServer.start(0);
            HousesApiClient.apiBaseUrl = server.getBaseUrl();
            HousesApiClient.checkConnectionUrl = server.getCheckConnectionUrl();
            SubscriptionService.baseUrl = server.getBaseUrl();
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
