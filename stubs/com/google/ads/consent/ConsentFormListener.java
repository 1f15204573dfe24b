// Stand-in for the Google consent SDK's form listener: every callback is empty.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    // Loaded.
    public void a() {
    }

    // Opened.
    public void b() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
