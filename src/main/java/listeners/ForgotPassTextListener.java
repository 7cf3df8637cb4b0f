package listeners;

/** Handed to LoginView with the forgot-password text. */
public interface ForgotPassTextListener {
}
