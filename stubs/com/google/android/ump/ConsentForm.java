// Stand-in for Google UMP's com.google.android.ump.ConsentForm: a plain two-button dialog whose choice is stored.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener) {
        // A plain dialog here; UMP shows the consent form configured for the app.
        new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("May this app and its partners use your data to personalise the ads you see?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> choose(true, onConsentFormDismissedListener))
                .setNegativeButton("Do not consent", (dialog, which) -> choose(false, onConsentFormDismissedListener))
                .show();
    }

    private void choose(boolean consented, OnConsentFormDismissedListener onConsentFormDismissedListener) {
        consentInformation.storeChoice(consented);
        Log.i("UserMessagingPlatform", "consent " + (consented ? "given" : "denied"));
        onConsentFormDismissedListener.onConsentFormDismissed(null);
    }
}
