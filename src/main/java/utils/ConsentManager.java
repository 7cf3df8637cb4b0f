/*
 * A process-wide singleton that sits between the screens and ad requests. requestConsent and
 * checkConsent show no form and always report a null error on the main thread. canRequestAds and
 * isPrivacyOptionsRequired answer from the consent that ConsentStatus reads fresh on every call.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import gdpr.GdprError;

/**
 * Gathers ad consent before ads are requested. No consent tool can be had here, so there is
 * no form to show: a request finishes with the consent that the preferences already hold
 * (ConsentStatus).
 */
public class ConsentManager {

    public interface ConsentCallback {
        void onConsentFinished(GdprError error);
    }

    private static ConsentManager instance;
    private final Context context;

    private ConsentManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to whatever
        // activity or context first created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create one instance; later
        // calls ignore the context they pass.
        if (instance == null) instance = new ConsentManager(context);
        return instance;
    }

    public void requestConsent(Activity activity, final ConsentCallback callback) {
        // Posting instead of calling directly keeps the callback asynchronous and on the main
        // thread, whichever thread calls this, so callers must not expect the result before it
        // returns.
        new Handler(Looper.getMainLooper()).post(() -> callback.onConsentFinished(null));
    }

    public void checkConsent(Activity activity, ConsentCallback callback) {
        requestConsent(activity, callback);
    }

    /** Outside GDPR always; under it, with consent to store information on the device. */
    public boolean canRequestAds() {
        ConsentStatus status = ConsentStatus.from(context);
        return !status.isGdprApplicable() || status.canShowAds();
    }

    /** Under GDPR the user can review the choice. */
    public boolean isPrivacyOptionsRequired() {
        return ConsentStatus.from(context).isGdprApplicable();
    }
}
