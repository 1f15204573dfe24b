/*
 * Runs the main screen: it lists songs kept as raw resources, plays them one at a time or as a
 * playlist, and copies a chosen song into the media store to make it the default ringtone, alarm
 * or notification sound. onCreate builds the list, wires the listeners and loads ads, and after
 * any first-run tooltips calls setupAds, which also fetches a remote list of other apps. A play
 * tap runs stopPlayback and then startPlayback, which only builds a player while mediaPlayer is
 * null. updateProgress then keeps the seek bar and time label current. The static currentAudio,
 * playlistOn and audioItems, with the audio index in Preferences, carry the playing state between
 * calls.
 */
package com.quavenor.pesni.masha_bear;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.quavenor.pesni.masha_bear.adapter.AppListAdapter;
import com.quavenor.pesni.masha_bear.adapter.AudioListAdapter;
import com.quavenor.pesni.masha_bear.application.StarterApplication;
import com.quavenor.pesni.masha_bear.config.AdsConfig;
import com.quavenor.pesni.masha_bear.helper.AudioTouchCallback;
import com.quavenor.pesni.masha_bear.model.AppItem;
import com.quavenor.pesni.masha_bear.model.AudioItem;
import com.quavenor.pesni.masha_bear.util.Preferences;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Acts as its own listener for button clicks, seek bar moves and taps in both lists, so onClick
 * and onAudioClick tell the sources apart by comparing the view itself or its id.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener, OnSeekBarChangeListener,
        AppListAdapter.OnAppClickListener, AudioListAdapter.OnAudioClickListener {

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; it runs
        // once when the class loads, before any activity inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Static and public, so the playlist mode outlives this activity instance and other classes
     * can read it; onClick and onBackPressed set it, and the completion listener reads it to
     * decide whether to move on to the next track.
     */
    public static boolean playlistOn;
    /**
     * Static, so the filtered list from loadRemoteApps survives a recreated activity and setupAds
     * reuses it instead of fetching again; nothing here clears it, and a fetch appends to it.
     */
    public static ArrayList<AppItem> appItems = new ArrayList<>();
    /**
     * Replaced by buildAudioList in each onCreate; indexes into this list are what
     * prefs.setAudioIndex stores and what the playlist adds one to when picking the next track.
     */
    public static ArrayList<AudioItem> audioItems = new ArrayList<>();
    /**
     * The track the player holds; null before the first play and after a track ends with no next
     * one, and while it is null stopPlayback leaves the player alone.
     */
    private static AudioItem currentAudio;
    private AudioListAdapter audioAdapter;
    private AppListAdapter appAdapter;
    private RecyclerView audiosRecycler, appsRecycler;
    private RelativeLayout appsContainer, playerContainer, mainContainer;
    private LinearLayoutManager audioLayoutManager;
    private TextView titleView, timeView;
    private FloatingActionButton floatingButton;
    private ImageButton playlistButton, repeatButton, appsButton;
    private SeekBar playbackSeekBar;
    /**
     * Starts as an unprepared player and is set to null by stopPlayback; startPlayback only builds
     * and starts a new one while this is null, so a stop has to come before each start.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Stays null when ads are off or no interstitial key is configured; countPlay checks for null
     * before showing.
     */
    private InterstitialAd interstitialAd;
    private Vibrator vibrator;
    private NumberFormat timeFormat;
    /**
     * Runs the progress ticks on the main thread; stopPlayback removes the pending tick so the
     * label stops changing.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted tick; each tick builds and posts its successor through
     * updateProgress.
     */
    private Runnable progressUpdater;
    /**
     * Created first in onCreate; holds the audio index, play count and display flags that most
     * methods here read or write.
     */
    private Preferences prefs;
    /**
     * Attached to audiosRecycler except in playlist mode, when onClick detaches it by attaching it
     * to null.
     */
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback touchCallback;
    private AdView adView;

    /**
     * Whole hours in a duration, truncated: 3725000 ms is 3725 s, and 3725 / 3600 gives 1.
     */
    private int toHours(long milliseconds) {
        return (int) ((milliseconds / 1000) / 3600);
    }

    /**
     * Minutes left after the whole hours: 3725000 ms gives 3725 / 60 = 62, minus 1 * 60, so 2.
     */
    private int toMinutes(long milliseconds) {
        return (int) (((milliseconds / 1000) / 60) - (toHours(milliseconds) * 60));
    }

    /**
     * Seconds left after hours and minutes: 3725000 ms gives 3725 - 3600 - 120 = 5, so with
     * two-digit padding the label reads 01:02:05.
     */
    private int toSeconds(long milliseconds) {
        return (int) ((milliseconds / 1000) - (toHours(milliseconds) * 3600) - (toMinutes(milliseconds) * 60));
    }

    /**
     * Builds one AudioItem per entry of the audios_files array, numbering id and position from 1.
     * The titles, images and authors arrays are read as parallel to it and are used only when
     * their length matches; a length mismatch or an empty entry leaves the image or author unset
     * and gives a fallback title.
     */
    private ArrayList<AudioItem> buildAudioList(Context context) {

        ArrayList<AudioItem> myItems = new ArrayList<>();

        String[] audiosFiles = getResources().getStringArray(R.array.audios_files);
        String[] audiosTitles = getResources().getStringArray(R.array.audios_titles);
        String[] audiosImages = getResources().getStringArray(R.array.audios_images);
        String[] audiosAuthors = getResources().getStringArray(R.array.audios_authors);

        for (int i = 0; i < audiosFiles.length; i++) {
            AudioItem item = new AudioItem();
            item.setId(i + 1);
            item.setPosition(i + 1);
            item.setFileName(audiosFiles[i]);
            // Fallback example: if the third title is empty, i is 2 and the title becomes the
            // title_audio_if_null string, a space, and 3.
            item.setTitle(((audiosFiles.length == audiosTitles.length && audiosTitles[i] != null && !audiosTitles[i].equals("")) ? audiosTitles[i] : String.format("%s %s", context.getString(R.string.title_audio_if_null), (i + 1))));
            if (audiosFiles.length == audiosImages.length) {
                if (audiosImages[i] != null && !audiosImages[i].equals("")) {
                    item.setImage(audiosImages[i]);
                }
            }
            if (audiosFiles.length == audiosAuthors.length) {
                if (audiosAuthors[i] != null && !audiosAuthors[i].equals("")) {
                    item.setAuthor(audiosAuthors[i]);
                }
            }
            myItems.add(item);
        }

        return myItems;
    }

    /**
     * Copies the raw resource of audioItem into a folder on external storage, or into the cache
     * directory when storage is not mounted, registers it with the media store, and makes it the
     * default sound of the kind chosen by type. A null item does nothing and shows no message. A
     * file already on disk is reused without copying again.
     */
    private void saveAsRingtone(int type, AudioItem audioItem) {
        File audioDir;
        if (audioItem != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The folder is named after the package and holds one file per song name.
                audioDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
            } else {
                audioDir = getCacheDir();
            }
            // mkdirs returns false when the folder can't be made, which leads to the error toast
            // at the end.
            if (audioDir.exists() || audioDir.mkdirs()) {
                // The same name serves as the raw resource name for getIdentifier and as the name
                // of the copied file.
                File outFile = new File(audioDir, audioItem.getFileName());
                boolean isAudioCreated = false;
                if (!outFile.exists()) {
                    int i;
                    byte[] buffer;
                    try {
                        isAudioCreated = outFile.createNewFile();
                        // getIdentifier with a null type takes the type from the raw prefix of the
                        // name.
                        try (InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("raw" + File.separator + audioItem.getFileName(), null, getPackageName()));
                             OutputStream outputStream = new FileOutputStream(outFile)) {
                            buffer = new byte[1024];
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((i = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, i);
                            }
                            outputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that the next save copies the file again.
                        outFile.delete();
                        isAudioCreated = false;
                    }
                } else {
                    isAudioCreated = true;
                }
                if (isAudioCreated) {
                    // Asks the media scanner to index the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
                    // Picks the media store table for the file's location; on Android 10 and later
                    // it is replaced by the external audio table just below.
                    Uri mUri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put(MediaStore.MediaColumns.TITLE, audioItem.getFileName());
                    // The songs in res/raw are Ogg files.
                    mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
                    // From Android 10 the media store keeps the file itself: the row is named, and the
                    // bytes are written through it after the insert. Earlier versions take the path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, audioItem.getFileName());
                    } else {
                        mContentValues.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
                        mContentValues.put(MediaStore.MediaColumns.SIZE, outFile.length());
                        // Before Android 10, drops any row already pointing at this path, so
                        // repeated saves of the same song don't leave duplicate rows once the
                        // insert runs.
                        getContentResolver().delete(mUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{outFile.getAbsolutePath()});
                    }
                    // Only the three listed type codes set a flag; any other code inserts a plain
                    // audio row and later sets no default.
                    switch (type) {
                        case 201803021:
                            mContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            break;
                        case 201803022:
                            mContentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                            break;
                        case 201803023:
                            mContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            break;
                        default:
                            break;
                    }
                    // newUri names the row that the default sound will point to.
                    Uri newUri = getContentResolver().insert(mUri, mContentValues);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // A copy failure here is only logged, and the steps below still run.
                        try (InputStream in = new FileInputStream(outFile); OutputStream out = getContentResolver().openOutputStream(newUri)) {
                            FileUtils.copy(in, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Changing a default sound needs the system write-settings grant, which
                    // onAudioClick checks with checkWriteSettings before it offers the dialog.
                    switch (type) {
                        case 201803021:
                            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
                            break;
                        case 201803022:
                            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
                            break;
                        case 201803023:
                            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            break;
                        default:
                            break;
                    }
                    showToast(getString(R.string.operation_completed_successfully));
                } else {
                    showToast(getString(R.string.error));
                }
            } else {
                showToast(getString(R.string.error));
            }
        }
    }

    /**
     * Reports whether a package is installed: a null or empty name gives false without a lookup,
     * and any other name is looked up, with the not-found exception mapped to false.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean found = true;

        try {

            if (packageName == null || packageName.equals("")) {
                found = false;
            } else {
                PackageManager packageManager = getPackageManager();

                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }

        } catch (NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    /**
     * Adds a banner ad when ads are enabled and a banner unit key is configured, then sets up the
     * other-apps list when a list URL is configured; otherwise the apps button and panel are
     * hidden. The list is fetched only while the static appItems is empty; a filled list is shown
     * at once with the panel state saved in Preferences.
     */
    private void setupAds() {

        if (AdsConfig.adsEnabled && (!StarterApplication.remoteConfig.getAdmobBannerKey().equals(""))) {//mostra banner
            final RelativeLayout adContainer = findViewById(R.id.containerAds);
            adView = new AdView(this);
            adView.setAdUnitId(StarterApplication.remoteConfig.getAdmobBannerKey());
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(adView);
            AdRequest.Builder builder;
            // Both ConsentInformation checks must hold to ask for non-personalised ads; the npa
            // extra set to "1" is the AdMob flag for them.
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                    && ConsentInformation.getInstance(this).getConsentStatus()
                    == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else {
                builder = new AdRequest.Builder();
            }
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
            // The container keeps its layout visibility until the first ad event; a failed load
            // hides it, and a loaded or opened ad shows it.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adContainer.setVisibility(GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adContainer.setVisibility(VISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(VISIBLE);
                }
            });
        }
        // The other-apps list depends only on ads being enabled and a list URL, not on the banner
        // key.
        if (AdsConfig.adsEnabled && (!StarterApplication.remoteConfig.getUrlOtherApps().equals(""))) {
            appsRecycler.setHasFixedSize(true);
            appAdapter = new AppListAdapter(appItems, MainActivity.this);
            appsRecycler.setAdapter(appAdapter);
            appAdapter.setOnAppClickListener(this);
            // The adapter is attached before loadRemoteApps fills appItems, since the response
            // handler only calls notifyDataSetChanged on it.
            LinearLayoutManager appLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            appsRecycler.setLayoutManager(appLayoutManager);
            if (appItems.size() <= 0) {
                loadRemoteApps();
            } else if (appItems.size() > 0) {
                appsButton.setVisibility(VISIBLE);
                if (prefs.isShowApps()) {
                    appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
                    appsContainer.setVisibility(VISIBLE);
                    appAdapter.notifyDataSetChanged();
                } else {
                    appsButton.setImageResource(R.drawable.ic_apps_24dp);
                    appsContainer.setVisibility(GONE);
                }
            } else {
                appsContainer.setVisibility(GONE);
            }
        } else {
            appsButton.setVisibility(GONE);
            appsContainer.setVisibility(GONE);
        }

    }

    /**
     * Shows message in the custom_toast layout, centred on screen for the long duration; each call
     * builds a new Toast.
     */
    private void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.customToast));
        TextView text = layout.findViewById(R.id.tvToast);
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Acts only while the player is playing: it moves the seek bar to the current position and
     * posts a tick 100 ms later. Each tick first calls updateProgress again, which posts the next
     * tick while playback lasts, and then writes the time label. The label is left unchanged once
     * less than a second remains, for example at 199500 ms of a 200000 ms track, where 500 is not
     * above 999.
     */
    private void updateProgress() {
        if (mediaPlayer.isPlaying()) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    if ((mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) && ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) > 999)) {
                        // With countdown on, the label shows the time remaining, duration minus
                        // position; otherwise the time played. Tracks of 3600000 ms, one hour, or
                        // more use the h:m:s form, shorter ones m:s, such as 02:05 for 125000 ms.
                        if (prefs.isCountdownOn()) {
                            timeView.setText(mediaPlayer.getDuration() >= 3600000 ? String.format("%s:%s:%s", timeFormat.format(toHours(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), timeFormat.format(toMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), timeFormat.format(toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))) : String.format("%s:%s", timeFormat.format(toMinutes(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())), timeFormat.format(toSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()))));
                        } else {
                            timeView.setText(mediaPlayer.getDuration() >= 3600000 ? String.format("%s:%s:%s", timeFormat.format(toHours(mediaPlayer.getCurrentPosition())), timeFormat.format(toMinutes(mediaPlayer.getCurrentPosition())), timeFormat.format(toSeconds(mediaPlayer.getCurrentPosition()))) : String.format("%s:%s", timeFormat.format(toMinutes(mediaPlayer.getCurrentPosition())), timeFormat.format(toSeconds(mediaPlayer.getCurrentPosition()))));
                        }
                    }
                }
            };
            // Seek bar units are milliseconds, since startPlayback sets its maximum to the track
            // duration.
            playbackSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressUpdater, 100);
        }

    }

    /**
     * Builds a player for currentAudio from its raw resource, shows the player bar, sizes the seek
     * bar to the duration and starts playback, then attaches buffering and completion listeners
     * and starts the progress ticks. It does nothing while mediaPlayer is non-null, so callers run
     * stopPlayback first; currentAudio must be set.
     */
    private void startPlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // MediaPlayer lets the descriptor be closed once setDataSource returns, so the
            // try-with-resources closes it after setup finishes or fails.
            try (AssetFileDescriptor descriptor = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentAudio.getFileName(), null, getPackageName()))) {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mediaPlayer.prepare();
                playerContainer.setVisibility(VISIBLE);
                playbackSeekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer playbackMediaPlayer, int percent) {
                    playbackSeekBar.setSecondaryProgress(percent);
                }
            });
            // A looping player, as set by the repeat button, does not report completion, so this
            // listener runs only when a track really ends.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer playbackMediaPlayer) {
                    // Returns the screen to its idle state, then in playlist mode moves on to the
                    // track after the saved index, for example from index 2 to 3 in a five-song
                    // list; after the last index it stays idle with currentAudio null.
                    playbackSeekBar.setProgress(0);
                    playerContainer.setVisibility(GONE);
                    currentAudio.setPlaying(false);
                    audioAdapter.notifyDataSetChanged();
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(GONE);
                    currentAudio = null;
                    if (playlistOn && (prefs.getAudioIndex() + 1 < audioItems.size())) {
                        currentAudio = audioItems.get(prefs.getAudioIndex() + 1);
                        if (currentAudio != null) {
                            prefs.setAudioIndex(prefs.getAudioIndex() + 1);
                            // currentAudio already names the next track, so stopPlayback releases
                            // the finished player and nulls it, letting startPlayback build a
                            // fresh one; it also clears the next track's repeat flag.
                            stopPlayback();
                            repeatButton.setVisibility(VISIBLE);
                            currentAudio.setPlaying(true);
                            titleView.setText(currentAudio.getTitle());
                            startPlayback();
                            if (currentAudio.isRepeat()) {
                                repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                            } else {
                                repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                            }

                            if (playlistOn) {
                                repeatButton.setVisibility(GONE);
                                playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                            } else {
                                playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                            }
                            // Clears the playing mark on every other row so only the new track
                            // shows as playing, then scrolls the list to it.
                            for (int i = 0; i < audioItems.size(); i++) {
                                if (i != prefs.getAudioIndex()) {
                                    audioItems.get(i).setPlaying(false);
                                }
                            }
                            audioAdapter.notifyDataSetChanged();
                            audioLayoutManager.scrollToPosition(prefs.getAudioIndex());
                        }
                    }
                }
            });
            updateProgress();
        }

    }

    /**
     * Counts plays in Preferences and shows the interstitial, if one has loaded, whenever the
     * count is a multiple of the remote repeatInterMain value; with an interval of 3 the 3rd, 6th
     * and 9th plays qualify. An absent or unloaded ad skips that turn without waiting.
     */
    private void countPlay() {
        prefs.setPlayCount(prefs.getPlayCount() + 1);
        //show ads
        if (prefs.getPlayCount() % StarterApplication.remoteConfig.getRepeatInterMain() == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * A 5 ms buzz on taps, only when the vibrate preference is on and the vibrator service was
     * found.
     */
    private void vibrate() {
        if (prefs.isVibrateOn()) {
            if (vibrator != null) {
                vibrator.vibrate(5);//milliseconds
            }
        }
    }

    /**
     * Shows an indefinite snackbar whose OK action asks for the storage write permission with
     * request code 1001. The result callback does nothing, so the user taps the ringtone option
     * again after granting.
     */
    private void showStoragePermissionSnackbar() {

        Snackbar snackbar = Snackbar
                .make(mainContainer, R.string.permission_storage_ask, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat
                                .requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1001);
                    }
                });

        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.
                getColor(this, R.color.snackbar_text_color));
        textView.setMaxLines(5);

        snackbar.show();
    }

    /**
     * True when the storage write permission is not granted; the three set-as branches of
     * onAudioClick check this before anything else.
     */
    private boolean lacksStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the app may change system settings, which setting a default sound needs.
     * Before Android 6 it returns true. From Android 6, without the grant it shows a snackbar
     * whose action opens the system screen for that grant and returns false, so the caller stops
     * and the user retries after granting.
     */
    private boolean checkWriteSettings() {
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(getApplicationContext());
            if (!permission) {
                Snackbar snackbar = Snackbar
                        .make(mainContainer, R.string.last_step_permission, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new OnClickListener() {
                            @Override

                            public void onClick(View view) {
                                // The first intent opens the general write-settings list; the
                                // second, started on top of it, opens the page for this package.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                startActivity(intent);
                                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        });

                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
                TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.
                        getColor(this, R.color.snackbar_text_color));
                textView.setMaxLines(5);

                snackbar.show();
            }
        }
        return permission;
    }

    /**
     * Fetches the other-apps JSON array through the shared Volley queue and appends each entry
     * with its four text fields non-empty, a package other than this app's, and a deny_country
     * that does not contain the device's network country code. The response then shows or hides
     * the apps button and panel; a network error only hides the panel.
     */
    private void loadRemoteApps() {

        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Network country from the telephony service; a null or empty code turns the country
        // filter off.
        final String countryCode = tm.getNetworkCountryIso();
        final JsonArrayRequest request = new JsonArrayRequest(StarterApplication.remoteConfig.getUrlOtherApps(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        try {

                            for (int i = 0; i < response.length(); i++) {

                                // A missing deny_country reads as empty. Any other missing key or a
                                // non-object entry throws JSONException. This stops the whole loop
                                // and hides the list, though items added before it stay in the list.
                                final JSONObject jo = (JSONObject) response.get(i);
                                final AppItem item = new AppItem();

                                item.setTitle(jo.getString("title"));
                                item.setDescription(jo.getString("description"));
                                item.setImage(jo.getString("image"));
                                item.setPackageName(jo.getString("package"));
                                item.setDenyCountry(jo.optString("deny_country"));

                                // The country test is a plain substring check: with deny_country
                                // "us,de" and code "de" the entry is dropped, and with an empty
                                // code or empty deny_country it is kept.
                                if (//exists only apps with mandatory fields and those deniedCountries the country is not included in deniedCountries
                                        !item.getTitle().equals("") &&
                                                !item.getDescription().equals("") &&
                                                !item.getPackageName().equals("") &&
                                                !item.getImage().equals("") &&
                                                (!getApplicationContext().getPackageName().equalsIgnoreCase(item.getPackageName())) &&
                                                (countryCode == null || countryCode.equalsIgnoreCase("") || item.getDenyCountry() == null || item.getDenyCountry().equalsIgnoreCase("") || !item.getDenyCountry().contains(countryCode))
                                        ) {
                                    appItems.add(item);
                                }
                            }

                            // The panel opens only if the saved preference asks for it; otherwise
                            // the button shows the unselected icon.
                            if (appItems.size() > 0) {
                                appsButton.setVisibility(VISIBLE);
                                if (prefs.isShowApps()) {
                                    appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
                                    appsContainer.setVisibility(VISIBLE);
                                    appAdapter.notifyDataSetChanged();
                                } else {
                                    appsButton.setImageResource(R.drawable.ic_apps_24dp);
                                    appsContainer.setVisibility(GONE);
                                }
                            } else {
                                appsContainer.setVisibility(GONE);
                                appsButton.setVisibility(GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            appsContainer.setVisibility(GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                appsContainer.setVisibility(GONE);
            }
        });


        StarterApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Stops the player and clears the playing and repeat marks on every row, returning the title
     * to the main label; each playlist mode change ends with this.
     */
    private void resetPlayback() {

        stopPlayback();

        if (currentAudio != null) {
            currentAudio.setPlaying(false);
        }
        titleView.setText(getString(R.string.label_main));
        for (int i = 0; i < audioItems.size(); i++) {
            audioItems.get(i).setRepeat(false);
            audioItems.get(i).setPlaying(false);
        }
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the repeat flag of currentAudio, hides the player bar, releases the player and nulls
     * the field, and cancels the pending progress tick. With no currentAudio it does nothing at
     * all, the player included.
     */
    private void stopPlayback() {
        if (currentAudio != null) {
            currentAudio.setRepeat(false);
            if (mediaPlayer != null) {
                playbackSeekBar.setProgress(0);
                playerContainer.setVisibility(GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Handles taps inside an audio row, told apart by the id of the tapped view: play toggles the
     * track, settings toggles the row's option panel, and the three set-as options lead through
     * permission checks to a confirm dialog. Only the play and settings branches reach the list
     * refresh at the end; the others return early.
     */
    @Override
    public void onAudioClick(final int position, View view) {
        if (audioItems.get(position) != null) {
            if (view.getId() == R.id.ibPlay) {//play button clicked
                // Every play tap counts toward the interstitial interval, including a tap that
                // stops a track.
                countPlay();
                vibrate();
                currentAudio = audioItems.get(position);
                prefs.setAudioIndex(position);
                // Stops whatever was playing before looking at the tapped row: if that row was
                // already marked playing, the tap leaves it stopped; otherwise the row is marked
                // and started.
                stopPlayback();

                if (currentAudio.isPlaying()) {
                    currentAudio.setPlaying(false);
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(GONE);
                } else {
                    repeatButton.setVisibility(View.VISIBLE);
                    currentAudio.setPlaying(true);
                    titleView.setText(currentAudio.getTitle());

                    startPlayback();

                    if (currentAudio.isRepeat()) {
                        repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                    } else {
                        repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                    }

                    if (playlistOn) {
                        repeatButton.setVisibility(GONE);
                        playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                    } else {
                        playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                    }
                }

                // Repeat is cleared on every row, and the playing mark on every row but the tapped
                // one.
                for (int i = 0; i < audioItems.size(); i++) {

                    audioItems.get(i).setRepeat(false);

                    if (i != position) {
                        audioItems.get(i).setPlaying(false);
                    }
                }
            } else if (view.getId() == R.id.ibSettings) {//settings opened
                vibrate();
                if (audioItems.get(position).isSettingsOpen()) {
                    audioItems.get(position).setSettingsOpen(false);
                } else {
                    audioItems.get(position).setSettingsOpen(true);
                }
            } else if (view.getId() == R.id.containerRingtone) {
                vibrate();

                // Both permission checks must pass; each shows its own snackbar or returns, so a
                // refused tap never opens the dialog.
                if (lacksStoragePermission()) {//check write permission
                    showStoragePermissionSnackbar();
                    return;
                }

                if (!checkWriteSettings()) {//check system write permission
                    return;
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the dialog closes only through its two buttons.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_confirm);
                TextView contentView = dialog.findViewById(R.id.tvConfirm);
                Button exitButton = dialog.findViewById(R.id.btnExit);
                Button confirmButton = dialog.findViewById(R.id.btnConfirm);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // Colours each character with its own span: characters from the first occurrence
                // of the title to its end get the accent colour. For a message "Set Foo as
                // ringtone?" and title "Foo", indexStart is 4 and indexEnd 6, so characters 4 to 6
                // are accented.
                String message = String.format(getString(R.string.confirm_change_ringtone), audioItems.get(position).getTitle());
                int indexStart = message.indexOf(audioItems.get(position).getTitle());
                int indexEnd = (indexStart + audioItems.get(position).getTitle().length() - 1);
                char[] chars = message.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    sb.append(chars[i]);
                    if (i >= indexStart && i <= indexEnd) {
                        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color_accent)), sb.length() - 1, sb.length(), 0);
                    } else {
                        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color)), sb.length() - 1, sb.length(), 0);
                    }
                }
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(sb, TextView.BufferType.SPANNABLE);

                exitButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        vibrate();
                        dialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrate();
                        // Type code 201803021 selects the ringtone branches of saveAsRingtone.
                        saveAsRingtone(201803021, audioItems.get(position));
                        dialog.dismiss();
                    }
                });
                // Skipped while the activity is finishing, so no dialog window is added to an
                // activity that is going away.
                if (!isFinishing()) {
                    dialog.show();
                }
                return;
            } else if (view.getId() == R.id.containerAlarm) {//set as android alarm
                vibrate();

                if (lacksStoragePermission()) {//check write permission
                    showStoragePermissionSnackbar();
                    return;
                }

                if (!checkWriteSettings()) {//check system write permission
                    return;
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_confirm);
                TextView contentView = dialog.findViewById(R.id.tvConfirm);
                Button exitButton = dialog.findViewById(R.id.btnExit);
                Button confirmButton = dialog.findViewById(R.id.btnConfirm);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String message = String.format(getString(R.string.confirm_change_alarm), audioItems.get(position).getTitle());
                int indexStart = message.indexOf(audioItems.get(position).getTitle());
                int indexEnd = (indexStart + audioItems.get(position).getTitle().length() - 1);
                char[] chars = message.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    sb.append(chars[i]);
                    if (i >= indexStart && i <= indexEnd) {
                        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color_accent)), sb.length() - 1, sb.length(), 0);
                    } else {
                        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color)), sb.length() - 1, sb.length(), 0);
                    }
                }
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(sb, TextView.BufferType.SPANNABLE);

                exitButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        vibrate();
                        dialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrate();
                        // Type code 201803022 selects the alarm branches of saveAsRingtone.
                        saveAsRingtone(201803022, audioItems.get(position));
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }
                return;
            } else if (view.getId() == R.id.containerNotification) {
                vibrate();

                if (lacksStoragePermission()) {//check write permission
                    showStoragePermissionSnackbar();
                    return;

                }
                if (!checkWriteSettings()) {//check system write permission
                    return;
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_confirm);
                TextView contentView = dialog.findViewById(R.id.tvConfirm);
                Button exitButton = dialog.findViewById(R.id.btnExit);
                Button confirmButton = dialog.findViewById(R.id.btnConfirm);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String message = String.format(getString(R.string.confirm_change_notification), audioItems.get(position).getTitle());
                int indexStart = message.indexOf(audioItems.get(position).getTitle());
                int indexEnd = (indexStart + audioItems.get(position).getTitle().length() - 1);
                char[] chars = message.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    sb.append(chars[i]);
                    if (i >= indexStart && i <= indexEnd) {
                        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color_accent)), sb.length() - 1, sb.length(), 0);
                    } else {
                        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color)), sb.length() - 1, sb.length(), 0);
                    }
                }
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(sb, TextView.BufferType.SPANNABLE);

                exitButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        vibrate();
                        dialog.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrate();
                        // Type code 201803023 selects the notification branches of saveAsRingtone.
                        saveAsRingtone(201803023, audioItems.get(position));
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }
                return;
            } else {
                return;
            }
            // Reached only from the play and settings branches, so the rows redraw with the new
            // playing, repeat or open-panel state.
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a confirm dialog for a tapped entry of the other-apps list: if the package is
     * installed the confirm button launches it; otherwise it opens the package's Play Store page
     * when some activity can handle the link, and shows an error toast when none can.
     */
    @Override
    public void onAppClick(final int position, View view) {

        vibrate();
        final AppItem app = appItems.get(position);

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        TextView contentView = dialog.findViewById(R.id.tvConfirm);
        Button exitButton = dialog.findViewById(R.id.btnExit);
        Button confirmButton = dialog.findViewById(R.id.btnConfirm);

        if (isPackageInstalled(app.getPackageName())) {
            contentView.setText(getString(R.string.run_app_message));
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (app.getDescription() == null || app.getDescription().equals("")) {
                sb.append(getString(R.string.install_app_message));
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color)), sb.length() - getString(R.string.install_app_message).length(), sb.length(), 0);
            } else {
                // Ends the description with a full stop when it lacks one, so "Fun game" becomes
                // "Fun game." before the install message is added on a new line.
                String checkedText = app.getDescription();
                if (!(checkedText.substring(checkedText.length() - 1).equalsIgnoreCase("."))) {
                    checkedText += ".";
                }
                sb.append(checkedText);
                // The description gets the accent colour, and the install message, counted back
                // from the end by its length, gets the plain colour.
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color_accent)), sb.length() - checkedText.length(), sb.length(), 0);
                sb.append(String.format("\n%s", getString(R.string.install_app_message)));
                sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_confirm_color)), sb.length() - getString(R.string.install_app_message).length(), sb.length(), 0);
            }
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(sb, TextView.BufferType.SPANNABLE);
        }

        exitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                vibrate();
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                dialog.dismiss();
                // Installed state is checked again at tap time instead of reusing the result that
                // chose the message.
                if (isPackageInstalled(app.getPackageName())) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    startActivity(intent);
                } else {
                    String url = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * In playlist mode Back only leaves that mode: swipe and drag come back, the repeat button
     * shows, and playback is reset. Otherwise it stops playback, opens SplashActivity and finishes
     * this activity.
     */
    @Override
    public void onBackPressed() {
        if (playlistOn) {//play single file
            itemTouchHelper.attachToRecyclerView(audiosRecycler);
            playlistOn = false;
            repeatButton.setVisibility(VISIBLE);
            playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
            showToast(getResources().getString(R.string.playlist_off));
            resetPlayback();
        } else {
            stopPlayback();
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Dispatches clicks from the header buttons, the repeat button and the rate button by
     * comparing the view itself.
     */
    @Override
    public void onClick(View view) {
        if (view == playlistButton) {
            vibrate();
            // Either way the toggle ends with resetPlayback, so whatever was playing stops when
            // the mode changes.
            if (playlistOn) { //playlist enabled
                itemTouchHelper.attachToRecyclerView(audiosRecycler);
                playlistOn = false;
                repeatButton.setVisibility(VISIBLE);
                playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                showToast(getResources().getString(R.string.playlist_off));
            } else { //playlist disabled
                itemTouchHelper.attachToRecyclerView(null);//disable swipe and drag
                playlistOn = true;
                repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                repeatButton.setVisibility(GONE);
                if (mediaPlayer != null && currentAudio != null) {
                    currentAudio.setRepeat(false);
                    mediaPlayer.setLooping(false);
                }
                playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                showToast(getResources().getString(R.string.playlist_on));
            }
            resetPlayback();
        } else if (view == appsButton) {
            // The panel choice is saved, so setupAds and loadRemoteApps restore it the next time
            // the list is shown.
            if (prefs.isShowApps()) {//hide apps
                appsContainer.setVisibility(GONE);
                prefs.setShowApps(false);
                appsButton.setImageResource(R.drawable.ic_apps_24dp);
            } else { //show apps
                appsContainer.setVisibility(VISIBLE);
                prefs.setShowApps(true);
                appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
            }
        } else if (view == playbackSeekBar) { //seekbar manually changed
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(playbackSeekBar.getProgress());
            }
        } else if (view == repeatButton && currentAudio != null && mediaPlayer != null) {//one track will be repeated
            vibrate();
            // Needs a current track and a live player. Turning the playlist off shows the button
            // again after playback has been reset, and a tap then does nothing.
            if (currentAudio.isRepeat()) {
                currentAudio.setRepeat(false);
                repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                mediaPlayer.setLooping(false);
                showToast(getResources().getString(R.string.repeat_off));
            } else {
                // With the flag set and the player looping, the completion listener stays silent
                // until repeat is turned off again.
                currentAudio.setRepeat(true);
                showToast(getResources().getString(R.string.repeat_on));
                currentAudio.setRepeat(true);
                repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                mediaPlayer.setLooping(true);
            }
            // Redraws the rows so the repeat state shows in the list.
            audioAdapter.notifyDataSetChanged();
        } else if (view == floatingButton) {//show dialog box for rate
            vibrate();
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_vote);
            TextView contentView = dialog.findViewById(R.id.tvContent);
            Button exitButton = dialog.findViewById(R.id.btnExit);
            Button confirmButton = dialog.findViewById(R.id.btnConfirm);

            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The app name inside the vote message is accented one character at a time, as in the
            // set-as dialogs.
            String message = String.format(getString(R.string.vote_message), getString(R.string.app_name));
            int indexStart = message.indexOf(getString(R.string.app_name));
            int indexEnd = (indexStart + getString(R.string.app_name).length() - 1);
            char[] chars = message.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                sb.append(chars[i]);
                if (i >= indexStart && i <= indexEnd) {
                    sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_vote_color_accent)), sb.length() - 1, sb.length(), 0);
                } else {
                    sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_vote_color)), sb.length() - 1, sb.length(), 0);
                }
            }
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(sb, TextView.BufferType.SPANNABLE);

            exitButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    vibrate();
                    dialog.dismiss();
                }
            });

            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    // Opens this app's store page only if some activity can handle the link, else
                    // shows a short error toast; the dialog closes in both cases.
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Sets up the screen in order: preferences first, since later steps read them, then views and
     * listeners, the audio list with drag and swipe, the interstitial, and last the first-run
     * tooltips or setupAds. setupAds needs appsRecycler, appsButton and appsContainer found
     * beforehand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = new Preferences(this);

        // Keep-screen-on follows the saved preference and is only added here, never cleared.
        if (prefs.isScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//prevent sleep screen
        }

        // English locale, a two-digit minimum and no grouping turn 5 into "05" with plain digits
        // for the time label.
        timeFormat = NumberFormat.getInstance(Locale.ENGLISH);
        timeFormat.setMinimumIntegerDigits(2);// If the value is less than two digit, add zero to the beginning
        timeFormat.setGroupingUsed(false);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mainContainer = findViewById(R.id.containerMain);
        appsContainer = findViewById(R.id.containerApps);
        appsRecycler = findViewById(R.id.rvApps);

        repeatButton = findViewById(R.id.ibRepeat);
        playerContainer = findViewById(R.id.containerSB);
        playbackSeekBar = findViewById(R.id.sbTime);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvTitle);
        timeView = findViewById(R.id.tvProgress);
        audiosRecycler = findViewById(R.id.rvAudios);

        playlistButton = findViewById(R.id.ibPlaylist);
        appsButton = findViewById(R.id.ibApps);
        floatingButton = findViewById(R.id.fab);

        playlistButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        titleView.setText(getString(R.string.label_main));

        setSupportActionBar(toolbar);

        // Rebuilt on every create, replacing the static list with new items.
        audioItems = buildAudioList(this);

        audiosRecycler.setHasFixedSize(true);
        audioAdapter = new AudioListAdapter(this);
        audiosRecycler.setAdapter(audioAdapter);
        audioAdapter.setOnAudioClickListener(this);
        audioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        audiosRecycler.setLayoutManager(audioLayoutManager);
        // The touch helper gives the audio rows drag and swipe through AudioTouchCallback;
        // playlist mode detaches it.
        touchCallback = new AudioTouchCallback(audioAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(audiosRecycler);
        playbackSeekBar.setOnSeekBarChangeListener(this);

        if (AdsConfig.adsEnabled && (!StarterApplication.remoteConfig.getAdmobInterstitialKey().equals(""))) {//show fulscreen
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(StarterApplication.remoteConfig.getAdmobInterstitialKey());
            AdRequest.Builder builder;
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                    && ConsentInformation.getInstance(this).getConsentStatus()
                    == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else {
                builder = new AdRequest.Builder();
            }
            AdRequest adRequest = builder.build();
            // After each interstitial closes, a fresh one is requested under the same consent
            // rule, so countPlay can show another at the next interval.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest;
                    AdRequest.Builder builder;
                    if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()
                            && ConsentInformation.getInstance(MainActivity.this).getConsentStatus()
                            == ConsentStatus.NON_PERSONALIZED) {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        builder = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    } else {
                        builder = new AdRequest.Builder();
                    }
                    adRequest = builder.build();
                    interstitialAd.loadAd(adRequest);
                }
            });
            interstitialAd.loadAd(adRequest);
        }

        // The help flag is cleared before showing, so the three tooltips appear on one launch
        // only; each dismissal opens the next, and dismissing the last calls setupAds. Without
        // help, setupAds runs at once.
        if (prefs.isShowHelp()) {
            prefs.setShowHelp(false);
            new SimpleTooltip.Builder(MainActivity.this)
                    .anchorView(playlistButton)
                    .text(getString(R.string.help_playlist))
                    .gravity(Gravity.BOTTOM)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip tooltip) {
                            vibrate();
                            new SimpleTooltip.Builder(MainActivity.this)
                                    .anchorView(audiosRecycler)
                                    .text(getString(R.string.help_list))
                                    .gravity(Gravity.CENTER)
                                    .dismissOnOutsideTouch(true)
                                    .dismissOnInsideTouch(false)
                                    .highlightShape(1)
                                    .overlayOffset(0.0F)
                                    .modal(true)
                                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                        @Override
                                        public void onDismiss(SimpleTooltip tooltip) {
                                            vibrate();
                                            new SimpleTooltip.Builder(MainActivity.this)
                                                    .anchorView(floatingButton)
                                                    .text(getString(R.string.help_rate_me))
                                                    .gravity(Gravity.TOP)
                                                    .dismissOnOutsideTouch(true)
                                                    .dismissOnInsideTouch(false)
                                                    .modal(true)
                                                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(SimpleTooltip tooltip) {
                                                            setupAds();
                                                        }
                                                    }).build().show();
                                        }
                                    }).build().show();
                        }
                    }).build().show();
        } else {
            setupAds();
        }
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        // stopPlayback() skips the player when no track is current: before the first play, or
        // after a track has ended with the playlist off.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The banner is destroyed together with the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the banner while the activity is in the background; onResume resumes it.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Progress changes during a drag are not acted on; the seek happens when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks to the released thumb position in milliseconds, but only while playing; with no
     * playback the move does not reach the player.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
}
