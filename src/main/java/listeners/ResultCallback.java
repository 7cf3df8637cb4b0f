/*
 * data is typed Object, so the receiver casts it to match the call it made.
 */
package listeners;

/** Answer of a server call: its data and the server status. */
public interface ResultCallback {
    void onResult(Object data, int status);
}
