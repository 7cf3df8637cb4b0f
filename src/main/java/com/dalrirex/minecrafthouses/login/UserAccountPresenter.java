/*
 * Drives the account screens' server calls. Each public method hands a Runnable to worker, and
 * that Runnable calls a private post* method. The post* method sends a form POST with HttpClient
 * and folds the JSON reply into a Map with Status and Data entries. A second Runnable, posted
 * through mainThread, then passes those values to the view or the update listener. Every post*
 * method throws ApiException when the HTTP call throws IOException, and that reaches the listener
 * as Status -999999. Email checking follows the same path through CheckEmailTask and its two
 * callback classes.
 */
package com.dalrirex.minecrafthouses.login;

import utils.AccessTokenHolder;
import utils.AppUtils;
import utils.HttpClient;

import executor.ApiCredentials;
import executor.TaskExecutor;

import app.download.HousesApiClient;

import com.dalrirex.minecrafthouses.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import models.ToolbarConfig;
import models.User;

import http.RequestParams;

public class UserAccountPresenter  extends BaseActivity{

    private final String TAG = getClass().getSimpleName();

    /**
     * Receiver for the results of checkEmail, login, loginFacebook, createAccount and
     * forgotPassword. Each method is called from a Runnable posted through mainThread, and gets
     * -999999 as its status when the request failed with an IOException.
     */
    public interface UserAccountView
    {
        /**
         * accountActivated is false only when the server answered Success -1 or the request
         * failed. success is true exactly when a User came back in Data, which postLogin sets only
         * for Success 1 with a parseable Result object.
         */
        void onLoginResult(int result, Boolean accountActivated, Boolean success, User userData, String userName);
        void onForgotPasswordResult(Integer responseCode);
        void onFacebookLoginResult(int result, User userData);
        /**
         * state is the value given to checkEmail, handed back unchanged. It is never sent to the
         * server.
         */
        void onCheckEmailResult(int result, Boolean registered, User userData, int state);
        void onCreateAccountResult(int result, Boolean success, User userData);
    }

    /**
     * Receiver for updateUser, updateAddress and changePassword, which report only the server's
     * Success value, or -999999 on failure.
     */
    public interface UpdateListener
    {
        void onUpdateResult(Integer result);
    }

    /**
     * Set only by the first constructor. It is null when the presenter was built with an
     * UpdateListener, which is why every delivery checks it first.
     */
    private UserAccountView view;
    /**
     * Runs the Runnables that perform the network calls. The post* methods wait on HttpClient's
     * answer and are only called from inside these Runnables.
     */
    private final TaskExecutor worker;
    /**
     * Only its post method is used here: every result, success or failure, is delivered by a
     * Runnable posted through it.
     */
    private final ApiCredentials mainThread;
    /**
     * Set only by the second constructor, so it is null for a presenter built with a
     * UserAccountView.
     */
    private UpdateListener updateListener;

    /**
     * Key of the integer status read from every JSON reply. A reply without it makes getInt throw
     * JSONException, which leaves the method's default Status in the map.
     */
    private String successKey    = "Success";
    /**
     * Key of the object whose fields postLogin and postFacebookLogin copy onto the User.
     */
    private String resultKey     = "Result";
    private String itemsCountKey = "ItemsCount";
    private String itemsKey      = "Items";

    private String socialAccountUrl                 = HousesApiClient.apiBaseUrl + "user/socialaccount";
    private String checkFieldUrl                    = HousesApiClient.apiBaseUrl + "user/checkfield";
    private String createAccountUrl                 = HousesApiClient.apiBaseUrl + "user/createaccount";
    private String ghostCreateAccountUrl            = HousesApiClient.apiBaseUrl + "user/ghost/createaccount";
    private String loginUrl                         = HousesApiClient.apiBaseUrl + "user/login";
    private String sendActivationUrl                = HousesApiClient.apiBaseUrl + "user/sendactivation";
    private String changePasswordUrl                = HousesApiClient.apiBaseUrl + "user/changepassw";
    private String postEditUrl                      = HousesApiClient.apiBaseUrl + "user/postedit";
    private String deleteAccountUrl                 = HousesApiClient.apiBaseUrl + "user/deleteaccount";
    private String createAccountAfterFireUrl        = HousesApiClient.apiBaseUrl + "user/createaccountafterfire";

    /**
     * Query string appended to most URLs. postUserUpdate, postAddressUpdate and postPasswordChange
     * instead build "?access_token=" with the caller's token.
     */
    private String token_query      = "?"+"access_token"+"=YOUR_ACCESS_TOKEN";

    /**
     * Builds a presenter for the account views. updateListener stays null, so updateUser,
     * updateAddress and changePassword still send their requests but deliver nothing.
     */
    public UserAccountPresenter(TaskExecutor worker, ApiCredentials mainThread, UserAccountView view) {
        this.view = view;
        this.worker = worker;
        this.mainThread = mainThread;
    }

    /**
     * Builds a presenter for profile edits. view stays null, so checkEmail, login, createAccount,
     * loginFacebook and forgotPassword still send their requests but deliver nothing.
     */
    public UserAccountPresenter(TaskExecutor worker, ApiCredentials mainThread, UpdateListener updateListener) {
        this.updateListener = updateListener;
        this.worker = worker;
        this.mainThread = mainThread;
    }

    // Access for the check-email task classes
    static UserAccountView getView(UserAccountPresenter presenter) {
        return presenter.view;
    }

    /**
     * Lets the check-email callbacks post back through the same mainThread the inline Runnables
     * use.
     */
    static ApiCredentials getMainThread(UserAccountPresenter presenter) {
        return presenter.mainThread;
    }

    /**
     * Runs postCheckEmail synchronously on the caller's thread and passes on its ApiException.
     * CheckEmailTask calls it from inside worker.
     */
    static Map callCheckEmail(UserAccountPresenter presenter, User user, int state) throws HousesApiClient.ApiException {
        return presenter.postCheckEmail(user, state);
    }

    /**
     * state is not used in the request. CheckEmailTask keeps it as checkCode, so it returns as the
     * last argument of onCheckEmailResult.
     */
    public void checkEmail(User user, int state)
    {
        worker.execute(new CheckEmailTask(this, user, state));
    }

    /**
     * user is both the request input and the output. postLogin copies the server's fields onto
     * this same object, and its email is passed back as userName in every outcome.
     */
    public void login(User user)
    {
        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // A reply that is missing or not JSON does not throw here. It only leaves the
                    // defaults: Status 0, Data null, AccountActivated true.
                    final Map result = postLogin(user);
                    // result is final, so the posted Runnable can still read it after the worker's
                    // Runnable has returned.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            boolean hasData = false;
                            User userData = null;

                            // Data is non-null only when the server returned Success 1 and a
                            // Result object. In that case userData is the same User instance that
                            // was passed to login.
                            if(result.get("Data")!=null)
                            {
                                hasData = true;
                                userData = (User) result.get("Data");
                            }

                            if(view!=null)
                                view.onLoginResult((Integer) result.get("Status"),(Boolean) result.get("AccountActivated"), hasData,userData, user.getEmail());
                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    // Only ApiException reaches here, raised when the HTTP call fails with
                    // IOException. The view then gets -999999, with accountActivated and success
                    // both false.
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(view!=null)
                                view.onLoginResult(-999999, false, false, null, user.getEmail());

                        }
                    });
                }
            }
        });
    }

    /**
     * The caller's user is handed back unchanged in both outcomes, because postCreateAccount reads
     * it but never modifies it.
     */
    public void createAccount(User user)
    {

        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postCreateAccount(user);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            // postCreateAccount leaves Data null unless Status is 1, so this turns
                            // every other outcome into false. For example, Status 0 from an
                            // unparsable reply gives (0, false, user).
                            Boolean data = false;

                            if(result.get("Data")!=null)
                                data = (Boolean) result.get("Data");

                            if(view!=null)
                                view.onCreateAccountResult((Integer) result.get("Status"),data, user);

                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(view!=null)
                                view.onCreateAccountResult(-999999,false, user);

                        }
                    });
                }
            }
        });
    }

    /**
     * The view receives the same User object that was passed in, filled from the server's Result
     * when Status is 1, and null otherwise.
     */
    public void loginFacebook(User user)
    {
        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postFacebookLogin(user);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            User data = null;

                            if(result.get("Data")!=null)
                                data = (User) result.get("Data");

                            if(view!=null)
                                view.onFacebookLoginResult((Integer) result.get("Status"), data);

                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(view!=null)
                                view.onFacebookLoginResult(-999999, null);

                        }
                    });
                }
            }
        });
    }

    /**
     * Status here defaults to -1, not 0 as in login. A missing or unreadable reply therefore
     * reaches onForgotPasswordResult as -1.
     */
    public void forgotPassword(final String email){

        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postForgotPassword(email);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(view!=null)
                                view.onForgotPasswordResult((Integer) result.get("Status"));
                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(view!=null)
                                view.onForgotPasswordResult(-999999);
                        }
                    });
                }

            }
        });
    }

    public void sendActivationEmail(final String usrEmail){

        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postActivationEmail(usrEmail);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(result.get("Data")!=null) {
                                User data = (User) result.get("Data");
                            }

                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });

    }

    /**
     * accessToken goes straight into the query string of postEditUrl. The listener gets only the
     * server's Success value, -1 when the reply is missing or not JSON, or -999999 on IOException.
     */
    public void updateUser(final User user, final String accessToken){
        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postUserUpdate(user, accessToken);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(updateListener!=null)
                                updateListener.onUpdateResult((Integer) result.get("Status"));
                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(updateListener!=null)
                                updateListener.onUpdateResult(-999999);
                        }
                    });
                }

            }
        });
    }

    /**
     * Same flow as updateUser, but with the address form, sent to the same postEditUrl.
     */
    public void updateAddress(final User user, final String accessToken){
        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postAddressUpdate(user, accessToken);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(updateListener!=null)
                                updateListener.onUpdateResult((Integer) result.get("Status"));
                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(updateListener!=null)
                                updateListener.onUpdateResult(-999999);
                        }
                    });
                }

            }
        });
    }

    /**
     * Unlike the two other update methods, a missing or unparsable reply reports Status 0 here,
     * because postPasswordChange defaults to 0 instead of -1.
     */
    public void changePassword(final User user, final String oldPass, final String accessToken){
        worker.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final Map result = postPasswordChange(user, oldPass, accessToken);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(updateListener!=null)
                                updateListener.onUpdateResult((Integer) result.get("Status"));
                        }
                    });
                }
                catch (HousesApiClient.ApiException e)
                {
                    e.printStackTrace();
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {

                            if(updateListener!=null)
                                updateListener.onUpdateResult(-999999);
                        }
                    });
                }

            }
        });
    }

    /**
     * Returns Status and Data, where Data is the registered flag. It stays true unless the
     * server answers Success 1. A null or unparsable response keeps Status 0 and Data true.
     */
    private Map postCheckEmail(User user, int state) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        returnMap.put("Status", 0);
        returnMap.put("Data", true);

        HttpClient sh = new HttpClient();

        // Asks the server to check field "email" against the user's address. id is always sent as
        // "1", and state is not included.
        RequestParams requestParams = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("id", "1")
                .addParam("field", "email")
                .addParam("value", user.getEmail())
                .build();

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(checkFieldUrl+token_query, HttpClient.POST, requestParams);

            AppUtils.log("Response CheckEmail: ", "> " + jsonStr);

            // A null reply is logged, not thrown, so the view gets the default Status 0 with Data
            // true rather than -999999.
            if (jsonStr != null) {

                // Removes every occurrence of the address from the reply text before parsing.
                // String.replace matches literally and case-sensitively, so a differently cased
                // copy stays in.
                jsonStr = jsonStr.replace(user.getEmail(),"");

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Success 1 is reported as not registered (Data false). Any other value keeps
                    // Data true and only updates Status.
                    if(jsonObj.getInt(successKey) == 1)
                    {
                        returnMap.put("Status", jsonObj.getInt(successKey));
                        returnMap.put("Data", false);
                    }
                    else
                    {
                        returnMap.put("Status", jsonObj.getInt(successKey));
                    }

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from makeServiceCall becomes an ApiException, which CheckEmailTask
            // turns into a CheckEmailErrorCallback. JSON problems never take this path.
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Returns Status, Data and AccountActivated. Status is the server's Success value; Data is the
     * passed User, updated in place, only when Success is 1 and Result parses; AccountActivated
     * turns false only for Success -1.
     */
    private Map postLogin(User user) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        returnMap.put("Status", 0);
        returnMap.put("Data", null);
        returnMap.put("AccountActivated", true);

        HttpClient sh = new HttpClient();

        // The email is sent as the username parameter.
        RequestParams requestParams = new RequestParams.Builder()
                .addParam("username",    user.getEmail())
                .addParam("password",    user.getPassword())
                .setType(RequestParams.FORM)
                .build();

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(loginUrl+token_query, HttpClient.POST, requestParams);

            AppUtils.log("Response Login: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // getInt throws JSONException when Success is missing or not a number. That
                    // jumps straight to the outer catch with all defaults kept.
                    int result = jsonObj.getInt(successKey);

                    returnMap.put("Status", result);

                    // Worked cases: Success -1 gives Status -1, AccountActivated false and Data
                    // null. Success 0 or 2 gives that Status with Data null. Only 1 goes on to
                    // read Result.
                    if(result == -1)
                    {
                        returnMap.put("AccountActivated", false);
                        return returnMap;
                    }
                    else if(result!=1)
                        return returnMap;

                    // A missing Result throws to the outer catch after Status was already set to
                    // 1. The caller then sees Status 1 with Data null, and the login view gets
                    // success false.
                    JSONObject jsonResult = jsonObj.getJSONObject(resultKey);

                    String value;
                    // Each field has its own try, so a missing key skips only that field. Values
                    // that AppUtils.isEmpty rejects are not copied, so the User keeps what it
                    // already held.
                    try {

                        value = jsonResult.getString("ID");
                        if(!AppUtils.isEmpty(value))
                            user.setId(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("UserName");
                        if(!AppUtils.isEmpty(value))
                            user.setUserName(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("Name");
                        if(!AppUtils.isEmpty(value))
                            user.setName(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("LastName");
                        if(!AppUtils.isEmpty(value))
                            user.setLastName(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("Street");
                        if(!AppUtils.isEmpty(value))
                            user.setStreet(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("ZipCode");
                        if(!AppUtils.isEmpty(value))
                            user.setZipCode(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("City");
                        if(!AppUtils.isEmpty(value))
                            user.setCity(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }


                    // Data is set only after every field copy has been tried, and it refers to the
                    // caller's own User object, not a copy.
                    returnMap.put("Data", user);

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Returns Status, which is the server's Success value or 0 when no reply is parsed, and Data,
     * which becomes true only for Success 1 and stays null otherwise.
     */
    private Map postCreateAccount(User user) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        returnMap.put("Status", 0);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        String countryCode = AppUtils.getCountryCode();

        RequestParams.Builder builder = new RequestParams.Builder()
                .setType(RequestParams.FORM);

        // Social accounts leave out Form_PassW; every other field is the same in both branches.
        if(user.isSocialAccount())
        {
            builder.addParam("Form_Name", user.getName())
                    .addParam("Form_LastName", user.getLastName())
                    .addParam("Form_Email", user.getEmail());
        }
        else
        {
            builder.addParam("Form_Name", user.getName())
                    .addParam("Form_LastName", user.getLastName())
                    .addParam("Form_Email", user.getEmail())
                    .addParam("Form_PassW", user.getPassword());

        }

        // Form_Country comes from AppUtils.getCountryCode and is added after the branch, so both
        // kinds of account send it.
        RequestParams requestParams = builder.addParam("Form_Country", countryCode)
                                            .build();

        // With a stored token, the URL becomes createAccountUrl + "/" + token followed by
        // token_query. Without one, it is createAccountUrl plus token_query.
        String accessToken = AccessTokenHolder.get();
        String createAccUrlToUse = (accessToken != null) ? createAccountUrl+"/"+accessToken+token_query : createAccountUrl+token_query;

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(createAccUrlToUse, HttpClient.POST, requestParams);

            AppUtils.log("Response CreatAccount: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int result = jsonObj.getInt(successKey);

                    returnMap.put("Status", result);

                    if(result != 1)
                        return returnMap;

                    returnMap.put("Data", true);

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Like postLogin, but it posts fb_uid, email, both names and Form_Country to socialAccountUrl.
     * It has no AccountActivated entry and also copies PassW from Result onto the User.
     */
    private Map postFacebookLogin(User user) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        returnMap.put("Status", 0);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        String countryCode = AppUtils.getCountryCode();

        RequestParams requestParams = new RequestParams.Builder()
                .addParam("fb_uid",      user.getFbUid())
                .addParam("email",       user.getEmail())
                .addParam("Name",        user.getName())
                .addParam("LastName",    user.getLastName())
                .addParam("Form_Country", countryCode)
                .setType(RequestParams.FORM)
                .build();


        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(socialAccountUrl+token_query, HttpClient.POST, requestParams);

            AppUtils.log("Response LoginFBG: ", "> " + jsonStr);

            if (jsonStr != null) {

                // The user's address is removed from the reply text before parsing. Any Result
                // value that contained it reaches the User with that part cut out.
                jsonStr = jsonStr.replace(user.getEmail(),"");

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int result = jsonObj.getInt(successKey);

                    returnMap.put("Status", result);

                    // Any Success other than 1 returns with Data null, so the view gets that
                    // Status and a null User.
                    if(result!=1)
                        return returnMap;

                    JSONObject jsonResult = jsonObj.getJSONObject(resultKey);

                    String value;
                    try {

                        value = jsonResult.getString("ID");
                        if(!AppUtils.isEmpty(value))
                            user.setId(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("UserName");
                        if(!AppUtils.isEmpty(value))
                            user.setUserName(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("Name");
                        if(!AppUtils.isEmpty(value))
                            user.setName(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("LastName");
                        if(!AppUtils.isEmpty(value))
                            user.setLastName(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("Street");
                        if(!AppUtils.isEmpty(value))
                            user.setStreet(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("ZipCode");
                        if(!AppUtils.isEmpty(value))
                            user.setZipCode(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    try {

                        value = jsonResult.getString("City");
                        if(!AppUtils.isEmpty(value))
                            user.setCity(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }
                    // PassW is copied only in this method, not in postLogin.
                    try {

                        value = jsonResult.getString("PassW");
                        if(!AppUtils.isEmpty(value))
                            user.setPassword(value);

                    } catch (JSONException trow) {
                        trow.printStackTrace();
                    }


                    returnMap.put("Data", user);

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Posts only the email, to changePasswordUrl. The stored token is added as a path segment when
     * AccessTokenHolder has one.
     */
    private Map postForgotPassword(final String email) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        // Defaults to -1, so a null or unparsable reply reports -1. Data is never changed from
        // null.
        returnMap.put("Status", -1);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        RequestParams requestParams = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("email", email)
                .build();

        String accessToken = AccessTokenHolder.get();
        String changePasswUrlToUse = (accessToken != null) ? changePasswordUrl+"/"+accessToken+token_query : changePasswordUrl+token_query;

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(changePasswUrlToUse, HttpClient.POST, requestParams);

            AppUtils.log("Response ForgotPass: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    returnMap.put("Status", jsonObj.getInt(successKey));

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Posts the email to sendActivationUrl, with the stored token as a path segment when present.
     * Status is the server's Success value, or 0 when no reply is parsed, and Data stays null.
     */
    private Map postActivationEmail(String email) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        returnMap.put("Status", 0);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        RequestParams requestParams = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("email", email)
                .build();

        String accessToken = AccessTokenHolder.get();
        String sendActiveEmailUrlToUse = (accessToken != null) ? sendActivationUrl+"/"+accessToken+token_query : sendActivationUrl+token_query;

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(sendActiveEmailUrlToUse, HttpClient.POST, requestParams);

            AppUtils.log("Response sendEmail: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int result = jsonObj.getInt(successKey);

                    returnMap.put("Status", result);

                    if(result != 1)
                        return returnMap;

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Uses the caller's accessToken in the query instead of AccessTokenHolder or token_query.
     * Status defaults to -1 and becomes the server's Success value when the reply parses.
     */
    private Map postUserUpdate(User user, String accessToken) throws HousesApiClient.ApiException {

        Map returnMap   = new HashMap();
        returnMap.put("Status", -1);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        // NoBorrar is always sent with an empty value, so the form has at least one entry even
        // when all three fields below are skipped.
        RequestParams.Builder requestBuilder = new RequestParams.Builder()
                            .addParam("NoBorrar", "")
                            .setType(RequestParams.FORM);

        // Only fields that AppUtils.isEmpty accepts as non-empty are sent. For example, a User
        // with only a name set sends NoBorrar and Form_Name.
        if(!AppUtils.isEmpty(user.getName()))
            requestBuilder.addParam("Form_Name", user.getName());

        if(!AppUtils.isEmpty(user.getLastName()))
            requestBuilder.addParam("Form_LastName", user.getLastName());

        if(!AppUtils.isEmpty(user.getEmail()))
            requestBuilder.addParam("Form_Email", user.getEmail());

        RequestParams requestParams = requestBuilder.build();

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(postEditUrl+"?access_token="+accessToken, HttpClient.POST, requestParams);

            AppUtils.log("Response updateUser: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int result = jsonObj.getInt(successKey);
                    returnMap.put("Status", result);

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Sends street, city and zip code to the same postEditUrl as postUserUpdate. All three are
     * added without the emptiness check postUserUpdate applies, and Status defaults to -1.
     */
    private Map postAddressUpdate(User user, String accessToken) throws HousesApiClient.ApiException {

        Map returnMap   = new HashMap();
        returnMap.put("Status", -1);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        RequestParams requestParams = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("Form_Street",     user.getStreet())
                .addParam("Form_City",       user.getCity())
                .addParam("Form_ZipCode",    user.getZipCode())
                .build();

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(postEditUrl+"?access_token="+accessToken, HttpClient.POST, requestParams);

            AppUtils.log("Response updateAdrressUser: ", "> " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    returnMap.put("Status", jsonObj.getInt(successKey));

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Sends the new password from user and oldPass to postEditUrl. Status defaults to 0 here,
     * unlike the -1 of the two other postEditUrl calls, and the reply is not logged.
     */
    private Map postPasswordChange(User user, String oldPass, String accessToken) throws HousesApiClient.ApiException
    {

        Map returnMap   = new HashMap();
        returnMap.put("Status", 0);
        returnMap.put("Data", null);

        HttpClient sh = new HttpClient();

        RequestParams requestParams = new RequestParams.Builder()
                .setType(RequestParams.FORM)
                .addParam("Form_PassW",  user.getPassword())
                .addParam("OldPass",     oldPass)
                .build();

        try {
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(postEditUrl+"?access_token="+accessToken, HttpClient.POST, requestParams);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    returnMap.put("Status", jsonObj.getInt(successKey));

                } catch (JSONException e) {
                    AppUtils.log("Error JSON Exception", e.toString());
                }

            } else {

                AppUtils.log("ServiceHandler", "Couldn't get any data from the url");

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HousesApiClient.ApiException();
        }

        return returnMap;
    }

    /**
     * Required by BaseActivity; the presenter supplies no ToolbarConfig.
     */
    @Override
    protected ToolbarConfig createToolbarConfig() {
        return null;
    }
}
