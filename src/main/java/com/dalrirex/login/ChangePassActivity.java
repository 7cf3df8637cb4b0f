/*
 * Password change screen. On save it hides the keyboard and checks that the old, new and confirm
 * fields are filled after trimming. It also checks that the new password is at least
 * LoginView.minPasswordLength characters and that both new entries match. If they pass, it sends
 * old and new to AccountView.notifyPassChanged and closes. Failing fields show their errors in one
 * pass, except that an empty new password stops the checks at once. The old-password row is made
 * visible only when AccountView.editMode is set; otherwise its visibility comes from the layout.
 */
package com.dalrirex.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.R;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private Button submitButton;
    private EditText oldPassField, newPassField, confirmPassField;
    private ViewGroup container;
    private RelativeLayout rootLayout;
    private LinearLayout oldPassLayout;
    private ScrollView scrollView;
    private ProgressBar progressBar;

    private void clearFields() {
        oldPassField.setText("");
        newPassField.setText("");
        confirmPassField.setText("");
    }

    /**
     * Callers pass trimmed text, so here only the empty string fails; null or a single space would
     * also count as blank.
     */
    private boolean isNotBlank(String txt) {
        return txt != null && !txt.equals("") && !txt.equals(" ");
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        // Only TextViews, such as the save Button, are handled; clicks from other views are
        // ignored.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;

            // Hides the soft keyboard from the focused view, if there is one, before validating.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (tv.getId() == R.id.button_save_pass) {
                String oldPassTxt = oldPassField.getText().toString().trim();
                String newPassTxt = "";
                boolean validForm = true;
                // validForm collects failures instead of returning, so each failing field can show
                // its error from one tap.
                if (!isNotBlank(oldPassTxt)) {
                    oldPassField.setError(this.getString(R.string.field_required));
                    validForm = false;
                }

                newPassTxt = newPassField.getText().toString().trim();
                if (!isNotBlank(newPassTxt)) {
                    newPassField.setError(this.getString(R.string.field_required));
                    // This return skips the length, confirm and match checks, so only this one
                    // error shows.
                    return;
                }
                // The minimum length is LoginView.minPasswordLength, and the error text shows that
                // same number.
                if (newPassTxt.length() < LoginView.minPasswordLength) {
                    newPassField.setError(this.getString(R.string.password_min_length_prefix) + " " + LoginView.minPasswordLength + " " +
                            this.getString(R.string.password_min_length_suffix));
                    validForm = false;
                }

                String confirmPassTxt = confirmPassField.getText().toString().trim();
                if (!isNotBlank(confirmPassTxt)) {
                    confirmPassField.setError(this.getString(R.string.field_required));
                    validForm = false;
                }

                // Both values are trimmed, so leading or trailing spaces never cause a mismatch.
                if (!newPassTxt.equals(confirmPassTxt)) {
                    confirmPassField.setError(this.getString(R.string.passwords_do_not_match));
                    validForm = false;
                }

                // The fields are cleared, the listener is notified, and then the screen closes;
                // with no listener set, AccountView only logs the change.
                if (validForm) {
                    clearFields();
                    AccountView.notifyPassChanged(oldPassTxt, newPassTxt);
                    finish();
                }
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_change_pass));
        oldPassLayout = (LinearLayout) this.findViewById(R.id.old_pass_layout);
        if (AccountView.editMode) {
            oldPassLayout.setVisibility(View.VISIBLE);
        }

        submitButton = (Button) this.findViewById(R.id.button_save_pass);
        container = (RelativeLayout) this.findViewById(R.id.pass_content);
        oldPassField = (EditText) this.findViewById(R.id.old_pass_input);
        newPassField = (EditText) this.findViewById(R.id.new_pass_input);
        confirmPassField = (EditText) this.findViewById(R.id.confirm_pass_input);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
        rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        submitButton.setOnClickListener(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Up navigation finishes without saving.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
