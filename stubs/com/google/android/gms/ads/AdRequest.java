// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
// Ads never load here: every load reports a failure, so the app hides its ad space and runs its
// fallbacks. Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
