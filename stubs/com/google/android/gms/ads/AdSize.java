// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
// Ads never load here: every load reports a failure, so the app hides its ad space and runs its
// fallbacks. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner of the given width (dp); 50 dp high, 90 dp on wide screens. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK derives the height from the device screen instead.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
