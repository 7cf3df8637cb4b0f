/*
 * Writes each AnalyticsEvent as one log line, for example "Event: ACCESS".
 */
package analytics;

import android.content.Context;

import utils.AppUtils;

/**
 * Reports the screens' events. The analytics service cannot be had here, so each event is
 * written to the log through AppUtils.log.
 */
public class AnalyticsTracker {

    /**
     * getClass() gives the runtime class, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    public AnalyticsTracker(Context context) {
    }

    public void logEvent(AnalyticsEvent event) {
        AppUtils.log(tag, "Event: " + event.name());
    }
}
