// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
// Ads never load here: every load reports a failure, so the app hides its ad space and runs its
// fallbacks. Only the members the app calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad: the ads SDK is not available in this build");
    }
}
