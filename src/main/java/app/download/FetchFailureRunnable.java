/*
 * Main-thread step that reports a failed download by giving the listener a null Uri.
 */
package app.download;

class FetchFailureRunnable implements Runnable {
    final BuildingFetchTask task;

    FetchFailureRunnable(BuildingFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onDownloaded(null, task.building);
        }
    }
}
