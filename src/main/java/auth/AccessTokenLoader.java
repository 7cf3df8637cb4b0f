/*
 * Builds the form request on the calling thread, runs the HTTP call and the JSON parsing on the
 * application's TaskExecutor, then hands the result to the main-thread poster from MyApplication.
 * The user is changed in the given Realm only on the main thread, inside a transaction, and only
 * when a token came back. The caller's Realm and user must therefore be usable on the main thread.
 */
package auth;

import android.content.Context;

import com.dalrirex.minecrafthouses.MyApplication;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.HousesApiClient;
import executor.ApiCredentials;
import executor.TaskExecutor;
import http.RequestParams;
import io.realm.Realm;
import models.User;
import utils.AppUtils;
import utils.HttpClient;

/**
 * Gets an access token for a signed-in user: posts the e-mail, the password hash, the device
 * id and the client id (and any extra parameters) to user/token, stores the token on the user and
 * calls back on the main thread with the server's status (-999999 without a connection).
 */
public class AccessTokenLoader {

    public interface ResultCallback {
        void onResult(int responseCode, String accessToken);
    }

    private final TaskExecutor executor;
    private final ApiCredentials mainThread;

    public AccessTokenLoader(Context context) {
        // The executor and the main-thread poster are shared application objects, not made per
        // loader.
        MyApplication app = (MyApplication) context.getApplicationContext();
        executor = app.getTaskExecutor();
        mainThread = app.getMainThread();
    }

    public void loadAccessToken(final Realm db, final User user, String deviceId, String clientId, RequestParams extra,
                                final ResultCallback callback) {
        RequestParams.Builder builder = new RequestParams.Builder().setType(RequestParams.FORM)
                .addParam("email", user.getEmail())
                .addParam("password", user.getPassword())
                .addParam("deviceid", deviceId)
                .addParam("clientid", clientId);
        // Extra parameters follow the four fixed ones; a null extra adds none.
        if (extra != null) {
            for (Map.Entry<String, String> param : extra.getParams().entrySet()) builder.addParam(param.getKey(), param.getValue());
        }
        final RequestParams params = builder.build();
        executor.execute(() -> {
            // Stays -999999 when no answer is parsed: a null body, an I/O error or malformed JSON.
            int status = -999999;
            String token = null;
            try {
                String json = new HttpClient().makeServiceCall(HousesApiClient.apiBaseUrl + "user/token", HttpClient.POST, params);
                if (json != null) {
                    JSONObject answer = new JSONObject(json);
                    status = answer.getInt("Success");
                    // Any status other than 1 leaves token null, so the user is not changed and
                    // the callback gets the status with a null token.
                    if (status == 1) token = answer.getJSONObject("Result").getString("AccessToken");
                }
            } catch (IOException | JSONException e) {
                AppUtils.log("AccessTokenLoader", "No token: " + e);
            }
            final int resultStatus = status;
            final String accessToken = token;
            mainThread.post(() -> {
                if (accessToken != null) {
                    db.beginTransaction();
                    user.setToken(accessToken);
                    db.copyToRealmOrUpdate(user);
                    db.commitTransaction();
                }
                // The callback runs on failure too, and after the token has been stored.
                callback.onResult(resultStatus, accessToken);
            });
        });
    }
}
