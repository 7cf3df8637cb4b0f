/*
 * Takes no arguments; the implementer does all the closing work.
 */
package app.listeners;

/** The user asked to close the session. */
public interface OnCloseSessionListener {
    void onCloseSession();
}
