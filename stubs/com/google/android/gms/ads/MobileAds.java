// Stand-in for the Google Mobile Ads SDK's entry point: no network; initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // Nothing to set up: the stand-in ads never reach a server.
    }
}
