// Stand-in for the Facebook Audience Network SDK's banner view: no network; a load with a
// placement id reports loaded later on the main thread and shows a plain bar reading
// "Ad: <placement id>".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    if (adListener != null) {
                        adListener.onError(AdView.this, new AdError("No placement id"));
                    }
                    return;
                }
                setBackgroundColor(Color.rgb(66, 103, 178));
                setText("Ad: " + placementId);
                if (adListener != null) {
                    // onAdClicked and onLoggingImpression are never called here. The real SDK
                    // reports clicks and impressions through them.
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
