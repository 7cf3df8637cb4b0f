/*
 * Lists the building events that CounterTracker reports; renaming a constant changes the Event
 * value the server receives.
 */
package counters;

/** The per-building counts that the server keeps; the name is what is sent. */
public enum CounterEvent {
    COUNT_ADDED_FAV,
    COUNT_CLICKED_DOWNLOADS,
    COUNT_PLAY_VIDEO_INSIDE,
    COUNT_VIEWED,
    COUNT_VIEW_PLAN,
    COUNT_VIEW_TUTORIAL
}
