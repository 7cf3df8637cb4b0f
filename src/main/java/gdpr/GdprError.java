/*
 * Holds an error code and message, both fixed at construction, for consent callers to read.
 */
package gdpr;

/** An error from gathering consent. */
public class GdprError {

    private final int code;
    private final String message;

    public GdprError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
