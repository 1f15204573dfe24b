/*
 * Each test starts MainActivity through Robolectric after resetting the shared static state,
 * drives it with clicks, touch events and shadow services, and then checks the screen, the media
 * player, preferences and system settings. Static fields on StarterApplication and MainActivity
 * outlive each activity, which is why setUp clears them, and why a second activity built in the
 * same case starts with what the first one saved. Every media file reports a 4-second duration, so
 * playback and playlist steps can be advanced with idle. Cases that need the network serve JSON
 * from LoopbackServer and wait for Volley's answer on the main looper.
 */
package com.quavenor.pesni.masha_bear;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.quavenor.pesni.masha_bear.application.StarterApplication;
import com.quavenor.pesni.masha_bear.model.RemoteConfig;
import com.quavenor.pesni.masha_bear.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the main screen, then the rules it rests on, driven through MainActivity as
 * started by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    /**
     * Prefix of the store page URI; appending a package name gives the intent data the app is
     * expected to open.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application app;
    private Preferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh default config each time, so ad keys or an other-apps URL set by one case don't
        // reach the next.
        StarterApplication.remoteConfig = new RemoteConfig();
        StarterApplication.configLoaded = false;
        // Playlist mode is static, so a case that turned it on would otherwise start the next case
        // in that mode.
        MainActivity.playlistOn = false;
        // Filled by the network fetch and static; clearing it lets idleUntil wait for this case's
        // own response instead of seeing an old one.
        MainActivity.appItems.clear();
        // Consent defaults to outside the EEA with unknown status; the banner consent case changes
        // both.
        ConsentInformation.getInstance(app).setInEeaOrUnknown(false);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        prefs = new Preferences(app);
        // Help tips are off by default so they don't cover the rows; the first-run case turns them
        // back on.
        prefs.setShowHelp(false);
        // Every data source reports 4000 ms and no preparation delay, so a song ends once about 4
        // seconds have been idled.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    // ---- helpers ----

    private MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the lists are laid out
        // before rows are looked up.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling for zero ms runs the tasks already due, such as work posted during onCreate.
        idle(0);
        return a;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(Activity a, int list, int i) {
        // Only rows that are laid out have a holder, so this returns null past the end of the list
        // or for a row off screen.
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static void tap(Activity a, int i, int id) {
        row(a, R.id.rvAudios, i).findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int resId(View v, int id) {
        // Reads which resource the drawable was created from, so icons and images can be compared
        // by resource id.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> titles(Activity a, int list) {
        List<String> t = new ArrayList<>();
        // Collects rows from position 0 up to the first null, stopping at the end of the list or
        // at the first row not laid out.
        for (View r; (r = row(a, list, t.size())) != null; ) t.add(text(r, R.id.tvTitle));
        return t;
    }

    private static String title(Activity a) {
        return text(a.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    private static String time(Activity a) {
        return text(a.findViewById(R.id.containerSB), R.id.tvProgress);
    }

    /** The text of the interstitial stand-in's dialog while it shows, else null. */
    private static String adShown() {
        // The latest dialog may be an older one already dismissed, hence the isShowing check
        // below.
        Dialog d = ShadowDialog.getLatestDialog();
        // The first child of the content frame is the view the dialog was given; the ad's dialog
        // is recognised by a TextView there.
        View v = d == null ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return d != null && d.isShowing() && v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static String toast() {
        // Reads the text view of the app's custom toast layout, so this only works for toasts
        // built with that layout.
        return text(ShadowToast.getLatestToast().getView(), R.id.tvToast);
    }

    private static TextView tip(Activity a) {
        // A tip is expected as a FrameLayout added last to the decor view with a TextView as its
        // first child; any other last child means no tip is showing.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof FrameLayout && ((FrameLayout) last).getChildAt(0) instanceof TextView
                ? (TextView) ((FrameLayout) last).getChildAt(0) : null;
    }

    /**
     * Sends a down, four evenly spaced moves and an up, 10 ms apart, so ItemTouchHelper and the
     * seek bar see a real drag; equal start and end points make it a tap in place.
     */
    private static void gesture(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        // Lets the callbacks and animations posted by the gesture run before anything is asserted.
        idle(0);
    }

    private static float midY(Activity a, int i) {
        View r = row(a, R.id.rvAudios, i);
        // The row's vertical centre in the RecyclerView's coordinates, which is where gesture
        // sends its events, since rows are direct children of the list.
        return r.getTop() + r.getHeight() / 2f;
    }

    /** Lets an activity of package pkg answer the intent. */
    private void resolve(Intent intent, String pkg) {
        // A ResolveInfo with only the package and class set is enough for the shadow package
        // manager to report a handler.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    private void allowStore(String pkg) {
        // Registers a handler for this exact view intent only; store intents for other packages
        // still resolve to nothing.
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + pkg)), "com.android.vending");
    }

    // ---- user actions ----

    @Test
    public void listShowsEverySongWithTitleAuthorAndImage() {
        MainActivity a = start();
        assertEquals(asList("Morning Song", "Forest Walk", "Good Night Song"), titles(a, R.id.rvAudios));
        String[] authors = {"Anna Smith", "John Brown", "Mary Green"};
        for (int i = 0; i < 3; i++) {
            View r = row(a, R.id.rvAudios, i);
            assertEquals(authors[i], text(r, R.id.tvAuthor));
            // The three songs are expected in this order, with these authors, drawables named
            // img_song_1 to img_song_3 and file names song_1 to song_3.
            assertEquals(a.getResources().getIdentifier("img_song_" + (i + 1), "drawable", a.getPackageName()),
                    resId(r, R.id.ivImage));
            assertEquals("song_" + (i + 1), MainActivity.audioItems.get(i).getFileName());
        }
    }

    /**
     * Plays the first song, checks the player, time bar, title and icon, seeks by a tap on the
     * bar, then stops with a second tap.
     */
    @Test
    public void playTapPlaysSeeksAndSecondTapStops() {
        MainActivity a = start();
        tap(a, 0, R.id.ibPlay);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(VISIBLE, a.findViewById(R.id.containerSB).getVisibility());
        assertEquals("Morning Song", title(a));
        assertEquals(R.drawable.ic_stop_24dp, resId(row(a, R.id.rvAudios, 0), R.id.ibPlay));
        // 1.5 s into a 4 s song; with countdown off by default the label shows whole seconds
        // elapsed, 00:01.
        idle(1500);
        assertEquals("00:01", time(a));
        SeekBar sb = a.findViewById(R.id.sbTime);
        // The seek bar's max is the song's duration in milliseconds.
        assertEquals(4000, sb.getMax());
        assertTrue(sb.getProgress() >= 1400);
        // A tap at 80% of the bar's width on a max of 4000 seeks to near 3200, less any padding,
        // so above the 2500 check and past the 1500 already played.
        gesture(sb, sb.getWidth() * 0.8f, sb.getHeight() / 2f, sb.getWidth() * 0.8f, sb.getHeight() / 2f);
        assertTrue("seek to " + sb.getProgress(), sb.getProgress() > 2500);
        // The player's position within 50 ms of the bar shows that the seek reached the player and
        // not only the bar.
        assertEquals(sb.getProgress(), a.mediaPlayer.getCurrentPosition(), 50);
        tap(a, 0, R.id.ibPlay);
        // Stopping releases the player and clears the field instead of pausing it.
        assertNull(a.mediaPlayer);
        assertEquals(GONE, a.findViewById(R.id.containerSB).getVisibility());
        assertEquals("All songs", title(a));
        assertEquals(R.drawable.ic_play_24dp, resId(row(a, R.id.rvAudios, 0), R.id.ibPlay));
    }

    @Test
    public void repeatLoopsTheCurrentSongUntilTurnedOff() {
        MainActivity a = start();
        tap(a, 0, R.id.ibPlay);
        // Repeat is toggled from the toolbar button while a song plays, and the playing row's
        // repeat mark follows it.
        a.findViewById(R.id.ibRepeat).performClick();
        assertEquals("Repeat on", toast());
        assertEquals(VISIBLE, row(a, R.id.rvAudios, 0).findViewById(R.id.ivRepeat).getVisibility());
        // 4.5 s is past the 4 s end; with looping on, the same song is still playing.
        idle(4500);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals("Morning Song", title(a));
        a.findViewById(R.id.ibRepeat).performClick();
        assertEquals("Repeat off", toast());
        assertFalse(a.mediaPlayer.isLooping());
        assertEquals(GONE, row(a, R.id.rvAudios, 0).findViewById(R.id.ivRepeat).getVisibility());
        // With looping off, 4 s more runs the song to its end, and it stops instead of moving to
        // the next one.
        idle(4000);
        assertFalse(a.mediaPlayer.isPlaying());
    }

    @Test
    public void playlistPlaysOnAndBackTurnsItOffThenLeaves() {
        MainActivity a = start();
        a.findViewById(R.id.ibPlaylist).performClick();
        assertEquals("Playlist on", toast());
        tap(a, 0, R.id.ibPlay);
        // In playlist mode the repeat button is hidden, because songs advance instead of looping.
        assertEquals(GONE, a.findViewById(R.id.ibRepeat).getVisibility());
        // 4.1 s carries the first 4 s song past its end, so the next song in list order starts and
        // the icons swap rows.
        idle(4100);
        assertEquals("Forest Walk", title(a));
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_stop_24dp, resId(row(a, R.id.rvAudios, 1), R.id.ibPlay));
        assertEquals(R.drawable.ic_play_24dp, resId(row(a, R.id.rvAudios, 0), R.id.ibPlay));

        // The first back press turns playlist mode off and stops playback without leaving the
        // screen.
        a.onBackPressed();
        // Playback is reset, so a tap on the repeat button has nothing to repeat.
        a.findViewById(R.id.ibRepeat).performClick();
        assertFalse(MainActivity.playlistOn);
        assertEquals("Playlist off", toast());
        assertFalse(a.isFinishing());
        assertEquals(GONE, a.findViewById(R.id.containerSB).getVisibility());
        assertEquals("All songs", title(a));

        // A second back press, with nothing left to turn off, finishes the screen and opens the
        // splash.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragMovesAndSwipeRemovesExceptInPlaylistMode() {
        MainActivity a = start();
        RecyclerView rv = a.findViewById(R.id.rvAudios);
        // Dragging row 0 to row 2's centre moves Morning Song to the end: [M, F, G] becomes [F, G,
        // M].
        gesture(rv, 100, midY(a, 0), 100, midY(a, 2));
        assertEquals(asList("Forest Walk", "Good Night Song", "Morning Song"), titles(a, R.id.rvAudios));
        // A swipe across 80% of the width removes the top row, Forest Walk, from both the screen
        // and the static list.
        gesture(rv, rv.getWidth() * 0.1f, midY(a, 0), rv.getWidth() * 0.9f, midY(a, 0));
        assertEquals(asList("Good Night Song", "Morning Song"), titles(a, R.id.rvAudios));
        assertEquals(2, MainActivity.audioItems.size());

        // In playlist mode the same drag and swipe must leave the order untouched.
        a.findViewById(R.id.ibPlaylist).performClick();
        gesture(rv, 100, midY(a, 0), 100, midY(a, 1));
        gesture(rv, rv.getWidth() * 0.1f, midY(a, 0), rv.getWidth() * 0.9f, midY(a, 0));
        assertEquals(asList("Good Night Song", "Morning Song"), titles(a, R.id.rvAudios));
    }

    @Test
    public void panelSetsRingtoneAlarmAndNotification() throws Exception {
        // Storage permission and the write-settings app op are both granted, so each tap goes
        // straight to the confirmation dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        MainActivity a = start();
        int[] ids = {R.id.containerRingtone, R.id.containerAlarm, R.id.containerNotification};
        assertEquals(GONE, row(a, R.id.rvAudios, 0).findViewById(ids[0]).getVisibility());
        // The settings button opens the panel for that row only; until then its containers are
        // hidden.
        tap(a, 0, R.id.ibSettings);
        for (int id : ids) assertEquals(VISIBLE, row(a, R.id.rvAudios, 0).findViewById(id).getVisibility());
        long size;
        // Byte size of the first song's raw file, compared below with the content behind each new
        // default sound.
        try (InputStream in = app.getResources().openRawResource(R.raw.song_1)) {
            size = in.readAllBytes().length;
        }
        ContentResolver cr = app.getContentResolver();
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION};
        for (int t = 0; t < 3; t++) {
            tap(a, 0, ids[t]);
            Dialog d = ShadowDialog.getLatestDialog();
            // The confirmation names the song, so the user sees what will be set.
            assertTrue(text(d.getWindow().getDecorView(), R.id.tvConfirm).contains("Morning Song"));
            d.findViewById(R.id.btnConfirm).performClick();
            assertFalse(d.isShowing());
            assertEquals("Done!", toast());
            // After confirming, this type's system default must point at a media entry whose
            // content is the whole song.
            Uri def = RingtoneManager.getActualDefaultRingtoneUri(app, types[t]);
            assertNotNull(flags[t], def);
            try (InputStream in = cr.openInputStream(def)) {
                assertEquals(size, in.readAllBytes().length);
            }
            // That entry carries the matching flag, IS_RINGTONE, IS_ALARM or IS_NOTIFICATION, set
            // to 1.
            try (Cursor c = cr.query(def, new String[]{flags[t]}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(1, c.getInt(0));
            }
            // The types not yet tapped must still have no default, which shows that each tap sets
            // only its own type.
            for (int o = t + 1; o < 3; o++) assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[o]));
        }
    }

    @Test
    public void otherAppsShowHideRememberAndOfferStoreOrRun() throws Exception {
        // Two apps with an empty deny_country, so the country filter keeps both.
        try (LoopbackServer server = new LoopbackServer("[" + appJson("A", "com.example.a", "") + ","
                + appJson("C", "com.example.c", "") + "]")) {
            StarterApplication.remoteConfig.setUrlOtherApps(server.url());
            MainActivity a = start();
            // Volley answers on the main looper, so this spins the looper until both items arrive
            // or about 4 s pass.
            LoopbackServer.idleUntil(() -> MainActivity.appItems.size() == 2);
            View apps = a.findViewById(R.id.containerApps);
            assertEquals(VISIBLE, a.findViewById(R.id.ibApps).getVisibility());
            // The apps button shows once items exist, but the panel starts hidden because the
            // saved flag is off.
            assertEquals(GONE, apps.getVisibility());
            a.findViewById(R.id.ibApps).performClick();
            assertEquals(VISIBLE, apps.getVisibility());
            // Each toggle is saved at once, so the next start can restore it.
            assertTrue(prefs.isShowApps());
            idle(0);
            assertEquals(asList("A", "C"), titles(a, R.id.rvApps));
            a.findViewById(R.id.ibApps).performClick();
            assertEquals(GONE, apps.getVisibility());
            assertFalse(prefs.isShowApps());
            // A third tap leaves the panel open, and the next activity must restore that state
            // from preferences.
            a.findViewById(R.id.ibApps).performClick();

            MainActivity b = start();
            assertEquals(VISIBLE, b.findViewById(R.id.containerApps).getVisibility());
            // Package a is not installed, so its tap must offer the store, which only opens once a
            // store handler resolves.
            allowStore("com.example.a");
            row(b, R.id.rvApps, 0).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(text(d.getWindow().getDecorView(), R.id.tvConfirm).contains("Get it from the store?"));
            d.findViewById(R.id.btnConfirm).performClick();
            assertEquals(Uri.parse(STORE + "com.example.a"), shadowOf(b).getNextStartedActivity().getData());

            // Installing package c and giving it a launcher activity makes its tap offer to open
            // the app instead of the store.
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.example.c";
            shadowOf(app.getPackageManager()).installPackage(pi);
            resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("com.example.c"), "com.example.c");
            row(b, R.id.rvApps, 1).performClick();
            d = ShadowDialog.getLatestDialog();
            assertEquals("Open this app?", text(d.getWindow().getDecorView(), R.id.tvConfirm));
            d.findViewById(R.id.btnConfirm).performClick();
            assertEquals("com.example.c", shadowOf(b).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void rateOpensStorePageOrShowsError() {
        MainActivity a = start();
        // With no store handler registered the view intent cannot resolve, so confirming must show
        // the error toast, close the dialog and start nothing.
        a.findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(text(d.getWindow().getDecorView(), R.id.tvContent).contains("Masha Bear Songs"));
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Once the store resolves, the same confirmation opens the app's own store page.
        allowStore(a.getPackageName());
        a.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse(STORE + a.getPackageName()), i.getData());
    }

    @Test
    public void bannerWithNpaForNonPersonalisedConsent() {
        // A banner key is set so the banner is created; the consent status then decides its
        // request extras.
        StarterApplication.remoteConfig.setAdmobBannerKey("b");
        ConsentInformation.getInstance(app).setInEeaOrUnknown(true);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity a = start();
        ViewGroup ads = a.findViewById(R.id.containerAds);
        assertEquals(1, ads.getChildCount());
        AdView banner = (AdView) ads.getChildAt(0);
        assertEquals(VISIBLE, ads.getVisibility());
        // Non-personalised consent inside the EEA must put npa set to "1" into the AdMob network
        // extras of the banner's request.
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void firstRunShowsThreeTipsThenAdsAndNotAgain() {
        prefs.setShowHelp(true);
        StarterApplication.remoteConfig.setAdmobBannerKey("b");
        MainActivity a = start();
        ViewGroup ads = a.findViewById(R.id.containerAds);
        // The three tips are expected one at a time in this order, each dismissed by a tap, with
        // no banner while any tip shows.
        for (int s : new int[]{R.string.help_playlist, R.string.help_list, R.string.help_rate_me}) {
            TextView tip = tip(a);
            assertNotNull(tip);
            assertEquals(a.getString(s), tip.getText().toString());
            assertEquals(0, ads.getChildCount());
            tip.performClick();
            idle(0);
        }
        assertNull(tip(a));
        // The banner is added only after the last tip is dismissed.
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // Seeing all tips turns help off, so a second start shows none and loads the banner right
        // away.
        MainActivity b = start();
        assertNull(tip(b));
        assertTrue(((ViewGroup) b.findViewById(R.id.containerAds)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void keepScreenOnAndVibrationFollowSettings() {
        Vibrator vib = (Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        prefs.setVibrateOn(false);
        MainActivity a = start();
        // Keep-screen-on is off by default, so the window's flag bit is clear.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tap(a, 0, R.id.ibPlay);
        // With vibration off, a play tap must not vibrate at all.
        assertEquals(0, shadowOf(vib).getMilliseconds());

        prefs.setVibrateOn(true);
        prefs.setScreenOn(true);
        MainActivity b = start();
        assertNotEquals(0, b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tap(b, 0, R.id.ibPlay);
        // With vibration on, a play tap vibrates for 5 ms, as the shadow reports the length of the
        // last vibration.
        assertEquals(5, shadowOf(vib).getMilliseconds());
    }

    // ---- rules ----

    @Test
    public void interstitialShowsOnEverySecondPlayAndReloadsAfterClose() {
        // With a repeat count of 2, the second play shows an ad; closing it restarts the count, so
        // the third play shows none and the fourth shows one.
        StarterApplication.remoteConfig.setAdmobBannerKey("b");
        StarterApplication.remoteConfig.setAdmobInterstitialKey("i");
        StarterApplication.remoteConfig.setRepeatInterMain(2);
        MainActivity a = start();
        AdView banner = (AdView) ((ViewGroup) a.findViewById(R.id.containerAds)).getChildAt(0);
        // With default consent outside the EEA the request carries no AdMob extras, so no npa
        // flag.
        assertNull(banner.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        tap(a, 0, R.id.ibPlay);
        assertNull(adShown());
        tap(a, 1, R.id.ibPlay);
        assertEquals("Ad", adShown());
        // Closing the ad lets the app load the next one; idling runs that before the count goes
        // on.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        tap(a, 2, R.id.ibPlay);
        assertNull(adShown());
        tap(a, 0, R.id.ibPlay);
        assertEquals("Ad", adShown());
    }

    @Test
    public void otherAppsAreFilteredByFieldsPackageAndCountry() throws Exception {
        String self = app.getPackageName();
        // A mixed feed: B denies de and fr, Self is this app's own package, E has an empty title,
        // C denies only de, M has no deny_country field and Z is plain.
        String body = "[" + appJson("A", "com.example.a", "") + "," + appJson("B", "com.example.b", "de,fr") + ","
                + appJson("Self", self, "") + "," + appJson("", "com.example.e", "") + ","
                + appJson("C", "com.example.c", "de") + ","
                + "{\"title\":\"M\",\"description\":\"d\",\"image\":\"x\",\"package\":\"com.example.m\"},"
                + appJson("Z", "com.example.z", "") + "]";
        try (LoopbackServer server = new LoopbackServer(body)) {
            StarterApplication.remoteConfig.setUrlOtherApps(server.url());
            TelephonyManager tm = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            // With network country fr, B is expected to drop out for its deny list, the app's own
            // entry and the entry with an empty title to drop out as well, and M, with no deny
            // field, to pass.
            shadowOf(tm).setNetworkCountryIso("fr");
            start();
            LoopbackServer.idleUntil(() -> !MainActivity.appItems.isEmpty());
            // Items that pass keep the order of the feed.
            assertEquals(asList("A", "C", "M", "Z"), appTitles());

            // Cleared so idleUntil waits for the second fetch instead of seeing the first result.
            MainActivity.appItems.clear();
            // With no known country no item is dropped for its country, so B comes back.
            shadowOf(tm).setNetworkCountryIso("");
            start();
            LoopbackServer.idleUntil(() -> !MainActivity.appItems.isEmpty());
            assertEquals(asList("A", "B", "C", "M", "Z"), appTitles());
        }
    }

    @Test
    public void timeLabelShowsRemainingTimeAndHoursFromOneHour() {
        // Countdown shows time left: after 2.5 s of 4 s, the remaining 1.5 s shows as 00:01, whole
        // seconds rounded down.
        prefs.setCountdownOn(true);
        MainActivity a = start();
        tap(a, 0, R.id.ibPlay);
        idle(2500);
        assertEquals("00:01", time(a));

        prefs.setCountdownOn(false);
        // 3,725,000 ms is 1 h 2 min 5 s, an hour or more, so the label switches to hours, minutes
        // and seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_725_000, 0));
        MainActivity b = start();
        tap(b, 0, R.id.ibPlay);
        idle(1500);
        // Elapsed 1.5 s shows as 00:00:01 once the song lasts an hour or longer.
        assertEquals("00:00:01", time(b));
        // The setting is read on each tick, not only at start: 1 s later, at 2.5 s played, 3,722.5
        // s remain, shown as 01:02:02.
        prefs.setCountdownOn(true);
        idle(1000);
        assertEquals("01:02:02", time(b));
    }

    @Test
    public void playlistStopsAfterTheLastSong() {
        MainActivity a = start();
        a.findViewById(R.id.ibPlaylist).performClick();
        // Starting at the last row, 4.1 s runs it out with no song after it.
        tap(a, 2, R.id.ibPlay);
        idle(4100);
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(GONE, a.findViewById(R.id.containerSB).getVisibility());
        assertEquals("All songs", title(a));
        // Every row must be back to the play icon once the playlist ends.
        for (int i = 0; i < 3; i++) {
            assertEquals(R.drawable.ic_play_24dp, resId(row(a, R.id.rvAudios, i), R.id.ibPlay));
        }
    }

    @Test
    public void ringtoneAsksForStorageThenWriteSettingsPermission() {
        MainActivity a = start();
        tap(a, 0, R.id.ibSettings);
        // Without storage permission, a tap on the ringtone container asks for it in a snackbar
        // first.
        tap(a, 0, R.id.containerRingtone);
        TextView msg = snackbar(a);
        assertEquals(a.getString(R.string.permission_storage_ask), msg.getText().toString());
        ((ViewGroup) msg.getParent()).getChildAt(1).performClick();
        // The snackbar's action, the second child beside its text, must request storage permission
        // and dismiss the bar.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertNull(snackbar(a));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted but the write-settings app op errored, the next tap must show a
        // snackbar leading to the system settings page and no confirmation dialog yet.
        writeSettings(AppOpsManager.MODE_ERRORED);
        tap(a, 0, R.id.containerAlarm);
        msg = snackbar(a);
        assertEquals(a.getString(R.string.last_step_permission), msg.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        ((ViewGroup) msg.getParent()).getChildAt(1).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    private void writeSettings(int mode) {
        // Sets the write-settings app op for this app's uid and package; the cases pass allowed or
        // errored.
        shadowOf((AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private static TextView snackbar(Activity a) {
        // Searches the whole window for the design library's snackbar text id; null once the
        // snackbar is gone.
        return a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
    }

    private static List<String> appTitles() {
        List<String> t = new ArrayList<>();
        // Reads the static list directly rather than the screen, so items off screen still count.
        for (com.quavenor.pesni.masha_bear.model.AppItem i : MainActivity.appItems) t.add(i.getTitle());
        return t;
    }

    private static String appJson(String title, String pkg, String deny) {
        // Builds one feed entry; title, package and deny are inserted unescaped, so they must not
        // contain quotes, and an empty deny gives an empty deny_country field.
        return "{\"title\":\"" + title + "\",\"description\":\"About " + title + "\",\"image\":\"http://127.0.0.1:9/"
                + pkg + ".png\",\"package\":\"" + pkg + "\",\"deny_country\":\"" + deny + "\"}";
    }
}
