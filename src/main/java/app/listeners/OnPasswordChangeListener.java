/*
 * Both values come in one call, the old one first.
 */
package app.listeners;

/** The old and the new password typed in ChangePassActivity. */
public interface OnPasswordChangeListener {
    void onPasswordChanged(String oldPassword, String newPassword);
}
