package app.listeners;

/** Handed to AccountView for its delete-account button. */
public interface OnDeleteAccountListener {
}
