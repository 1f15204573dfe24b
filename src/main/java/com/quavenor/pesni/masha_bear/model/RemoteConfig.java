/*
 * Holds the values the app takes from its remote config, each starting from a default that holds
 * when no server value replaces it: version code 1; empty ad keys, message and other-apps URL;
 * onlyAdmob false; and an interstitial repeat count of 3 for the splash and for the main screen.
 * StarterApplication keeps one shared instance in a static field, and the tests swap in a fresh
 * instance before each case so values set in one case don't carry into the next.
 */
package com.quavenor.pesni.masha_bear.model;

public class RemoteConfig {

    private int lastVersionCode = 1;
    private String facebookBannerKey = "";
    private String facebookInterstitialKey = "";
    private String admobBannerKey = "";
    private String admobInterstitialKey = "";
    private String message = "";
    /**
     * In the tests this points at a loopback server whose body is a JSON array of apps that the
     * main screen fetches; an empty value is the default.
     */
    private String urlOtherApps = "";
    private boolean onlyAdmob;
    private int repeatInterSplash = 3;
    /**
     * With a value of 2 the tests expect an interstitial on the second play, then again two plays
     * after the ad is closed, that is, on plays 2 and 4.
     */
    private int repeatInterMain = 3;

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public String getFacebookBannerKey() {
        return facebookBannerKey;
    }

    public void setFacebookBannerKey(String facebookBannerKey) {
        this.facebookBannerKey = facebookBannerKey;
    }

    public String getFacebookInterstitialKey() {
        return facebookInterstitialKey;
    }

    public void setFacebookInterstitialKey(String facebookInterstitialKey) {
        this.facebookInterstitialKey = facebookInterstitialKey;
    }

    public String getAdmobBannerKey() {
        return admobBannerKey;
    }

    public void setAdmobBannerKey(String admobBannerKey) {
        this.admobBannerKey = admobBannerKey;
    }

    public String getAdmobInterstitialKey() {
        return admobInterstitialKey;
    }

    public void setAdmobInterstitialKey(String admobInterstitialKey) {
        this.admobInterstitialKey = admobInterstitialKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrlOtherApps() {
        return urlOtherApps;
    }

    public void setUrlOtherApps(String urlOtherApps) {
        this.urlOtherApps = urlOtherApps;
    }

    public boolean isOnlyAdmob() {
        return onlyAdmob;
    }

    public void setOnlyAdmob(boolean onlyAdmob) {
        this.onlyAdmob = onlyAdmob;
    }

    public int getRepeatInterSplash() {
        return repeatInterSplash;
    }

    public void setRepeatInterSplash(int repeatInterSplash) {
        this.repeatInterSplash = repeatInterSplash;
    }

    public int getRepeatInterMain() {
        return repeatInterMain;
    }

    public void setRepeatInterMain(int repeatInterMain) {
        this.repeatInterMain = repeatInterMain;
    }
}
