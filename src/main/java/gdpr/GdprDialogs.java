/*
 * Shows the policy or the privacy options as a MessageDialog with a single Accept button. Pressing
 * Accept calls onConsentFinished(null) on the callback. Both public methods use show and differ
 * only in their texts and fragment tag.
 */
package gdpr;

import androidx.fragment.app.FragmentActivity;

import com.dalrirex.minecrafthouses.R;

import dialogs.MessageDialog;
import utils.ConsentManager;

/** The consent policy and privacy options shown to the user, told back through the callback. */
public class GdprDialogs {

    public static void showPolicyDialog(FragmentActivity activity, ConsentManager.ConsentCallback callback) {
        show(activity, R.string.gdpr_policy_title, R.string.gdpr_policy_message, callback, "Dialog_Gdpr_Policy");
    }

    public static void showPrivacyOptions(FragmentActivity activity, ConsentManager.ConsentCallback callback) {
        show(activity, R.string.gdpr_privacy_options_title, R.string.gdpr_privacy_options_message, callback, "Dialog_Gdpr_Privacy");
    }

    private static void show(FragmentActivity activity, int title, int message, final ConsentManager.ConsentCallback callback, String tag) {
        // Icon 0 means no icon is shown. Because cancelable is true, the user can close the dialog
        // without pressing Accept, and in that case the callback is never called.
        new MessageDialog(0, activity.getString(title), activity.getString(message),
                activity.getString(R.string.txt_label_button_accept), true, () -> callback.onConsentFinished(null))
                .show(activity.getSupportFragmentManager(), tag);
    }
}
