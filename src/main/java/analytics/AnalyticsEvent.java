/*
 * Events for AnalyticsTracker.logEvent; each constant's name() is the logged text.
 */
package analytics;

/** The events that the screens report. */
public enum AnalyticsEvent {
    ACCESS,
    BECOME_PREMIUM_CLICKED,
    BUILDING_ADDED_FAV,
    DIALOG_SUBSCRIPTION_CLICKED,
    DOWNLOAD_BTN_CLICKED,
    NEW_REGISTER_USERS,
    TUTORIAL_BTN_CLICKED
}
