// Stand-in for the Facebook Audience Network SDK's ad listener.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    // Loaded.
    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
