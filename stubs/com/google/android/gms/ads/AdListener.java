// Stand-in for the Google Mobile Ads SDK's ad listener: every callback is empty.
package com.google.android.gms.ads;

public abstract class AdListener {

    // Closed.
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    // Loaded.
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
