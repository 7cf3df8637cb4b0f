/*
 * Appends the user's token as an access_token query parameter, or nothing when there is no user or
 * token, sends the GET on the TaskExecutor and posts the outcome through the main-thread poster.
 * The callback gets success as status == 1 together with the raw status, so callers can still tell
 * -3 from -999999.
 */
package auth;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.HousesApiClient;
import executor.ApiCredentials;
import executor.TaskExecutor;
import listeners.ResultCallback;
import models.User;
import utils.AppUtils;
import utils.HttpClient;

/**
 * Checks the session with the server: a GET of checkConnectionUrl with the user's access
 * token; the callback gets the server's status on the main thread (-999999 without a connection).
 */
public class SessionLoader {

    private final TaskExecutor executor;
    private final ApiCredentials mainThread;

    public SessionLoader(Context context, TaskExecutor executor, ApiCredentials mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }

    public void execute(User user, final ResultCallback callback) {
        // Built before the task starts, so later changes to the user do not affect this request.
        final String token = user == null || AppUtils.isEmpty(user.getToken()) ? "" : "?access_token=" + user.getToken();
        executor.execute(() -> {
            int status = -999999;
            try {
                String json = new HttpClient().makeServiceCall(HousesApiClient.checkConnectionUrl + token, HttpClient.GET, null);
                if (json != null) status = new JSONObject(json).getInt("Success");
            } catch (IOException | JSONException e) {
                AppUtils.log("SessionLoader", "No session check: " + e);
            }
            final int result = status;
            mainThread.post(() -> callback.onResult(result == 1, result));
        });
    }
}
