/*
 * Talks to the buildings web API and saves downloaded building packs to shared storage. Each
 * private method makes one blocking HttpClient request and parses a JSON envelope with an integer
 * Success and an object Result. It returns a Map whose "Status" and "Data" keys (and "MaxPages"
 * for lists) start at failure defaults and are overwritten as parsing succeeds. Each public Async
 * method runs its private partner on the TaskExecutor and posts the map's values to the listener
 * through mainThread. An IOException becomes ApiException, which the Async wrapper reports as
 * status -999999 with null data.
 */
package app.download;

import utils.AccessTokenHolder;
import utils.AppUtils;
import utils.HttpClient;

import executor.ApiCredentials;
import executor.TaskExecutor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalrirex.minecrafthouses.objects.ObjectBuilding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import enums.BuildingPlatform;

import listeners.BuildingsListener;
import listeners.DownloadListener2;
import listeners.ResultCallback;
import listeners.UserListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.BuildingImage;
import models.DownloadInfo;
import models.User;

import http.HttpResponse;
import http.RequestParams;

public class HousesApiClient {

    /**
     * Every URL below is built by concatenation when its field is initialised: checkConnectionUrl
     * at class load, the instance URLs when each client is constructed. Assigning apiBaseUrl later
     * only affects clients created afterwards and never checkConnectionUrl.
     */
    public static String apiBaseUrl = "https://api.buildings.example/api/v1/";
    public static String checkConnectionUrl = apiBaseUrl + "checkconnection";
    private final String userMeUrl = apiBaseUrl + "user/me";
    private final String registerDeviceUrl = apiBaseUrl + "user/registerdevice";
    private final String unregisterDeviceUrl = apiBaseUrl + "user/unregisterdevice/";
    private String buildingsListUrl = apiBaseUrl + "buildings/list/";
    private String buildingViewUrl = apiBaseUrl + "buildings/view/";
    private String addFavoriteUrl = apiBaseUrl + "buildings/favorites/add";
    private String buyItemUrl = apiBaseUrl + "buildings/buy/item";
    private String favoritesListUrl = apiBaseUrl + "buildings/favorites/list/";
    /**
     * Appended to every request URL and replaced in the constructor when AccessTokenHolder holds a
     * token.
     */
    private String accessTokenQuery = "?access_token=YOUR_ACCESS_TOKEN";

    // JSON Node names
    private String successKey = "Success";
    /**
     * Key of the object that carries the payload when Success is 1; list, detail and profile
     * parsing all read it.
     */
    private String resultKey = "Result";
    private String itemsCountKey = "ItemsCount";
    private String itemsKey = "Items";

    /**
     * Holds the application context rather than the caller's context, so the client does not keep
     * a screen's context reachable.
     */
    private Context appContext;
    /**
     * Runs every blocking request; nothing in this class does network or file work on the calling
     * thread.
     */
    private final TaskExecutor executor;
    /**
     * Every listener and callback in this package is invoked only through post on this object,
     * never directly on the executor thread.
     */
    private final ApiCredentials mainThread;

    /**
     * The token is read only here, so a token stored in AccessTokenHolder after construction is
     * not used by this instance.
     */
    public HousesApiClient(Context context, TaskExecutor executor, ApiCredentials mainThread) {
        this.appContext = context.getApplicationContext();
        this.executor = executor;
        this.mainThread = mainThread;

        if(!AppUtils.isEmpty(AccessTokenHolder.token)){
            accessTokenQuery = "?access_token="+ AccessTokenHolder.token;
        }
    }

    /**
     * Package-level accessor so BuildingFetchTask can post to the same mainThread the Async
     * methods use.
     */
    static ApiCredentials getMainThread(HousesApiClient client) {
        return client.mainThread;
    }

    /**
     * Package-level bridge that lets BuildingFetchTask call the private downloadBuilding from the
     * executor thread.
     */
    static Map downloadBuildingOn(HousesApiClient client, Context context, ObjectBuilding building, String url, String fileName) throws ApiException {
        return client.downloadBuilding(context, building, url, fileName);
    }

    /**
     * Status comes from the response's Success value; Data becomes false only when Success is 0
     * and otherwise stays null.
     */
    private Map unregisterDevice(String deviceID) throws ApiException {
        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();

        try {
            // The device ID is placed raw in the path, ahead of the token query, for example
            // unregisterDeviceUrl + "abc" + accessTokenQuery.
            String jsonData = httpClient.makeServiceCall(unregisterDeviceUrl + deviceID + accessTokenQuery, HttpClient.GET, null);

            AppUtils.log("DownloadManager", "Response: names: > " + jsonData);

            if (!AppUtils.isEmpty(jsonData)) {

                AppUtils.log("Response UnGCM: ", "> " + jsonData);

                try {

                    JSONObject jsonObj = new JSONObject(jsonData);
                    int success = jsonObj.getInt(successKey);
                    result.put("Status", success);

                    // Any Success value other than 0 leaves Data null, so callers must read Status
                    // to tell the outcomes apart.
                    if (success == 0) {
                        result.put("Data", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                AppUtils.log("DownloadManager", "Couldn't get any data from the url: " + buildingsListUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException();
        }

        return result;
    }

    /**
     * Sends the favourite state the building object currently holds; Data is never filled, so
     * callers get only Status.
     */
    private Map setFavorite(ObjectBuilding building) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();

        RequestParams params = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("IDBuilding", building.getID())
                .addParam("IsFavorite", (building.isFavorite() ? "1" : "0") )
                .build();

        try {
            String jsonData = httpClient.makeServiceCall(addFavoriteUrl + accessTokenQuery, HttpClient.POST, params);
            AppUtils.log("DownloadManager", "Response: buildings fav: > " + jsonData);

            if (!AppUtils.isEmpty(jsonData)) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonData);
                    // Status is whatever integer the server puts in Success; a missing key leaves
                    // the default 0.
                    result.put("Status", jsonObj.getInt(successKey));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                AppUtils.log("DownloadManager", "Couldn't get any data from the url: " + addFavoriteUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException();
        }

        return result;
    }

    /**
     * On Success 1 the result's Data is a DownloadInfo naming where the bought pack can be
     * fetched; any other status leaves Data null.
     */
    private Map buyBuilding(ObjectBuilding building, BuildingPlatform typeDownload) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("ID", building.getID())
                .addParam("TypeDownload", typeDownload.name())
                .build();

        try {
            String jsonData = httpClient.makeServiceCall(buyItemUrl + accessTokenQuery, 2, params);
            AppUtils.log("DownloadManager", "Response: buy building: > " + jsonData);

            if (!AppUtils.isEmpty(jsonData)) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonData);
                    int success = jsonObj.getInt("Success");
                    result.put("Status", success);

                    // DownloadInfo is created only on Success 1, so other statuses keep Data null.
                    if (success == 1) {

                        DownloadInfo downloadInfo = new DownloadInfo();


                        // Each key is optional: a missing or empty URLToDownload or FileName
                        // leaves that DownloadInfo property unset, and the object is still
                        // returned.
                        try {
                            String url = jsonObj.getString("URLToDownload");
                            if (!AppUtils.isEmpty(url)) {
                                downloadInfo.setUrl(url);
                            }
                        } catch (JSONException e) {

                        }

                        try {
                            String filename = jsonObj.getString("FileName");
                            if (!AppUtils.isEmpty(filename)) {
                                downloadInfo.setFileName(filename);
                            }
                        } catch (JSONException e) {

                        }


                        // Passed on as given, so callers must check its URL and file name before
                        // starting a download with them.
                        result.put("Data", downloadInfo);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                AppUtils.log("DownloadManager", "Couldn't get any data from the url: " + buyItemUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException();
        }


        return result;
    }

    /**
     * Fills the extra images into the caller's own building object and returns that same object as
     * Data, so callers see the change on their reference.
     */
    private Map fetchBuildingDetails(ObjectBuilding building) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();
        // The building's ID is appended as a path segment, for example buildingViewUrl + ID +
        // accessTokenQuery.
        String url = buildingViewUrl + building.getID();
        String jsond = null;

        try {
            jsond = httpClient.makeServiceCall(url + accessTokenQuery, HttpClient.GET, null);

            AppUtils.log("DownloadManager", "Response Buildings: " + jsond);

            // A null body keeps Status 0 and Data null without raising ApiException.
            if (jsond != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsond);
                    // Status is stored before Result is read, so a reply with Success 1 but no
                    // Result object ends with Status 1 and Data null.
                    int success = jsonObj.getInt(successKey);
                    result.put("Status", success);

                    if (success == 1) {

                        JSONObject jsonObjectResult = jsonObj.getJSONObject(resultKey);

                        // A missing XtraImagesCount or XtraImages is swallowed here, so the
                        // building is still returned with no images added.
                        try {
                            int xtraImagesCount = jsonObjectResult.getInt("XtraImagesCount");


                            // The count only gates the loop; the array's own length decides how
                            // many images are read.
                            if (xtraImagesCount > 0) {
                                JSONArray items = jsonObjectResult.getJSONArray("XtraImages");
                                if (items.length() > 0) {

                                    // Each image entry is parsed on its own, so one malformed
                                    // entry does not stop the rest.
                                    for (int j = 0; j < items.length(); j++) {
                                        JSONObject jsonObjectImage = items.getJSONObject(j);
                                        BuildingImage buildingImage = new BuildingImage();

                                        try {
                                            String id = jsonObjectImage.getString("ID");
                                            if(!AppUtils.isEmpty(id)){
                                                buildingImage.setId(id);
                                            }
                                        } catch (JSONException e) {

                                        }

                                        // Only the Image value decides whether an entry is kept; a
                                        // missing ID or Description still lets it be added.
                                        boolean imageError = false;

                                        try {
                                            String image = jsonObjectImage.getString("Image");
                                            if(!AppUtils.isEmpty(image)){
                                                buildingImage.setImage(image);
                                            }else{
                                                imageError = true; // no tiene imagen -> error
                                            }
                                        } catch (JSONException e) {
                                            imageError = true; //  no tiene imagen -> error
                                        }

                                        try {
                                            String description = jsonObjectImage.getString("Description");
                                            if(!AppUtils.isEmpty(description)){
                                                buildingImage.setDescription(description);
                                            }
                                        } catch (JSONException e) {

                                        }


                                        if (!imageError) { // si no hay error se añade, si no, no se añade

                                            building.addImageToArray(buildingImage);
                                        }

                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }

                        // Reached whenever Result parsed, even if no image was added.
                        result.put("Data", building);

                    }


                } catch (JSONException e) {
                    AppUtils.log("DownloadManager", "Error JSON Exception: " + e.toString());
                }

            } else {
                result.put("Data", null);
            }

        } catch (IOException e) {
            // Transport failure is reported as ApiException, which the Async wrapper turns into
            // status -999999.
            throw new ApiException();
        }

        return result;
    }

    /**
     * Parses one page of the building list. Data is a list of ObjectBuilding filled by reflection,
     * and MaxPages is the server's MaxNumPages.
     */
    private Map fetchBuildings(String pageSize, String page) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        // Preset to 1 so the listener always receives a page count, even when the request or
        // parsing fails.
        result.put("MaxPages", 1);
        result.put("Data", null);

        ArrayList<ObjectBuilding> listBuildings = new ArrayList<>();
        HttpClient httpClient = new HttpClient();
        // Page size, page number and language form the path; for example pageSize "20" and page
        // "3" give buildingsListUrl + "20/3/" + language, then the token query.
        String url = buildingsListUrl + pageSize + "/" + page + "/" + AppUtils.getLanguage();
        String jsond = null;

        try {

            jsond = httpClient.makeServiceCall(url + accessTokenQuery, HttpClient.GET, null);

            AppUtils.log("DownloadManager", "Response Buildings: " + jsond);

            if (jsond != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsond);
                    int success = jsonObj.getInt(successKey);
                    result.put("Status", success);


                    if (success == 1) {

                        JSONObject jsonObjectResult = jsonObj.getJSONObject(resultKey);
                        // MaxNumPages is read before the items, so if it is missing the
                        // JSONException leaves Status 1, MaxPages 1 and Data null.
                        result.put("MaxPages", jsonObjectResult.getInt("MaxNumPages"));

                        JSONArray items = jsonObjectResult.getJSONArray(itemsKey);

                        // An empty Items array still reaches the put below, so Data becomes an
                        // empty list rather than null.
                        if (items.length() > 0) {

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                ObjectBuilding objectBuilding = new ObjectBuilding();

                                // Copy each JSON key into the ObjectBuilding field of the same name
                                Iterator iterator = jsonObject.keys();
                                // Fields are matched by exact, case-sensitive name against
                                // ObjectBuilding's own declared fields; JSON keys with no such
                                // field are ignored, and inherited fields are never set.
                                Field[] declaredFields = ObjectBuilding.class.getDeclaredFields();
                                String key;
                                while (iterator.hasNext()) {
                                    key = ((String) iterator.next());
                                    AppUtils.log("DownloadManager", "Key: " + key);

                                    for (Field field : declaredFields) {


                                        // Needed because the target fields can be private; without
                                        // it field.set throws IllegalAccessException, which is
                                        // swallowed below, so nothing would be copied.
                                        field.setAccessible(true);
                                        if (field.getName().equals(key)) {
                                            Object value = jsonObject.get(key);

                                            try {
                                                // Field.set applies only unboxing and widening, so a
                                                // JSON value whose runtime type does not fit the
                                                // field throws IllegalArgumentException here. The
                                                // exception is swallowed and the field keeps its
                                                // default: a JSON number 5 (an Integer) fills an int
                                                // field but not a String field.
                                                field.set(objectBuilding, value);
                                            } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                                            }

                                        }
                                    }

                                }


                                // Every item is added even if no key matched, so the list length
                                // always equals the Items array length.
                                listBuildings.add(objectBuilding);
                            }

                        }


                        result.put("Data", listBuildings);
                    }


                } catch (JSONException e) {
                    AppUtils.log("DownloadManager", "Error JSON Exception: " + e.toString());
                }

            } else {
                result.put("Data", null);
            }

        } catch (IOException e) {
            throw new ApiException();
        }

        return result;
    }

    /**
     * Same parsing as fetchBuildings, but the request is a POST with the language as the Lang form
     * parameter rather than a path segment.
     */
    private Map fetchFavoriteBuildings(String pageSize, String page) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        result.put("MaxPages", 1);
        result.put("Data", null);

        ArrayList<ObjectBuilding> listBuildings = new ArrayList<>();
        HttpClient httpClient = new HttpClient();
        // The path carries only page size and page, for example favoritesListUrl + "20/3".
        String url = favoritesListUrl + pageSize + "/" + (page);
        String jsond = null;

        RequestParams params = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("Lang", AppUtils.getLanguage())
                .build();

        try {

            jsond = httpClient.makeServiceCall(url + accessTokenQuery, HttpClient.POST, params);

            AppUtils.log("DownloadManager", "Response Buildings Fav: " + jsond);

            if (jsond != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsond);
                    int success = jsonObj.getInt(successKey);
                    result.put("Status", success);


                    if (success == 1) {

                        JSONObject jsonObjectResult = jsonObj.getJSONObject(resultKey);

                        // A missing MaxNumPages stops parsing here, leaving Status 1, MaxPages 1
                        // and Data null.
                        result.put("MaxPages", jsonObjectResult.getInt("MaxNumPages"));

                        JSONArray items = jsonObjectResult.getJSONArray(itemsKey);

                        if (items.length() > 0) {

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                ObjectBuilding objectBuilding = new ObjectBuilding();

                                // Copy each JSON key into the ObjectBuilding field of the same name
                                Iterator iterator = jsonObject.keys();
                                Field[] declaredFields = ObjectBuilding.class.getDeclaredFields();
                                String key;
                                while (iterator.hasNext()) {
                                    key = ((String) iterator.next());
                                    AppUtils.log("DownloadManager", "Key: " + key);

                                    for (Field field : declaredFields) {


                                        field.setAccessible(true);
                                        if (field.getName().equals(key)) {
                                            Object value = jsonObject.get(key);

                                            try {
                                                // Type mismatches are swallowed exactly as in
                                                // fetchBuildings, leaving the field at its default.
                                                field.set(objectBuilding, value);
                                            } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                                            }

                                        }
                                    }

                                }


                                listBuildings.add(objectBuilding);
                            }

                        }


                        // An empty Items array gives an empty list rather than null.
                        result.put("Data", listBuildings);
                    }


                } catch (JSONException e) {
                    AppUtils.log("DownloadManager", "Error JSON Exception: " + e.toString());
                }

            } else {
                result.put("Data", null);
            }

        } catch (IOException e) {
            throw new ApiException();
        }

        return result;
    }


    /**
     * Streams url into Downloads/MinecraftHouses and returns Status 1 with the saved file's Uri.
     * Any failure after the connection opens gives Status 0 and null Data; only a failure to open
     * raises ApiException.
     */
    private Map downloadBuilding(Context mContext, ObjectBuilding building, String url, String filename) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();

        try {
            // An IOException from opening the connection reaches the outer catch and becomes
            // ApiException, which BuildingFetchTask turns into a FetchFailureRunnable.
            HttpResponse httpResponse = httpClient.open(url);


            InputStream in = httpResponse.getContent();
            final long fileSize = httpResponse.getContentLength();


            OutputStream output = null;
            File file = null;
            Uri fileUri = null;
            try {

                // Below Android Q the file is written by path into the public Downloads directory;
                // from Q on it is created through MediaStore, which needs no direct path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File dir = new File(path.getAbsolutePath() + File.separator + "MinecraftHouses");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file = new File(dir, filename);
                    // Rejects a file name that resolves outside dir, for example
                    // "../other.mcpack", returning Status 0 before anything is created or deleted.
                    if (!isInsideFolder(dir, file)) {
                        AppUtils.log("DownloadManager", "Invalid file name");
                        return result;
                    }
                    // Any previous file of the same name is deleted and recreated, so a repeated
                    // download replaces it rather than appending.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    output = new FileOutputStream(file);

                } else {
                    ContentResolver resolver = mContext.getContentResolver();
                    ContentValues contentValues = new ContentValues();

                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/mcpack");
                    // The relative path puts the entry in the same Downloads/MinecraftHouses
                    // folder the older branch writes to by path.
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "MinecraftHouses");


                    // Insert can return null, for example when the provider refuses the row; that
                    // case returns Status 0 below.
                    Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    fileUri = uri;

                    if (uri != null) {
                        // Mode "wt" opens the new entry for writing and truncates it.
                        output = mContext.getContentResolver().openOutputStream(uri, "wt");
                    } else {
                        AppUtils.log("DownloadManager", "Uri null");
                        return result;
                    }


                }

                if (output != null) {


                    // Copies in 4096-byte chunks until read returns -1, the end-of-stream marker.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    try {
                        while ((count = in.read(data)) != -1) {
                            total += count;
                            final long progress = total * 100 / fileSize;

                            output.write(data, 0, count);

                        }
                        // Flush and close happen before Status is set, so a write that fails here
                        // leaves the result at Status 0.
                        output.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } finally {
                        // The output is closed even when a write throws, and the exception still
                        // reaches the outer catch.
                        output.close();
                    }


                } else {
                    AppUtils.log("DownloadManager", "Output null");
                    return result;
                }
            } catch (Exception e) {
                // A failed or partial save is no download: Status 0 and no file.
                e.printStackTrace();
                return result;
            } finally {
                // Runs on every path, including the early returns, so the connection's stream is
                // always released.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only reached after the whole stream was copied and closed without error.
            result.put("Status", 1);
            // Before Q the result is a file Uri built from the path; from Q on it is the content
            // Uri MediaStore returned.
            if(file != null){
                result.put("Data", Uri.fromFile(file));
            }else if(fileUri != null) {
                result.put("Data", fileUri);
            }else{
                result.put("Data", null);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException();
        }


        return result;

    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator is
     * appended so a sibling folder does not pass: "/d/MinecraftHouses2/x" does not start with
     * "/d/MinecraftHouses/". A name such as "." resolves to dir itself and is also rejected. An
     * IOException here is caught in downloadBuilding and gives Status 0.
     */
    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Fills the given user from Result.Data of the profile reply and returns that same object as
     * Data.
     */
    private Map fetchUserProfile(User user) throws ApiException {
        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();
        String url = userMeUrl;
        String jsond = null;

        try {

            jsond = httpClient.makeServiceCall(url + accessTokenQuery, HttpClient.GET, null);
            // The body carries the user's password, so only its size is logged
            AppUtils.log("Response Me User: ", "> " + (jsond != null ? jsond.length() + " chars" : "null"));

            if (jsond != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsond);
                    int Success = jsonObj.getInt(successKey);
                    JSONObject Result;
                    JSONObject Data;

                    result.put("Status", Success);

                    // Any Success value other than 1 returns Status only, leaving the user
                    // untouched and Data null.
                    if (Success == 1) {

                        // Data is nested inside Result; if either is missing, the outer catch
                        // leaves Status 1 and Data null.
                        Result = jsonObj.getJSONObject("Result");
                        Data = Result.getJSONObject("Data");
                        // Each profile field is optional: a missing or empty value leaves the
                        // user's existing value in place instead of clearing it.
                        try {
                            String ID = Data.getString("ID");
                            if (!AppUtils.isEmpty(ID)) {
                                user.setId(ID);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            String UserName = Data.getString("UserName");
                            if (!AppUtils.isEmpty(UserName)) {
                                user.setUserName(UserName);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            String Name = Data.getString("Name");
                            if (!AppUtils.isEmpty(Name)) {
                                user.setName(Name);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }


                        try {
                            String LastName = Data.getString("LastName");
                            if (!AppUtils.isEmpty(LastName)) {
                                user.setLastName(LastName);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            String Street = Data.getString("Street");
                            if (!AppUtils.isEmpty(Street)) {
                                user.setStreet(Street);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            String ZipCode = Data.getString("ZipCode");
                            if (!AppUtils.isEmpty(ZipCode)) {
                                user.setZipCode(ZipCode);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            String City = Data.getString("City");
                            if (!AppUtils.isEmpty(City)) {
                                user.setCity(City);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        try {
                            String PassW = Data.getString("PassW");
                            if (!AppUtils.isEmpty(PassW)) {
                                user.setPassword(PassW);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }


                        // Returned even if no field was found, since every lookup above is caught
                        // on its own.
                        result.put("Data", user);
                    }

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {
                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
                result.put("Data", null);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException();
        }

        return result;
    }


    /**
     * Registers deviceID for userId with device type "android"; Data always stays null, so callers
     * get only Status.
     */
    private Map registerDevice(String deviceID, String userId) throws ApiException {

        Map result = new HashMap();
        result.put("Status", 0);
        result.put("Data", null);

        HttpClient httpClient = new HttpClient();

        RequestParams params = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("deviceid", deviceID)
                .addParam("userid", userId)
                .addParam("devicetype", "android")
                .build();

        try {
            String jsonData = httpClient.makeServiceCall(registerDeviceUrl + accessTokenQuery, HttpClient.POST, params);
            AppUtils.log("DownloadManager", "Response: names: > " + jsonData);
            if (!AppUtils.isEmpty(jsonData)) {

                AppUtils.log("Response GCM: ", "> " + jsonData);

                try {
                    // A body that is not JSON or lacks Success leaves Status 0.
                    result.put("Status", new JSONObject(jsonData).getInt(successKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonData == null) {
                    AppUtils.log("ServiceHandler", "Couldn't get any data from the url");
                }

            } else {
                AppUtils.log("DownloadManager", "Couldn't get any data from the url: " + buildingsListUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException();
        }


        return result;
    }


    /**
     * Carries no message or cause; it only tells the Async wrappers that the request never got a
     * reply.
     */
    public static class ApiException extends Exception {

    }

    /**
     * Shows the pattern all Async wrappers follow: the request runs on the executor, and one
     * runnable posted to mainThread calls the callback, so the callback never runs on the worker
     * thread.
     */
    public void unregisterDeviceAsync(final String deviceID, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = unregisterDevice(deviceID);

                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // The cast unboxes safely because Status is preset in every result
                                // map and only ever replaced by another int.
                                callback.onResult(result.get("Data"), (int) result.get("Status"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    e.printStackTrace();

                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // -999999 is the status used here only when the request threw
                                // ApiException, which keeps it apart from any Success value parsed
                                // from a reply.
                                callback.onResult(null, -999999);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Posts setFavorite's Status with a null Data, or -999999 when the request threw.
     */
    public void setFavoriteAsync(final ObjectBuilding building, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = setFavorite(building);


                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result.get("Data"), (int) result.get("Status"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    e.printStackTrace();

                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null, -999999);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * On Status 1 the callback's data is a DownloadInfo; otherwise it is null.
     */
    public void buyBuildingAsync(final ObjectBuilding building, final BuildingPlatform typeDownload, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = buyBuilding(building, typeDownload);


                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result.get("Data"), (int) result.get("Status"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    e.printStackTrace();

                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null, -999999);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The building reaching the callback is the same instance passed in, with any extra images
     * already added.
     */
    public void fetchBuildingDetailsAsync(ObjectBuilding building, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = fetchBuildingDetails(building);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectBuilding objectBuilding = (ObjectBuilding) result.get("Data");

                            if (callback != null) {
                                callback.onResult(objectBuilding, (int) result.get("Status"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    // Unlike the other wrappers, this failure path prints no stack trace.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null, -999999);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs fetchBuildings and passes the list, Status and MaxPages to the listener on mainThread.
     */
    public void fetchBuildingsAsync(final String pageSize, final String page, final BuildingsListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = fetchBuildings(pageSize, page);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<ObjectBuilding> listBuildings = (ArrayList<ObjectBuilding>) result.get("Data");

                            if (listener != null) {
                                // MaxPages unboxes safely because it is preset to 1 and only
                                // replaced by an int.
                                listener.onBuildings(listBuildings, (int) result.get("Status"), (int) result.get("MaxPages"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // A failed request still reports one page, matching the preset
                                // used when parsing fails.
                                listener.onBuildings(null, -999999, 1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs fetchFavoriteBuildings and delivers its list, Status and MaxPages in the same way as
     * fetchBuildingsAsync.
     */
    public void fetchFavoritesAsync(final String pageSize, final String page, final BuildingsListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = fetchFavoriteBuildings(pageSize, page);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<ObjectBuilding> listBuildings = (ArrayList<ObjectBuilding>) result.get("Data");

                            if (listener != null) {
                                listener.onBuildings(listBuildings, (int) result.get("Status"), (int) result.get("MaxPages"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBuildings(null, -999999, 1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the other wrappers, the work and main-thread delivery live in BuildingFetchTask and
     * its two runnables, which reach this client through the package-level helpers.
     */
    public void downloadBuildingAsync(Context mContext, ObjectBuilding building, String url, String filename, final DownloadListener2 listener) {

        executor.execute(new BuildingFetchTask(this, mContext, building, url, filename, listener));
    }

    /**
     * The listener receives the same User passed in, filled in place, or null when the request or
     * parsing failed.
     */
    public void fetchUserProfileAsync(User user, final UserListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = fetchUserProfile(user);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            User userResult = (User) result.get("Data");

                            if (listener != null) {
                                listener.onUser(userResult, (int) result.get("Status"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    e.printStackTrace();

                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUser(null, -999999);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts registerDevice's Status with a null Data, or -999999 when the request threw.
     */
    public void registerDeviceAsync(final String deviceID, final String userId, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map result = registerDevice(deviceID, userId);

                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result.get("Data"), (int) result.get("Status"));
                            }
                        }
                    });
                } catch (ApiException e) {
                    e.printStackTrace();


                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null, -999999);
                            }
                        }
                    });
                }
            }
        });
    }
}
