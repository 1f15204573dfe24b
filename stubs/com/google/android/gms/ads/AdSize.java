// Stand-in for the Google Mobile Ads SDK's banner sizes: only the two sizes the app uses.
package com.google.android.gms.ads;

public final class AdSize {

    // 320x50 dp.
    public static final AdSize BANNER = new AdSize(320, 50);
    // Full width (-1) x 50 dp.
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    /**
     * Private here, unlike the SDK's public custom-size constructor.
     */
    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
