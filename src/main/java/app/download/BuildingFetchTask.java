/*
 * Runs one building download on the executor thread and returns the outcome through the client's
 * mainThread. run() calls the client's private download through downloadBuildingOn, then posts
 * FetchSuccessRunnable with the result map, or FetchFailureRunnable when the transport threw
 * ApiException.
 */
package app.download;

import android.content.Context;

import com.dalrirex.minecrafthouses.objects.ObjectBuilding;

import java.util.Map;

import listeners.DownloadListener2;

class BuildingFetchTask implements Runnable {

    final HousesApiClient client;
    final Context context;
    final ObjectBuilding building;
    final String url;
    final String fileName;
    final DownloadListener2 listener;

    BuildingFetchTask(HousesApiClient client,
                      Context context,
                      ObjectBuilding building,
                      String url,
                      String fileName,
                      DownloadListener2 listener) {
        this.client = client;
        this.context = context;
        this.building = building;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Reaching the success post only means no ApiException was thrown; the map can still
            // hold Status 0 and null Data after a failed save.
            Map result = HousesApiClient.downloadBuildingOn(client, context, building, url, fileName);
            HousesApiClient.getMainThread(client).post(new FetchSuccessRunnable(this, result));
        } catch (HousesApiClient.ApiException e) {
            e.printStackTrace();
            HousesApiClient.getMainThread(client).post(new FetchFailureRunnable(this));
        }
    }
}
