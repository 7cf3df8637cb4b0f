/*
 * Builds an AlertDialog from what the constructor and addButton supplied. The title and message
 * are always set, the icon only when it is non-zero, and the main button becomes the positive
 * button. Up to two extra buttons become the negative and neutral buttons. Every click goes
 * through click, which skips a null listener. onCreateDialog reads the lists when the dialog is
 * created, so addButton has to be called before show.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with an icon, a title, a text, a main button and optional further buttons. Each
 * button closes the dialog and calls its listener, if it has one.
 */
public class MessageDialog extends DialogFragment {

    public interface ButtonListener {
        void onClick();
    }

    private final int icon;
    private final String title;
    private final String message;
    private final String buttonText;
    private final ButtonListener listener;
    /**
     * extraTexts and extraListeners are parallel lists, and entry i of one belongs to entry i of
     * the other. addButton always adds to both lists, so their sizes match.
     */
    private final List<String> extraTexts = new ArrayList<>();
    private final List<ButtonListener> extraListeners = new ArrayList<>();

    public MessageDialog(int icon, String title, String message, String buttonText, boolean cancelable, ButtonListener listener) {
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.listener = listener;
        // With cancelable false, back presses and outside taps do not close the dialog, and only a
        // button does.
        setCancelable(cancelable);
    }

    /** The first added button is the negative one, the second the neutral one. */
    public MessageDialog addButton(String text, ButtonListener buttonListener) {
        extraTexts.add(text);
        extraListeners.add(buttonListener);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message);
        // 0 is taken to mean no icon, since 0 is never a valid resource id.
        if (icon != 0) builder.setIcon(icon);
        // A null buttonText leaves out the positive button, so only the extra buttons are shown,
        // if there are any.
        if (buttonText != null) builder.setPositiveButton(buttonText, (dialog, which) -> click(listener));
        if (extraTexts.size() > 0) builder.setNegativeButton(extraTexts.get(0), (dialog, which) -> click(extraListeners.get(0)));
        // A third or later addButton call is stored in the lists but does not get a button.
        if (extraTexts.size() > 1) builder.setNeutralButton(extraTexts.get(1), (dialog, which) -> click(extraListeners.get(1)));
        return builder.create();
    }

    private static void click(ButtonListener buttonListener) {
        if (buttonListener != null) buttonListener.onClick();
    }
}
