/*
 * Shows a list with one row for each BuildingPlatform constant, labelled with its enum name. The
 * row the user taps goes to the listener given at construction. The context and the listener are
 * kept in constructor fields and are not saved in fragment arguments.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import enums.BuildingPlatform;

/**
 * Asks for the platform a building is downloaded for, one choice per BuildingPlatform, and hands
 * the choice to the listener.
 */
public class DownloadDialog extends DialogFragment {

    public interface DownloadDialogListener {
        void onPlatformSelected(BuildingPlatform platform);
    }

    private final Context context;
    private final DownloadDialogListener listener;

    public DownloadDialog(Context context, DownloadDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // values() keeps the order of declaration, so the row index which maps straight back to
        // its constant, and a new constant adds a row.
        final BuildingPlatform[] platforms = BuildingPlatform.values();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        // A tapped row closes the dialog and passes platforms[which] to the listener. For example,
        // which 1 gives Windows.
        return new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> listener.onPlatformSelected(platforms[which]))
                .create();
    }
}
