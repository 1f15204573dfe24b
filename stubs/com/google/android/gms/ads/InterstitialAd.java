// Stand-in for the Google Mobile Ads SDK's interstitial: no network; a load with a unit id reports
// loaded later on the main thread, and showing opens a full-screen dialog reading "Ad" that
// reports closed when dismissed (tap or back).
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * Reports loaded for any non-empty unit id without contacting a server, unlike the SDK, which
     * fetches an ad and may fail for other reasons; an empty id reports error code 1 here.
     */
    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(1);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    // Loaded and not yet shown?
    public boolean isLoaded() {
        return loaded;
    }

    // Once per load.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(48);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(66, 133, 244));
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        // Unlike the SDK, onAdOpened is never called when the ad appears; only onAdClosed follows,
        // once the dialog is dismissed.
        dialog.show();
    }
}
