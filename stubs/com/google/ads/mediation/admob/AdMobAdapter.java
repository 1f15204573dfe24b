// Stand-in for the AdMob mediation adapter: an empty class, used only as the network extras key.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
