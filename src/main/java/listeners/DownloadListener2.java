/*
 * The building is passed in both cases, so receivers should check file for null before using it.
 */
package listeners;

import android.net.Uri;

import com.dalrirex.minecrafthouses.objects.ObjectBuilding;

/** A building's file was saved (file is null when the download failed). */
public interface DownloadListener2 {
    void onDownloaded(Uri file, ObjectBuilding building);
}
