/*
 * Runs the sign-in screen: it sets up a LoginView widget with terms checkboxes, register fields
 * and Google and Facebook login, then sends each user action to a UserAccountPresenter and reacts
 * to the presenter's callbacks through the UserAccountView methods. Email login and registration
 * both first call presenter.checkEmail with a type code, 200 for login and 201 for registration,
 * and onCheckEmailResult uses that code to log in, create the account or show an error. A
 * successful email or social login stores the User in the database, gets a Firebase messaging
 * token as the device id, loads an access token, saves the session and opens mainActivityClass.
 * The static mainActivityClass must be set before a login finishes, or a generic error is shown
 * instead of navigation.
 */
package com.dalrirex.minecrafthouses.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrirex.login.LoginView;
import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

import app.res.PreferencesHelper;

import auth.AccessTokenLoader;

import listeners.FacebookLoginListener;
import listeners.ForgotPasswordListener;
import listeners.GoogleLoginListener;
import listeners.LoginInsertedListener;
import listeners.RegisterInsertedListener;

import models.RegisterField;
import models.TermsCheckBox;

import models.ToolbarConfig;
import models.User;

import analytics.AnalyticsEvent;

import utils.AccessTokenHolder;
import utils.AppUtils;

import web.WebViewLauncher;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements UserAccountPresenter.UserAccountView {

    private static final String TAG = "LoginActivity";
    /**
     * Static and never assigned in this class. While it is null, both login paths stop with a
     * generic error and the back button keeps its default behaviour.
     */
    public static Class mainActivityClass;

    private UserAccountPresenter presenter;
    private RelativeLayout rootLayout;
    private LoginView loginView;

    /**
     * Created in onCreate and handed to loginView.setupGoogleLogin, so the Google sign-in result
     * comes back through registerGoogleSignInLauncher.
     */
    private ActivityResultLauncher<Intent> googleSignInLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login);

        // Must run before setupGoogleLogin below, which receives the launcher. AndroidX also
        // requires registerForActivityResult to be called before the activity is started.
        registerGoogleSignInLauncher();

        loginView = findViewById(R.id.login_view);
        rootLayout = findViewById(R.id.root_layout);
        // taskExecutor and credentials come from BaseActivity. Passing this makes the activity the
        // presenter's view, so every result arrives in the on...Result methods below.
        presenter = new UserAccountPresenter(taskExecutor, credentials, this);

        loginView.setDebugMode(false);
        loginView.setActivateFullScreen(true);
        loginView.setShowAnimations(true);
        loginView.setColorContentToolbar(R.color.secondaryDarkColor);
        loginView.reinflate(getApplicationContext(), R.layout.layout_app_toolbar_fold);
        loginView.setImageBackground(R.drawable.background_wallpaper);
        loginView.setImageLogoBusiness(R.drawable.minecraft_not_transparente);

        int color = ContextCompat.getColor(this, R.color.white);
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        loginView.hideBottomText();

        loginView.setCheckBoxToAccept(createTermsCheckBoxes());
        loginView.setForgotPassVisible(false, null);
        loginView.setupFacebookLogin(
                false,
                this, null,
                null
        );
        // The Facebook profile must contain id, email, first_name and last_name. If any key is
        // missing, getString throws JSONException, which is only printed, so no progress appears
        // and no request is sent.
        loginView.setOnFacebookLoginListener(new FacebookLoginListener() {
            @Override
            public void onFacebookLogin(JSONObject me) {
                try {
                    String id = me.getString("id");
                    String email = me.getString("email");
                    // Apostrophes in names are swapped for an acute accent, so "O'Neil" becomes
                    // "O´Neil". The Google and register paths do the same.
                    String firstName = me.getString("first_name").replace("'", "´");
                    String lastName = me.getString("last_name").replace("'", "´");

                    User user = new User();
                    user.setName(firstName);
                    user.setLastName(lastName);
                    user.setEmail(email);
                    user.setFbUid(id);
                    user.setSocialAccount(true);

                    // Progress is shown before every presenter request, and each result callback
                    // begins by hiding it.
                    showProgress(rootLayout, null, true, false);
                    presenter.loginFacebook(user);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loginView.setupGoogleLogin(true, googleSignInLauncher);
        loginView.setOnGoogleLoginListener(new GoogleLoginListener() {
            @Override
            public void onGoogleLogin(GoogleSignInAccount account) {
                // The Google id gets a "G-" prefix and goes into the same fbUid field as Facebook
                // ids, so id 123 is stored as "G-123". The request then goes through
                // presenter.loginFacebook, and its result arrives in onFacebookLoginResult.
                String id = "G-"+account.getId();
                String email = account.getEmail();
                String firstName = account.getGivenName();
                String lastName = account.getFamilyName();

                // A missing family name becomes "" and a missing given name becomes "Usuario", so
                // the replace calls never get null.
                lastName = AppUtils.isEmpty(lastName) ? "" : lastName;
                lastName = lastName.replace("'", "´");

                firstName = AppUtils.isEmpty(firstName) ? "Usuario" : firstName;
                firstName = firstName.replace("'", "´");

                User user = new User();
                user.setName(firstName);
                user.setLastName(lastName);
                user.setEmail(email);
                user.setFbUid(id);
                user.setSocialAccount(true);

                showProgress(rootLayout, null, true, false);
                presenter.loginFacebook(user);
            }
        });

        loginView.setupRegisterLayouts(true, true, createRegisterFields(), this);
        loginView.setOnLoginInsertedListener(new LoginInsertedListener() {
            @Override
            public void onLoginInserted(String userName, String userPass) {
                // Empty credentials stop here with an error and no request is sent.
                if (AppUtils.isEmpty(userName) || AppUtils.isEmpty(userPass)) {
                    showError(rootLayout, getString(R.string.error_message_empty_credentials));
                    return;
                }

                User user = new User();
                user.setEmail(userName);
                user.setPassword(userPass);

                //PREGUNTAR SI EL USUARIO YA ESTA REGISTRADO O NO
                showProgress(rootLayout, null, true, false);
                // Type 200 marks a login check. onCheckEmailResult logs in only if the email is
                // already registered.
                presenter.checkEmail(user, 200);
            }
        });
        loginView.setOnForgotPassListener(new ForgotPasswordListener() {
            @Override
            public void onForgotPassword(String userName) {
                // Only null is rejected here; an empty name still reaches
                // presenter.forgotPassword.
                if (userName == null) {
                    return;
                }

                showProgress(rootLayout, null, true, false);
                presenter.forgotPassword(userName);
            }
        });
        loginView.setOnRegisterInsertedListener(new RegisterInsertedListener() {
            @Override
            public void onRegisterFieldsChanged(ArrayList<RegisterField> fields) {}

            @Override
            public void onRegisterInserted(ArrayList<RegisterField> fields) {
                if (fields == null || fields.size() == 0) {
                    return;
                }

                User user = new User();
                String firstName = "";
                String lastName = "";
                String email = null;
                String password = null;

                // Fields are read by position, matching the order built in createRegisterFields: 0
                // is the first name, 1 the last name, 2 the email and 3 the password. Position 4,
                // the repeat field, matches no case and is skipped. With fewer than four fields,
                // email or password stays null.
                int index = 0;
                for (RegisterField registerField : fields){
                    switch (index) {
                        case 0:
                            firstName = registerField.getValue().replace("'", "´");
                            break;

                        case 1:
                            lastName = registerField.getValue().replace("'", "´");
                            break;

                        case 2:
                            email = registerField.getValue();
                            break;

                        case 3:
                            password = registerField.getValue();
                            break;
                    }

                    index++;
                }

                user.setName(firstName);
                user.setLastName(lastName);
                user.setEmail(email);
                user.setPassword(password);

                showProgress(rootLayout, null, true, false);
                // Type 201 marks a registration check. onCheckEmailResult creates the account only
                // if the email is not yet registered.
                presenter.checkEmail(user, 201);
            }

            @Override
            public void onItemClicked(int pos) {
                // Positions 0 and 1 each open a fixed legal page in a web view. Any other position
                // is ignored.
                switch (pos) {
                    case 0:
                        WebViewLauncher.open(LoginActivity.this, true, null,
                                false, "https://app.example/legal/politica-de-privacidad", false, AppUtils.isLightTheme(LoginActivity.this), -1, -1);
                        break;

                    case 1:
                        WebViewLauncher.open(LoginActivity.this, true, null,
                                false, "https://app.example/legal/tratamiento-datos-personales", false, AppUtils.isLightTheme(LoginActivity.this), -1, -1);
                        break;
                }
            }
        });

    }

    /**
     * Immersive sticky mode lets a swipe show the navigation bar briefly before it hides again.
     * The layout flags keep content drawn behind the bar without resizing when the bar comes and
     * goes.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Esconde la barra de navegación
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Mantiene la interfaz estable (no se mueve cuando oculta barras)
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        // Dibuja el contenido detrás de la barra de navegación
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        // Si es Android 6.0+ pide opciones de color más oscuras
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ORs into the current flags instead of replacing them, so the hide flags set above
            // are kept. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version
            // check.
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, under the system
        // bars. It is applied again on every resume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so bars revealed by a dialog or a swipe are hidden again
        // once focus changes.
        hideSystemUi();  // Solo oculta, no muestra
    }

    @Override
    protected void onLoginViewReady() {

    }

    @Override
    protected ToolbarConfig createToolbarConfig() {
        return null;
    }

    /**
     * Reached from onLoginResult when the server returns a user. The password is replaced by
     * encryptPassword's output before the user is written, and the rest follows the same token
     * flow as onFacebookLoginResult.
     */
    public void loginUser(User user)  {
        user.setPassword(encryptPassword(user.getPassword()));
        // copyToRealmOrUpdate runs inside a transaction and replaces an existing record with the
        // same primary key instead of adding a second one.
        database.beginTransaction();
        database.copyToRealmOrUpdate(user);
        database.commitTransaction();

        // Hides the login progress first, because the branch below either shows an error or shows
        // a new progress for the token step.
        hideProgress(rootLayout, true);

        if (mainActivityClass == null) {
            showErrorMessage(getString(R.string.error_message_generic));
        } else {
            showProgress(rootLayout, null, true, false);

            SharedPreferences preferences = PreferencesHelper.getPreferences(getBaseContext());
            // A one-element array lets the anonymous listener overwrite the value, since inner
            // classes capture only effectively final locals. The stored preference value, which
            // may be null, stays as the device id if the Firebase token request fails.
            final String[] deviceId = {preferences.getString("KDKLCASDFLNXSJDFSDYHFSDF", null)};

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        deviceId[0] = task.getResult();
                    }

                    AppUtils.log(TAG, "ID Device: "+deviceId[0]);

                    AccessTokenLoader accessTokenLoader = new AccessTokenLoader(LoginActivity.this);
                    // getClientId and getLoginParams come from BaseActivity. onResult runs once
                    // the token request ends.
                    accessTokenLoader.loadAccessToken(database, user, deviceId[0], getClientId(), getLoginParams(), new AccessTokenLoader.ResultCallback() {
                        @Override
                        public void onResult(int responseCode, String accessToken) {
                            hideProgress(rootLayout, true);
                            // As in the Facebook path, a failing response code stops here and the
                            // user stays on this screen.
                            if (!handleServerStatus(responseCode, true, rootLayout, null)) {
                                return;
                            }

                            // An empty token skips saving the session, but navigation still
                            // happens.
                            if (!AppUtils.isEmpty(accessToken)) {
                                AccessTokenHolder.token = accessToken;
                                saveSession();
                            }

                            Intent intent = new Intent(LoginActivity.this, mainActivityClass);
                            startActivity(intent);
                            // finish removes the login screen, so pressing back on the main screen
                            // does not return here.
                            finish();

                        }
                    });

                }
            });



        }
    }

    private ArrayList<TermsCheckBox> createTermsCheckBoxes() {
        ArrayList<TermsCheckBox> termsCheckBoxes = new ArrayList<>();
        // Two terms checkboxes, each built from a label string, an acceptance string and two true
        // flags.
        TermsCheckBox checkBox1 = new TermsCheckBox(getString(R.string.check_politic_privacy), getString(R.string.check_acept_politic_privacy), true, true);
        termsCheckBoxes.add(checkBox1);
        TermsCheckBox checkBox2 = new TermsCheckBox(getString(R.string.check_politic_data), getString(R.string.check_acept_politic_data), true, true);
        termsCheckBoxes.add(checkBox2);

        return termsCheckBoxes;
    }

    private ArrayList<RegisterField> createRegisterFields() {
        ArrayList<RegisterField> registerFields = new ArrayList<>();
        // The order of these five fields is the contract with onRegisterInserted: values at
        // positions 0 to 3 become name, last name, email and password, and position 4 is not read
        // there. Reordering or inserting fields shifts those assignments.
        RegisterField register1 = new RegisterField(getString(R.string.last_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        RegisterField register2 = new RegisterField(getString(R.string.last_last_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        RegisterField register3 = new RegisterField(getString(R.string.email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false, false, true);
        RegisterField register4 = new RegisterField(getString(R.string.password), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, true, false, true);
        RegisterField register5 = new RegisterField(getString(R.string.repeat_password), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, false, true, true);
        registerFields.add(register1);
        registerFields.add(register2);
        registerFields.add(register3);
        registerFields.add(register4);
        registerFields.add(register5);

        return registerFields;
    }

    @Override
    public void onLoginResult(
            int responseCode,
            Boolean accountActivated,
            Boolean subscriptionPendingToValidate,
            User user, String userName
    ) {

        hideProgress(rootLayout, true);

        // A false return means BaseActivity has already dealt with a failing response code, so
        // nothing more happens here.
        if (!handleServerStatus(responseCode, true, rootLayout, null)) {
            return;
        }

        // Checked in order: a returned user logs in. Otherwise an inactive account gets an error
        // and a new activation email sent to userName. After that comes a pending subscription,
        // and anything else gets the generic login error.
        if (user != null) {
            loginUser(user);
        } else if (!accountActivated) {
            showError(rootLayout, getString(R.string.error_message_account_not_activated));
            presenter.sendActivationEmail(userName);
        } else if (subscriptionPendingToValidate) {
            showError(rootLayout, getString(R.string.error_message_subscription_pending_to_validate));
        } else {
            showError(rootLayout, getString(R.string.error_message_login));
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // Hides progress first so any path can call this as its final step, whatever is still
        // showing.
        hideProgress(rootLayout, true);
        showError(rootLayout, message);
    }

    @Override
    public void onForgotPasswordResult(Integer responseCode) {
        hideProgress(rootLayout, true);

        // Only code 1 counts as success; every other code shows the generic error.
        switch (responseCode) {
            case 1:
                showSuccess(rootLayout, getString(R.string.success_message_forgot_password));
                break;

            default:
                showErrorMessage(getString(R.string.error_message_generic));
                break;
        }
    }

    @Override
    public void onFacebookLoginResult(int responseCode, User user) {
        hideProgress(rootLayout, true);

        // The responseCode is not checked here; only a user with a non-null id continues. Unlike
        // loginUser, the password is stored unchanged.
        if (user == null || user.getId() == null) {
            showErrorMessage(getString(R.string.error_message_generic));
        } else {
            database.beginTransaction();
            database.copyToRealmOrUpdate(user);
            database.commitTransaction();

            if (mainActivityClass == null) {
                AppUtils.log(TAG, "before activity null");
                showErrorMessage(getString(R.string.error_message_generic));
            } else {
                showProgress(rootLayout, null, true, false);

                SharedPreferences preferences = PreferencesHelper.getPreferences(getBaseContext());
                final String[] deviceId = {preferences.getString("KDKLCASDFLNXSJDFSDYHFSDF", null)};

                // Same device-id and access-token flow as loginUser, ending in mainActivityClass
                // when the server status passes.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            deviceId[0] = task.getResult();
                        }

                        AppUtils.log(TAG, "ID Device: "+deviceId[0]);

                        AccessTokenLoader accessTokenLoader = new AccessTokenLoader(LoginActivity.this);
                        accessTokenLoader.loadAccessToken(database, user, deviceId[0], getClientId(), getLoginParams(), new AccessTokenLoader.ResultCallback() {
                            @Override
                            public void onResult(int responseCode, String accessToken) {
                                hideProgress(rootLayout, true);
                                if (!handleServerStatus(responseCode, true, rootLayout, null)) {
                                    return;
                                }

                                if (!AppUtils.isEmpty(accessToken)) {
                                    AccessTokenHolder.token = accessToken;
                                    saveSession();
                                }

                                Intent intent = new Intent(LoginActivity.this, mainActivityClass);
                                startActivity(intent);
                                finish();

                            }
                        });

                    }
                });



            }
        }
    }

    @Override
    public void onCreateAccountResult(
            int responseCode,
            Boolean success,
            User newUser
    ) {
        hideProgress(rootLayout, true);

        // A new account only brings a success message and an analytics event. The user stays on
        // this screen and must log in separately.
        if (!success) {
            AppUtils.log(TAG, "ERROR: cuenta no creada");
            showError(rootLayout, getString(R.string.error_message_generic));
        } else {
            showSuccess(rootLayout, getString(R.string.success_account_created));
            analyticsTracker.logEvent(AnalyticsEvent.NEW_REGISTER_USERS);
        }
    }

    @Override
    public void onCheckEmailResult(int responseCode, Boolean registered, User user, int type) {
        // A response code of -999999 ends the check with the duplicated-email error before the
        // type is looked at.
        if (responseCode == -999999) {
            showErrorMessage(getString(R.string.error_message_check_email_duplicated));
            return;
        }

        // type is the code this activity passed to checkEmail: 201 from registration and 200 from
        // email login. Any other value does nothing.
        switch (type) {
            case 201:
                if (registered) {
                    showErrorMessage(getString(R.string.error_message_login_email_duplicated));
                } else {
                    // Progress stays on with the account-creation message until
                    // onCreateAccountResult hides it.
                    showProgress(rootLayout, getString(R.string.progress_message_create_account), true, false);
                    presenter.createAccount(user);
                }
                break;

            case 200:
                if (registered) {
                    // Progress stays on from onLoginInserted until onLoginResult hides it.
                    presenter.login(user);
                } else {
                    showErrorMessage(getString(R.string.error_message_login_no_email_registered));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to loginView so the Facebook flow it started can finish. Google results
        // come back through googleSignInLauncher instead.
        loginView.onFacebookActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerGoogleSignInLauncher() {
        googleSignInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // The task, whether it succeeded or failed, goes to loginView unchecked,
                        // and loginView decides whether to call onGoogleLogin.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        loginView.handleGoogleResult(task);

                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Once a main screen class is set, back opens it and closes this screen instead of leaving
        // the app.
        if (mainActivityClass == null) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, LoginActivity.mainActivityClass);
            startActivity(intent);
            finish();
        }
    }
}
