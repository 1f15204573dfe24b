/*
 * Wraps one SharedPreferences file named after the app's package and private to the app, with a
 * typed getter and setter for each setting. A getter returns its default when the key was never
 * written: vibration and help tips start on; keep-screen-on, countdown and the other-apps panel
 * start off; the start count, play count and audio index start at 0. Setters use apply, which
 * updates the in-memory values at once and writes to disk in the background, so a Preferences
 * object read right after a set sees the new value.
 */
package com.quavenor.pesni.masha_bear.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * These strings are the stored keys; renaming one strands the saved value, and its getter
     * falls back to the default.
     */
    private static final String VIBRATE_ON = "vibrate_on";
    private static final String SCREEN_ON = "screen_on";
    private static final String COUNTDOWN_ON = "countdown_on";
    private static final String SHOW_APPS = "show_apps";
    private static final String SHOW_HELP = "show_help";
    private static final String START_COUNT = "start_count";
    private static final String PLAY_COUNT = "play_count";
    private static final String AUDIO_INDEX = "audio_index";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        // The package name as file name gives one settings file per app, opened in private mode.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isVibrateOn() {
        return preferences.getBoolean(VIBRATE_ON, true);
    }

    public void setVibrateOn(boolean vibrateOn) {
        preferences.edit().putBoolean(VIBRATE_ON, vibrateOn).apply();
    }

    public boolean isScreenOn() {
        return preferences.getBoolean(SCREEN_ON, false);
    }

    public void setScreenOn(boolean screenOn) {
        preferences.edit().putBoolean(SCREEN_ON, screenOn).apply();
    }

    public boolean isCountdownOn() {
        return preferences.getBoolean(COUNTDOWN_ON, false);
    }

    public void setCountdownOn(boolean countdownOn) {
        preferences.edit().putBoolean(COUNTDOWN_ON, countdownOn).apply();
    }

    public boolean isShowApps() {
        return preferences.getBoolean(SHOW_APPS, false);
    }

    public void setShowApps(boolean showApps) {
        preferences.edit().putBoolean(SHOW_APPS, showApps).apply();
    }

    public boolean isShowHelp() {
        return preferences.getBoolean(SHOW_HELP, true);
    }

    public void setShowHelp(boolean showHelp) {
        preferences.edit().putBoolean(SHOW_HELP, showHelp).apply();
    }

    public int getStartCount() {
        return preferences.getInt(START_COUNT, 0);
    }

    public void setStartCount(int startCount) {
        preferences.edit().putInt(START_COUNT, startCount).apply();
    }

    public int getPlayCount() {
        return preferences.getInt(PLAY_COUNT, 0);
    }

    public void setPlayCount(int playCount) {
        preferences.edit().putInt(PLAY_COUNT, playCount).apply();
    }

    public int getAudioIndex() {
        return preferences.getInt(AUDIO_INDEX, 0);
    }

    public void setAudioIndex(int audioIndex) {
        preferences.edit().putInt(AUDIO_INDEX, audioIndex).apply();
    }
}
