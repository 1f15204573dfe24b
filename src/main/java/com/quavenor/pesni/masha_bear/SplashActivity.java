/*
 * Runs the app's entry screen: it checks the runtime package name, fetches a remote JSON config
 * once per process, merges its non-empty values into the shared StarterApplication.remoteConfig,
 * then shows a version line, loads ads and enables the start button. The start button is wired
 * only in showVersionInfo, which every config outcome reaches once the package check passes, so
 * the user cannot move on before that step ends. Ad network, ad unit keys and interstitial
 * frequency come from the shared config, while ConsentInformation decides whether AdMob requests
 * ask for non-personalized ads. Other buttons open share, consent, store-update and settings
 * dialogs backed by Preferences.
 */
package com.quavenor.pesni.masha_bear;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavenor.pesni.masha_bear.application.StarterApplication;
import com.quavenor.pesni.masha_bear.config.AdsConfig;
import com.quavenor.pesni.masha_bear.model.RemoteConfig;
import com.quavenor.pesni.masha_bear.util.Preferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Persistent user settings and the splash start counter; read by vibrate(), the settings
     * dialog and the interstitial frequency check in onClick.
     */
    private Preferences settings;
    /**
     * May be null when the device offers no vibrator service, which vibrate() checks before use.
     */
    private Vibrator vibrator;
    /**
     * Kept as a field because the load callback must reach the built form to show it; each
     * showConsentForm call replaces it.
     */
    private ConsentForm consentForm;

    /**
     * Loaded once in onCreate and used only for the settings dialog title.
     */
    private Typeface typeface;

    /**
     * AdMob banner for the bottom container, used only in AdMob-only mode; null until loadAds
     * creates it, hence the null checks in the lifecycle methods.
     */
    private com.google.android.gms.ads.AdView bottomAdView;
    /**
     * Facebook banner for the top container, used when AdMob-only mode is off.
     */
    private AdView topAdView;
    private InterstitialAd facebookInterstitialAd;
    /**
     * Held so onDestroy can cancel a config fetch that is still in flight.
     */
    private JsonObjectRequest configRequest;
    /**
     * Created only in AdMob-only mode with a non-empty key; onClick shows it once it has loaded.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;

    private TextView copyrightText;

    /**
     * Has no click listener until showVersionInfo runs, so taps do nothing while the config is
     * pending or when the package check fails.
     */
    private ImageButton startButton;
    private ImageButton sendButton;
    private ImageButton legalButton;
    private ImageButton settingsButton;

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_portrait);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Mali-Medium.ttf");


        settings = new Preferences(this);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Skipped when ads are off or no AdMob app id is configured; loadAds itself checks only
        // adsEnabled.
        if (AdsConfig.adsEnabled && !AdsConfig.admobAppId.equals("")) {
            MobileAds.initialize(getApplicationContext(), AdsConfig.admobAppId);
        }

        copyrightText = findViewById(R.id.tvCopyright);
        // Placeholder text until showVersionInfo replaces it with the version line.
        copyrightText.setText(R.string.wait);
        startButton = findViewById(R.id.ibStart);
        sendButton = findViewById(R.id.ibSend);
        legalButton = findViewById(R.id.ibLegal);
        settingsButton = findViewById(R.id.ibSettings);

        legalButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);


        // Package name check: upper-cased last letter followed by the name's length
        String start_end = getApplicationContext().getPackageName();
        // Worked case: a 27-character name ending in "r" yields "R" + "27" = "R27". Any other
        // result takes the else branch, which shows the fake_version notice and never calls
        // showVersionInfo, so the start button stays inert and no ads load.
        String end = start_end.substring(start_end.length() - 1).toUpperCase();
        String start = String.valueOf(start_end.length());

        if ("R27".equals(end + start)) {
            // configLoaded is set in showVersionInfo and lives in StarterApplication, so a later
            // splash in the same process reuses the merged config instead of fetching again.
            if (StarterApplication.configLoaded) {
                showVersionInfo();
            } else {
                fetchRemoteConfig();
            }
            // Asks automatically only users in the EEA, or with unknown location, who have not
            // chosen yet; a stored choice suppresses the form here, though the legal button can
            // still reopen it.
            if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(SplashActivity.this).getConsentStatus() == ConsentStatus.UNKNOWN) {
                showConsentForm();
            }
        } else {
            showToast(getString(R.string.fake_version));
            // The version is the literal "1.0.1", the same text showVersionInfo writes into each
            // of its version lines.
            copyrightText.setText(String.format("%s %s %s", getString(R.string.app_name), "1.0.1", getString(R.string.fake_version)));
        }
    }

    /**
     * Builds and loads the consent form offering both personalized and non-personalized ads; show
     * is called only from the loaded callback, after loading completes. Called at startup and from
     * the legal button.
     */
    private void showConsentForm() {
        URL privacyUrl = null;

        try {

            // A malformed policy URL is only logged, and the builder then receives null.
            privacyUrl = new URL(AdsConfig.privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(SplashActivity.this, privacyUrl).withListener(new ConsentFormListener() {

            @Override

            public void onConsentFormLoaded() {
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormError(String s) {

            }

            // The chosen status is not stored here; loadAds reads it back from ConsentInformation
            // each time it builds an AdMob request.
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {

            }

        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

        consentForm.load();

    }

    /**
     * Displays a message in the custom_toast layout, centered with long duration; used for the
     * fake-version and GDPR notices.
     */
    private void showToast(String message) {
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, findViewById(R.id.customToast));
        TextView textView = layout.findViewById(R.id.tvToast);
        textView.setText(message);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Gives a 5 ms buzz per tap, only while the user's vibrate setting is on.
     */
    private void vibrate() {
        if (settings.isVibrateOn() && vibrator != null) {
            vibrator.vibrate(5);
        }
    }

    /**
     * Fetches the JSON config with a GET through the application's shared Volley queue. Every
     * outcome ends in showVersionInfo: a parsed response after merging, a parsing exception after
     * logging, and a network or HTTP error directly.
     */
    private void fetchRemoteConfig() {
        configRequest = new JsonObjectRequest(
                Request.Method.GET,
                AdsConfig.configUrl,
                (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Parsed into a scratch object first, then merged field by field into
                            // the shared config below, so the shared object never holds half-read
                            // values.
                            RemoteConfig new_remoteConfig = new RemoteConfig();
                            // The JSON keys spelled "interstitiel" must match the server response
                            // exactly. A missing key reads as 0, "" or false, which the rules below
                            // treat as not sent.
                            new_remoteConfig.setLastVersionCode(response.optInt("last_version_code"));
                            new_remoteConfig.setFacebookBannerKey(response.optString("facebook_banner_key"));
                            new_remoteConfig.setFacebookInterstitialKey(response.optString("facebook_interstitiel_key"));
                            new_remoteConfig.setAdmobBannerKey(response.optString("admob_banner_key"));
                            new_remoteConfig.setAdmobInterstitialKey(response.optString("admob_interstitiel_key"));
                            new_remoteConfig.setMessage(response.optString("message"));
                            new_remoteConfig.setUrlOtherApps(response.optString("url_other_apps"));
                            new_remoteConfig.setOnlyAdmob(response.optBoolean("only_admob"));
                            new_remoteConfig.setRepeatInterSplash(response.optInt("repeat_inter_splash"));
                            new_remoteConfig.setRepeatInterMain(response.optInt("repeat_inter_main"));

                            // Numeric fields overwrite only when non-zero: a response with
                            // repeat_inter_splash 3 sets the splash interstitial period to 3,
                            // while 0 keeps the value already in the shared config.
                            if (new_remoteConfig.getLastVersionCode() != 0) {
                                StarterApplication.remoteConfig.setLastVersionCode(new_remoteConfig.getLastVersionCode());
                            }

                            if (new_remoteConfig.getRepeatInterSplash() != 0) {
                                StarterApplication.remoteConfig.setRepeatInterSplash(new_remoteConfig.getRepeatInterSplash());
                            }

                            if (new_remoteConfig.getRepeatInterMain() != 0) {
                                StarterApplication.remoteConfig.setRepeatInterMain(new_remoteConfig.getRepeatInterMain());
                            }

                            // only_admob can switch AdMob-only mode on but never off; a false
                            // answer leaves an earlier true in place.
                            if (new_remoteConfig.isOnlyAdmob()) {
                                StarterApplication.remoteConfig.setOnlyAdmob(true);
                            }

                            // String keys and texts overwrite only when non-empty, so the server
                            // cannot clear a configured key by sending an empty string.
                            if (new_remoteConfig.getFacebookBannerKey() != null && !new_remoteConfig.getFacebookBannerKey().equals("")) {
                                StarterApplication.remoteConfig.setFacebookBannerKey(new_remoteConfig.getFacebookBannerKey());
                            }

                            if (new_remoteConfig.getFacebookInterstitialKey() != null && !new_remoteConfig.getFacebookInterstitialKey().equals("")) {
                                StarterApplication.remoteConfig.setFacebookInterstitialKey(new_remoteConfig.getFacebookInterstitialKey());
                            }

                            if (new_remoteConfig.getAdmobBannerKey() != null && !new_remoteConfig.getAdmobBannerKey().equals("")) {
                                StarterApplication.remoteConfig.setAdmobBannerKey(new_remoteConfig.getAdmobBannerKey());
                            }

                            if (new_remoteConfig.getAdmobInterstitialKey() != null && !new_remoteConfig.getAdmobInterstitialKey().equals("")) {
                                StarterApplication.remoteConfig.setAdmobInterstitialKey(new_remoteConfig.getAdmobInterstitialKey());
                            }

                            if (new_remoteConfig.getMessage() != null && !new_remoteConfig.getMessage().equals("")) {
                                StarterApplication.remoteConfig.setMessage(new_remoteConfig.getMessage());
                            }

                            if (new_remoteConfig.getUrlOtherApps() != null && !new_remoteConfig.getUrlOtherApps().equals("")) {
                                StarterApplication.remoteConfig.setUrlOtherApps(new_remoteConfig.getUrlOtherApps());
                            }

                            // Volley delivers responses on the main thread, so showVersionInfo may
                            // update views directly from here.
                            showVersionInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showVersionInfo();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVersionInfo();
                    }
                }
        );


        StarterApplication.getInstance().addToRequestQueue(configRequest);
    }

    /**
     * Marks the config as loaded, writes the version line, loads ads and enables the start button;
     * reached from onCreate when the config already exists and from both fetch callbacks.
     */
    private void showVersionInfo() {
        StarterApplication.configLoaded = true;

        // The remote last version code is compared with 1: a value above 1 shows an accented
        // new-version notice and makes the line open the update dialog, while 1 or below shows the
        // latest_version text. In both cases a non-empty remote message is added on a second line.
        if (StarterApplication.remoteConfig.getLastVersionCode() > 1) {
            if (StarterApplication.remoteConfig.getMessage() == null || StarterApplication.remoteConfig.getMessage().equals("")) {

                SpannableStringBuilder style = new SpannableStringBuilder();

                style.append(getString(R.string.app_name));
                style.append(" ");
                style.append("1.0.1");
                style.append(" ( ");
                style.append(getString(R.string.new_version_is_here));
                // The span runs back from the end over the notice just appended, coloring only it:
                // with a 4-character app name the text before it, "Name 1.0.1 ( ", is 13
                // characters, so an 11-character notice ends at 24 and the span covers 13 to 24.
                // The closing bracket is appended afterwards, outside the span.
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.copyright_color_accent)), style.length() - getString(R.string.new_version_is_here).length(), style.length(), 0);
                style.append( " )");

                copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
                copyrightText.setText(style, TextView.BufferType.SPANNABLE);
                copyrightText.setOnClickListener(this);
            } else {

                SpannableStringBuilder style = new SpannableStringBuilder();

                style.append(getString(R.string.app_name));
                style.append(" ");
                style.append("1.0.1");
                style.append(" ( ");
                style.append(getString(R.string.new_version_is_here));
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.copyright_color_accent)), style.length() - getString(R.string.new_version_is_here).length(), style.length(), 0);
                style.append(" )\n");
                style.append(StarterApplication.remoteConfig.getMessage());

                copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
                copyrightText.setText(style, TextView.BufferType.SPANNABLE);
                copyrightText.setOnClickListener(this);
            }
        } else {
            if (StarterApplication.remoteConfig.getMessage() == null || StarterApplication.remoteConfig.getMessage().equals("")) {
                String message = String.format("%s %s ( %s )", getString(R.string.app_name), "1.0.1", getString(R.string.latest_version));
                copyrightText.setText(message);
            } else {
                String message = String.format("%s %s ( %s )\n%s", getString(R.string.app_name), "1.0.1", getString(R.string.latest_version), StarterApplication.remoteConfig.getMessage());
                copyrightText.setText(message);
            }
        }

        // Ads load after the merge because the network choice and ad unit keys come from the
        // shared config.
        loadAds();

        // Enabling the start button last makes it usable only after a config outcome has been
        // handled.
        startButton.setOnClickListener(this);
        startButton.setImageResource(R.drawable.btn_start);
    }

    /**
     * Creates an interstitial and a banner for one network, chosen by isOnlyAdmob(): AdMob uses
     * the bottom container, Facebook the top one. Each ad is skipped when its key is empty, and
     * nothing loads when AdsConfig.adsEnabled is false, leaving the interstitial fields null so
     * onClick shows nothing.
     */
    private void loadAds() {
        if (AdsConfig.adsEnabled) {
            if (StarterApplication.remoteConfig.isOnlyAdmob()) {
                if (!StarterApplication.remoteConfig.getAdmobInterstitialKey().equals("")) {
                    adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                    adMobInterstitialAd.setAdUnitId(StarterApplication.remoteConfig.getAdmobInterstitialKey());
                    AdRequest.Builder adRequestBuilder;
                    // When the user is in the EEA or of unknown location and chose
                    // non-personalized ads, the request carries the AdMob extra npa=1 asking for
                    // non-personalized ads; every other case sends a plain request.
                    if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(SplashActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");

                        adRequestBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    } else {
                        adRequestBuilder = new AdRequest.Builder();
                    }
                    AdRequest adRequest = adRequestBuilder.build();
                    adMobInterstitialAd.loadAd(adRequest);
                }

                if (!StarterApplication.remoteConfig.getAdmobBannerKey().equals("")) {
                    // The container is hidden when loading fails and shown when an ad loads or
                    // opens, so a failed banner leaves no empty slot.
                    final RelativeLayout bottomContainer = findViewById(R.id.containerAdsBottom);
                    bottomAdView = new com.google.android.gms.ads.AdView(SplashActivity.this);
                    bottomAdView.setAdUnitId(StarterApplication.remoteConfig.getAdmobBannerKey());
                    bottomAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    bottomContainer.addView(bottomAdView);
                    AdRequest.Builder adRequestBuilder;
                    if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(SplashActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");

                        adRequestBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    } else {
                        adRequestBuilder = new AdRequest.Builder();
                    }
                    AdRequest adRequest = adRequestBuilder.build();
                    bottomAdView.loadAd(adRequest);

                    bottomAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            bottomContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            bottomContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            bottomContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }
                    });
                }
            } else {
                // The Facebook interstitial is loaded now and shown only later from the start
                // button; its listener callbacks take no action.
                if (!StarterApplication.remoteConfig.getFacebookInterstitialKey().equals("")) {
                    facebookInterstitialAd = new InterstitialAd(SplashActivity.this, StarterApplication.remoteConfig.getFacebookInterstitialKey());
                    facebookInterstitialAd.loadAd();
                    facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                        }
                    });
                }

                if (!StarterApplication.remoteConfig.getFacebookBannerKey().equals("")) {
                    final RelativeLayout topContainer = findViewById(R.id.containerAdsTop);

                    // Layouts flagged by R.bool.is_large get the taller 90-high Facebook banner,
                    // others the 50-high one.
                    topAdView = getResources().getBoolean(R.bool.is_large) ? new AdView(SplashActivity.this, StarterApplication.remoteConfig.getFacebookBannerKey(), AdSize.BANNER_HEIGHT_90) : new AdView(SplashActivity.this, StarterApplication.remoteConfig.getFacebookBannerKey(), AdSize.BANNER_HEIGHT_50);

                    topContainer.addView(topAdView);


                    topAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Only a loaded ad reveals the top container; errors leave its
                            // visibility as the layout set it.
                            topContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });

                    // The listener is attached before loading starts, so the load callback reaches
                    // it.
                    topAdView.loadAd();
                }
            }
        }
    }

    /**
     * Handles the start, send, legal, settings and version-line taps; each branch first gives
     * haptic feedback through vibrate().
     */
    @Override
    public void onClick(View v) {
        if (v == startButton) {
            vibrate();
            // finish() removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            Intent startIntent = new Intent(this, MainActivity.class);
            startActivity(startIntent);
            this.finish();

            // The interstitial shows when the stored start count, read before it is incremented,
            // is a multiple of the splash period: with period 3, counts 0, 3 and 6 show an ad
            // while 1, 2, 4 and 5 do not. Only the network chosen by isOnlyAdmob is tried, and
            // only if its ad has loaded.
            if (settings.getStartCount() % StarterApplication.remoteConfig.getRepeatInterSplash() == 0) {
                if (StarterApplication.remoteConfig.isOnlyAdmob()) {
                    if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
                        adMobInterstitialAd.show();
                    }
                } else {
                    if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                        facebookInterstitialAd.show();
                    }
                }
            }
            // The count is saved after every start tap whether or not an ad showed, so the period
            // counts taps rather than impressions.
            settings.setStartCount(settings.getStartCount() + 1);
        } else if (v == sendButton) {
            vibrate();

            // These dialogs are not cancelable, so only their buttons close them.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_send);

            Button btnExit = dialog.findViewById(R.id.btnExit);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    vibrate();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared link is built from the runtime package name, so it follows the
                    // installed application id.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

                    Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.send_title));
                    startActivity(shareIntent);

                    dialog.dismiss();
                }
            });

            // A finishing activity can no longer host a dialog window, so the dialog is shown only
            // while this screen is still active.
            if (!isFinishing()) {
                dialog.show();
            }
        } else if (v == legalButton) {
            vibrate();
            // Reopens the consent form so the user can change a stored choice; with a known
            // location outside the EEA the gdpr_error toast appears instead.
            if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown()) {
                showConsentForm();
            } else {
                showToast(getString(R.string.gdpr_error));
            }
        } else if (v == copyrightText) {
            vibrate();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_confirm);
            TextView tvTitle = dialog.findViewById(R.id.tvConfirm);
            Button btnCancel = dialog.findViewById(R.id.btnExit);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);

            tvTitle.setText(getString(R.string.confirm_update_app));

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    dialog.dismiss();
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                    try {
                        // Tries the store app first; when no app handles market links, the
                        // ActivityNotFoundException falls back to the web store page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException exception) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });

            if (!isFinishing()) {
                dialog.show();
            }
        } else if (v == settingsButton) {
            vibrate();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_settings);

            Button btnExit = dialog.findViewById(R.id.btnExit);
            SwitchCompat vibrateOn = dialog.findViewById(R.id.switchVibrateOn);
            SwitchCompat screenOn = dialog.findViewById(R.id.switchScreenOn);
            SwitchCompat countdown = dialog.findViewById(R.id.switchCountdownOn);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);

            tvTitle.setTypeface(typeface);

            // Vibrate on
            if (settings.isVibrateOn()) {
                vibrateOn.setChecked(true);
            } else {
                vibrateOn.setChecked(false);
            }

            // Screen on
            if (settings.isScreenOn()) {
                screenOn.setChecked(true);
            } else {
                screenOn.setChecked(false);
            }

            // Countdown
            if (settings.isCountdownOn()) {
                countdown.setChecked(true);
            } else {
                countdown.setChecked(false);
            }

            // Listeners are attached only after the switches are set from Preferences, so those
            // initial setChecked calls do not write the settings back. Each toggle saves at once;
            // the exit button only closes the dialog.
            vibrateOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setVibrateOn(isChecked);
                }
            });

            screenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setScreenOn(isChecked);
                }
            });

            countdown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setCountdownOn(isChecked);
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Only the AdMob banner follows the activity lifecycle here: it pauses before super.onPause
     * and resumes after super.onResume.
     */
    @Override
    protected void onPause() {
        if (bottomAdView != null) {
            bottomAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bottomAdView != null) {
            bottomAdView.resume();
        }
    }

    /**
     * Releases the ads this screen created; each field stays null when its network or key went
     * unused, hence the checks.
     */
    @Override
    protected void onDestroy() {

        if (bottomAdView != null) {
            bottomAdView.destroy();
        }

        if (topAdView != null) {
            topAdView.destroy();
        }

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }

        // A config answer that arrives after this point is dropped, so that it neither updates
        // this screen nor creates ads for it. The next splash fetches the config again.
        if (configRequest != null) {
            configRequest.cancel();
        }

        super.onDestroy();
    }
}
