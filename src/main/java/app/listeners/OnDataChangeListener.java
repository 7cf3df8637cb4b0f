/*
 * The new value always arrives as text, whatever the field holds.
 */
package app.listeners;

/** An account field (by position) got a new value. */
public interface OnDataChangeListener {
    void onDataChanged(int position, String value);
}
