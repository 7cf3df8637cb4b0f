/*
 * A single no-argument callback, so a lambda can serve as the action.
 */
package listeners;

/** Action of a message's button, e.g. going to the login screen. */
public interface ActionListener {
    void onAction();
}
