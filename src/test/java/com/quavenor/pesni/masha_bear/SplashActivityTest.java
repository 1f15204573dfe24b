package com.quavenor.pesni.masha_bear;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.quavenor.pesni.masha_bear.application.StarterApplication;
import com.quavenor.pesni.masha_bear.config.AdsConfig;
import com.quavenor.pesni.masha_bear.model.RemoteConfig;
import com.quavenor.pesni.masha_bear.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Sets every key the fetch merges to a non-empty, non-zero value, so each one should replace
     * its default. last_version_code 2 is above the default of 1, which versionLineBranches shows
     * as the latest version, so this body also triggers the update notice.
     */
    private static final String FULL_CONFIG = "{\"last_version_code\":2,\"facebook_banner_key\":\"fb\","
            + "\"facebook_interstitiel_key\":\"fi\",\"admob_banner_key\":\"ab\",\"admob_interstitiel_key\":\"ai\","
            + "\"message\":\"Hello from the server\",\"url_other_apps\":\"http://localhost/apps.json\","
            + "\"only_admob\":true,\"repeat_inter_splash\":4,\"repeat_inter_main\":5}";

    /**
     * Some tests replace this with a fresh build, and the helpers always read whichever activity
     * is current.
     */
    private SplashActivity splash;

    @Before
    public void setUp() {
        // These statics survive between tests in one JVM, so without this reset a previous test's
        // merged values would leak into the next build.
        StarterApplication.remoteConfig = new RemoteConfig();
        StarterApplication.configLoaded = false;
        // Outside the EEA, the legal button gives the gdpr_error toast until a test sets this to
        // true.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setInEeaOrUnknown(false);
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
        // setup() drives the activity to resumed, so everything onCreate does has already happened
        // when a test body begins.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * getDeclaredMethod finds only no-argument methods declared on SplashActivity itself.
     * setAccessible lets the test reach private ones, and any exception they throw arrives wrapped
     * in InvocationTargetException.
     */
    private void call(String method) throws Exception {
        Method m = SplashActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(splash);
    }

    private String copyright() {
        return ((TextView) splash.findViewById(R.id.tvCopyright)).getText().toString();
    }

    /**
     * Robolectric's shadow exposes the listener set on the view, and null means none was wired.
     */
    private View.OnClickListener listenerOf(int id) {
        View view = splash.findViewById(id);
        return shadowOf(view).getOnClickListener();
    }

    private boolean startWired() {
        return listenerOf(R.id.ibStart) != null;
    }

    /**
     * Sets the static config URL before the fetch starts, then runs the main looper until
     * configLoaded is true. The error cases below rely on that flag being set after bad JSON or a
     * failed connection too, or this wait would not end.
     */
    private void fetchFrom(String url) throws Exception {
        AdsConfig.configUrl = url;
        call("fetchRemoteConfig");
        LoopbackServer.idleUntil(() -> StarterApplication.configLoaded);
    }

    /**
     * The toast uses a custom view, so its text is read from tvToast inside that view.
     */
    private String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void launchFailsTheCopyCheckForThisPackage() {
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String fake = splash.getString(R.string.fake_version);
        assertEquals(fake, toastText());
        // Joins the app name, version name 1.0.1 and the fake string with single spaces.
        assertEquals(splash.getString(R.string.app_name) + " 1.0.1 " + fake, copyright());
        // Start is wired only on the path that goes on to fetch or show the version info, as the
        // later tests show.
        assertFalse(startWired());
        assertFalse(StarterApplication.configLoaded);
    }

    @Test
    public void remoteConfigIsMergedAndANewVersionOffersTheUpdate() throws Exception {
        // try-with-resources closes the server after fetchFrom has waited for the load. The merged
        // values stay in the static config.
        try (LoopbackServer server = new LoopbackServer(FULL_CONFIG)) {
            fetchFrom(server.url());
        }
        RemoteConfig config = StarterApplication.remoteConfig;
        assertEquals(2, config.getLastVersionCode());
        assertEquals("ab", config.getAdmobBannerKey());
        assertEquals("fi", config.getFacebookInterstitialKey());
        assertEquals("http://localhost/apps.json", config.getUrlOtherApps());
        assertTrue(config.isOnlyAdmob());
        assertEquals(4, config.getRepeatInterSplash());
        assertEquals(5, config.getRepeatInterMain());
        // Because 2 is above 1, the line gains the new-version notice and ends with the server
        // message after a newline.
        assertTrue(copyright().contains(splash.getString(R.string.new_version_is_here)));
        assertTrue(copyright().endsWith("\nHello from the server"));
        assertTrue(startWired());

        splash.findViewById(R.id.tvCopyright).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.confirm_update_app),
                ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.quavenor.pesni.masha_bear", store.getDataString());
    }

    /**
     * Zero, empty and false values in the JSON must not overwrite what is already set.
     */
    @Test
    public void configMergeKeepsDefaultsForZeroEmptyAndFalseValues() throws Exception {
        RemoteConfig config = StarterApplication.remoteConfig;
        config.setOnlyAdmob(true);
        config.setAdmobBannerKey("kept");
        config.setMessage("kept message");
        try (LoopbackServer server = new LoopbackServer("{\"last_version_code\":0,\"facebook_banner_key\":\"\","
                + "\"facebook_interstitiel_key\":\"\",\"admob_banner_key\":\"\",\"admob_interstitiel_key\":\"\","
                + "\"message\":\"\",\"url_other_apps\":\"\",\"only_admob\":false,\"repeat_inter_splash\":0,"
                + "\"repeat_inter_main\":0}")) {
            fetchFrom(server.url());
        }
        // Version stays at the default 1 and both repeat counts at the default 3, while the preset
        // onlyAdmob and banner key survive.
        assertEquals(1, config.getLastVersionCode());
        assertEquals(3, config.getRepeatInterSplash());
        assertEquals(3, config.getRepeatInterMain());
        assertTrue(config.isOnlyAdmob());
        assertEquals("kept", config.getAdmobBannerKey());
        assertEquals("", config.getUrlOtherApps());
        // Version 1 is not newer, so the line shows the latest-version marker followed by the kept
        // message.
        assertTrue(copyright().endsWith("( " + splash.getString(R.string.latest_version) + " )\nkept message"));
    }

    @Test
    public void partialConfigIsMergedAndMalformedConfigOrNetworkErrorFallBack() throws Exception {
        // Case 0 merges only last_version_code, giving 7. Case 1 cannot be parsed and keeps the
        // default 1. Both must still wire start.
        String[] bodies = {"{\"last_version_code\":7}", "not json"};
        int[] versions = {7, 1};
        for (int i = 0; i < bodies.length; i++) {
            try (LoopbackServer server = new LoopbackServer(bodies[i])) {
                fetchFrom(server.url());
            }
            assertTrue(bodies[i], startWired());
            assertEquals(versions[i], StarterApplication.remoteConfig.getLastVersionCode());
            // Rebuilds from defaults as setUp does, so the next case does not see this case's
            // version.
            StarterApplication.remoteConfig = new RemoteConfig();
            StarterApplication.configLoaded = false;
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        }
        // A server closed before the fetch leaves its URL with nothing listening, so the fetch
        // cannot connect. Start must still be wired, and the line falls back to the latest-version
        // text.
        LoopbackServer closed = new LoopbackServer("");
        closed.close();
        fetchFrom(closed.url());
        assertTrue(startWired());
        assertTrue(copyright().contains(splash.getString(R.string.latest_version)));
    }

    @Test
    public void versionLineBranches() throws Exception {
        String latest = splash.getString(R.string.app_name) + " 1.0.1 ( " + splash.getString(R.string.latest_version) + " )";
        // Default version code 1 gives the plain latest line and no click listener on it.
        call("showVersionInfo");
        assertEquals(latest, copyright());
        assertNull(listenerOf(R.id.tvCopyright));

        // Raising the code to 2 wraps exactly the notice text in one ForegroundColorSpan in the
        // accent colour, and makes the line clickable.
        StarterApplication.remoteConfig.setLastVersionCode(2);
        call("showVersionInfo");
        CharSequence text = ((TextView) splash.findViewById(R.id.tvCopyright)).getText();
        String notice = splash.getString(R.string.new_version_is_here);
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(notice, text.subSequence(((Spanned) text).getSpanStart(spans[0]), ((Spanned) text).getSpanEnd(spans[0])).toString());
        assertEquals(splash.getColor(R.color.copyright_color_accent), spans[0].getForegroundColor());
        assertNotNull(listenerOf(R.id.tvCopyright));
    }

    @Test
    public void startOpensMainAndShowsTheInterstitialOnEveryNthStart() throws Exception {
        StarterApplication.remoteConfig.setOnlyAdmob(true);
        StarterApplication.remoteConfig.setAdmobInterstitialKey("ai");
        // With AdMob only and a repeat of 2, the expected pattern over three starts is shown,
        // skipped, shown.
        StarterApplication.remoteConfig.setRepeatInterSplash(2);
        boolean[] expected = {true, false, true};
        for (int start = 0; start < expected.length; start++) {
            // Each start uses a new activity. The start counter lives in Preferences, so it
            // carries across builds and ends at 3.
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Calling showVersionInfo directly wires the start button without a fetch. Idling the
            // looper runs whatever it posted before the click.
            call("showVersionInfo");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // ShadowDialog keeps the latest dialog across activities. An interstitial therefore
            // counts only if a different dialog is showing after the click.
            Dialog before = ShadowDialog.getLatestDialog();
            splash.findViewById(R.id.ibStart).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
            Dialog after = ShadowDialog.getLatestDialog();
            assertEquals("start " + start, expected[start], after != null && after != before && after.isShowing());
        }
        assertEquals(3, new Preferences(splash).getStartCount());
    }

    /**
     * Confirm opens a chooser around a SEND intent whose text is the https Play Store link for
     * this package.
     */
    @Test
    public void shareDialogSendsTheStoreLinkOrCloses() {
        splash.findViewById(R.id.ibSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.quavenor.pesni.masha_bear",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Exit on the second dialog just closes it and starts nothing.
        assertFalse(dialog.isShowing());

        splash.findViewById(R.id.ibSend).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Outside the EEA the button only shows the gdpr_error toast.
     */
    @Test
    public void legalButtonOpensConsentOnlyWhereAllowed() {
        splash.findViewById(R.id.ibLegal).performClick();
        assertEquals(splash.getString(R.string.gdpr_error), toastText());
        Dialog before = ShadowDialog.getLatestDialog();

        // Once inside the EEA, the same click opens a new dialog that is showing after the looper
        // runs.
        ConsentInformation.getInstance(splash).setInEeaOrUnknown(true);
        splash.findViewById(R.id.ibLegal).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotSame(before, form);
        assertTrue(form.isShowing());
    }

    /**
     * Each switch writes to Preferences as it is toggled, before the dialog is closed. Vibrate
     * starts on.
     */
    @Test
    public void settingsAreSavedAtOnceAndReadByTheMainScreen() {
        splash.findViewById(R.id.ibSettings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title must carry a typeface other than the platform default.
        Typeface font = ((TextView) dialog.findViewById(R.id.tvTitle)).getTypeface();
        assertNotNull(font);
        assertNotSame(Typeface.DEFAULT, font);
        CompoundButton vibrate = dialog.findViewById(R.id.switchVibrateOn);
        assertTrue(vibrate.isChecked());
        vibrate.setChecked(false);
        ((CompoundButton) dialog.findViewById(R.id.switchScreenOn)).setChecked(true);
        ((CompoundButton) dialog.findViewById(R.id.switchCountdownOn)).setChecked(true);
        Preferences prefs = new Preferences(splash);
        assertFalse(prefs.isVibrateOn());
        assertTrue(prefs.isScreenOn());
        assertTrue(prefs.isCountdownOn());
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());

        prefs.setShowHelp(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity reads the saved screen-on choice and sets KEEP_SCREEN_ON. With vibrate
        // saved off, tapping the playlist button must not start the vibrator.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        main.findViewById(R.id.ibPlaylist).performClick();
        assertFalse(shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /**
     * With AdMob only and non-personalized consent in the EEA, the banner goes into the bottom
     * container. Its request carries npa "1" in the AdMob extras, while the top container stays
     * gone.
     */
    @Test
    public void splashAdsFollowTheNetworkAndConsent() throws Exception {
        RemoteConfig config = StarterApplication.remoteConfig;
        config.setOnlyAdmob(true);
        config.setAdmobBannerKey("ab");
        ConsentInformation.getInstance(splash).setInEeaOrUnknown(true);
        ConsentInformation.getInstance(splash).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        call("showVersionInfo");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup bottom = splash.findViewById(R.id.containerAdsBottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        AdView banner = (AdView) bottom.getChildAt(0);
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(View.GONE, splash.findViewById(R.id.containerAdsTop).getVisibility());

        // With AdMob only off and a Facebook key set, a rebuilt splash puts a Facebook banner on
        // top and adds nothing at the bottom.
        config.setOnlyAdmob(false);
        config.setFacebookBannerKey("fb");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        call("showVersionInfo");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup top = splash.findViewById(R.id.containerAdsTop);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertTrue(top.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.containerAdsBottom)).getChildCount());
    }
}
