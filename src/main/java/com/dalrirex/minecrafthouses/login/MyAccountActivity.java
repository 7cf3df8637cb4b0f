/*
 * Builds an account screen that shows the signed-in user's personal data and address and lets the
 * user edit them, change a password or close the session. With no current user, it shows an error
 * view whose action opens LoginActivity and finishes this one. Each edit listener reloads the user
 * into the shared `user` field, applies the edit, fetches a messaging token and then an access
 * token, and passes the user to a new UserAccountPresenter. The presenter reports through
 * onUpdateResult, which on success writes that same `user` to the Realm database and rebuilds the
 * view's fields. A consent check decides whether the privacy settings menu item is shown.
 */
package com.dalrirex.minecrafthouses.login;

import listeners.ActionListener;
import utils.AccessTokenHolder;
import utils.AppUtils;
import utils.ConsentManager;
import app.forms.FormItem;
import models.RegisterField;
import gdpr.GdprDialogs;
import gdpr.GdprError;
import app.listeners.OnAddressChangeListener;
import app.listeners.OnCloseSessionListener;
import app.listeners.OnDataChangeListener;
import app.listeners.OnPasswordChangeListener;
import models.ToolbarConfig;
import models.User;
import app.res.PreferencesHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import enums.ToolbarStyle;
import auth.AccessTokenLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrirex.login.AccountView;
import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

import java.util.ArrayList;

/**
 * Acts as the presenter's UpdateListener, so every update, address change and password change
 * started here ends in onUpdateResult.
 */
public class MyAccountActivity extends BaseActivity implements UserAccountPresenter.UpdateListener {

    /**
     * Static because the static logGdprError also tags its log lines with it.
     */
    private static String logTag = "AccountActivity";
    private AccountView accountView;
    /**
     * Holds the user most recently loaded by an edit listener. onUpdateResult saves this object
     * and refreshAccountView reads it, so a listener must assign it before it starts a presenter
     * request.
     */
    private User user;
    /**
     * Assigned only on the no-user path in onCreate.
     */
    private View errorView;
    /**
     * Stays null if onCreate has not reached its assignment yet, which is why onCreateOptionsMenu
     * checks it for null.
     */
    private ConsentManager consentManager;

    /**
     * Returns three FormItems in the order email, name, phone. The data-change listener in
     * onCreate writes id 0 to the email and id 1 to the name, and it has no case for the phone.
     */
    private ArrayList buildPersonalInfoItems(User user) {
        ArrayList personalInfoItems = new ArrayList();

        AppUtils.log(logTag, "ID: " + user.getId());
        AppUtils.log(logTag, "Email: " + user.getEmail());
        AppUtils.log(logTag, "Nombre: " + user.getName());

        RegisterField emailField = new RegisterField(getString(R.string.register_form_email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false, false, false);
        emailField.setValue(user.getEmail());
        FormItem emailItem = new FormItem(getString(R.string.register_form_item_email), emailField);

        RegisterField nameField = new RegisterField(getString(R.string.register_form_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        nameField.setValue(user.getName());
        FormItem nameItem = new FormItem(getString(R.string.register_form_item_name), nameField);

        RegisterField phoneField = new RegisterField(getString(R.string.register_form_phone), InputType.TYPE_CLASS_PHONE, true, false, false, true);
        phoneField.setValue(user.getPhone());
        FormItem phoneItem = new FormItem(getString(R.string.register_form_item_phone), phoneField);

        personalInfoItems.add(emailItem);
        personalInfoItems.add(nameItem);
        personalInfoItems.add(phoneItem);

        return personalInfoItems;
    }

    /**
     * Reloads the current user instead of taking one as a parameter, so after onUpdateResult
     * commits, it reads the stored copy. Unlike buildPersonalInfoItems, it returns bare
     * RegisterFields in the order street, city, postal code, and the address listener maps them
     * back by that index.
     */
    private ArrayList buildAddressItems() {
        ArrayList addressItems = new ArrayList();

        User user = this.loadCurrentUser();
        RegisterField streetField = new RegisterField(getString(R.string.register_form_street), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        // Only non-empty values are copied, so a field with no stored value keeps whatever
        // RegisterField starts with.
        if(!(AppUtils.isEmpty(user.getStreet()))){
            streetField.setValue(user.getStreet());
        }

        RegisterField cityField = new RegisterField(getString(R.string.register_form_city), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false, false, true);
        if(!(AppUtils.isEmpty(user.getCity()))){
            cityField.setValue(user.getCity());
        }

        RegisterField postalCodeField = new RegisterField(getString(R.string.register_form_postal_code), InputType.TYPE_CLASS_NUMBER, true, false, false, true);
        if(!(AppUtils.isEmpty(user.getZipCode()))){
            postalCodeField.setValue(user.getZipCode());
        }

        addressItems.add(streetField);
        addressItems.add(cityField);
        addressItems.add(postalCodeField);

        return addressItems;
    }

    @Override
    protected ToolbarConfig createToolbarConfig() {
        return new ToolbarConfig.ToolbarConfigBuilder()
                .setStyle(ToolbarStyle.TOP_BAR_DEFAULT)
                .setShowBackButton(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content view for the Activity
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent and attachToRoot false, the inflated view comes back unattached; the
        // addView call below attaches it.
        View contentView = inflater.inflate(R.layout.activity_account, null, false);
        // Index 0 puts the account layout before any views the base activity already added to
        // rootLayout.
        rootLayout.addView(contentView, 0);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.login_my_account));

        consentManager = ConsentManager.getInstance(this);

        // A null currentUser means there is no session, so only the error view is built and none
        // of the account listeners are wired.
        if(currentUser == null) {
            errorView = createErrorView(rootLayout,
                    getString(R.string.login_error_no_user),
                    getString(R.string.login_dialog_title),
                    getString(R.string.login_start_session),
                    new ActionListener() {
                        @Override
                        public void onAction() {
                            // Stores this class in a static field of LoginActivity before starting
                            // it. finish() then removes this screen so it does not stay behind the
                            // login screen.
                            LoginActivity.mainActivityClass = MyAccountActivity.class;
                            Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
        else{

            accountView = findViewById(R.id.accountView);

            // The account view starts in read-only mode.
            accountView.setEditMode(false);
            User accountUser = this.loadCurrentUser();

            // loadCurrentUser can return null even when currentUser is set. In that case the
            // activity closes before any view wiring runs.
            if(accountUser==null){
                // No se ha podido recuperar el usuario, se cierra la actividad
                MyAccountActivity.this.finish();
                return;
            }

            ArrayList personalInfoItems = buildPersonalInfoItems(accountUser);
            accountView.setActivityAndItems(this, personalInfoItems);
            accountView.setOnChangeDataListener(new OnDataChangeListener() {
                @Override
                public void onDataChanged(int id, String data) {
                    AppUtils.log(logTag, id + " " + data );
                    // Loads a fresh copy on every edit and keeps it in the field, because
                    // onUpdateResult later saves that field. Only ids 1 and 0 change the user
                    // before the update is sent.
                    user = loadCurrentUser();
                    if (user!=null) {
                        // Only ids 1 (name) and 0 (email) change the user. Any other id still runs
                        // the full update with the user unchanged.
                        switch (id){
                            case 1: user.setName(data);
                                break;
                            case 0: user.setEmail(data);
                                break;
                            default:
                                break;
                        }
                        showProgress(rootLayout, null, true ,false);
                        // A one-element array lets the anonymous callback replace the value, since
                        // captured locals must be effectively final. It starts as a value stored
                        // in preferences, and that value, possibly null, is used if the token task
                        // fails.
                        final String[] token = new String[]{PreferencesHelper.getPreferences(getBaseContext()).getString("KDKLCASDFLNXSJDFSDYHFSDF", null)};
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>(){
                            @Override
                            public void onComplete(Task<String> result) {
                                if (result.isSuccessful()) {
                                    token[0] = result.getResult();
                                }
                                AccessTokenLoader accessTokenLoader = new AccessTokenLoader(MyAccountActivity.this);
                                // Authenticates with currentUser, not the edited `user`, so the
                                // credentials come from the session while the payload carries the
                                // edits.
                                accessTokenLoader.loadAccessToken(database, currentUser, token[0], getClientId(), getLoginParams(), new AccessTokenLoader.ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String accessToken) {
                                        hideProgress(rootLayout, true);
                                        // A null or empty access token ends the flow with an
                                        // error, and the presenter is never created.
                                        if(AppUtils.isEmpty(accessToken)){
                                            AppUtils.log(logTag, "El access token no es v\u00e1lido");
                                            showError(rootLayout, getString(R.string.login_error_message));
                                        }
                                        else{
                                            // Of the edit paths, only this one stores the token in
                                            // AccessTokenHolder and saves the session before
                                            // sending the update.
                                            AccessTokenHolder.token = accessToken;
                                            saveSession();
                                            showProgress(rootLayout, null, true ,false);
                                            // A new presenter is created for each request and
                                            // reports back to this activity through
                                            // onUpdateResult.
                                            UserAccountPresenter presenter = new UserAccountPresenter(taskExecutor, credentials, MyAccountActivity.this);
                                            presenter.updateUser(user, accessToken);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });

            // The password change button and listener exist only for accounts that are not social
            // accounts.
            if(!accountUser.isSocialAccount())
            {
                accountView.setEnableButtonChangePass(true);
                accountView.setOnChangePassListener(new OnPasswordChangeListener() {
                    @Override
                    public void onPasswordChanged(String oldPassword, String newPassword) {
                        user = loadCurrentUser();
                        if(user!=null){
                            // If hashing returns null, the user keeps its previous password value
                            // and the request still goes ahead.
                            String newPasswordHash = encryptPassword(newPassword);
                            if (newPasswordHash != null) {
                                user.setPassword(newPasswordHash);
                            }
                        }
                        // Without a user there is nothing to send, so no progress indicator or
                        // token request is started.
                        if (user == null) return;
                        showProgress(rootLayout, null, true ,false);
                        final String[] token = new String[]{PreferencesHelper.getPreferences(getBaseContext()).getString("KDKLCASDFLNXSJDFSDYHFSDF", null)};
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>(){
                            @Override
                            public void onComplete(Task<String> result) {
                                if (result.isSuccessful()) {
                                    token[0] = result.getResult();
                                }
                                AccessTokenLoader accessTokenLoader = new AccessTokenLoader(MyAccountActivity.this);
                                accessTokenLoader.loadAccessToken(database, currentUser, token[0], getClientId(), getLoginParams(), new AccessTokenLoader.ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String accessToken) {
                                        hideProgress(rootLayout, true);
                                        if(AppUtils.isEmpty(accessToken)){
                                            showError(rootLayout, getString(R.string.login_error_message));
                                        }
                                        else{
                                            showProgress(rootLayout, null, true ,false);
                                            UserAccountPresenter presenter = new UserAccountPresenter(taskExecutor, credentials, MyAccountActivity.this);
                                            // The old password is hashed only after an access
                                            // token is obtained. A null hash is sent as an empty
                                            // string.
                                            String oldPasswordHash = encryptPassword(oldPassword);
                                            presenter.changePassword(user, oldPasswordHash == null ? "" : oldPasswordHash, accessToken);
                                        }
                                    }
                                });
                            }
                        });

                    }
                });
            }

            AppUtils.log(logTag, "SetChangeAddress");
            ArrayList addresInfoItems = buildAddressItems();
            accountView.setEnableButtonChangeAddress(false, addresInfoItems);

            accountView.setOnChangeAddressListener(new OnAddressChangeListener() {
                @Override
                public void onAddressChanged(ArrayList items) {

                    // A null or empty list does nothing, so no request and no progress indicator
                    // follow.
                    if (items != null && items.size()!=0) {
                        user = loadCurrentUser();
                        if (user == null) return;
                        int i = 0;
                        // Index 0 sets the street, 1 the city and 2 the postal code, matching
                        // buildAddressItems. Any items past the third fall through the switch
                        // unused. For example, values Main St, Springfield and 12345 go to
                        // setStreet, setCity and setZipCode in that order.
                        for (RegisterField registerField :(ArrayList< RegisterField>) items) {
                            switch (i) {
                                case 0: user.setStreet(registerField.getValue());
                                    break;
                                case 1: user.setCity(registerField.getValue());
                                    break;
                                case 2: user.setZipCode(registerField.getValue());
                                    break;
                            }
                            i++;
                        }
                        showProgress(rootLayout, null, true ,false);
                        final String[] token = new String[]{PreferencesHelper.getPreferences(getBaseContext()).getString("KDKLCASDFLNXSJDFSDYHFSDF", null)};
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>(){
                            @Override
                            public void onComplete(Task<String> result) {
                                if (result.isSuccessful()) {
                                    token[0] = result.getResult();
                                }
                                AccessTokenLoader accessTokenLoader = new AccessTokenLoader(MyAccountActivity.this);
                                accessTokenLoader.loadAccessToken(database, currentUser, token[0], getClientId(), getLoginParams(), new AccessTokenLoader.ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String accessToken) {
                                        hideProgress(rootLayout, true);
                                        if(AppUtils.isEmpty(accessToken)){
                                            showError(rootLayout, getString(R.string.login_error_message));
                                        }
                                        else{
                                            showProgress(rootLayout, null, true ,false);
                                            UserAccountPresenter presenter = new UserAccountPresenter(taskExecutor, credentials, MyAccountActivity.this);
                                            presenter.updateAddress(user, accessToken);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });

            accountView.setEnableButtonCloseSession(true);

            accountView.setOnCloseSessionListener(new OnCloseSessionListener() {
                @Override
                public void onCloseSession() {

                    // closeSession is inherited and is not defined in this class.
                    closeSession();
                }
            });

            // The callback ignores its error. It invalidates the menu only when privacy options
            // are required, so onCreateOptionsMenu runs again and the item becomes visible.
            consentManager.checkConsent(
                    MyAccountActivity.this,
                    new ConsentManager.ConsentCallback() {
                        @Override
                        public void onConsentFinished(GdprError error) {
                            if (consentManager.isPrivacyOptionsRequired())
                                invalidateOptionsMenu();
                        }
                    }
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_privacy_settings, menu);
        MenuItem item = menu.findItem(R.id.action_privacy_settings);
        // Before the consent check finishes, isPrivacyOptionsRequired may still be false, so the
        // item stays hidden until the callback invalidates the menu.
        item.setVisible(
                consentManager != null &&
                        consentManager.isPrivacyOptionsRequired()
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_privacy_settings) {
            // Errors from the privacy options dialog are only logged.
            GdprDialogs.showPrivacyOptions(
                    this,
                    error -> logGdprError(error)
            );
        }

        // Falls through to the superclass even after handling the privacy item, so the superclass
        // still sees every selection, including the back button.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null error means success, and nothing is logged.
     */
    private static void logGdprError(GdprError error) {
        if (error != null) {
            AppUtils.log(logTag, "GDPR: Error: " + error.getCode() + " => " + error.getMessage());
        }
    }


    @Override
    public void onUpdateResult(Integer resultCode) {
        hideProgress(rootLayout, true);
        // resultCode must not be null, because switching on an Integer unboxes it.
        switch (resultCode){
            // Only code 1 writes the edited `user` to the database, inside a transaction. The
            // copyToRealmOrUpdate call overwrites the stored row with the same id.
            case 1:
                showSuccess(rootLayout, getString(R.string.login_user_successfully_updated));
                database.beginTransaction();
                database.copyToRealmOrUpdate(user);
                database.commitTransaction();
                saveSession();
                refreshAccountView();
                break;
            // Code -2 shows a server error, and every other code shows the generic login error.
            case -2:
                showError(rootLayout, getString(R.string.login_error_server));
                break;
            default:
                showError(rootLayout, getString(R.string.login_error_message));
                break;
        }
    }

    /**
     * The personal items come from the `user` field, and the address items reload from storage,
     * which already holds the copy committed in onUpdateResult.
     */
    private void refreshAccountView(){
        accountView.setActivityAndItems(this, buildPersonalInfoItems(user));
        accountView.setEnableButtonChangeAddress(false, buildAddressItems());
    }
}
