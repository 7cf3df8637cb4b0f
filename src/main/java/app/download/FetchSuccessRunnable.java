/*
 * Main-thread step that hands the saved file's Uri and the building to the listener.
 */
package app.download;

import utils.AppUtils;

import android.net.Uri;

import java.util.Map;

class FetchSuccessRunnable implements Runnable {
    final BuildingFetchTask task;
    final Map result;

    FetchSuccessRunnable(BuildingFetchTask task, Map result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // Null when the save failed with Status 0, so listeners get null here too.
        Uri path = (Uri) result.get("Data");
        AppUtils.log("DownloadManager", "Ruta: " + path);
        if (task.listener != null) {
            task.listener.onDownloaded(path, task.building);
        }
    }
}
