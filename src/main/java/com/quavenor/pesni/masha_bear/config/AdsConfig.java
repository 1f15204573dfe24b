package com.quavenor.pesni.masha_bear.config;

/**
 * Plain static fields, not constants: a change at run time reaches every later reader.
 */
public class AdsConfig {

    public static boolean adsEnabled = true;
    public static String admobAppId = "ca-app-pub-0000000000000000~0000000000";
    public static String privacyPolicyUrl = "http://localhost:8000/privacy.html";
    // The config server; stubs/config-server stands in for it on this machine.
    public static String configUrl = "http://localhost:8000/config.json";
}
