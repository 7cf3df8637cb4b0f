package testsupport;

import apiserver.ApiServer;
import app.billing.SubscriptionService;
import app.download.HousesApiClient;

/** Starts the API server replacement on a free loopback port and points the app's clients at it. */
public final class TestServer {

    private TestServer() {}

    public static ApiServer start() {
        try {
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
