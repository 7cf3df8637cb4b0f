// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
// Ads never load here: every load reports a failure, so the app hides its ad space and runs its
// fallbacks. Only the members the app calls.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // The SDK prints JSON with the domain and cause too.
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
