/*
 * A custom RelativeLayout that hosts a login portal and routes each choice to the host app through
 * listeners. After inflation, the host wires it with setupRegisterLayouts, setupFacebookLogin,
 * setupGoogleLogin and setCheckBoxToAccept, and each of these attaches this view as the click
 * handler of its button. onClick first checks that required terms checkboxes are ticked, then
 * starts LoginEmailActivity or RegisterActivity through an ActivityResultLauncher, or starts a
 * Facebook or Google sign-in. The launched activities report back through the static notify
 * methods, which forward to static listeners. The static shouldShowContent flag and the launcher
 * callback hide the form during each launch and restore it afterwards.
 */
package com.dalrirex.login;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;

import com.dalrirex.minecrafthouses.R;

import listeners.FacebookLoginListener;
import listeners.ForgotPassTextListener;
import listeners.ForgotPasswordListener;
import listeners.GoogleLoginListener;
import listeners.LoginInsertedListener;
import listeners.RegisterInsertedListener;
import listeners.TextBottomClickListener;

import models.RegisterField;
import models.TermsCheckBox;

import utils.AppConfig;
import utils.AppUtils;

import java.util.ArrayList;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Layout para mostrar el portal de login
 *
 */
public class LoginView extends RelativeLayout implements View.OnClickListener {
    /**
     * These are static because LoginEmailActivity and RegisterActivity reach them through the
     * static notify methods without holding a reference to this view. The last LoginView to set a
     * listener replaces it for every instance.
     */
    private static RegisterInsertedListener onRegisterInsertedListener;
    private static LoginInsertedListener onLoginInsertedListener;
    private static ForgotPasswordListener onForgotPassListener;
    private FacebookLoginListener facebookLoginListener;
    private GoogleLoginListener googleLoginListener;
    private Context context;

    private ViewGroup emailLoginLayout;
    private ViewGroup registerLayout;
    /**
     * This is registered in setupRegisterLayouts, and each open method throws while it is still
     * null.
     */
    private ActivityResultLauncher activityLauncher;//Lanza las actividades de registro y de login con correo

    private VideoView backgroundVideo;
    private ImageView logoImage;
    private TextView bottomTextView;
    private ViewGroup container;
    private ViewGroup formContainer;
    private ViewGroup checkBoxContainer;
    private LinearLayout facebookLayout;
    private LinearLayout googleLoginLayout;
    private LinearLayout secondaryLoginLayout;
    private ViewGroup progressContainer;

    private TextView forgotPassText;
    private TextView registerBusinessText;

    private ArrayList<RegisterField> registerTextViews;
    private ArrayList<RegisterField> registerBusinessFields;

    private GoogleSignInClient googleSignInClient;
    /**
     * The host supplies this in setupGoogleLogin, and loginWithGoogle throws while it is null.
     */
    private ActivityResultLauncher googleLauncher;//Lanza el inicio de sesión de Google
    private CallbackManager facebookCallbackManager;
    /**
     * Extra Facebook read permissions held as a raw list of Strings. loginWithFacebook puts email
     * ahead of them.
     */
    private ArrayList facebookPermissions;

    private Activity hostActivity;

    private String defaultEmail;
    private String defaultPassword;
    /**
     * openEmailLogin sends defaultEmail and defaultPassword as extras only when this is true.
     */
    private boolean registerDefaultCredentials = false;

    private boolean should_full_screen = true;
    private boolean showAnimations = true;
    private boolean showTextToolbar = true;
    /**
     * A value of -1 in these layout IDs tells the launched activities to use their built-in
     * layouts, and a colorToolbar of -1 means no tint.
     */
    private int loginEmailLayoutId = -1;
    private int registerLayoutId = -1;
    private int registerEditTextId = -1;
    private int colorToolbar = -1;
    private int checkboxLayoutId = -1;
    /**
     * setForgotPassVisible sets this. When it is false, setContentVisible(true) leaves the
     * forgot-password text hidden.
     */
    private boolean showBottomText = true;

    public static int minPasswordLength = 6;
    /**
     * Shared with LoginEmailActivity, which sets it to false on create. init hides the form while
     * it is false, and the launcher callback sets it back to true.
     */
    public static boolean shouldShowContent = true;

    private TextBottomClickListener textBottomClickListener;

    //Checkboxes creados, en el mismo orden que los items a aceptar
    private ArrayList<CheckBox> statesCheckboxes = new ArrayList<>();

    /**
     * These are the items the checkboxes were built from. Index i here pairs with index i of
     * statesCheckboxes in areCheckBoxesValid.
     */
    private ArrayList<TermsCheckBox> checkBoxItems;

    /**
     * The layout that init inflates into this view. reinflate replaces it.
     */
    private int ownLayout = -1;

    private void onForgotPassClicked() {
    }

    /**
     * Comprueba que todos los checkbox obligatorios estén marcados. Si alguno no lo está
     * muestra un aviso
     */
    private boolean areCheckBoxesValid() {
        // With no items there is nothing to accept, so every action passes.
        if(checkBoxItems == null || checkBoxItems.size() == 0) return true;
        // The loop walks the built checkboxes in order and stops at the first required one left
        // unticked, naming its title in the toast. For example, with items [optional, required]
        // and only the first ticked, the check fails at index 1.
        for(int i=0;i<statesCheckboxes.size();i++) {
            TermsCheckBox curItem = checkBoxItems.get(i);
            CheckBox curCheckbox = statesCheckboxes.get(i);

            if(curItem.isRequired() && !curCheckbox.isChecked()) {
                Toast.makeText(getContext(), getContext().getString(R.string.error_checkbox_required, curItem.getTitle()), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Lanzar registro de negocios
     */
    private void openRegisterBusiness() {
        // The form is hidden before launching, and the launcher callback from setupRegisterLayouts
        // shows it again when the activity finishes.
        setContentVisible(false);
        Intent registerIntent = new Intent(hostActivity, RegisterActivity.class);

        registerIntent.putParcelableArrayListExtra("array_text_views", registerBusinessFields);

        registerIntent.putExtra("show_animations", showAnimations);//Show animations
        registerIntent.putExtra("layout_id_register", registerLayoutId);//Layout Register
        registerIntent.putExtra("color_toolbar", colorToolbar);
        if(registerEditTextId != -1) registerIntent.putExtra("layout_id_edit_text", registerEditTextId);

        registerIntent.putExtra("full_screen", should_full_screen);
        registerIntent.putExtra("show_text_in_toolbar", showTextToolbar);
        // This flag marks the business flow for RegisterActivity. The other extras match
        // openRegister.
        registerIntent.putExtra("from_register_business", true);
        if(activityLauncher == null) {
            throw new RuntimeException("ActivityResultLauncher can't be null");
        } else {
            activityLauncher.launch(registerIntent);
        }
    }

    /**
     * Lanzar registro
     */
    private void openRegister() {
        setContentVisible(false);
        Intent registerIntent = new Intent(hostActivity, RegisterActivity.class);

        // The fields RegisterActivity draws. setupRegisterLayouts supplies defaults when the host
        // gave none.
        registerIntent.putParcelableArrayListExtra("array_text_views", registerTextViews);

        registerIntent.putExtra("show_animations", showAnimations);//Show animations
        registerIntent.putExtra("layout_id_register", registerLayoutId);//Layout Register
        registerIntent.putExtra("color_toolbar", colorToolbar);
        // The item-layout extra is left out when unset, so the receiving screen falls back to its
        // own default.
        if(registerEditTextId != -1) registerIntent.putExtra("layout_id_edit_text", registerEditTextId);

        registerIntent.putExtra("full_screen", should_full_screen);
        registerIntent.putExtra("show_text_in_toolbar", showTextToolbar);
        // A launcher exists only after setupRegisterLayouts has run with login or register shown.
        if(activityLauncher == null) {
            throw new RuntimeException("ActivityResultLauncher can't be null");
        } else {
            activityLauncher.launch(registerIntent);
        }
    }

    /**
     * Lanza el login de email
     */
    private void openEmailLogin() {
        AppUtils.log("LoginView", "Abrimos el intent");
        setContentVisible(false);
        Intent emailIntent = new Intent(hostActivity, LoginEmailActivity.class);
        // The keys here must match the ones LoginEmailActivity reads in onCreate. The two defaults
        // are sent together or not at all.
        if(registerDefaultCredentials) {
            emailIntent.putExtra("email_default", defaultEmail);
            emailIntent.putExtra("pass_default", defaultPassword);
        }
        emailIntent.putExtra("show_animations", showAnimations);//Show animations
        emailIntent.putExtra("layout_id_email", loginEmailLayoutId);//Layout Email
        emailIntent.putExtra("full_screen", should_full_screen);
        emailIntent.putExtra("show_text_in_toolbar", showTextToolbar);
        emailIntent.putExtra("color_toolbar", colorToolbar);
        if(activityLauncher == null) {
            throw new RuntimeException("ActivityResultLauncher can't be null");
        } else {
            activityLauncher.launch(emailIntent);
        }
    }

    /**
     * Inicia el inicio de sesión con facebook
     */
    @SuppressWarnings({"Collection", "unchecked"})
    private void loginWithFacebook(ArrayList facebookPermissions) {
        // This disables the form and shows the spinner. The Facebook callback hides it again on
        // success, cancel or error.
        showProgress(contentLayout, getContext().getString(R.string.loading), true);
        ArrayList<String> list = new ArrayList();
        // Email is always requested first, followed by the extra permissions in order; for
        // example, ["public_profile"] gives ["email", "public_profile"]. Each extra must be a
        // String, or the cast throws.
        list.add("email");
        if(facebookPermissions != null) {
            for(int i=0;i<facebookPermissions.size();i++) {
                list.add((String) facebookPermissions.get(i));
            }
        }
        // The result comes back through the host's onActivityResult, which must forward it to
        // onFacebookActivityResult for the callback registered in setupFacebookLogin to run.
        LoginManager.getInstance().logInWithReadPermissions(hostActivity, list);
    }

    /**
     * Inicia el inicio de sesión con Google
     */
    private void loginWithGoogle() {
        // The host's launcher result must be passed to handleGoogleResult, which hides this
        // progress.
        showProgress(contentLayout, getContext().getString(R.string.loading), true);
        // googleSignInClient exists only after setupGoogleLogin has run with the button shown.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        if(googleLauncher == null) {
            throw new RuntimeException("ActivityResultLauncher of Google can't be null");
        } else {
            googleLauncher.launch(signInIntent);
        }
    }

    /**
     * Cerramos sesión de Google
     */
    private void signOutGoogle() {
        // This is called after each successful Google login, so the client does not keep the
        // account signed in. The outcome is only logged.
        googleSignInClient.signOut().addOnCompleteListener(hostActivity, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                AppUtils.log("LoginView", "Log Out Google " + task.isSuccessful());
            }
        });
    }

    private RelativeLayout contentLayout;

    /**
     * Clase constructora
     *
     * @param context
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both layouts must be set before init, because init inflates ownLayout and
        // buildCheckBoxes later inflates checkboxLayoutId.
        ownLayout = R.layout.view_login;
        checkboxLayoutId = R.layout.item_checkbox;

        init(context);
    }

    /**
     * Inicializa los elementos de la vista personalizada
     *
     * @param context Contexto actual
     */
    protected void init(Context context) {
        this.context = context;

        // The layout is inflated into this view itself, so every findViewById below searches that
        // layout. Each ID must exist in it, or the setup methods that use the view fail on null.
        View.inflate(getContext(), ownLayout, this);

        contentLayout = findViewById(R.id.content_layout);

        backgroundVideo = findViewById(R.id.background_video);
        logoImage = findViewById(R.id.logo_image);
        bottomTextView = (TextView) findViewById(R.id.bottom_text);
        checkBoxContainer = (ViewGroup) findViewById(R.id.checkbox_container);
        formContainer = (ViewGroup) findViewById(R.id.form_container);
        progressContainer = (ViewGroup) findViewById(R.id.progress_container);

        facebookLayout = (LinearLayout) findViewById(R.id.facebook_layout);
        googleLoginLayout = (LinearLayout) findViewById(R.id.google_layout);
        secondaryLoginLayout = (LinearLayout) findViewById(R.id.secondary_login_layout);

        forgotPassText = (TextView) findViewById(R.id.forgot_pass_text);

        emailLoginLayout = (ViewGroup) findViewById(R.id.email_login_layout);
        registerLayout = (ViewGroup) findViewById(R.id.register_layout);
        registerBusinessText = (TextView) findViewById(R.id.register_business_text);

        // A LoginView built while LoginEmailActivity is showing stays hidden until the launcher
        // callback restores it.
        if (!shouldShowContent) setContentVisible(false);
    }

    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook returns through the host's onActivityResult, so the host must call this. It
        // does nothing until setupFacebookLogin has created the manager.
        if(facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * init replaces every view reference. The click listeners, visibility changes and checkboxes
     * added by the setup methods belong to the old views, so the setup calls must be repeated
     * after this. The old checkboxes are forgotten here.
     */
    public void reinflate(Context context, int newLayout) {
        ownLayout = newLayout;
        removeAllViews();
        statesCheckboxes.clear();
        init(context);
    }

    @Override
    public void onClick(View v) {
        // Every branch checks the required checkboxes first, so no login, register or
        // forgot-password action runs until they are ticked.
        if(v.getId() == R.id.facebook_layout) {
            if(!areCheckBoxesValid()) return;
            loginWithFacebook(facebookPermissions);
        } else if(v.getId() == R.id.google_layout) {
            if(!areCheckBoxesValid()) return;
            loginWithGoogle();
        } else if(v.getId() == R.id.email_login_layout) {
            if(!areCheckBoxesValid()) return;
            openEmailLogin();
        } else if(v.getId() == R.id.register_layout) {
            if(!areCheckBoxesValid()) return;
            openRegister();
        } else if(v.getId() == R.id.register_business_text) {
            if(!areCheckBoxesValid()) return;
            openRegisterBusiness();
        } else if(v.getId() == R.id.forgot_pass_text) {
            if(!areCheckBoxesValid()) return;
            onForgotPassClicked();
        }
    }

    /**
     * Permite establecer como a pantalla completa la pantalla o no
     * @param fullScreen
     */
    public void setActivateFullScreen(boolean fullScreen) {
        should_full_screen = fullScreen;
    }

    /**
     * Muestra u oculta el texto de olvidé contraseña
     * @param visible
     */
    public void setForgotPassVisible(boolean visible, ForgotPassTextListener textListener) {
        // The choice is also recorded in showBottomText so setContentVisible respects it. The
        // click listener is attached only when the text is shown.
        if (!visible) {
            showBottomText = false;
            forgotPassText.setVisibility(View.GONE);
        } else {
            showBottomText = true;
            forgotPassText.setVisibility(View.VISIBLE);
            forgotPassText.setOnClickListener(this);
        }
    }

    public ArrayList<CheckBox> getStatesCheckboxes() {
        return statesCheckboxes;
    }

    /**
     * This list is used when setCheckBoxToAccept receives no items.
     */
    private ArrayList defaultCheckBoxList() {
        ArrayList list = new ArrayList<TermsCheckBox>();
        TermsCheckBox termsCheckBox = new TermsCheckBox(getContext().getString(R.string.terms_text),
                getContext().getString(R.string.terms_title), true, true);
        list.add(termsCheckBox);
        return list;
    }

    /**
     * These five fields are used when setupRegisterLayouts receives none: name, surname, email,
     * password and repeated password, in that order.
     */
    private ArrayList defaultRegisterFields() {
        ArrayList<RegisterField> result = new ArrayList<>();
        RegisterField nameEditText = new RegisterField(getContext().getString(R.string.hint_name), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false,
                false, true);
        RegisterField surnameEditText = new RegisterField(getContext().getString(R.string.hint_surname), InputType.TYPE_TEXT_FLAG_CAP_WORDS, true, false,
                false, true);
        RegisterField emailEditText = new RegisterField(getContext().getString(R.string.hint_email), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true, false,
                false, true);
        RegisterField passEditText = new RegisterField(getContext().getString(R.string.hint_password), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, true,
                false, true);
        RegisterField secondPassEditText = new RegisterField(getContext().getString(R.string.hint_repeat_password), InputType.TYPE_TEXT_VARIATION_PASSWORD, true, false,
                true, true);

        result.add(nameEditText);
        result.add(surnameEditText);
        result.add(emailEditText);
        result.add(passEditText);
        result.add(secondPassEditText);

        return result;
    }

    /**
     * Crea un checkbox por cada item a aceptar y lo añade al contenedor
     */
    private void buildCheckBoxes() {
        // Nothing is built for a null or empty list.
        if(checkBoxItems == null || checkBoxItems.size() == 0) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int index = 0;
        for(TermsCheckBox curItem: checkBoxItems) {
            // Each view is inflated without a parent and then added to checkBoxContainer, which
            // supplies its layout params.
            View view = inflater.inflate(checkboxLayoutId, null, false);
            CheckBox curCheckBox = view.findViewById(R.id.checkbox);
            TextView textView = view.findViewById(R.id.checkbox_text);

            if(!AppUtils.isEmpty(curItem.getText())) {
                // Item text is parsed as HTML, so markup in the label renders as styled text.
                textView.setText(fromHtmlCompat(curItem.getText()));
            }

            if(curItem.isTextClickable()) {
                // index keeps changing and cannot be captured, so each listener gets its own copy.
                // A click on the third label reports 2.
                int position = index;
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyRegisterItemClicked(position);
                    }
                });
            }

            // Both the tag and the position in statesCheckboxes equal the item's position in
            // checkBoxItems.
            curCheckBox.setTag(index);
            checkBoxContainer.addView(view);
            statesCheckboxes.add(curCheckBox);
            index++;
        }
    }

    /**
     * Configura los layouts de login con correo y de registro
     * @param showLogin
     * @param showRegister
     * @param fields
     * @param activity
     */
    public void setupRegisterLayouts(boolean showLogin, boolean showRegister, ArrayList<RegisterField> fields, AppCompatActivity activity) {
        // With both options off, the whole secondary block is hidden and no launcher is
        // registered.
        if(!showLogin && !showRegister) {
            secondaryLoginLayout.setVisibility(View.GONE);
            return;
        }

        //Iniciamos el launcher de actividad
        activityLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                shouldShowContent = true;
                setContentVisible(true);
            }
        });

        if(!showLogin) {
            emailLoginLayout.setVisibility(GONE);
        }
        if(!showRegister) {
            registerLayout.setVisibility(GONE);
        }

        hostActivity = activity;

        // A null or empty field list falls back to the five default fields.
        registerTextViews = fields == null || fields.size() <= 0 ? defaultRegisterFields() : fields;

        if(showLogin) {
            emailLoginLayout.setOnClickListener(this);
        }
        if(showRegister) {
            registerLayout.setOnClickListener(this);
        }
    }

    /**
     * Indica si se debe activar la animación de entrada en el logIn de email y el registro
     */
    public void setShowAnimations(boolean activate) {
        showAnimations = activate;
    }

    /**
     * Indica si se debe mostrar el texto de la ToolBar de las pantallas de
     * login por email y registro
     * @param visible
     */
    public void setShowTitleInToolbar(boolean visible) {
        showTextToolbar = visible;
    }

    /**
     * Establece el layout que se utilizará para cada item del registro
     * @param layoutId
     */
    public void setLayoutItemFieldIdRegister(int layoutId) {
        this.registerEditTextId = layoutId;
    }

    /**
     * Establece la ID de layout que se usará en el layout de registro
     */
    public void setLayoutRegister(int layoutID) {
        this.registerLayoutId = layoutID;
    }

    /**
     * Establece la ID de layout que se usará en el layout de login con correo
     */
    public void setLayoutLoginWithEmail(int layoutID) {
        this.loginEmailLayoutId = layoutID;
    }

    /**
     * Establecemos el color para el toolbar del logIn de email y del registro
     *
     * @param color
     */
    public void setColorContentToolbar(int color) {
        this.colorToolbar = color;
    }

    /**
     * Establecemos el layout para los items de los checkbox que se crean con @setCheckBoxToAccept
     * @param layoutID
     */
    public void setLayoutItemFieldIdCheckBox(int layoutID) {
        this.checkboxLayoutId = layoutID;
    }

    public void showSnackbar(ViewGroup snackView, String text) {
        Snackbar snack = Snackbar.make(snackView, text, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        snack.setBackgroundTint(ContextCompat.getColor(context, R.color.snackbar_background));
        // The styling looks up the Material snackbar's own text view through R.id.snackbar_text.
        TextView mainTextView = (TextView) (view).findViewById(R.id.snackbar_text);
        mainTextView.setTextSize(14);
        mainTextView.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text_color));
        snack.show();
    }

    /**
     * Setea los elementos que tiene el LoginView de su contentLayout en el caso de que esté mostrando
     * o no mostrando los datos.
     *
     * @param visible indica si se deben hacer visibles o invisibles
     */
    public void setContentVisible(boolean visible) {
        // When showing, the method returns early if showBottomText is false, so a forgot-password
        // text turned off by setForgotPassVisible stays hidden. Hiding always hides it.
        if (visible) {
            progressContainer.setVisibility(View.VISIBLE);
            formContainer.setVisibility(VISIBLE);
            if(!showBottomText) return;
        } else {
            progressContainer.setVisibility(GONE);
            formContainer.setVisibility(GONE);
        }
        forgotPassText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Establece el listener que escucha cuando se debe registrar los datos de un usuario
     *
     * @param listener
     */
    public void setOnRegisterInsertedListener(RegisterInsertedListener listener) {
        onRegisterInsertedListener = listener;
    }

    /**
     * These are the static entry points for the launched activities. Each forwards to the listener
     * set on a LoginView, so the matching setter must have run first.
     */
    public static void notifyRegisterInserted(ArrayList results) {
        onRegisterInsertedListener.onRegisterInserted(results);
    }

    /**
     * Notifica el correo introducido para restaurar la contraseña
     * @param email
     */
    public static void notifyForgotPassSent(String email) {
        onForgotPassListener.onForgotPassword(email);
    }

    public static void notifyLoginInserted(String email, String pass) {
        onLoginInsertedListener.onLoginInserted(email, pass);
    }

    /**
     * Notifica que se ha pulsado el texto de un checkBox
     * @param pos
     */
    public static void notifyRegisterItemClicked(int pos) {
        onRegisterInsertedListener.onItemClicked(pos);
    }

    /**
     * Notifica al listener de registro la lista indicada
     * @param list
     */
    public static void notifyRegisterFieldsChanged(ArrayList<RegisterField> list) {
        onRegisterInsertedListener.onRegisterFieldsChanged(list);
    }


    /**
     * Establece el listener que escucha cuando se debe realizar un inicio de sesión con un mail
     * y una contraseña
     *
     * @param listener Listener para indicar cuándo se ha introducido el mail y la contraseña
     */
    public void setOnLoginInsertedListener(LoginInsertedListener listener) {
        onLoginInsertedListener = listener;
    }

    /**
     * Establece el listener que escucha cuando se debe iniciar el cambio de contraseña
     *
     * @param listener
     */
    public void setOnForgotPassListener(ForgotPasswordListener listener) {
        onForgotPassListener = listener;
    }

    /**
     * Establece el listener que muestra cuando se debe realizar un inicio de sesión con facebook
     *
     * @param listener
     */
    public void setOnFacebookLoginListener(FacebookLoginListener listener) {
        facebookLoginListener = listener;
    }

    /**
     * Establece el listener que muestra cuando se debe realizar un inicio de sesión con google
     *
     * @param listener
     */
    public void setOnGoogleLoginListener(GoogleLoginListener listener) {
        googleLoginListener = listener;
    }

    /**
     * Cambiamos el texto del texto inferior del layout
     * @param textBottom
     */
    public void setTextBottom(String textBottom) {
        // A null argument leaves the current text and listener unchanged.
        if(textBottom == null) return;

        bottomTextView.setText(textBottom);

        bottomTextView.setClickable(true);
        // The listener is read at click time, so setOnTextBottomClickedListener may be called
        // before or after this.
        bottomTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textBottomClickListener != null) {
                    textBottomClickListener.onTextBottomClicked();
                }
            }
        });
    }

    public void setOnTextBottomClickedListener(TextBottomClickListener l) {
        textBottomClickListener = l;
    }

    /**
     * Oculta el texto inferior
     */
    public void hideBottomText() {
        bottomTextView.setVisibility(GONE);
    }


    public void showProgress(ViewGroup contentLayout, String message, boolean show) {
        // Every descendant of contentLayout is disabled even when show is false. Only hideProgress
        // enables them again.
        setChildrenEnabled(contentLayout, false);
        if(show) {
            RelativeLayout progressLayout = contentLayout.findViewById(R.id.progress_layout);
            ProgressBar progressBar = contentLayout.findViewById(R.id.progress_bar);
            TextView progressTextView = contentLayout.findViewById(R.id.progress_text);
            if(message != null) progressTextView.setText(message);
            progressLayout.setVisibility(VISIBLE);

            progressBar.setVisibility(VISIBLE);
        }
    }

    public void hideProgress(ViewGroup contentLayout, boolean hide) {
        // All descendants are re-enabled before the spinner is optionally hidden.
        setChildrenEnabled(contentLayout, true);
        if (hide) {
            RelativeLayout progressLayout = contentLayout.findViewById(R.id.progress_layout);
            ProgressBar progressBar = contentLayout.findViewById(R.id.progress_bar);
            progressBar.setVisibility(GONE);
            progressLayout.setVisibility(GONE);
        }
    }

    public static void setChildrenEnabled(ViewGroup vg, boolean enabled) {
        // This recurses into nested groups so every descendant, not only the direct children,
        // changes state. The group itself is left as it was.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    public void handleGoogleResult(final Task<GoogleSignInAccount> completedTask) {
        // Progress is hidden before the result is read, so both success and failure restore the
        // form.
        hideProgress(contentLayout, true);
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, so the listener is
            // called only with an actual account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleLoginListener.onGoogleLogin(account);
            signOutGoogle();
        } catch (ApiException e) {
            showSnackbar(contentLayout, getContext().getString(R.string.error_google_login));
            AppUtils.log("LoginView", "Error Google. Failed Code: " + e.getStatusCode());
            e.printStackTrace();
        }
    }

    public static Spanned fromHtmlCompat(String text) {
        // The overload that takes flags exists from API 24. Older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Permite activar el modo de depuración
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        AppConfig.debugMode = debugMode;
    }

    /**
     * Permite cambiar la imagen de fondo de la librería
     *
     * @param res
     */
    public void setImageBackground(int res) {
        contentLayout.setBackground(ContextCompat.getDrawable(getContext(), res));
    }

    public void setImageLogoBusiness(int imageRes) {
        //Windows params
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // decodeResource returns null when the resource cannot be decoded into a bitmap, and the
        // logo is then left unchanged.
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), imageRes);

        if (logoBitmap != null) {
            // Portrait 1080x1920 gives 1080 and then a 540-pixel-wide logo. Landscape 1920x1080
            // gives half the height, 540, and then a 270-pixel-wide logo.
            int logoWidth = width > height ? Double.valueOf(height * 0.5).intValue() : width; //Si la pantalla es más ancha que alta se usa la mitad del alto
            Bitmap resizedBitmap = scaleBitmap(logoBitmap, logoWidth / 2);
            if (resizedBitmap != null) logoImage.setImageBitmap(resizedBitmap);
        }
    }

    public void setupFacebookLogin(boolean showFacebookLogin, Activity activity, final String facebookExtras,
                                   ArrayList facebookPermissions) {
        // This is checked first, so a missing scheme string fails at setup rather than at the
        // first login.
        if(AppUtils.isEmpty(activity.getString(R.string.fb_login_protocol_scheme))) {
            throw new RuntimeException("fb_login_protocol_scheme in strings can't be null");
        }

        this.facebookPermissions = facebookPermissions;
        // The manager is created even when the button is hidden, so onFacebookActivityResult has
        // one after any call to this method.
        facebookCallbackManager = CallbackManager.Factory.create();

        if(!showFacebookLogin) {
            facebookLayout.setVisibility(GONE);
            return;
        }

        this.hostActivity = activity;

        facebookLayout.setOnClickListener(LoginView.this);

        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                AppUtils.log("LoginView", "Facebook response: " + response.toString());
                                hideProgress(contentLayout, true);
                                facebookLoginListener.onFacebookLogin(object);
                                // The SDK is logged out once the profile has been handed over, so
                                // the access token is used only for this one request.
                                LoginManager.getInstance().logOut();
                            }
                        });

                Bundle parameters = new Bundle();
                // Extras are appended as one comma-separated string; for example, "birthday" gives
                // "id,first_name,last_name,email,birthday".
                String requestFields = "id,first_name,last_name,email";
                if(facebookExtras != null) requestFields += "," + facebookExtras;

                AppUtils.log("LoginView", "Campos: " + requestFields);

                parameters.putString("fields", requestFields);
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                AppUtils.log("Facebook Cancel", "Cancel");
                hideProgress(contentLayout, true);
            }

            @Override
            public void onError(FacebookException exception) {
                AppUtils.log("Facebook Error", exception + "");
                hideProgress(contentLayout, true);
                showSnackbar(contentLayout, getContext().getString(R.string.error_facebook_login));
            }
        });
    }

    public void setupGoogleLogin(boolean showGoogleLogin, ActivityResultLauncher launcher) {
        if(!showGoogleLogin) {
            googleLoginLayout.setVisibility(GONE);
            return;
        }

        googleLoginLayout.setOnClickListener(LoginView.this);
        // The host registers this launcher and must pass its result back to handleGoogleResult.
        googleLauncher = launcher;
        // requestEmail makes the email address part of the account handed to the Google listener.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public void setCheckBoxToAccept(ArrayList<TermsCheckBox> termsCheckBoxList) {
        // A null or empty list falls back to the default terms item. The checkboxes are built
        // immediately, so init must already have found checkBoxContainer.
        checkBoxItems = termsCheckBoxList == null || termsCheckBoxList.size() <= 0 ? defaultCheckBoxList() : termsCheckBoxList;
        buildCheckBoxes();
    }

    private Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth) {
        if (originalBitmap == null) return null;
        // One ratio for both sides keeps the aspect ratio. For example, 400x200 scaled to width
        // 540 gives a ratio of 1.35 and a size of 540x270.
        float imageRatio = (float) newWidth / originalBitmap.getWidth();
        return Bitmap.createScaledBitmap(originalBitmap, (int) (originalBitmap.getWidth() * imageRatio), (int) (originalBitmap.getHeight() * imageRatio), true);
    }
}
