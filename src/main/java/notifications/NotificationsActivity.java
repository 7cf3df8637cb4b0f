/*
 * Fetches a device's notification list and marks its notifications read through a remote API, then
 * reports each result to a callback. The two private request methods send a blocking form POST
 * with the device id, plus the user id when there is one. Each returns a map holding "Status", the
 * server's Success integer (0 when it can't be read), and "Data". The public methods run a request
 * on the injected executor, then post a second Runnable through mainHandler, so the callback runs
 * wherever that handler runs posted work. An I/O failure becomes ApiException, which the public
 * methods turn into a callback with null data and status 0.
 */
package notifications;

import utils.AppUtils;
import utils.HttpClient;

import executor.ApiCredentials;
import executor.TaskExecutor;

import app.download.HousesApiClient;

import com.dalrirex.minecrafthouses.BaseActivity;

import enums.ToolbarStyle;

import listeners.ResultCallback;

import items.NotificationItem;

import models.ToolbarConfig;
import models.User;

import http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity {

    private final String logTag = getClass().getSimpleName();

    /**
     * Receives the posted Runnables that invoke callbacks, so callbacks never run directly on the
     * executor's thread.
     */
    private final ApiCredentials mainHandler;
    /**
     * Runs each blocking network request; every public call submits exactly one Runnable to it.
     */
    private final TaskExecutor executor;

    /**
     * Keys of the list response: Success holds an integer status, and Result wraps ItemsCount and
     * the Items array.
     */
    private final String successKey = "Success";
    private final String resultKey = "Result";
    private final String itemsCountKey = "ItemsCount";
    private final String itemsKey = "Items";

    private final String accessTokenQuery = "?access_token=YOUR_ACCESS_TOKEN";
    /**
     * URLs are built once from the API base; requestNotifications may append a "/language" segment
     * to listUrl, and both request methods append accessTokenQuery.
     */
    private final String listUrl = HousesApiClient.apiBaseUrl + "notificationsapps/list";
    private final String markReadUrl = HousesApiClient.apiBaseUrl + "notificationsapps/markreaded";
    private final String checkUnreadUrl = HousesApiClient.apiBaseUrl + "notificationsapps/checkunread";

    /**
     * Neither collaborator is checked for null here or in the public methods.
     */
    public NotificationsActivity(TaskExecutor executor, ApiCredentials mainHandler) {
        this.executor = executor;
        this.mainHandler = mainHandler;
    }

    /**
     * Blocking call that must not run on a thread that needs to stay responsive. An IOException
     * becomes ApiException. A null body or an unparsable Success leaves Status 0 and Data null.
     * Status 0 gives an empty list. Otherwise Data holds every item that parsed.
     */
    private Map requestNotifications(User user, String idDevice)
            throws HousesApiClient.ApiException {
        // Defaults for when no usable body arrives.
        Map mapResult = new HashMap();
        mapResult.put("Status", 0);
        mapResult.put("Data", null);

        ArrayList<NotificationItem> resultList = new ArrayList<>();

        HttpClient httpClient = new HttpClient();

        RequestParams.Builder paramsBuilder = new RequestParams.Builder().addParam("IDDevice", idDevice)
                .setType(RequestParams.FORM);

        // IDUser is sent only for a non-null user with a non-empty id; otherwise the request
        // identifies the device alone.
        if (user != null && !AppUtils.isEmpty(user.getId())) {
            paramsBuilder.addParam("IDUser", user.getId());
        }

        RequestParams params = paramsBuilder.build();

        // For example, language "en" gives ".../notificationsapps/list/en"; an empty language
        // leaves the plain list URL.
        String language = Locale.getDefault().getLanguage();

        String url = listUrl;

        if (!AppUtils.isEmpty(language)) {
            url = url + "/" + language;
        }

        try {

            String jsonStr = httpClient.makeServiceCall(url + accessTokenQuery,
                    HttpClient.POST, params);

            AppUtils.log("Response: Notifications", "> " + jsonStr);

            // A null body skips parsing and falls through to the Data-null return at the end.
            if (jsonStr != null) {

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // A missing or non-numeric Success throws JSONException, caught below, so the
                    // caller gets Status 0 and Data null.
                    int status = jsonObject.getInt(successKey);
                    mapResult.put("Status", status);
                    // Data is set before the status check so that status 0 returns an empty list
                    // rather than null.
                    mapResult.put("Data", resultList);

                    if (status == 0)
                        return mapResult;

                    // A JSONException from here on is caught below after Status is already stored,
                    // so the caller gets the server's status with Data null.
                    JSONObject resultObject = jsonObject.getJSONObject(resultKey);

                    int itemsCount = resultObject.getInt(itemsCountKey);
                    JSONArray items = resultObject.getJSONArray(itemsKey);

                    // Items are parsed only when the count matches the array length; on a
                    // mismatch, such as ItemsCount 3 with 2 elements, the method returns an empty
                    // list with a nonzero status.
                    if (itemsCount == items.length()) {
                        for (int i = 0; i < items.length(); i++) {

                            NotificationItem notification = new NotificationItem();

                            JSONObject temp = items.getJSONObject(i);

                            // Set when ID, Title, Message or DatePublish can't be read; such an
                            // item is dropped. The later fields are optional, and a failure to
                            // read them is only logged. An empty string in a field doesn't set
                            // error; it just leaves that setter uncalled.
                            boolean error = false;

                            try {
                                String id = temp.getString("ID");
                                if (!AppUtils.isEmpty(id))
                                    notification.setId(id);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                error = true;
                            }

                            try {
                                String title = temp.getString("Title");
                                if (!AppUtils.isEmpty(title))
                                    notification.setTitle(title);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                error = true;
                            }

                            try {
                                String message = temp.getString("Message");
                                if (!AppUtils.isEmpty(message))
                                    notification.setMessage(message);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                error = true;
                            }

                            try {
                                String date = temp.getString("DatePublish");
                                if (!AppUtils.isEmpty(date))
                                    notification.setDatePublish(date);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                error = true;
                            }

                            try {
                                String image = temp.getString("Image");
                                if (!AppUtils.isEmpty(image))
                                    notification.setImage(image);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                String activity = temp.getString("ActivityAndroid");
                                if (!AppUtils.isEmpty(activity))
                                    notification.setActivityAndroid(activity);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // Params come as key=value pairs joined by '&'
                                String activityParams = temp.getString("Params");
                                if (!AppUtils.isEmpty(activityParams)) {
                                    // For example, "a=1&b=2" adds a→1 and b→2; a string without
                                    // '&' is taken as a single pair. A pair without a value, as
                                    // "a" or "a=", adds a→"".
                                    if (activityParams.contains("&")) {
                                        String[] arrayParams = activityParams.split("&");
                                        for (String parameters : arrayParams) {
                                            // Only the text between the first and second '='
                                            // becomes the value, so "k=x=y" adds k→"x", and "=x"
                                            // adds an empty key.
                                            String[] paramSplit = parameters.split("=");
                                            notification.addParam(paramSplit[0], paramSplit.length > 1 ? paramSplit[1] : "");
                                        }
                                    } else {
                                        String[] paramSplit = activityParams.split("=");
                                        notification.addParam(paramSplit[0], paramSplit.length > 1 ? paramSplit[1] : "");
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                String activityTitle = temp.getString("TextButton");
                                if (!AppUtils.isEmpty(activityTitle))
                                    notification.setTextButton(activityTitle);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                String activityUrl = temp.getString("URLButtonOpen");
                                if (!AppUtils.isEmpty(activityUrl))
                                    notification.setUrlButtonOpen(activityUrl);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // If the field is missing or not a boolean, setUnread is never
                                // called and the item keeps whatever unread state NotificationItem
                                // starts with.
                                boolean unread = temp.getBoolean("Unreaded");
                                notification.setUnread(unread);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            // Items are added in array order, so the list keeps the server's
                            // ordering minus dropped entries.
                            if (!error)
                                resultList.add(notification);
                        }
                    }

                    mapResult.put("Data", resultList);
                    return mapResult;

                } catch (JSONException ex) {
                    // After this, execution falls through to the final return, which resets Data
                    // to null.
                    AppUtils.log("Error JSON Exception", ex.toString());
                }
            } else {
                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            // I/O failure is rethrown so the public methods can report it as status 0 with null
            // data.
            throw new HousesApiClient.ApiException();
        }

        // Reached only after a null body or a JSON error; clears any Data set before the error.
        mapResult.put("Data", null);
        return mapResult;
    }

    /**
     * Same request shape as requestNotifications, but without the language segment. It returns
     * only the server's Success status, and Data is always null.
     */
    private Map requestMarkRead(User user, String idDevice)
            throws HousesApiClient.ApiException {
        Map mapResult = new HashMap();
        mapResult.put("Status", 0);
        mapResult.put("Data", null);

        HttpClient httpClient = new HttpClient();

        RequestParams.Builder paramsBuilder = new RequestParams.Builder().addParam("IDDevice", idDevice)
                .setType(RequestParams.FORM);

        if (user != null && !AppUtils.isEmpty(user.getId())) {
            paramsBuilder.addParam("IDUser", user.getId());
        }

        RequestParams params = paramsBuilder.build();

        String url = markReadUrl;

        try {

            String jsonStr = httpClient.makeServiceCall(url + accessTokenQuery,
                    HttpClient.POST, params);

            AppUtils.log("Response: MarkRead", "> " + jsonStr);

            if (jsonStr != null) {

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // A missing Success throws JSONException, which is logged, leaving Status 0.
                    int status = jsonObject.getInt(successKey);
                    mapResult.put("Status", status);

                    return mapResult;

                } catch (JSONException ex) {
                    AppUtils.log("Error JSON Exception", ex.toString());
                }
            } else {
                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        mapResult.put("Data", null);
        return mapResult;
    }

    /**
     * Asynchronous wrapper for requestNotifications; returns at once, and the callback later
     * receives the list (or null) and the status through mainHandler.
     */
    public void loadNotifications(final User user, final String idDevice,
                                    final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Runs on the executor thread; map is final so the posted Runnable can read
                    // it.
                    final Map map = requestNotifications(user, idDevice);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            ArrayList<NotificationItem> list = null;

                            // A null list tells the callback the response couldn't be fetched or
                            // parsed, while an empty list means the server answered with status 0
                            // or no valid items.
                            if (map.get("Data") != null) {
                                list = (ArrayList<NotificationItem>) map.get("Data");
                            }

                            // The callback is optional; with null, the request still runs and its
                            // result is discarded.
                            if (callback != null)
                                callback.onResult(list, (Integer) map.get("Status"));
                        }
                    });

                } catch (HousesApiClient.ApiException exception) {
                    exception.printStackTrace();
                    // Failure is reported through the same handler and callback, with no list and
                    // status 0.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(null, 0);
                        }
                    });
                }

            }
        });
    }

    /**
     * Asynchronous wrapper for requestMarkRead; the callback always receives a null list, and only
     * the status carries the outcome.
     */
    public void markAsRead(final User user, final String idDevice, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map map = requestMarkRead(user, idDevice);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Status is 0 on a null or unparsable body, otherwise the server's
                            // Success value.
                            if (callback != null)
                                callback.onResult(null, (Integer) map.get("Status"));
                        }
                    });

                } catch (HousesApiClient.ApiException exception) {
                    exception.printStackTrace();
                    // An I/O failure is reported as status 0, the same value a failed parse gives.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(null, 0);
                        }
                    });
                }

            }
        });
    }

    /**
     * Configures the toolbar with the NO_TOP_BAR style.
     */
    @Override
    protected ToolbarConfig createToolbarConfig() {
        return new ToolbarConfig.ToolbarConfigBuilder().setStyle(ToolbarStyle.NO_TOP_BAR).build();
    }
}
