/*
 * An immutable snapshot of the consent values, read once from the default preferences by from().
 * Each purpose check indexes the purpose-consent string, where position n holds '1' when purpose n
 * was consented.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.res.PreferencesHelper;

/**
 * The ad consent that a consent tool leaves in the default preferences under the IAB TCF keys:
 * whether GDPR applies and which purposes were consented to.
 */
public class ConsentStatus {

    private final boolean gdprApplies;
    private final String purposeConsents;

    private ConsentStatus(boolean gdprApplies, String purposeConsents) {
        this.gdprApplies = gdprApplies;
        this.purposeConsents = purposeConsents;
    }

    public static ConsentStatus from(Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context);
        // Missing keys read as GDPR not applying and an empty purpose string; with nothing stored,
        // every purpose check is false, yet ads are still allowed because GDPR does not apply.
        return new ConsentStatus(preferences.getInt("IABTCF_gdprApplies", 0) == 1,
                preferences.getString("IABTCF_PurposeConsents", ""));
    }

    public boolean isGdprApplicable() {
        return gdprApplies;
    }

    /** Purpose 1: store and read information on the device. */
    public boolean canShowAds() {
        return hasConsent(1);
    }

    /** Purposes 1, 3 and 4: also build and use a personalised ads profile. */
    public boolean canShowPersonalizedAds() {
        return hasConsent(1) && hasConsent(3) && hasConsent(4);
    }

    private boolean hasConsent(int purpose) {
        // Purposes are counted from 1: for "1011", purposes 1, 3 and 4 are granted and 2 is not,
        // while purpose 5 lies past the end and counts as refused.
        return purposeConsents.length() >= purpose && purposeConsents.charAt(purpose - 1) == '1';
    }
}
