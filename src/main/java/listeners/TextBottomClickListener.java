/*
 * A tap callback with no arguments, and the receiver decides what the tap does.
 */
package listeners;

/** The text at the bottom of the login view was tapped. */
public interface TextBottomClickListener {
    void onTextBottomClicked();
}
