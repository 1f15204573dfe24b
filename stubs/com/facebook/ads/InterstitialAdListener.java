// Stand-in for the Facebook Audience Network SDK's interstitial listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    // Displayed.
    void a(Ad ad);

    // Dismissed.
    void b(Ad ad);
}
