/*
 * Reports one building event to the server without making the caller wait. The form parameters are
 * built on the calling thread, and then one of the executor's background threads posts them. A
 * failure is only logged, and the caller never gets a result back.
 */
package counters;

import java.io.IOException;

import app.download.HousesApiClient;
import executor.TaskExecutor;
import http.RequestParams;
import utils.AppUtils;
import utils.HttpClient;

/** Counts what users do with a building: each event is posted to buildings/counter. */
public class CounterTracker {

    private final TaskExecutor executor;

    public CounterTracker(TaskExecutor executor) {
        this.executor = executor;
    }

    public void increment(String buildingId, CounterEvent event) {
        final RequestParams params = new RequestParams.Builder().setType(RequestParams.FORM)
                .addParam("IDBuilding", buildingId)
                .addParam("Event", event.name())
                .build();
        // Nothing is returned and nothing is retried, so when an IOException occurs the count is
        // lost and only a log line is left.
        executor.execute(() -> {
            try {
                // A new HttpClient is made for each call, and the path is joined straight onto
                // apiBaseUrl with no separator added.
                new HttpClient().makeServiceCall(HousesApiClient.apiBaseUrl + "buildings/counter", HttpClient.POST, params);
            } catch (IOException e) {
                AppUtils.log("CounterTracker", "Not counted: " + e);
            }
        });
    }
}
