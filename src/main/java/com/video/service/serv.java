/*
 * Runs a floating video player as an overlay window owned by a Service, with play, seek,
 * previous/next through the gallery list, repeat, mute, subtitles, pinch resizing, dragging,
 * fullscreen, minimize and close. onCreate measures the display, builds the shared
 * WindowManager.LayoutParams, and inflates and adds the view; onStartCommand picks the source and
 * installs the prepared listener that sizes the window. Static fields carry state across service
 * instances: start_service1 marks minimized (100) or restore (200), while pos, the saved index and
 * the subtitle flags hand playback to a background MediaPlayer and back. Call-state and home-press
 * listeners pause or minimize playback.
 */
package com.video.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.video.inputgallary.gallery.GalleryActivityNew;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.inputgallary.gallery.config.InputLibraryConfig;
import com.video.player.VideoPopup_MainActivity;
import com.video.player.VideoPopup_ScreenOrientationEnforcer;
import com.video.player.VodView;
import com.video.pplayer.OnHomePressedListener;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_HomeWatcher;
import com.video.pplayer.VideoPopup_SubtitleView;
import com.video.setting.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class serv extends Service implements
        MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to true when the background MediaPlayer fails to be playing right after start.
     * onStartCommand clears it on a restore and re-reads the background setting. The call-state
     * listener only touches audioPlayer while it is false. It is static, so it survives the
     * stopSelf that follows the failure.
     */
    static Boolean audioUnsupported = false;
    /**
     * Set to this in onCreate and cleared to null just before each stopSelf in this class.
     * FullscreenClickListener passes it to StaaticVariable.OpenApp.
     */
    public static Context ConServ;
    public static AppSettings settings;

    public static int app_flag;
    /**
     * Playback position in milliseconds passed between players. Minimize saves the video position
     * here, startAudioPlayback seeks the audio to it, and a restore overwrites it with the audio
     * position. The video is then sought to it and it is reset to 0.
     */
    public static int pos = 0;
    public static String url_service1 = "";
    /**
     * Mode code shared with other classes. Minimize sets 100, which makes the home press and the
     * call listener treat playback as background audio. A value of 200 at start takes the restore
     * path in inflateview and onStartCommand, and that path then sets 3.
     */
    public static int start_service1;
    /**
     * URL of the item now playing. It is used to reopen after minimize, to derive the .srt path,
     * and as the notification text. Close, and an error on the last list item, set it to null.
     */
    public static String previous_url_service1;
    /**
     * Taken from the last prepared player and kept static. They choose between the portrait and
     * landscape popup widths, and the error listener compares the height with 1080 to decide
     * whether to retry the same item.
     */
    public static int videoHeight;
    public static int videoWidth;
    /**
     * Repeat mode that changeRepeatCounter cycles through 0, 1, 2. At completion, 0 stops and
     * shows the play icon, 1 replays the current index, and 2 advances through the list and wraps
     * to 0.
     */
    static int repeatCounter;
    /**
     * Snapshot written by the minimize button and read back by inflateview only when
     * start_service1 is 200. This lets a new service instance resume the same list index and
     * subtitle settings.
     */
    static int savedSongIndex = 0;
    static boolean savedInternalSubtitle = false, savedSubtitle = false;
    private static int aux1 = 0;
    Utilities utilities;
    /**
     * Index into the player's track list, not the dialog list. The dialog converts between the two
     * by subtracting or adding nonSubtitleTrackCount - 1.
     */
    int selectedSubtitleTrack = 0;
    boolean hasInternalSubtitle = false;
    boolean subtitleEnabled = false;
    /**
     * Set by the volume button before it reloads the video. VolumeToggleListener consumes it once,
     * flipping the mute state on the next prepare instead of merely reapplying it.
     */
    boolean pendingVolumeToggle = false;
    private int currentSongIndex = 0;
    /**
     * Number of tracks other than timed text that onInfo counts before the first timed text
     * track. It gives the offset between a row of subtitleTrackNames and its track index.
     */
    int nonSubtitleTrackCount = 0;
    String mode = "";
    /**
     * Rebuilt by onInfo with "Disable" always at index 0, followed by one entry per timed text
     * track. It backs the single-choice subtitle dialog.
     */
    ArrayList<String> subtitleTrackNames = new ArrayList<String>();
    /**
     * Player captured in onInfo so the subtitle dialog can call selectTrack on it later.
     */
    MediaPlayer subtitleMediaPlayer;
    /**
     * The prepared listener set in onStartCommand, put back by VolumeToggleListener.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Loop condition for the thread started by the fullscreen button. The thread clears it itself
     * once the app is in front, and minimizeMethod clears it to abandon the wait.
     */
    Boolean waitingForBackground = true;
    private AudioManager mAudioManager;
    private boolean isShuffle = false;
    /**
     * Read from settings only on a fresh start, not on a restore. It decides whether minimizing
     * keeps audio playing through audioPlayer or stops the service after posting a notification.
     */
    boolean backgroundPlayingEnabled = false;
    private InterstitialAd mInterstitialAd;
    TextView curTimeText, maxTimeText, subtitleTextView;
    SeekBar seekBar;
    RelativeLayout topLayout, videoFrame;
    LinearLayout bottomLayout;
    VodView videoView;
    MediaPlayer audioPlayer;
    VideoPopup_SubtitleView subtitleView;
    private Intent intent;
    Button forwardButton, backwardButton, repeatButton, volumeButton,
            playButton, subtitleButton, appButton;
    Button crossButton, minimizeButton, fullscreenButton;
    InputLibraryConfig inputLibraryConfig;
    VideoPopup_HomeWatcher homeWatcher;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    Thread waitThread;
    /**
     * The one LayoutParams object used for wm.addView, for every resize path and for dragging. The
     * touch listener's paramsT holds this same reference, so a drag and a resize both edit it.
     */
    private WindowManager.LayoutParams params;
    VideoPopup_ScreenOrientationEnforcer screenOrientationEnforcer;
    /**
     * Filled in onCreate with width and height swapped in portrait, so displayWidth holds the
     * longer display side and displayHeight the shorter one.
     */
    int displayWidth, displayHeight;
    /**
     * Width divided by height of the prepared video, for example 1920 x 1080 gives about 1.78.
     * Every resize derives one window side from the other with it.
     */
    float videoAspectRatio;
    public boolean Flag_show;
    /**
     * True while muted. The volume button flips it through VolumeToggleListener, and audio
     * playback mutes when it is set. A restore resets it to false.
     */
    public boolean flag_volume;
    private WindowManager wm;
    private View myView;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private Notification notification;
    protected int notificationId = 1;
    protected boolean flag_show_subs1 = false;
    int popupState = 1;

    /**
     * mHandler drives the 100 ms progress refresh and hideControlsHandler the 20 s auto-hide of the
     * controls. Keeping them separate lets each be cancelled with removeCallbacks without touching
     * the other.
     */
    private Handler mHandler = new Handler();
    private Handler hideControlsHandler = new Handler();
    private Runnable mUpdateTimeTask = new TimeUpdateRunnable(this);

    /**
     * Becomes 2 on a playback error. The next Previous press steps back one extra index before
     * choosing, and sets it back to 1.
     */
    int errorState = 1;
    int retriedIndex = -1; // the list entry an error has reloaded once
    boolean fullscreenMode = false;
    protected boolean flag_show_subs = false;
    boolean showSubtitle = false;
    private String itemUrl = "";
    private Notification foregroundNotification;


    /**
     * Advances 0 to 1, 1 to 2 and 2 to 0. Any other value is left unchanged and only logged.
     * setRepeatButton must run afterwards to update the icon.
     */
    private void changeRepeatCounter() {
        if (repeatCounter == 0) {
            repeatCounter = 1;
        } else if (repeatCounter == 1) {
            repeatCounter = 2;
        } else if (repeatCounter == 2) {
            repeatCounter = 0;
        }
        Log.e("DefaultServ", "repeatCounter==" + repeatCounter);
    }


    /**
     * Scans every running service the ActivityManager reports and matches by class name. Here it
     * only feeds the log line in onDestroy.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Home presses minimize the popup, or leave fullscreen, unless start_service1 is already 100,
     * meaning the window has already been taken down by the minimize button.
     */
    private void startHomeWatcher() {
        homeWatcher = new VideoPopup_HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                if (serv.start_service1 != 100) {
                    minimizeMethod();
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Plays the audio of the video at the given position in the gallery list.
     */
    private void playAudiobyItsPosition(int position) {
        // Reuses the existing audioPlayer through reset, so it may only be called after
        // startAudioPlayback has created one. Prepare failures are only logged and skip the start;
        // the isPlaying check decides between continuing in the foreground and the unsupported
        // branch. That branch posts the reopen notification and stops the service. Mute is
        // reapplied because a new source starts at full volume.
        itemUrl = GridViewAdapterVideoNew.mGalleryModelList
                .get(position).url;
        currentSongIndex = position;
        previous_url_service1 = itemUrl;
        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(previous_url_service1);
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0f, 0f);
                }
            } catch (Exception e) {
            }
            startForegroundNotification(11);
        } else {
            audioUnsupported = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(),
                    "Audio Format Not Supported in background for this video.",
                    Toast.LENGTH_LONG).show();
            ConServ = null;
            stopSelf();
        }
    }

    /**
     * Loads the list entry into the video view and resets the seek bar to a 0..100 percentage
     * scale before starting. A failure anywhere, such as an index outside the list, is swallowed.
     * In that case currentSongIndex keeps its old value if the lookup itself failed.
     */
    private void playVideobyItsPosition(int position) {
        try {
            itemUrl = GridViewAdapterVideoNew.mGalleryModelList
                    .get(position).url;
            currentSongIndex = position;
            previous_url_service1 = itemUrl;
            videoView.setVideoURI(Uri.parse(itemUrl));
            seekBar.setProgress(0);
            seekBar.setMax(100);
            videoView.start();
            updateProgressBar();
            playButton.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {
        }
    }

    /**
     * Maps repeatCounter 0, 1 and 2 to their icons. Other values leave the icon as it is.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            repeatButton
                    .setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatCounter == 1) {
            repeatButton
                    .setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatCounter == 2) {
            repeatButton
                    .setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    /**
     * Posts an ongoing notification titled with the current file name, whose tap intent targets
     * StartService. The service does not become foreground through it; it is used just before
     * stopSelf so the popup can be reopened. previous_url_service1 must be non-null, since new
     * File rejects a null path.
     */
    protected Notification showNotification(int f) {

        foregroundNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(previous_url_service1).getName())
                .setTicker("Notification!").setWhen(System.currentTimeMillis())
                .setContentIntent(
                        PendingIntent.getActivity(this, notificationId,
                                new Intent(this, StartService.class),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.notification)
                .build();
        foregroundNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        foregroundNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, foregroundNotification);

        return foregroundNotification;
    }

    /**
     * Swaps the extension for .srt, e.g. movies/clip.mp4 becomes movies/clip.srt. A path with no
     * dot just gets .srt appended.
     */
    protected String getSubtitlePath(String videoPath) {
        int dot = videoPath.lastIndexOf(".");
        return (dot < 0 ? videoPath : videoPath.substring(0, dot)) + ".srt";
    }

    /**
     * Creates a fresh MediaPlayer for the current URL, seeks to pos saved by minimize, and starts
     * it. If the video was paused it is paused again at once, so background playback matches the
     * popup's state. Its completion listener follows the same repeat rules as the video view's,
     * but through playAudiobyItsPosition.
     */
    protected void startAudioPlayback() {
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(previous_url_service1);
            audioPlayer.prepare();
            audioPlayer.seekTo(pos);
            audioPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed prepare skips seekTo and start, so the isPlaying test below routes it to the
        // unsupported branch.
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0f, 0f);
                }
                if (!videoView.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {
            }

            startForegroundNotification(11);

            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG)
                    .show();
            // With repeat mode 2, only the immediate next entry's getFlag() is checked; a flagged
            // entry is skipped by jumping two ahead. For a list of 5 at index 2 with entry 3
            // flagged, 2 < 3 plays entry 4. At index 3 with entry 4 flagged, it wraps to 0.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (repeatCounter == 2) {
                        if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                                .size() - 1) {
                            Log.e("GridViewAds", "flag=="
                                    + GridViewAdapterVideoNew.mGalleryModelList
                                    .get(currentSongIndex + 1).getFlag()
                                    + "and position==" + currentSongIndex + "1");
                            if (GridViewAdapterVideoNew.mGalleryModelList
                                    .get(currentSongIndex + 1).getFlag() == false) {
                                playAudiobyItsPosition(currentSongIndex + 1);
                            } else {
                                if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                                        .size() - 2) {
                                    playAudiobyItsPosition(currentSongIndex + 2);
                                } else {
                                    playAudiobyItsPosition(0);
                                }
                            }
                        } else {
                            playAudiobyItsPosition(0);
                        }
                    } else if (repeatCounter == 1) {
                        playAudiobyItsPosition(currentSongIndex);
                    }
                }
            });
        } else {
            audioUnsupported = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(),
                    "Audio Format Not Supported in background for this video.",
                    Toast.LENGTH_LONG).show();
            ConServ = null;
            stopSelf();
        }
    }

    /**
     * Shows each timed text cue in subtitleTextView. A null cue object is ignored, while a cue
     * with null text clears the line, which ends the previous caption.
     */
    @SuppressLint("NewApi")
    protected void setTimedTextListener(MediaPlayer mMediaPlayer) {
        mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (text != null) {
                    if (text.getText() != null) {
                        subtitleTextView.setText(text.getText());
                    } else {
                        subtitleTextView.setText("");
                    }
                }
            }
        });
    }

    /**
     * Same content as showNotification, but it makes this service foreground under the given id so
     * background audio keeps running. The content intent starts StartService in a new task with
     * request code 5.
     */
    protected Notification startForegroundNotification(int id) {
        Intent intent = new Intent(this, StartService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        foregroundNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(previous_url_service1).getName())
                .setTicker("Notification!").setWhen(System.currentTimeMillis())
                .setContentIntent(
                        PendingIntent.getActivity(this, 5, intent, 0))
                .setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.notification)
                .build();
        startForeground(id, foregroundNotification);

        return foregroundNotification;
    }

    /**
     * Toggles fullscreen. When already fullscreen it goes back to popup size. Otherwise it calls
     * StaaticVariable.OpenApp and disables every control at half opacity. A polling thread then
     * waits until StaaticVariable.isAppIsInBackground reports false before enlarging the window.
     * The controls come back either in EnterFullscreenRunnable or in minimizeMethod's
     * non-fullscreen branch.
     */
    class FullscreenClickListener implements View.OnClickListener {
        final serv outerService;

        FullscreenClickListener(serv service) {
            this.outerService = service;
        }

        @SuppressLint("NewApi")
        public void onClick(View v) {

            if (fullscreenMode) {
                minimizeMethod();
            } else {

                StaaticVariable.OpenApp(ConServ);

                Toast.makeText(serv.this, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();

                fullscreenButton.setClickable(false);
                appButton.setClickable(false);
                minimizeButton.setClickable(false);
                backwardButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                repeatButton.setClickable(false);
                volumeButton.setClickable(false);
                crossButton.setClickable(false);

                fullscreenButton.setAlpha(0.5f);
                appButton.setAlpha(0.5f);
                minimizeButton.setAlpha(0.5f);
                backwardButton.setAlpha(0.5f);
                forwardButton.setAlpha(0.5f);
                playButton.setAlpha(0.5f);
                repeatButton.setAlpha(0.5f);
                volumeButton.setAlpha(0.5f);
                crossButton.setAlpha(0.5f);

                // Reset before each thread start, because the previous wait may have cleared it.
                waitingForBackground = true;
                waitThread = new Thread(new WaitForBackgroundRunnable(this));
                waitThread.start();
            }
        }

        class WaitForBackgroundRunnable implements Runnable {

            FullscreenClickListener fullscreenListener;

            WaitForBackgroundRunnable(FullscreenClickListener fsListener) {
                this.fullscreenListener = fsListener;
            }

            @Override
            public void run() {
                // Polls every 100 ms. It ends when the app is reported in the foreground, or when
                // minimizeMethod clears waitingForBackground. An interrupt is only logged and
                // polling continues.
                while (fullscreenListener.outerService.waitingForBackground) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!StaaticVariable.isAppIsInBackground(fullscreenListener.outerService.getApplicationContext())) {
                        // Window and view updates have to run on the main thread, so the resize is
                        // posted to the main looper instead of being done on this worker thread.
                        new Handler(Looper.getMainLooper()).post(new EnterFullscreenRunnable(this));
                        fullscreenListener.outerService.waitingForBackground = false;
                        break;
                    }
                }
            }

            // Switches the popup to fullscreen once the app is in the foreground
            class EnterFullscreenRunnable implements Runnable {
                WaitForBackgroundRunnable waitRunnable;

                EnterFullscreenRunnable(WaitForBackgroundRunnable waitRun) {
                    this.waitRunnable = waitRun;
                }

                @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    // Fits the video inside the display: height is set to displayHeight and width
                    // follows the aspect ratio. If that overflows displayWidth, width is clamped
                    // and height recomputed. On a 1920 x 1080 display a 2.4 ratio gives 2592 wide,
                    // which is clamped to 1920 x 800. The orientation enforcer started here is
                    // stopped whenever fullscreen is left.
                    waitRunnable.fullscreenListener.outerService.fullscreenMode = true;
                    fullscreenListener.outerService.screenOrientationEnforcer
                            .start();
                    fullscreenListener.outerService.videoFrame
                            .setBackgroundResource(R.color.popup_background_transparent);
                    fullscreenListener.outerService.params.x = 0;
                    fullscreenListener.outerService.params.y = 0;
                    fullscreenListener.outerService.params.gravity = Gravity.CENTER;
                    fullscreenListener.outerService.params.height = fullscreenListener.outerService.displayHeight;
                    fullscreenListener.outerService.params.width = (int) (fullscreenListener.outerService.params.height * fullscreenListener.outerService.videoAspectRatio);

                    if (fullscreenListener.outerService.params.width > fullscreenListener.outerService.displayWidth) {
                        fullscreenListener.outerService.params.width = fullscreenListener.outerService.displayWidth;
                        fullscreenListener.outerService.params.height = (int) (fullscreenListener.outerService.params.width / videoAspectRatio);
                    }
                    fullscreenListener.outerService.fullscreenButton
                            .setBackgroundResource(R.drawable.screen_zoomout2);
                    fullscreenListener.outerService.wm
                            .updateViewLayout(
                                    fullscreenListener.outerService.myView,
                                    fullscreenListener.outerService.params);
                    fullscreenListener.outerService.videoView.setFixedVideoSize(
                            fullscreenListener.outerService.params.width,
                            fullscreenListener.outerService.params.height);

                    fullscreenButton.setClickable(true);
                    appButton.setClickable(true);
                    minimizeButton.setClickable(true);
                    backwardButton.setClickable(true);
                    forwardButton.setClickable(true);
                    playButton.setClickable(true);
                    repeatButton.setClickable(true);
                    volumeButton.setClickable(true);
                    crossButton.setClickable(true);

                    fullscreenButton.setAlpha(1f);
                    appButton.setAlpha(1f);
                    minimizeButton.setAlpha(1f);
                    backwardButton.setAlpha(1f);
                    forwardButton.setAlpha(1f);
                    playButton.setAlpha(1f);
                    repeatButton.setAlpha(1f);
                    volumeButton.setAlpha(1f);
                    crossButton.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Becomes the video view's prepared listener after a volume press. It reattaches the .srt file
     * beside the video when subtitles are on, or detaches the view when none exists. It then flips
     * mute once if a toggle is pending, and otherwise reapplies the current mute state. It then
     * puts back the listener of onStartCommand, which sizes the window for later items.
     */
    class VolumeToggleListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (subtitleEnabled && previous_url_service1 != null) {
                String subPath = getSubtitlePath(previous_url_service1);

                if (StaaticVariable.isFileExist(subPath)) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setPlayer(mp);
                    try {
                        subtitleView.setSubSource(getSubtitlePath(previous_url_service1), "application/x-subrip");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                } else {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                    subtitleView.setPlayer(mp);
                    try {
                        subtitleView.setSubSource(null, "application/x-subrip");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            if (pendingVolumeToggle) {
                pendingVolumeToggle = false;
                if (flag_volume) {
                    volumeButton.setBackgroundResource(R.drawable.volume_icon);
                    mp.setVolume(100f, 100f);
                    flag_volume = false;

                } else {
                    mp.setVolume(0f, 0f);
                    volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                    flag_volume = true;

                }
            } else if (flag_volume) {
                mp.setVolume(0f, 0f);
                volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
            } else {
                volumeButton.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(100f, 100f);
            }
            videoView.setOnPreparedListener(preparedListener);
        }
    }

    /**
     * The dialog's checked row is selectedSubtitleTrack minus (nonSubtitleTrackCount - 1), and a
     * pick maps back by adding the same offset. This assumes timed text tracks follow all other
     * tracks. Row 0 only hides the text view and leaves the selected track playing. The
     * system alert window type is set because a Service has no activity window to host the dialog.
     */
    protected void showSubtitleTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        CharSequence[] items = new String[subtitleTrackNames.size()];
        subtitleTrackNames.toArray(items);
        builder.setSingleChoiceItems(items, selectedSubtitleTrack
                        - (nonSubtitleTrackCount - 1),
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int trackId) {
                        selectedSubtitleTrack = nonSubtitleTrackCount - 1
                                + trackId;
                        if (trackId == 0) {
                            subtitleTextView.setVisibility(View.GONE);
                        } else {
                            subtitleTextView.setVisibility(View.VISIBLE);
                            subtitleMediaPlayer
                                    .selectTrack(nonSubtitleTrackCount - 1
                                            + trackId);
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Multiplies by display density and rounds to the nearest whole pixel. For example, 200 at
     * density 1.5 gives 300.5, which truncates to 300, and 201 gives 302.
     */
    public int dpToPx(int value) {
        float d = getResources().getDisplayMetrics().density;
        return (int) ((value) * d + 0.5f);
    }

    /**
     * Builds the popup. It needs wm, params, utilities and settings already set, which onCreate
     * does first. It finds the views, restores or reads the subtitle, index and background
     * settings, wires every control, and adds the view to the window manager. hideControlsTask is
     * created here, but only scheduled from onStartCommand and taps.
     */
    public void inflateview() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.vpp_xml, null);
        mScaleGestureDetector = new ScaleGestureDetector(this,
                new MyScaleGestureListener());
        videoView = (VodView) myView.findViewById(R.id.videoView);

        seekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        curTimeText = (TextView) myView.findViewById(R.id.mplayer_curpos);
        maxTimeText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
        repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
        volumeButton = (Button) myView.findViewById(R.id.popup_btn);
        playButton = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
        topLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forwardButton = (Button) myView.findViewById(R.id.forword_btn);
        backwardButton = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
        subtitleView = (VideoPopup_SubtitleView) myView
                .findViewById(R.id.subs_box);
        subtitleTextView = (TextView) myView
                .findViewById(R.id.SubtitleTextView);
        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);

        // set Progress bar values
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        appButton = (Button) myView.findViewById(R.id.app);

        // No source is set yet, so the labels show the view's initial duration and position until
        // TimeUpdateRunnable takes over.
        long totalDuration = videoView.getDuration();
        long currentDuration = videoView.getCurrentPosition();
        curTimeText.setText("" + utilities.milliSecondsToTimer(currentDuration));
        maxTimeText.setText("" + utilities.milliSecondsToTimer(totalDuration));

        int screenwidth = (wm.getDefaultDisplay().getWidth());
        int screenheight = (wm.getDefaultDisplay().getHeight());

        hideControlsTask = new HideControlsRunnable(this);

        // On a restore, the index and subtitle flags come from the static snapshot taken at
        // minimize. backgroundPlayingEnabled keeps this instance's default on this path.
        if (start_service1 == 200) {
            currentSongIndex = savedSongIndex;
            subtitleEnabled = savedSubtitle;
            hasInternalSubtitle = savedInternalSubtitle;
        } else {
            backgroundPlayingEnabled = settings.getbackgroundplayingPopup();
            subtitleEnabled = settings.getSubtitle();
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            hasInternalSubtitle = settings.getInternalSubtitle();
        }
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        } else if (hasInternalSubtitle) {
        }


        fullscreenButton.setOnClickListener(new FullscreenClickListener(this));

        videoView.setOnErrorListener(new VideoErrorListener());


        forwardButton.setOnClickListener(new NextClickListener());
        backwardButton.setOnClickListener(new PreviousClickListener());
        repeatButton.setOnClickListener(new RepeatClickListener());
        subtitleButton.setOnClickListener(new SubtitleClickListener());

        // With repeat mode 2 the list is walked with the same one-entry flag skip and wrap as
        // background audio. With mode 1 the same index is reloaded. Otherwise playback ends and
        // the button shows the play icon.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatCounter == 2) {
                    if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                            .size() - 1) {
                        Log.e("GridViewAds", "flag=="
                                + GridViewAdapterVideoNew.mGalleryModelList
                                .get(currentSongIndex + 1).getFlag()
                                + "and position==" + currentSongIndex + "1");
                        if (GridViewAdapterVideoNew.mGalleryModelList
                                .get(currentSongIndex + 1).getFlag() == false) {
                            playVideobyItsPosition(currentSongIndex + 1);
                        } else {
                            if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                                    .size() - 2) {
                                playVideobyItsPosition(currentSongIndex + 2);
                            } else {
                                playVideobyItsPosition(0);
                            }
                        }
                    } else {
                        playVideobyItsPosition(0);
                    }
                } else if (repeatCounter == 1) {
                    playVideobyItsPosition(currentSongIndex);
                } else {
                    playButton.setBackgroundResource(R.drawable.play_1);
                }
            }
        });
        appButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Below API 23 overlay drawing needs no runtime grant, so the gallery opens
                // directly. From API 23 it opens only when Settings.canDrawOverlays is true, and
                // otherwise the permission dialog is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    intent = new Intent(serv.this,
                            GalleryActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                    intent.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                    intent.putExtra("fullscreenmode", "popumode");
                    startActivity(intent);


                } else {

                    if (Settings.canDrawOverlays(serv.this)) {

                        intent = new Intent(serv.this,
                                GalleryActivityNew.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                        intent.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "popumode");
                        startActivity(intent);


                    } else {

                        showAlertDialog(serv.this, "Permission needed", getString(R.string.System_permission_dialog_message));

                    }
                }

            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The volume change is applied by reloading the current URL at the current
                // position, so that VolumeToggleListener runs on the new prepare. The subtitle
                // view is detached first so it stops following the old player. Any failure during
                // the reload is swallowed.
                pendingVolumeToggle = true;
                try {
                    int currentlyplayingpos = videoView.getCurrentPosition();
                    Uri holduri = Uri.parse(previous_url_service1);
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    videoView.setVideoURI(holduri);
                    videoView.seekTo(currentlyplayingpos);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                } catch (Exception e) {
                }
                videoView.setOnPreparedListener(new VolumeToggleListener());
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.play_1);
                    videoView.pause();

                } else {
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                }
            }
        });

        minimizeButton = (Button) myView.findViewById(R.id.minimize);
        crossButton = (Button) myView.findViewById(R.id.cross);

        // Cancels the pending auto-hide, leaves fullscreen orientation control, and snapshots
        // position, index and subtitle flags with start_service1 set to 100. With background
        // playback on, the window is removed and audio continues in startAudioPlayback. With it
        // off, a reopen notification is posted and the service stops. Exceptions, for example from
        // removing a view that is not attached, are swallowed.
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideControlsHandler.removeCallbacks(hideControlsTask);

                try {
                    if (fullscreenMode) {
                        screenOrientationEnforcer.stop();
                    }
                    pos = videoView.getCurrentPosition();
                    start_service1 = 100;

                    savedSongIndex = currentSongIndex;
                    savedSubtitle = subtitleEnabled;
                    savedInternalSubtitle = hasInternalSubtitle;

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }

                    if (backgroundPlayingEnabled) {
                        wm.removeView(myView);
                        startAudioPlayback();

                    } else {
                        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG)
                                .show();
                        showNotification(1);
                        wm.removeView(myView);
                        ConServ = null;
                        stopSelf();
                    }

                } catch (Exception e) {
                }

            }
        });
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the player for good. previous_url_service1 is cleared and
                // GalleryActivityNew's statics are updated before the window is removed and the
                // service stops.
                hideControlsHandler.removeCallbacks(hideControlsTask);
                try {
                    if (fullscreenMode) {
                        screenOrientationEnforcer.stop();
                    }
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    GalleryActivityNew.servic1 = true;
                    previous_url_service1 = null;
                    GalleryActivityNew.flag_check_popup2 = 2;
                    GalleryActivityNew.counter = GalleryActivityNew.counter - 1;
                    wm.removeView(myView);
                    ConServ = null;
                    stopSelf();

                } catch (Exception e) {

                }
            }
        });

        // Written each time the popup view is built, so GalleryActivityNew can read that this
        // service is the active one.
        GalleryActivityNew.servic1 = false;
        GalleryActivityNew.servic2 = true;
        GalleryActivityNew.servic3 = false;

        myView.setOnTouchListener(new View.OnTouchListener() {

            WindowManager.LayoutParams paramsT = params;
            private double startX, startY, startRawX, startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event first, so pinches resize and single taps toggle
                // the controls while the same stream also drags the window.
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Offsets are relative to the screen centre because gravity is CENTER. Raw
                        // screen coordinates are used because the view moves under the finger,
                        // which would make view-relative coordinates drift.
                        startX = paramsT.x;
                        startY = paramsT.y;

                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        paramsT.x = (int) (startX + (event.getRawX() - startRawX));
                        paramsT.y = (int) (startY + (event.getRawY() - startRawY));
                        // In fullscreen, y is limited by half of displayHeight and x by half of
                        // displayWidth. In popup mode the two are swapped: on a 1920 x 1080
                        // measurement y stays within ±960 and x within ±540.
                        if (fullscreenMode) {
                            // Clamps the popup position to half the screen size
                            if (paramsT.y > displayHeight / 2) {
                                paramsT.y = displayHeight / 2;
                            }
                            if (paramsT.y < -displayHeight / 2) {
                                paramsT.y = -displayHeight / 2;
                            }
                            if (paramsT.x > displayWidth / 2) {
                                paramsT.x = displayWidth / 2;
                            }
                            if (paramsT.x < -displayWidth / 2) {
                                paramsT.x = -displayWidth / 2;
                            }
                        } else {
                            // Clamps the popup position to half the screen size
                            if (paramsT.y > displayWidth / 2) {
                                paramsT.y = displayWidth / 2;
                            }
                            if (paramsT.y < -displayWidth / 2) {
                                paramsT.y = -displayWidth / 2;
                            }
                            if (paramsT.x > displayHeight / 2) {
                                paramsT.x = displayHeight / 2;
                            }
                            if (paramsT.x < -displayHeight / 2) {
                                paramsT.x = -displayHeight / 2;
                            }
                        }
                        wm.updateViewLayout(myView, paramsT);
                        break;
                }
                return false;
            }
        });

        // If adding the window fails with BadTokenException, the popup stays hidden while the
        // service keeps running.
        try {
            wm.addView(myView, params);
        } catch (WindowManager.BadTokenException e) {

        }

    }

    class SubtitleClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showSubtitleTrackDialog();
        }
    }

    class RepeatClickListener implements View.OnClickListener {
        public void onClick(View v) {
            changeRepeatCounter();
            setRepeatButton();
        }
    }

    /**
     * Hides the controls and detaches subtitles, then steps back one entry, or two when the
     * previous entry is flagged. At index 3 with entry 2 flagged it plays 1. At index 1 with entry
     * 0 flagged it shows a toast and plays the last entry. At 0 it wraps to the last entry, or the
     * second-to-last if the last is flagged.
     */
    class PreviousClickListener implements View.OnClickListener {
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            // Disabling the subtitle track
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);

            }
            // After a playback error, the next press first moves the index back one more. With
            // errorState 2 at index 4, the choice starts from index 3.
            if (errorState == 2) {
                errorState = 1;
                currentSongIndex = currentSongIndex - 1;
            }
            if (currentSongIndex > 0) {
                try {

                    if (GridViewAdapterVideoNew.mGalleryModelList
                            .get(currentSongIndex - 1).getFlag() == false) {
                        playVideobyItsPosition(currentSongIndex - 1);
                    } else {
                        if (currentSongIndex > 1) {
                            playVideobyItsPosition(currentSongIndex - 2);
                        } else {
                            Toast.makeText(serv.this,
                                    "Last Video of Folder", Toast.LENGTH_LONG)
                                    .show();
                            playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
                                    .size() - 1);
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(serv.this, "Last Video of Folder",
                        Toast.LENGTH_LONG).show();
                if (GridViewAdapterVideoNew.mGalleryModelList
                        .get(GridViewAdapterVideoNew.mGalleryModelList.size() - 1)
                        .getFlag() == false) {
                    playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
                            .size() - 1);
                } else {
                    playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
                            .size() - 2);
                }

            }
        }
    }

    /**
     * Hides the controls and detaches subtitles, then advances one entry, or two when the next one
     * is flagged. It wraps to index 0 with a toast when the end is reached, or when the flagged
     * entry is the last one. Unlike Previous, exceptions here are not caught.
     */
    class NextClickListener implements View.OnClickListener {
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            // Disabling the subtitle track
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);

            }
            if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                    .size() - 1) {


                Log.e("GridViewAds", "flag=="
                        + GridViewAdapterVideoNew.mGalleryModelList
                        .get(currentSongIndex + 1).getFlag()
                        + "and position==" + currentSongIndex + "1");
                if (GridViewAdapterVideoNew.mGalleryModelList
                        .get(currentSongIndex + 1).getFlag() == false) {
                    playVideobyItsPosition(currentSongIndex + 1);
                } else {
                    if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                            .size() - 2) {
                        playVideobyItsPosition(currentSongIndex + 2);
                    } else {
                        Toast.makeText(serv.this, "First Video of Folder",
                                Toast.LENGTH_LONG).show();
                        playVideobyItsPosition(0);
                    }
                }
            } else {
                Toast.makeText(serv.this, "First Video of Folder",
                        Toast.LENGTH_LONG).show();
                playVideobyItsPosition(0);
            }
        }
    }

    /**
     * Records that an error occurred. If the last prepared height was 1080, the same entry is
     * reloaded once. Otherwise it moves to the next entry without the flag check, or closes the
     * popup when already on the last one. Returning true reports the error as handled to the player.
     */
    class VideoErrorListener implements MediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            errorState = 2;
            if (videoHeight == 1080 && retriedIndex != currentSongIndex) {
                retriedIndex = currentSongIndex; // a second error on the same entry moves on
                try {
                    itemUrl = GridViewAdapterVideoNew.mGalleryModelList
                            .get(currentSongIndex).url;
                    Uri holduri = Uri.parse(itemUrl);
                    previous_url_service1 = itemUrl;
                    videoView.setVideoURI(holduri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (Exception e) {
                }
            } else {
                if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
                        .size() - 1) {
                    try {
                        itemUrl = GridViewAdapterVideoNew.mGalleryModelList
                                .get(currentSongIndex + 1).url;
                        currentSongIndex = currentSongIndex + 1;
                        Uri holduri = Uri.parse(itemUrl);
                        previous_url_service1 = itemUrl;
                        videoView.setVideoURI(holduri);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        updateProgressBar();
                    } catch (Exception e) {
                    }
                } else {
                    previous_url_service1 = null;
                    stopSelf();
                    ConServ = null;
                    wm.removeView(myView);
                }
            }
            return true;
        }
    }

    /**
     * Serves two callers' needs. When fullscreen, it restores popup size: the preset portrait or
     * landscape width is converted by dpToPx and height follows the aspect ratio, e.g. 400 px
     * at 16:9 gives 225 px. When not fullscreen, a fullscreen request may still be waiting, so it
     * re-enables the controls and stops the wait thread. updateViewLayout throws
     * IllegalArgumentException when the view is not attached, which is ignored.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod() {


        if (fullscreenMode) {
            fullscreenMode = false;
            screenOrientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton
                    .setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {

                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Portrait_Width);

                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {

                }

            } else {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Landscape_width);

                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);

                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {

                }

            }
        } else {
            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            minimizeButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            repeatButton.setClickable(true);
            volumeButton.setClickable(true);
            crossButton.setClickable(true);

            fullscreenButton.setAlpha(1f);
            appButton.setAlpha(1f);
            minimizeButton.setAlpha(1f);
            backwardButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playButton.setAlpha(1f);
            repeatButton.setAlpha(1f);
            volumeButton.setAlpha(1f);
            crossButton.setAlpha(1f);
            // Stops the thread waiting to switch to fullscreen
            if (waitThread != null && waitThread.isAlive()) {
                waitingForBackground = false;
            }
        }
    }

    /**
     * onScaleBegin captures the video view's current size. Each onScale multiplies it by the
     * incremental factor, so 400 x 225 at factor 1.1 becomes 440 x 247. A size is applied only
     * while width exceeds the preset minimum for the orientation and height stays below
     * displayWidth. Rejected sizes still accumulate in mW and mH.
     */
    private class MyScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        private int mW;
        private int mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mW = (int) (mW * detector.getScaleFactor());
            mH = (int) (mH * detector.getScaleFactor());
            bottomLayout.setVisibility(View.GONE);

            topLayout.setVisibility(View.GONE);
            if (videoHeight > videoWidth) {
                if (mW > dpToPx(StaaticVariable.Portrait_Width)
                        && mH < displayWidth) {

                    params.width = mW;
                    params.height = mH;

                    videoView.setFixedVideoSize(params.width, params.height);

                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
                            params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            } else {
                if (mW > dpToPx(StaaticVariable.Landscape_width)
                        && mH < displayWidth) {


                    params.width = mW;
                    params.height = mH;

                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
                            params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame
                    .setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            mW = videoView.getWidth();
            mH = videoView.getHeight();
            return true;
        }
    }

    /**
     * Hides both bars only when both are shown. Any other mix, including one bar hidden, shows
     * both.
     */
    public void togglevisibility() {

        if ((topLayout.isShown()) && (bottomLayout.isShown())) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.invalidate();
            bottomLayout.invalidate();
        }
    }

    public void updateProgressBar() {
        // TimeUpdateRunnable reposts itself, so one call starts a refresh every 100 ms. Only
        // removeCallbacks in the seek-bar handlers and onDestroy stops it.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    Runnable hideControlsTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        utilities = new Utilities();
        ConServ = this;
        settings = AppSettings.getSettings(this);
        inputLibraryConfig = InputLibraryConfig.getSettings(this);
        Resources resources = getResources();
        // getWidth and getHeight follow the current orientation, so portrait swaps them.
        // displayWidth always ends up as the long side.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            displayHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        } else {
            displayHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            displayWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        }

        screenOrientationEnforcer = new VideoPopup_ScreenOrientationEnforcer(
                this);

        // TYPE_PHONE draws above other apps. NOT_FOCUSABLE leaves key input with the app
        // underneath, and LAYOUT_NO_LIMITS lets the window be dragged partly off screen.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER;

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must follow the wm and params assignments, since inflateview reads the display from wm
        // and adds the view with params.
        inflateview();

        startHomeWatcher();
        mGestureDetector = new GestureDetector(this,
                new MySimpleOnGestureListener());
        // Makes the service foreground right away with id 400, before any source is loaded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification = new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player").build();
            notification.flags = notification.flags
                    | Notification.FLAG_ONGOING_EVENT;
            startForeground(400, notification);
        }


        phoneStateListener = new PhoneCallStateListener();
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * While minimized (start_service1 100), it pauses and resumes audioPlayer, but only when
     * background audio did not fail. Otherwise it drives the video view and its play icon. A
     * ringing or answered call pauses playback. Returning to idle starts playback again only if the
     * call paused it.
     */
    class PhoneCallStateListener extends PhoneStateListener {

        // Set when a call paused playback, so only then does idle start it again.
        boolean pausedByCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!pausedByCall) break;
                    pausedByCall = false;

                    if (!(start_service1 == 100)) {
                        videoView.start();
                        playButton.setBackgroundResource(R.drawable.pause_1);
                    } else {
                        if (audioUnsupported != null) {
                            if (!audioUnsupported) {
                                if (audioPlayer != null) {
                                    audioPlayer.start();
                                }
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (start_service1 == 100) {
                        if (audioUnsupported != null) {
                            if (!audioUnsupported) {
                                if (audioPlayer != null) {
                                    if (audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                        pausedByCall = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                pausedByCall = true;
                                playButton.setBackgroundResource(R.drawable.play_1);
                            }
                        }

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (start_service1 == 100) {
                        if (audioUnsupported != null) {
                            if (!audioUnsupported) {
                                if (audioPlayer != null) {
                                    if (audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                        pausedByCall = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                playButton.setBackgroundResource(R.drawable.play_1);
                                videoView.pause();
                                pausedByCall = true;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("jj", "onLowMemory: ");
    }


    /**
     * Stops the home watcher, the call listener and the timers before the service goes away, then
     * only logs whether the system still lists the service.
     */
    @Override
    public void onDestroy() {
        if (homeWatcher != null)
            homeWatcher.stopWatch();
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        mHandler.removeCallbacks(mUpdateTimeTask);
        hideControlsHandler.removeCallbacks(hideControlsTask);
        super.onDestroy();
        if (isMyServiceRunning(serv.class, getApplicationContext()))
            Log.i("jj", "onStartCommand: "
                    + isMyServiceRunning(serv.class,
                    getApplicationContext()));

    }


    /**
     * Registered from API 17, and it rebuilds the subtitle menu on every info event while internal
     * subtitles are on. For tracks [video, audio, timedtext(en)], the count reaches 2 at index 2,
     * giving "Track 1 - [en]" at list position 1, and track 2 is selected. The subtitle button
     * shows only when a timed text track was selected, i.e. the selected index is not 0.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (hasInternalSubtitle) {
            subtitleMediaPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            if (!subtitleTrackNames.isEmpty()) {
                subtitleTrackNames.clear();
            }

            selectedSubtitleTrack = 0;
            subtitleTrackNames.add(0, "Disable");
            nonSubtitleTrackCount = 0;
            boolean inited = false;
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (!inited) nonSubtitleTrackCount++;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
                    if (!inited) nonSubtitleTrackCount++;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    if (!inited) nonSubtitleTrackCount++;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackNames
                            .add("Track " + subtitleTrackNames.size() + " - ["
                                            + trackInfo[i].getLanguage() + "]");
                    if (!inited) {
                        mp.selectTrack(i);
                        selectedSubtitleTrack = i;
                        inited = true;
                    }
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
                    if (!inited) nonSubtitleTrackCount++;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    if (!inited) nonSubtitleTrackCount++;
                }

            }

            if (selectedSubtitleTrack != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Progress is applied once on release in onStopTrackingTouch, so drag movement does not seek
     * on every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
    }

    /**
     * Three start paths. A restore (200) re-adds the window, takes the audio position, releases
     * audioPlayer and reloads the video there. "Popup" mode plays GalleryActivityNew.videourl from
     * the start. Any other mode plays VideoPopup_MainActivity.url from its player's current
     * position, with repeatCounter taken from the intent. START_NOT_STICKY keeps the system from
     * restarting the service with a null intent, which the intent read requires.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }
        mode = intent.getStringExtra("mode");

        try {
            // Auto-hides the controls 20 s after each start unless a tap reschedules it first.
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }


        try {
            if (start_service1 == 200) {
                if (backgroundPlayingEnabled) {
                    try {
                        wm.addView(myView, params);
                    } catch (WindowManager.BadTokenException e) {
                    }
                    // Taken before stop and release, so the video resumes where the background
                    // audio reached.
                    pos = audioPlayer.getCurrentPosition();

                    audioPlayer.stop();
                    audioPlayer.release();
                    if (flag_volume) {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;

                    }
                    if (fullscreenMode) {
                        minimizeMethod();
                    }
                }
                videoView.setVideoURI(Uri.parse(previous_url_service1));
                videoView.seekTo(pos);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                pos = 0;
                updateProgressBar();
            } else {
                if (mode.equals("Popup")) {
                    previous_url_service1 = GalleryActivityNew.videourl;
                    url_service1 = GalleryActivityNew.videourl;

                    videoView.setVideoURI(Uri
                            .parse(GalleryActivityNew.videourl));


                } else {
                    previous_url_service1 = VideoPopup_MainActivity.url;
                    url_service1 = VideoPopup_MainActivity.url;
                    repeatCounter = intent.getIntExtra("repeatCounter", 0);

                    videoView.setVideoURI(Uri
                            .parse(VideoPopup_MainActivity.url));

                }
            }

        } catch (Exception e) {
        }
        try {
            if (start_service1 == 200) {

                // A failed background attempt switched background playback off for that instance.
                // Here the setting is re-read and the failure cleared, so the next minimize tries
                // again. start_service1 then leaves the restore value.
                if (audioUnsupported != null) {
                    if (audioUnsupported) {
                        backgroundPlayingEnabled = settings.getbackgroundplayingPopup();
                        audioUnsupported = false;
                    }
                }
                start_service1 = 3;
            } else {
                if (mode.equals("Popup")) {
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    updateProgressBar();
                } else {
                    videoView
                            .seekTo(VideoPopup_MainActivity.mVodView
                                    .getCurrentPosition());
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    updateProgressBar();
                }

            }
        } catch (Exception e) {
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)

        {
            videoView.setOnInfoListener(this);
        }

        // Runs on each prepare but a volume press's. It attaches timed text (API 16+) and the .srt
        // file, recomputes the aspect ratio and sizes the window. Fullscreen fits the display.
        // Otherwise the preset width follows orientation, e.g. 480 px at 16:9 gives height 270.
        // It ends by applying the mute state and showing the controls.
        videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (hasInternalSubtitle) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setTimedTextListener(mp);
                    }
                }
                if (subtitleEnabled && previous_url_service1 != null) {
                    String subPath = getSubtitlePath(previous_url_service1);

                    if (StaaticVariable.isFileExist(subPath)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(mp);
                        try {
                            subtitleView.setSubSource(getSubtitlePath(previous_url_service1), "application/x-subrip");
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(mp);
                        try {
                            subtitleView.setSubSource(null, "application/x-subrip");
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }

                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                // Float division, so a zero height gives Infinity or NaN instead of throwing. The
                // derived window height then truncates to 0.
                videoAspectRatio = (float) videoWidth / videoHeight;

                if (fullscreenMode) {
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;

                    params.height = displayHeight;

                    params.width = (int) (params.height * videoAspectRatio);

                    if (params.width > displayWidth) {
                        params.width = displayWidth;
                        params.height = (int) (params.width / videoAspectRatio);
                    }
                    videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton
                            .setBackgroundResource(R.drawable.screen_zoomout2);

                    wm.updateViewLayout(myView, params);
                } else if (videoHeight > videoWidth) {
                    params.width = dpToPx(StaaticVariable.Portrait_Width);

                    params.height = (int) (params.width / videoAspectRatio);

                    videoView.setFixedVideoSize(params.width, params.height);
                    wm.updateViewLayout(myView, params);

                } else {
                    params.width = dpToPx(StaaticVariable.Landscape_width);

                    params.height = (int) (params.width / videoAspectRatio);

                    videoView.setFixedVideoSize(params.width, params.height);
                    wm.updateViewLayout(myView, params);

                }
                volumeButton.setBackgroundResource(flag_volume ? R.drawable.mute_blue_60 : R.drawable.volume_icon);
                mp.setVolume(flag_volume ? 0f : 100f, flag_volume ? 0f : 100f);
                bottomLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);

            }
        });

        setRepeatButton();

        return START_NOT_STICKY;
    }

    /**
     * Progress refreshes stop during a drag so they do not move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = videoView.getDuration();
        // Converts the 0..100 thumb value to milliseconds of the current duration, seeks there,
        // and restarts the refresh loop.
        int currentPosition = utilities.progressToTimer(seekBar.getProgress(),
                totalDuration);

        videoView.seekTo(currentPosition);
        updateProgressBar();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Non-cancelable, so the user must choose. "Cancel" only closes it, and "Open Settings" calls
     * requestManageOverlayPermission.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));


        if (title != null)
            dialog.setTitle(title);

        dialog.setMessage(message);

        dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.cancel();


            }
        });

        dialog.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {

                requestManageOverlayPermission();

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    public void requestManageOverlayPermission() {
        // A service has no result to wait for, so the settings screen opens as a new task.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private class MySimpleOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {


            return super.onDoubleTapEvent(e);
        }

        /**
         * The confirmed single tap fires only after the double-tap timeout passes, so double taps
         * do not toggle the controls. Each tap restarts the 20 s hide timer.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            hideControlsHandler.removeCallbacks(hideControlsTask);
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
            togglevisibility();

            return true;
        }
    }


    /**
     * Copies duration and position into the labels and the percentage into the seek bar, then
     * reposts itself for 100 ms later. It reads the outer fields on each run, so a newly loaded
     * source is picked up automatically.
     */
    class TimeUpdateRunnable implements Runnable {
        serv outerService;

        TimeUpdateRunnable(serv outer) {
            this.outerService = outer;
        }

        public void run() {
            long totalDuration = outerService.videoView.getDuration();
            long currentDuration = outerService.videoView.getCurrentPosition();

            // Displaying Total Duration time
            outerService.maxTimeText.setText(""
                    + outerService.utilities.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            outerService.curTimeText.setText(""
                    + outerService.utilities.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = outerService.utilities.getProgressPercentage(currentDuration, totalDuration);

            outerService.seekBar.setProgress(progress);

            // Running this task again after 100 milliseconds
            outerService.mHandler.postDelayed(this, 100);
        }
    }

    /**
     * Only hides, since togglevisibility is called when both bars are shown. If the user already
     * hid them, this does nothing instead of showing them again.
     */
    class HideControlsRunnable implements Runnable {
        serv outerService;

        HideControlsRunnable(serv outer) {
            this.outerService = outer;
        }

        public void run() {
            if (outerService.topLayout.isShown()
                    && outerService.bottomLayout.isShown()) {
                outerService.togglevisibility();
            }
        }
    }
}
