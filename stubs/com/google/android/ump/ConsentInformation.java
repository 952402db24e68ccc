// Stand-in for Google UMP's com.google.android.ump.ConsentInformation: the consent state, kept in SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String KEY_STATUS = "consent_status";

    private final Context context;
    private final SharedPreferences preferences;

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("user_messaging_platform", Context.MODE_PRIVATE);
    }

    /** Until a choice is stored, consent is required (as in the EEA). */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        // Ignores the parameters and region, so every user needs consent until a choice is stored,
        // and the failure listener is never called; UMP asks its servers instead.
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            preferences.edit().putInt(KEY_STATUS, ConsentStatus.REQUIRED).apply();
        }
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return preferences.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Any stored status gives REQUIRED here, while UMP reports NOT_REQUIRED where no privacy
        // options form applies.
        return getConsentStatus() == ConsentStatus.UNKNOWN
                ? PrivacyOptionsRequirementStatus.UNKNOWN
                : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Stores the user's choice: the status becomes OBTAINED, and the TCF purpose consents are written to the
     * default SharedPreferences as the real SDK does (IABTCF_gdprApplies, IABTCF_PurposeConsents).
     */
    void storeChoice(boolean consented) {
        preferences.edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", consented ? "1111111111" : "0000000000")
                .apply();
    }
}
