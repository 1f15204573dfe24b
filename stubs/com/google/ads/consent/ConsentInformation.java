// Stand-in for the Google consent SDK's consent information: no network; one instance per
// process, holding values that tries and tests set by hand.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    private boolean inEeaOrUnknown;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    // False until set.
    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    // UNKNOWN until set.
    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setInEeaOrUnknown(boolean inEeaOrUnknown) {
        this.inEeaOrUnknown = inEeaOrUnknown;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // Kept in memory only; the SDK stores it across app restarts.
        this.consentStatus = consentStatus;
    }
}
