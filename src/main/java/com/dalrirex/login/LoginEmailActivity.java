/*
 * Collects an email and password for LoginView, which starts this screen and passes every option
 * as intent extras. onCreate applies those extras, inflates the layout and routes the login button
 * and the forgot-password row to onClick. A valid submission goes to
 * LoginView.notifyLoginInserted, and an email entered in the forgot-password dialog goes to
 * LoginView.notifyForgotPassSent; each is followed by finish. Finishing triggers LoginView's
 * launcher callback, which shows its form again. The static fields keep the last typed credentials
 * across instances so a later launch can pre-fill the email.
 */
package com.dalrirex.login;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

import dialogs.ForgotPassDialog;

import utils.AppUtils;

/**
 * Clase que permite hacer login con la cuenta de correo del usuario
 */
public class LoginEmailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private LinearLayout secondaryLayout;
    private LinearLayout animatedLayout;
    private EditText emailText;
    private EditText passText;
    private Button loginBtn;
    private LinearLayout forgotPassLayout;

    private boolean showAnimations = true;
    /**
     * This is a color resource ID, not a color value. onCreate passes it to
     * ContextCompat.getColor, and -1 leaves the toolbar colors untouched.
     */
    private int colorToolbar = -1;

    /**
     * These are static so the values outlive this activity. onCreate may seed them from the
     * default extras and writes the email back into the field.
     */
    public static String savedEmail;
    public static String savedPassword;

    /*
    Inicia la autenticación si los campos introducidos son correctos.
    En caso de que sean correctos devuelve el usuario y la contraseña

    En caso contrario muestra un error en el campo
     */
    private void attemptLogin() {
        hideKeyboard();

        String email = emailText.getText().toString();
        boolean cancel = false;

        // Both fields are checked before anything is decided, so an invalid email and an empty
        // password each show their own error at the same time.
        if (!AppUtils.isValidEmail(email)) {
            emailText.setError(getString(R.string.error_invalid_email));
            cancel = true;
        }

        // The email is stored even when it is invalid, so reopening the screen shows what was
        // typed.
        savedEmail = email;

        String password = passText.getText().toString();
        if (AppUtils.isEmpty(password)) {
            passText.setError(getString(R.string.error_empty_password));
            cancel = true;
        }
        savedPassword = password;

        // Only a fully valid pair reaches the listener. finish then hands control back to
        // LoginView's result callback.
        if(!cancel) {
            LoginView.notifyLoginInserted(email, password);
            finish();
        }
    }

    private void showForgotPasswordDialog() {
        ForgotPassDialog.Builder builder = new ForgotPassDialog.Builder();
        builder.setListener(new ForgotPassDialog.OnEmailEnteredListener() {
            @Override
            public void onEmailEntered(String email) {
                LoginView.notifyForgotPassSent(email);
                finish();
            }
        }).build().show(getSupportFragmentManager(), "dialog_forgot_pass");
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.forgot_pass_layout) {
            showForgotPasswordDialog();
        } else if(view.getId() == R.id.login_button) {
            attemptLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each default here matches what LoginView sends, so a launch with no extras gives full
        // screen, a titled toolbar and animations.
        boolean activateFullScreen = getIntent().getBooleanExtra("full_screen", true);

        boolean showTextToolbar = getIntent().getBooleanExtra("show_text_in_toolbar", true);

        showAnimations = getIntent().getBooleanExtra("show_animations", true);

        colorToolbar = getIntent().getIntExtra("color_toolbar", -1);

        if(activateFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        /*
        Get extras
         */
        int layout_id = getIntent().getIntExtra("layout_id_email", -1);
        // The defaults replace the saved credentials only when both are non-empty. A lone email or
        // password is ignored.
        String defaultEmail = getIntent().getStringExtra("email_default");
        String defaultPass = getIntent().getStringExtra("pass_default");

        if(!AppUtils.isEmpty(defaultEmail) && !AppUtils.isEmpty(defaultPass)) {
            savedEmail = defaultEmail;
            savedPassword = defaultPass;
        }

        // The flag is cleared before the layout is set, so a LoginView inflated while this screen
        // is open starts hidden. LoginView's launcher callback sets the flag back to true.
        LoginView.shouldShowContent = false;
        // A missing layout extra arrives as -1, which selects the built-in layout.
        setContentView(layout_id == -1 ? R.layout.activity_login_email : layout_id);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The title is cleared first so the action bar shows no default label when showTextToolbar
        // is false.
        mToolbar.setTitle("");
        if(showTextToolbar) {
            mToolbar.setTitle(getString(R.string.title_login_email));
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon exists only after setDisplayHomeAsUpEnabled, so this tinting must
        // stay after that call.
        if(colorToolbar != -1) {
            mToolbar.setTitleTextColor(ContextCompat.getColor(this, colorToolbar));
            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, colorToolbar), PorterDuff.Mode.SRC_ATOP);
        }

        rootLayout = findViewById(R.id.root_layout);
        secondaryLayout = findViewById(R.id.secondary_layout);
        animatedLayout = findViewById(R.id.animated_layout);

        forgotPassLayout = findViewById(R.id.forgot_pass_layout);
        forgotPassLayout.setOnClickListener(this);

        emailText = (EditText) findViewById(R.id.email_edit_text);
        passText = (EditText) findViewById(R.id.pass_edit_text);
        loginBtn = (Button) findViewById(R.id.login_button);
        loginBtn.setOnClickListener(this);

        //Si no es nulo, lo ponemos
        if(!AppUtils.isEmpty(savedEmail)) emailText.setText(savedEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the event is still passed to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, including returns from the background, not only the first.
        if(showAnimations) {
            animateView(animatedLayout);
        }
    }

}
