/*
 * Shows one email field with Cancel and Accept buttons, and Accept passes the trimmed text to the
 * listener. Builder.build puts the listener into the fragment's field directly rather than through
 * arguments, so only the instance the Builder made has it. When the listener is null, Accept just
 * closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalrirex.minecrafthouses.R;

/** Asks for the email of the account whose password is to be reset and hands it to the listener. */
public class ForgotPassDialog extends DialogFragment {

    public interface OnEmailEnteredListener {
        void onEmailEntered(String email);
    }

    private OnEmailEnteredListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        // The email variation picks an email-style keyboard but does not check what is typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint(R.string.hint_email);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.forgot_password)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.txt_label_button_accept, (dialog, which) -> {
                    if (listener != null) listener.onEmailEntered(input.getText().toString().trim());
                })
                .create();
    }

    /**
     * Holds the listener until build() copies it into a new dialog, so every build gives a fresh
     * dialog that shares the same listener.
     */
    public static class Builder {
        private OnEmailEnteredListener listener;

        public Builder setListener(OnEmailEnteredListener listener) {
            this.listener = listener;
            return this;
        }

        public ForgotPassDialog build() {
            ForgotPassDialog dialog = new ForgotPassDialog();
            dialog.listener = listener;
            return dialog;
        }
    }
}
