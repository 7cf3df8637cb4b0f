/*
 * Opens a plain dialog whose only content is an ImageView, and Glide loads the image at the given
 * URL into that view. The load runs asynchronously, so the dialog can appear before the image
 * does.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

/**
 * Shows one image, loaded from its URL, in a dialog.
 */
public class ImageDialog extends DialogFragment {

    private final Activity activity;
    private final String url;

    public ImageDialog(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(activity);
        // Lets the view resize to keep the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        // The load is bound to the activity, so it follows that activity's lifecycle.
        Glide.with(activity).load(url).into(imageView);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(imageView);
        return dialog;
    }
}
