/*
 * Robolectric tests of the login screen against the API server of LoginSupport. They cover email
 * login, registration, the terms checkboxes, forgot password and Google sign-in. Each flow accepts
 * the terms, taps an entry in LoginView, then builds the activity that the tap started with next
 * and drives its fields. Messages show up on LoginActivity's window, so tests wait on it with
 * waitFor and shows. Outcomes are checked in three places: the Realm store,
 * AccessTokenHolder.token and direct server calls.
 */
package com.dalrirex.minecrafthouses.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.sha256;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalrirex.login.LoginEmailActivity;
import com.dalrirex.login.LoginView;
import com.dalrirex.login.RegisterActivity;
import com.dalrirex.minecrafthouses.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import models.TermsCheckBox;
import models.User;
import utils.AccessTokenHolder;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LoginSupport {

    private LoginActivity activity;
    private LoginView loginView;

    @Before
    public void open() {
        // The static field sets which screen a successful sign-in opens. It is set before the
        // activity is built in every test so assertSignedInAndBackOnTheAccountScreen can expect
        // MyAccountActivity.
        LoginActivity.mainActivityClass = MyAccountActivity.class;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginView = activity.findViewById(R.id.login_view);
    }

    private void acceptTerms() {
        // Checks every box, required or not; without the required ones every way in is refused, as
        // everyWayInNeedsTheRequiredTermsAccepted shows.
        for (CheckBox box : loginView.getStatesCheckboxes()) box.setChecked(true);
    }

    private LoginEmailActivity openEmailLogin() {
        acceptTerms();
        loginView.findViewById(R.id.email_login_layout).performClick();
        // next takes the intent the click just started and builds that activity; it must run right
        // after the click, since getNextStartedActivity consumes the intent.
        return next(activity, LoginEmailActivity.class);
    }

    private LoginEmailActivity emailLogin(String email, String password) {
        LoginEmailActivity screen = openEmailLogin();
        ((EditText) screen.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) screen.findViewById(R.id.pass_edit_text)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
        return screen;
    }

    private static EditText field(RegisterActivity form, int position) {
        // Position is the row index in registerInfoContainer; the tests use 0 first name, 1 last
        // name, 2 email, 3 password, 4 confirmation.
        return ((ViewGroup) form.findViewById(R.id.registerInfoContainer)).getChildAt(position).findViewById(R.id.registerEditText);
    }

    /**
     * Fills only the first values.length rows and submits; later rows keep their text.
     */
    private static void submit(RegisterActivity form, String... values) {
        for (int i = 0; i < values.length; i++) field(form, i).setText(values[i]);
        form.findViewById(R.id.buttonSubmit).performClick();
    }

    private RegisterActivity register(String... values) {
        acceptTerms();
        loginView.findViewById(R.id.register_layout).performClick();
        RegisterActivity form = next(activity, RegisterActivity.class);
        submit(form, values);
        return form;
    }

    /**
     * The sign-in finishes asynchronously. Once LoginActivity is finishing, the stored token must
     * match AccessTokenHolder.token and the server must accept it at user/me (Success 1). The
     * started screen must be the class set in open.
     */
    private void assertSignedInAndBackOnTheAccountScreen() throws Exception {
        waitFor(() -> activity.isFinishing());
        User user = Realm.getDefaultInstance().where(User.class).findFirst();
        assertNotNull(user.getToken());
        assertEquals(user.getToken(), AccessTokenHolder.token);
        assertEquals(1, post("user/me?access_token=" + user.getToken()).getInt("Success"));
        assertEquals(MyAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailLoginSignsInAndOpensTheScreenThatAskedForIt() throws Exception {
        // The email screen is already finishing right after the tap, before the server has
        // answered.
        assertTrue(emailLogin("ana@example.com", "ana12345").isFinishing());
        assertSignedInAndBackOnTheAccountScreen();
        User user = Realm.getDefaultInstance().where(User.class).findFirst();
        assertEquals("1", user.getId());
        assertEquals("Ana", user.getName());
        // The store keeps the password as its SHA-256 hash, not as typed.
        assertEquals(sha256("ana12345"), user.getPassword());
    }

    @Test
    public void emailLoginRefusesEmptyFieldsUnknownEmailsAndWrongPasswordsAndMailsInactiveAccounts() throws Exception {
        // Empty fields set errors on both inputs and the screen stays open.
        LoginEmailActivity empty = emailLogin("", "");
        assertNotNull(((EditText) empty.findViewById(R.id.email_edit_text)).getError());
        assertNotNull(((EditText) empty.findViewById(R.id.pass_edit_text)).getError());
        assertFalse(empty.isFinishing());

        // Each call opens a new email screen from the same LoginActivity, and the refusal message
        // appears on LoginActivity.
        emailLogin("nobody@example.com", "nobody123");
        waitFor(() -> shows(activity, R.string.error_message_login_no_email_registered));
        assertTrue(shows(activity, R.string.error_message_login_no_email_registered));

        emailLogin("ana@example.com", "wrong-password");
        waitFor(() -> shows(activity, R.string.error_message_login));
        assertTrue(shows(activity, R.string.error_message_login));

        // The activation mail for an inactive account appears as a line on System.out. Stdout is
        // captured into mails, and the finally block restores it even if waiting throws.
        PrintStream out = System.out;
        ByteArrayOutputStream mails = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mails, true));
        try {
            emailLogin("ben@example.com", "ben12345");
            waitFor(() -> mails.toString().contains("Activation mail for ben@example.com"));
        } finally {
            System.setOut(out);
        }
        assertTrue(mails.toString().contains("Activation mail for ben@example.com"));
        assertTrue(shows(activity, R.string.error_message_account_not_activated));
        // A refused login for an inactive account stores no user and leaves the login screen open.
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registrationChecksEachFieldCreatesTheAccountAndRefusesADuplicateEmail() throws Exception {
        // Validation reports one failing field per submit. Here the empty first name gets
        // error_empty.
        RegisterActivity form = register("", "Smith", "dan@example.com", "dan12345", "dan12345");
        assertEquals(form.getString(R.string.error_empty), field(form, 0).getError().toString());
        submit(form, "Dan", "Smith", "dan@example", "dan12345", "dan12345");
        assertEquals(form.getString(R.string.error_email), field(form, 2).getError().toString());
        submit(form, "Dan", "Smith", "dan@example.com", "dan1", "dan1");
        assertNotNull(field(form, 3).getError());
        submit(form, "Dan", "Smith", "dan@example.com", "dan12345", "dan12346");
        assertEquals(form.getString(R.string.error_password_confirm), field(form, 4).getError().toString());
        assertFalse(form.isFinishing());

        // Once every field passes, the form finishes at once and the success message appears on
        // LoginActivity.
        submit(form, "Dan", "Smith", "dan@example.com", "dan12345", "dan12345");
        assertTrue(form.isFinishing());
        waitFor(() -> shows(activity, R.string.success_account_created));
        assertTrue(shows(activity, R.string.success_account_created));
        assertEquals(-1, login("dan@example.com", "dan12345").getInt("Success")); // created, waiting for activation

        // Ana's email already exists, so registration is refused with the duplicate message.
        register("Ana", "Again", "ana@example.com", "other123", "other123");
        waitFor(() -> shows(activity, R.string.error_message_login_email_duplicated));
        assertTrue(shows(activity, R.string.error_message_login_email_duplicated));
        // Success 0 for the new password shows Ana's account was not changed.
        assertEquals(0, login("ana@example.com", "other123").getInt("Success"));
    }

    @Test
    public void everyWayInNeedsTheRequiredTermsAccepted() {
        // Only the first box is checked; the toast below names the box that is still required.
        loginView.getStatesCheckboxes().get(0).setChecked(true);
        for (int id : new int[]{R.id.email_login_layout, R.id.register_layout, R.id.google_layout}) {
            loginView.findViewById(id).performClick();
            // getNextStartedActivity consumes intents, so null means this click started nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(activity.getString(R.string.error_checkbox_required, activity.getString(R.string.check_acept_politic_data)),
                ShadowToast.getTextOfLatestToast());

        loginView.getStatesCheckboxes().get(1).setChecked(true);
        loginView.findViewById(R.id.register_layout).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsSetUpAgainAfterAReinflateAreTheOnesChecked() {
        // After reinflating and setting a single new terms box, the terms check must read the new
        // layout's box.
        loginView.reinflate(activity.getApplicationContext(), R.layout.layout_app_toolbar_fold);
        loginView.setCheckBoxToAccept(new ArrayList<>(Arrays.asList(new TermsCheckBox("Terms", "the terms", true, false))));
        loginView.setForgotPassVisible(true, null);
        ViewGroup boxes = loginView.findViewById(R.id.checkbox_container);
        ((CheckBox) boxes.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        loginView.findViewById(R.id.forgot_pass_text).performClick();
        // With that box checked, the forgot-password tap shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginWhoseTokenCannotBeHadStaysOnTheLoginScreen() throws Exception {
        // With the server stopped, the token request fails, no_connection appears and the screen
        // stays open.
        server.get().stop();
        User user = new User();
        user.setId("1");
        user.setEmail("ana@example.com");
        user.setPassword("ana12345");
        // Calls loginUser directly with a built User, skipping the email screen.
        activity.loginUser(user);
        waitFor(() -> shows(activity, R.string.no_connection));
        assertTrue(shows(activity, R.string.no_connection));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        LoginEmailActivity screen = openEmailLogin();
        screen.findViewById(R.id.forgot_pass_layout).performClick();
        // Runs the DialogFragment transaction so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_forgot_pass")).getDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("ana@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the reset closes the email screen; the success message appears on LoginActivity.
        assertTrue(screen.isFinishing());
        waitFor(() -> shows(activity, R.string.success_message_forgot_password));
        assertTrue(shows(activity, R.string.success_message_forgot_password));
    }

    @Test
    public void googleSignInOpensASocialAccountAndSignsIn() throws Exception {
        acceptTerms();
        loginView.findViewById(R.id.google_layout).performClick();
        // The sign-in intent is kept so both results below can be delivered against the same
        // request.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result shows error_google_login and signs no one in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> shows(activity, R.string.error_google_login));
        assertTrue(shows(activity, R.string.error_google_login));

        loginView.findViewById(R.id.google_layout).performClick();
        // The OK result carries the account as extras: id, email, given name and family name.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g42")
                .putExtra("email", "gina@example.com").putExtra("givenName", "Gina").putExtra("familyName", "O'Neil"));
        assertSignedInAndBackOnTheAccountScreen();
        User user = Realm.getDefaultInstance().where(User.class).findFirst();
        // The stored social uid is the Google id with a "G-" prefix, so "g42" becomes "G-g42".
        assertEquals("G-g42", user.getFbUid());
        assertEquals("gina@example.com", user.getEmail());
        // The apostrophe in the family name is stored as an acute accent: "O'Neil" becomes
        // "O´Neil".
        assertEquals("O´Neil", user.getLastName());
        assertTrue(user.isSocialAccount());
    }
}
