/*
 * Runs a floating video window over other apps: a service-owned VodView in a WindowManager overlay
 * plays entries of GridViewAdapterVideoNew.mGalleryModelList, with play, seek, repeat, mute,
 * subtitle, drag and pinch-resize controls. onCreate builds the overlay through inflateview and
 * registers the home-key and call watchers. Each onStartCommand picks the source from the "mode"
 * extra and the static start_service6 value, then installs the prepared listener that sizes the
 * window from the video's aspect ratio. Minimizing either hands the position to audioPlayer for
 * audio-only play, or posts a notification and stops the service. Static fields carry the
 * position, list index, subtitle flags and repeat mode across those stops and restarts, and
 * dragging, pinching, fullscreen and restore all edit the one shared params object before calling
 * updateViewLayout.
 */
package com.telsaren.service;

import static android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;
import static android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA;
import static android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE;
import static android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
import static android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN;
import static android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;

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
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.telsaren.player.Newpop_MainActivity;
import com.telsaren.player.Newpop_ScreenOrientationEnforcer;
import com.telsaren.player.VodView;
import com.telsaren.setting.AppSettings;
import com.telsaren.vdplayer.Newpop_FirstScreen;
import com.telsaren.vdplayer.Newpop_HomeWatcher;
import com.telsaren.vdplayer.Newpop_SubtitleView;
import com.telsaren.vdplayer.OnHomePressedListener;
import com.video.pplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Defaultserv extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

    public static int app_flag1;
    Newpop_MainActivity context;
    VodView video;
    Button play, repeat, sound, mini, cross, forward, backward, subtitleButton;
    SeekBar seek;
    TextView currentTime, totaltime,subtitleViewInternal;
    Utilities utils;
    /**
     * Delays hideControlsTask by 20 seconds from each start command and each single tap. Minimize
     * and close remove the pending task, so it does not run against a removed view.
     */
    private Handler hideControlsHandler = new Handler();
    /**
     * Static mode marker that outlives the service instance. Minimize sets it to 1000, and a start
     * that sees 2000 restores the minimized state. Both cases end at 3 once handled, the 1000 case
     * only with backgroundPlay. The call listener and the home watcher read 1000 to know the
     * overlay has been removed.
     */
    public static int start_service6;
    /**
     * Playback position in milliseconds passed between the two players. Minimize reads it from the
     * VodView, and playAudioinBackGround seeks audioPlayer to it. A 2000 start with background
     * play reads it back from audioPlayer before releasing it and then seeks the VodView there.
     */
    public static int pos5;
    /**
     * Together with the two subtitle statics below, this is written by the minimize button and
     * read back by inflateview when an instance is created while start_service6 is 2000.
     */
    static int currentSongIndexatMinimize = 0;
    /**
     * URL of the source now loaded; every switch of source writes it first. Close, and the error
     * path at the end of the list, set it to null. The sound button, the reopen path, both
     * notifications and the subtitle lookup all read it.
     */
    public static String previous_url_service4;
    static boolean showInternalSubtitleatMinimize= false;
    static boolean showSubtitleatMinimize = false;
    /**
     * Live instance reference, set in onCreate and set to null on each path where the service
     * stops itself. The fullscreen button passes it to StaaticVariable.OpenApp.
     */
    public static Defaultserv ConDefSer;
    private WindowManager wm;
    /**
     * Single layout object shared by addView, dragging, pinch scaling, fullscreen and restore. It
     * starts as WRAP_CONTENT in a TYPE_PHONE window with CENTER gravity, so x and y are offsets
     * from the screen centre.
     */
    private WindowManager.LayoutParams params;
    String url;
    public static AppSettings settings;
    /**
     * The pair holds the portrait-orientation size. onCreate swaps width and height when it runs
     * in landscape, so fullscreen code treats screenwidth as the landscape height and screenheight
     * as the landscape width.
     */
    int screenheight;
    int screenwidth;
    /**
     * Created fresh by playAudioinBackGround on each background minimize and reused through reset
     * by playAudiobyItsPosition. A 2000 start, or a background 1000 start, stops and releases it,
     * so it must not be used again until it is recreated.
     */
    public MediaPlayer audioPlayer;
    Button fullscreen, app;
    /**
     * Width over height from the last prepare; 1920x1080 gives about 1.778. Every sizing path
     * multiplies or divides by it to keep the picture's shape.
     */
    float videoProportion;
    int videoHeight;
    int videoWidth;
    private View myView;
    RelativeLayout videoFrame;
    RelativeLayout videoFrameTop;
    Newpop_SubtitleView subtitlebox;
    private ScaleGestureDetector mScaleGestureDetector;
    LinearLayout bottomLayout;
    RelativeLayout up_layout;
    Runnable hideControlsTask;
    private GestureDetector mGestureDetector;
    Newpop_ScreenOrientationEnforcer orientationEnforcer;
    private Handler mHandler = new Handler();
    /**
     * Polling thread started by the fullscreen button, with watching as its loop flag. Clearing
     * the flag, either in minimizeMethod or when the app reaches the front, ends the loop within
     * one 100 ms sleep.
     */
    Thread appOpenThread;
    Newpop_HomeWatcher homeWatcher;
    Boolean watching = true;
    /**
     * Static repeat mode: 0 stops at the end, 1 replays the current entry, and 2 moves on through
     * the list and wraps to the start. The repeat button cycles it, and it is taken from the
     * "repeatCounter" extra when the mode is not "Popup".
     */
    static int repeatCounter;
    /**
     * Read from settings only on a fresh onCreate or after an audio fallback. When true, minimize
     * keeps the service alive and continues as audio; otherwise minimize stops the service.
     */
    public boolean backgroundPlay = false;
    protected boolean cancelNotification = false;

    private int currentSongIndex = 0;
    int errorState = 1;
    int retriedIndex = -1; // the list entry an error has reloaded once
    /**
     * True while the window fills the landscape screen. onPrepared, the drag limits and
     * minimizeMethod all branch on it.
     */
    boolean flag_fullscreen = false;
    /**
     * Set only when a call pauses a player that was playing. The idle call state and
     * onStartCommand resume playback while it is set.
     */
    boolean flag_incoming_call = false;
    /** Registered in onCreate for call-state changes and unregistered in onDestroy. */
    PhoneStateListener phoneStateListener;
    /** onStartCommand's prepared listener; the sound button's listener runs it for new sources. */
    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * True means muted. Each sound-button prepare flips it, and a 2000 start with background play
     * clears it.
     */
    public boolean flag_volume = false;
    protected boolean foreground = false;
    /**
     * Notification id and PendingIntent request code for foregroundNotification, so repeated calls
     * replace one notification instead of adding more.
     */
    protected int id = 4;
    private Notification notification;
    NotificationManager notificationManager;
    boolean isInBackground = false;
    private boolean isShuffle = false;
    /**
     * Static and boxed. It becomes true when background audio fails to start, and the next 2000
     * start reloads backgroundPlay from settings and clears it. The null checks around it guard
     * the unboxing.
     */
    static Boolean audioFallback = false;
    Notification myNotification;
    private NotificationCompat.Builder builder;
    /**
     * Repeats every 100 ms until removed from mHandler (at the latest in onDestroy). The progress
     * is a percentage, which fits the seek bar max of 100 that is set at each new source. Because
     * updateProgressBar only posts and never removes, calling it several times stacks several of
     * these loops.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = video.getDuration();
            long currentDuration = video.getCurrentPosition();
            totaltime.setText("" + utils.milliSecondsToTimer(totalDuration));
            currentTime.setText("" + utils.milliSecondsToTimer(currentDuration));
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seek.setProgress(progress);
            mHandler.postDelayed(this, 100);
        }
    };
    int p = 1;
    /**
     * Number of tracks before the first timed-text track, counted in onInfo. SubtitleListMethod
     * adds this count minus one to a dialog position to get a track index.
     */
    int tracksBeforeTimedText = 0;
    String PopupMode = "";
    /**
     * Entries of the subtitle dialog: "Disable" first, then one entry per timed-text track,
     * rebuilt on each onInfo.
     */
    ArrayList<String> SubtitleList = new ArrayList<String>();
    /**
     * Player that onInfo last saw, kept so the dialog can call selectTrack on it later.
     */
    MediaPlayer mediaplayerGlobalforSubtitle;
    /**
     * Track-array index of the selected timed-text track. It is 0 after onInfo finds none, which
     * hides the subtitle button.
     */
    int selectedTrackNumber = 0;
    boolean showInternalSubtitle = false;
    public boolean showSubtitle = false;
    /**
     * Marks the next prepare as one caused by the sound button, so that prepare toggles mute
     * instead of re-applying it. The prepare then clears the flag.
     */
    boolean soundButtonClicked = false;
    private String itemUrl = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {

        super.onCreate();
        utils = new Utilities();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        settings = AppSettings.getSettings(this);
        // In landscape the display reports the long side as its width, so the two values are
        // swapped to keep the portrait reading. On a square display both branches give the same
        // result.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenheight = windowManager.getDefaultDisplay().getWidth();
            screenwidth = windowManager.getDefaultDisplay().getHeight();
        } else {
            screenwidth = windowManager.getDefaultDisplay().getWidth();
            screenheight = windowManager.getDefaultDisplay().getHeight();
        }

        // Set before inflateview, so the fullscreen button's handler finds a live reference.
        ConDefSer = this;

        // TYPE_PHONE is a system window type above ordinary app windows. FLAG_NOT_FOCUSABLE sends
        // key input to the window beneath, and FLAG_LAYOUT_NO_LIMITS lets a drag place the popup
        // partly off screen.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflateview();
        startHomeWatcher();
        orientationEnforcer = new Newpop_ScreenOrientationEnforcer(this);

        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

        // From Ice Cream Sandwich on, an ongoing notification with id 300 makes the service
        // foreground; below that level it stays an ordinary started service.
        // foregroundBackNotification later calls startForeground again with its own id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup Player")
                    .build();

            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(300, notification);
        }
        // Pauses playback on ringing or off-hook and resumes it on idle. When minimized (1000) the
        // target is the background audioPlayer, otherwise it is the popup VodView.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (start_service6 == 1000) {
                        if (audioFallback != null) {
                            if (!audioFallback) {
                                if (audioPlayer != null) {
                                    if (audioPlayer.isPlaying()) {
                                        flag_incoming_call = true;
                                        audioPlayer.pause();
                                    }
                                }
                            }
                        }
                    } else {
                        if (video != null) {
                            if (video.isPlaying()) {
                                flag_incoming_call = true;
                                video.pause();
                                play.setBackgroundResource(R.drawable.play_1);
                            }
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE && flag_incoming_call) {
                    // Idle resumes only what the call paused, not a player the user paused.
                    flag_incoming_call = false;
                    if (start_service6 != 1000) {
                        video.start();
                        play.setBackgroundResource(R.drawable.pause_1);
                    } else {
                        if (audioFallback != null) {
                            if (!audioFallback) {
                                if (audioPlayer != null) {
                                    audioPlayer.start();
                                }
                            }
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // Off-hook follows ringing when a call is answered; the player is already
                    // paused by then, so nothing changes. This branch also catches outgoing calls,
                    // which never ring.
                    if (start_service6 == 1000) {
                        if (audioFallback != null) {
                            if (!audioFallback) {
                                if (audioPlayer != null) {
                                    if (audioPlayer.isPlaying()) {
                                        flag_incoming_call = true;
                                        audioPlayer.pause();
                                    }
                                }
                            }
                        }
                    } else {
                        if (video != null) {
                            if (video.isPlaying()) {
                                flag_incoming_call = true;
                                play.setBackgroundResource(R.drawable.play_1);
                                video.pause();
                            }
                        }
                    }
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onDestroy() {
        // Stops the home-key watcher started in onCreate, so its listener no longer calls
        // minimizeMethod.
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
        // The progress loop and the call listener must not reach this service once destroyed.
        mHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Inflates vpp_xml, binds every control, sets all listeners and restores or reads the index
     * and subtitle flags, and only at the end adds the view to the window manager. It is called
     * from onCreate; onStartCommand re-adds this same view after a minimize instead of inflating
     * again.
     */
    public void inflateview() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.vpp_xml, null);
        // Created before the touch listener below, which feeds it every event.
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        video = (VodView) myView.findViewById(R.id.videoView);
        seek = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        currentTime = (TextView) myView.findViewById(R.id.mplayer_curpos);
        totaltime = (TextView) myView.findViewById(R.id.mplayer_maxpos);
        repeat = (Button) myView.findViewById(R.id.suffle_btn);
        sound = (Button) myView.findViewById(R.id.popup_btn);
        play = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
        up_layout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forward = (Button) myView.findViewById(R.id.forword_btn);
        backward = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        subtitlebox = (Newpop_SubtitleView) myView.findViewById(R.id.subs_box);
        subtitleViewInternal = (TextView) myView.findViewById(R.id.SubtitleTextView);

        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
        fullscreen = (Button) myView.findViewById(R.id.fullscreenplayer);
        // A max of 100 matches the percentage that mUpdateTimeTask writes; each new source sets it
        // again.
        seek.setOnSeekBarChangeListener(this);
        seek.setProgress(0);
        seek.setMax(100);
        mini = (Button) myView.findViewById(R.id.minimize);
        cross = (Button) myView.findViewById(R.id.cross);
        app = (Button) myView.findViewById(R.id.app);
        long totalDuration = video.getDuration();
        long currentDuration = video.getCurrentPosition();
        currentTime.setText("" + utils.milliSecondsToTimer(currentDuration));
        totaltime.setText("" + utils.milliSecondsToTimer(totalDuration));

        // In fullscreen a tap restores the popup size. Otherwise it calls StaaticVariable.OpenApp,
        // locks all nine buttons at half opacity and starts a thread that waits for the app to
        // come to the front. minimizeMethod's non-fullscreen branch unlocks the buttons.
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (flag_fullscreen) {
                    minimizeMethod();
                } else {
                    StaaticVariable.OpenApp(ConDefSer);
                    Toast.makeText(Defaultserv.this, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
                    fullscreen.setClickable(false);
                    app.setClickable(false);
                    mini.setClickable(false);
                    backward.setClickable(false);
                    forward.setClickable(false);
                    play.setClickable(false);
                    repeat.setClickable(false);
                    sound.setClickable(false);
                    cross.setClickable(false);
                    fullscreen.setAlpha(0.5f);
                    app.setAlpha(0.5f);
                    mini.setAlpha(0.5f);
                    backward.setAlpha(0.5f);
                    forward.setAlpha(0.5f);
                    play.setAlpha(0.5f);
                    repeat.setAlpha(0.5f);
                    sound.setAlpha(0.5f);
                    cross.setAlpha(0.5f);
                    watching = true;
                    appOpenThread = new Thread(new Runnable() {
                        public void run() {
                            // Waits until the app opened above is in front, then fills the screen
                            // on the main thread.
                            while (watching) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
                                    watching = false;
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            // Not fullscreen yet, so this only enables the controls again.
                                            minimizeMethod();
                                            flag_fullscreen = true;
                                            orientationEnforcer.start();
                                            params.x = 0;
                                            params.y = 0;
                                            // Fullscreen sizing: the height takes the landscape
                                            // height, and the width follows the aspect ratio,
                                            // clamped to the landscape width. On a 1080x1920
                                            // portrait screen, 16:9 video gets 1920x1080. A 21:9
                                            // video (ratio 2.333) would be 2520 wide, so it is
                                            // clamped to 1920 and its height becomes 822.
                                            params.height = screenwidth;
                                            params.width = (int) (params.height * videoProportion);
                                            if (params.width > screenheight) {
                                                params.width = screenheight;
                                                params.height = (int) (params.width / videoProportion);
                                            }
                                            video.setFixedVideoSize(params.width, params.height);
                                            fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                                            wm.updateViewLayout(myView, params);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    appOpenThread.start();
                }
            }
        });
        // Hides both bars only when both are shown, so a late run never brings hidden controls
        // back.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                if (up_layout.isShown() && bottomLayout.isShown()) {
                    togglevisibility();
                }
            }
        };

        // In onCreate, a 2000 mode restores the index and subtitle flags that minimize saved;
        // backgroundPlay then stays false until onStartCommand reloads it after an audio fallback.
        // Any other mode reads the gallery position and the three popup settings.
        if (start_service6 == 2000) {
            currentSongIndex = currentSongIndexatMinimize;
            showSubtitle = showSubtitleatMinimize;
            showInternalSubtitle = showInternalSubtitleatMinimize;
        } else {
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            backgroundPlay = settings.getbackgroundplayingPopup();
            showSubtitle= settings.getSubtitle();
            showInternalSubtitle= settings.getInternalSubtitle();
        }
        if (showSubtitle) {
            subtitlebox.setVisibility(View.VISIBLE);
        } else if (showInternalSubtitle) {

        }

        // Returning true marks the error as handled, so the completion listener does not fire
        // afterwards. errorState becomes 2, and the next back press steps one extra index backward.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                errorState = 2;
                // For 1080-high video the same list entry is retried once (retriedIndex
                // remembers it). Any other error skips to the next entry, and on the last
                // entry the popup closes.
                if (videoHeight == 1080 && retriedIndex != currentSongIndex) {
                    retriedIndex = currentSongIndex;
                    try {
                        itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
                        Uri uri = Uri.parse(itemUrl);
                        previous_url_service4 = itemUrl;
                        video.setVideoURI(uri);
                        seek.setProgress(0);
                        seek.setMax(100);
                        video.start();
                        updateProgressBar();
                    } catch (Exception e) {
                    }
                } else {
                    if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                        try {
                            // Reads entry currentSongIndex+1 before the index is advanced.
                            itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                            currentSongIndex = currentSongIndex + 1;
                            Uri uri = Uri.parse(itemUrl);
                            previous_url_service4 = itemUrl;
                            video.setVideoURI(uri);
                            seek.setProgress(0);
                            seek.setMax(100);
                            video.start();
                            updateProgressBar();
                        } catch (Exception e) {
                        }
                    } else {
                        previous_url_service4 = null;
                        stopSelf();
                        ConDefSer = null;
                        wm.removeView(myView);
                    }

                }
                return true;
            }
        });
        // Moves to the next entry and skips it when its getFlag() is true. With five entries at
        // index 2 and entry 3 flagged, index 4 plays. At index 3 with entry 4 flagged there is no
        // entry 5, so playback wraps to 0. Only the immediate neighbour's flag is checked.
        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bars and subtitles are cleared first, so the old subtitle source is detached
                // before the new entry prepares.
                bottomLayout.setVisibility(View.GONE);
                up_layout.setVisibility(View.GONE);
                if (subtitlebox != null) {
                    subtitlebox.setText("");
                    subtitlebox.setVisibility(View.GONE);
                    subtitlebox.setPlayer(null);
                }
                if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                    Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                    if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                        playVideobyItsPosition(currentSongIndex + 1);
                    } else {
                        if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
                            playVideobyItsPosition(currentSongIndex + 2);
                        } else {
                            Toast.makeText(Defaultserv.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                            playVideobyItsPosition(0);
                        }
                    }
                } else {
                    Toast.makeText(Defaultserv.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                    playVideobyItsPosition(0);
                }
            }
        });
        // Moves to the previous entry with the same single-flag skip. Index 0, or index 1 when
        // entry 0 is flagged, wraps to the last entry, or to the one before it when the last is
        // flagged.
        backward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
                up_layout.setVisibility(View.GONE);
                if (subtitlebox != null) {
                    subtitlebox.setText("");
                    subtitlebox.setVisibility(View.GONE);
                    subtitlebox.setPlayer(null);
                }
                // Example: an error at entry 3 moved playback to entry 4. This step puts the index
                // back to 3, so the press plays entry 2 rather than the entry that failed.
                if (errorState == 2) {
                    errorState = 1;
                    currentSongIndex = currentSongIndex - 1;
                }
                if (currentSongIndex <= 0) {
                    Toast.makeText(Defaultserv.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                    if (GridViewAdapterVideoNew.mGalleryModelList.get(GridViewAdapterVideoNew.mGalleryModelList.size() - 1).getFlag()) {
                        playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 2);
                    } else {
                        playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
                    }
                } else {
                    if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex - 1).getFlag()) {
                        playVideobyItsPosition(currentSongIndex - 1);
                    } else {
                        if (currentSongIndex > 1) {
                            playVideobyItsPosition(currentSongIndex - 2);
                        } else {
                            Toast.makeText(Defaultserv.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                            playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
                        }
                    }
                }
            }
        });
        // Cycles 0, 1, 2, 0 and redraws the icon for the new mode.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRepeatCounter();
                setRepeatButton();
            }
        });
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubtitleListMethod();
            }
        });
        // Mode 2 follows the forward button's stepping without its toasts, and mode 1 reloads the
        // same entry. Mode 0 leaves playback stopped with the play icon showing.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatCounter == 2) {
                    if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                        Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                        if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                            playVideobyItsPosition(currentSongIndex + 1);
                        } else {
                            if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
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
                    play.setBackgroundResource(R.drawable.play_1);
                }
            }
        });

        // Launches Newpop_FirstScreen as a new launcher task only when
        // StaaticVariable.isAppIsInBackground returns true. A failed launch is ignored.
        app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StaaticVariable.isAppIsInBackground(getApplicationContext())) {
                    try {
                        Intent intent = new Intent(Defaultserv.this,Newpop_FirstScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        Defaultserv.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Mute is applied through the MediaPlayer passed to onPrepared, so a press reloads
        // previous_url_service4 at the current position and the toggle happens in the prepare that
        // follows. If the reload throws, the restart is skipped, but the listener below is still
        // installed.
        sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundButtonClicked = true;
                try {
                    int pos = video.getCurrentPosition();
                    Uri uri = Uri.parse(previous_url_service4);
                    if (subtitlebox != null) {
                        subtitlebox.setPlayer(null);
                    }
                    video.setVideoURI(uri);
                    video.seekTo(pos);
                    play.setBackgroundResource(R.drawable.pause_1);
                    video.start();
                } catch (Exception e) {

                }

                // This listener replaces the one set in onStartCommand; later prepares of this
                // player run that listener first and then keep the mute state.
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (!soundButtonClicked) preparedListener.onPrepared(mp);
                        if (showSubtitle && previous_url_service4 != null) {
                            if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service4))) {
                                subtitlebox.setVisibility(View.VISIBLE);
                                subtitlebox.setPlayer(mp);
                                try {

                                    subtitlebox.setSubSource(getSubtitlePath(previous_url_service4), "application/x-subrip");

                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            } else {
                                subtitlebox.setText("");
                                subtitlebox.setVisibility(View.GONE);
                                subtitlebox.setPlayer(mp);
                                try {

                                    subtitlebox.setSubSource(null, "application/x-subrip");

                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        }
                        // A sound-button prepare flips the state: muted becomes full volume and
                        // clears the flag, and unmuted becomes silent and sets the flag.
                        if (soundButtonClicked) {
                            soundButtonClicked = false;
                            if (flag_volume) {
                                sound.setBackgroundResource(R.drawable.volume_icon);
                                mp.setVolume(100, 100);
                                flag_volume = false;
                            } else {
                                mp.setVolume(0, 0);
                                sound.setBackgroundResource(R.drawable.mute_blue_60);
                                flag_volume = true;
                            }
                        } else {
                            // Any other prepare, such as a new entry from forward or back, keeps
                            // the current mute state.
                            if (flag_volume) {
                                mp.setVolume(0, 0);
                                sound.setBackgroundResource(R.drawable.mute_blue_60);
                            } else {
                                sound.setBackgroundResource(R.drawable.volume_icon);
                                mp.setVolume(100, 100);
                            }
                        }
                    }
                });
            }

        });
        // Chooses by isPlaying, not by the icon showing, and sets the icon to match the new state.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.isPlaying()) {
                    play.setBackgroundResource(R.drawable.play_1);
                    video.pause();
                } else {
                    play.setBackgroundResource(R.drawable.pause_1);
                    video.start();
                }
            }
        });

        // Minimize saves the position, index and subtitle flags to statics and marks the mode as
        // 1000. With backgroundPlay set, audio continues through audioPlayer. Without it, a
        // notification is posted that can reopen the popup, and the service stops.
        mini.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideControlsHandler.removeCallbacks(hideControlsTask);
                try {
                    if (flag_fullscreen) {
                        orientationEnforcer.stop();
                    }
                    // These are saved before the view is removed. They are read back either by
                    // inflateview in a new instance or by onStartCommand in this one.
                    pos5 = video.getCurrentPosition();
                    start_service6 = 1000;
                    currentSongIndexatMinimize = currentSongIndex;
                    showSubtitleatMinimize= showSubtitle;
                    showInternalSubtitleatMinimize= showInternalSubtitle;
                    if (subtitlebox != null) {
                        subtitlebox.setPlayer(null);
                    }
                    // Background play keeps this instance running without stopSelf, so audioPlayer
                    // and ConDefSer stay valid. The other path leaves only the notification, whose
                    // tap starts StartDefaultService.
                    if (backgroundPlay) {
                        wm.removeView(myView);
                        playAudioinBackGround();
                    } else {
                        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                        foregroundNotification(1);
                        wm.removeView(myView);
                        ConDefSer = null;

                        stopSelf();
                    }
                } catch (Exception ex) {
                }
            }
        });
        // Closes the popup: clears the URL so later starts have no previous source, sets
        // GalleryActivityNew's flag_check_popup1 and decrements its counter, then removes the
        // overlay and stops. An exception from any step ends the handler before stopSelf is
        // reached.
        cross.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideControlsHandler.removeCallbacks(hideControlsTask);
                try {
                    if (flag_fullscreen) {
                        orientationEnforcer.stop();
                    }
                    if (subtitlebox != null) {
                        subtitlebox.setPlayer(null);
                    }
                    previous_url_service4 = null;
                    GalleryActivityNew.flag_check_popup1 = 1;
                    GalleryActivityNew.counter--;
                    wm.removeView(myView);
                    ConDefSer = null;
                    stopSelf();
                } catch (Exception ex) {

                }
            }
        });

        // Feeds both gesture detectors and records the window position and finger position on
        // down. On move it sets the window to the start position plus the finger's travel.
        myView.setOnTouchListener(new View.OnTouchListener() {

            // Aliases params, so every drag also changes the layout that later sizing code reuses.
            WindowManager.LayoutParams updatedParameters = params;
            double x;
            double y;
            double pressedX;
            double pressedY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = updatedParameters.x;
                        y = updatedParameters.y;

                        pressedX = event.getRawX();
                        pressedY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: params at (0, 0), finger down at raw (500, 800) and moved to
                        // (700, 900) gives (200, 100). Because gravity is CENTER, the clamp below
                        // is half the screen each way. On a 1080x1920 portrait screen, x stays
                        // within -540..540 and y within -960..960, with the axes swapped in
                        // fullscreen.
                        updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
                        updatedParameters.y = (int) (y + (event.getRawY() - pressedY));
                        // keep the popup within the screen bounds
                        if (flag_fullscreen) {
                            if (updatedParameters.y > (screenwidth / 2)) {
                                updatedParameters.y = (screenwidth / 2);
                            }
                            if (updatedParameters.y < -(screenwidth / 2)) {
                                updatedParameters.y = -(screenwidth / 2);
                            }
                            if (updatedParameters.x > (screenheight / 2)) {
                                updatedParameters.x = (screenheight / 2);
                            }
                            if (updatedParameters.x < -(screenheight / 2)) {
                                updatedParameters.x = -(screenheight / 2);
                            }
                        } else {
                            if (updatedParameters.y > (screenheight / 2)) {
                                updatedParameters.y = (screenheight / 2);
                            }
                            if (updatedParameters.y < -(screenheight / 2)) {
                                updatedParameters.y = -(screenheight / 2);
                            }
                            if (updatedParameters.x > (screenwidth / 2)) {
                                updatedParameters.x = (screenwidth / 2);
                            }
                            if (updatedParameters.x < -(screenwidth / 2)) {
                                updatedParameters.x = -(screenwidth / 2);
                            }
                        }

                        wm.updateViewLayout(myView, updatedParameters);
                        break;
                }
                // Returning false does not consume the event, so the view's own handling still
                // runs after both detectors have seen it.
                return false;
            }
        });

        // A BadTokenException leaves the overlay unshown without stopping the service.
        try {
            wm.addView(myView, params);
        } catch (BadTokenException e) {

        }
    }

    /**
     * Shared switch for forward, back and video completion. position must be a valid index into
     * mGalleryModelList, because get throws otherwise. The index and URL are recorded before
     * loading, so the listeners and a later minimize see the new entry.
     */
    private void playVideobyItsPosition(int position) {
        itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
        currentSongIndex = position;
        previous_url_service4 = itemUrl;
        video.setVideoURI(Uri.parse(itemUrl));
        seek.setProgress(0);
        seek.setMax(100);
        video.start();
        updateProgressBar();
        play.setBackgroundResource(R.drawable.pause_1);
    }

    /**
     * Audio counterpart used by the background completion listener: it resets and reuses
     * audioPlayer, prepares synchronously, and judges success by isPlaying after start. Success
     * keeps the mute state and refreshes the foreground notification. Failure sets audioFallback,
     * posts the reopen notification and stops the service.
     */
    private void playAudiobyItsPosition(int position) {
        itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
        currentSongIndex = position;
        previous_url_service4 = itemUrl;

        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(previous_url_service4);
            audioPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0, 0);
                }
            } catch (Exception e) {

            }
            foregroundBackNotification(44);
        } else {
            audioFallback = true;
            foregroundNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            ConDefSer = null;
            stopSelf();
        }
    }

    /**
     * A value outside 0..2, which the "repeatCounter" extra could supply, is left as it is, and
     * setRepeatButton then keeps the old icon.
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
     * The first tick runs 100 ms later. A single removeCallbacks, in the seek bar handlers or in
     * onDestroy, clears every pending copy of the task at once.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Posts through NotificationManager.notify rather than startForeground, so the notification
     * stays after the service stops. Its text is the file name of previous_url_service4, for
     * example "clip.mp4" from "/sdcard/Movies/clip.mp4", and a tap starts StartDefaultService. It
     * always uses the id field, 4.
     */
    protected Notification foregroundNotification(int notificationId) {

        myNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player").setContentText(new File(previous_url_service4).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(this, id, new Intent(this, StartDefaultService.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();

        myNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, myNotification);

        return myNotification;
    }

    /**
     * Runs on every start request and decides what to play. A 2000 start resumes the minimized
     * entry at pos5, and any other start loads the gallery URL or the main-activity URL. It then
     * settles start_service6, installs the info and prepared listeners, and redraws the repeat
     * icon.
     */
    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PopupMode = intent.getStringExtra("mode");
        if (subtitlebox != null) {
            subtitlebox.setText("");
            subtitlebox.setVisibility(View.GONE);
            subtitlebox.setPlayer(null);
        }
        try {
            // Re-arms the 20-second auto-hide on every start request.
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }
        // A start while a call has paused the popup resumes it; only the idle call state clears
        // the flag.
        if (flag_incoming_call) {
            video.start();
            play.setBackgroundResource(R.drawable.pause_1);
        }
        // On reopen from minimize (2000) with background audio, the popup is re-added, the audio
        // position is taken, and audioPlayer is released before the VodView resumes there. The
        // position must be read before release.
        if (start_service6 == 2000) {
            if (backgroundPlay) {
                try {
                    wm.addView(myView, params);
                } catch (BadTokenException e) {
                }
                pos5 = audioPlayer.getCurrentPosition();
                audioPlayer.stop();
                audioPlayer.release();
                if (flag_volume) {
                    sound.setBackgroundResource(R.drawable.volume_icon);
                    flag_volume = false;
                }
                if (flag_fullscreen) {
                    minimizeMethod();
                }
            }
            // Runs in both reopen cases: the previous URL is reloaded at pos5. With background
            // play, pos5 came from audioPlayer; without it, pos5 came from the minimize button.
            try {
                video.setVideoURI(Uri.parse(previous_url_service4));
                video.seekTo(pos5);
                play.setBackgroundResource(R.drawable.pause_1);
                video.start();
                updateProgressBar();
            } catch (Exception e) {
            }
        } else {
            // When background audio is running (mode 1000, no fallback), the overlay is re-added
            // and audioPlayer's position is read before the player is released. The new source
            // then replaces what was playing.
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            if (audioFallback != null) {
                if (!audioFallback) {
                    if (backgroundPlay) {
                        if (start_service6 == 1000) {
                            wm.addView(myView, params);
                            pos5 = audioPlayer.getCurrentPosition();
                            audioPlayer.stop();
                            audioPlayer.release();
                        }
                    }
                }
            }
            // "Popup" takes the gallery's URL and starts from the beginning. Any other mode takes
            // Newpop_MainActivity's URL and the repeat mode, and below it continues from
            // mVodView's position.
            if (PopupMode.equals("Popup")) {
                url = GalleryActivityNew.videourl;
                previous_url_service4 = url;
                video.setVideoURI(Uri.parse(url));
            } else {
                url = Newpop_MainActivity.url;
                previous_url_service4 = url;
                repeatCounter = intent.getIntExtra("repeatCounter", 0);
                video.setVideoURI(Uri.parse(url));
            }
        }
        // Setting 2000 to 3 keeps a later start from being treated as another reopen. A pending
        // audio fallback restores backgroundPlay from settings and is then cleared.
        if (start_service6 == 2000) {
            if (audioFallback != null) {
                if (audioFallback) {
                    backgroundPlay = settings.getbackgroundplayingPopup();
                    audioFallback = false;
                }
            }
            start_service6 = 3;
        } else {
            // A 1000 mode becomes 3 only with background play; without it, the value stays 1000.
            if (backgroundPlay) {
                if (start_service6 == 1000) {
                    start_service6 = 3;
                }
            }
            if (PopupMode.equals("Popup")) {
                video.start();
                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();
            } else {
                video.seekTo(Newpop_MainActivity.mVodView.getCurrentPosition());
                video.start();
                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();
            }
        }
        // From JELLY_BEAN_MR1 on, info events reach onInfo, which builds the internal subtitle
        // track list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            video.setOnInfoListener(this);
        }
        // Kept in preparedListener so the sound button's replacement listener can still run it. On
        // each prepare it sizes the window and sets full volume.
        video.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {

            @SuppressLint("NewApi")
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Timed text from the file's own tracks needs JELLY_BEAN. The external .srt
                // handling below runs independently of it.
                if (showInternalSubtitle) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        timedtextListenerMethod(mp);
                    }
                }
                // Looks for an .srt beside the video. When none exists, the box is hidden and
                // given a null source, so a subtitle from the previous entry does not remain.
                if (showSubtitle && previous_url_service4 != null) {
                    if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service4))) {
                        subtitlebox.setVisibility(View.VISIBLE);
                        subtitlebox.setPlayer(mp);
                        try {

                            subtitlebox.setSubSource(getSubtitlePath(previous_url_service4), "application/x-subrip");

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        subtitlebox.setText("");
                        subtitlebox.setVisibility(View.GONE);
                        subtitlebox.setPlayer(mp);
                        try {
                            subtitlebox.setSubSource(null, "application/x-subrip");
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
                // A source without video reports 0x0, which makes the ratio NaN, and the int casts
                // below then give a height of 0.
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                videoProportion = (float) videoWidth / (float) videoHeight;

                if (flag_fullscreen) {
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    params.height = screenwidth;
                    params.width = (int) (params.height * videoProportion);
                    if (params.width > screenheight) {
                        params.width = screenheight;
                        params.height = (int) (params.width / videoProportion);
                    }

                    video.setFixedVideoSize(params.width, params.height);
                    fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);

                } else if (videoHeight > videoWidth) {
                    // Portrait video gets Portrait_Width dp and landscape video gets
                    // Landscape_width dp, with the height taken from the ratio. A 600 px width and
                    // a 1280x720 video give a height of 337.
                    params.width =dpToPx(StaaticVariable.Portrait_Width);
                    params.height = (int) (params.width / videoProportion);
                    video.setFixedVideoSize(params.width, params.height);
                    wm.updateViewLayout(myView, params);
                } else {
                    params.width = dpToPx(StaaticVariable.Landscape_width);
                    params.height = (int) (params.width / videoProportion);
                    video.setFixedVideoSize(params.width, params.height);
                    wm.updateViewLayout(myView, params);
                }
                // When this listener runs alone, each prepare restores full volume and the speaker
                // icon. Once the sound button has replaced it, the mute state is applied again
                // right after this runs.
                sound.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(100, 100);
                // Controls come back after each load, because forward and back hide them before
                // switching.
                bottomLayout.setVisibility(View.VISIBLE);
                up_layout.setVisibility(View.VISIBLE);
            }
        });
        setRepeatButton();

        // With START_NOT_STICKY, a killed process does not bring the service back with a null
        // intent, so onStartCommand reads its extras directly.
        return START_NOT_STICKY;

    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

    }

    /**
     * Stops the progress loop so it does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Converts the released thumb's percentage to a time with utils.progressToTimer, seeks there
     * and restarts a single progress loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        video.seekTo(utils.progressToTimer(seekbar.getProgress(), video.getDuration()));
        updateProgressBar();
    }

    /**
     * Converts dp to px with rounding: 100 dp at a density of 2.0 gives
     * (int)(200.5) = 200 px.
     */
    public int dpToPx(int input) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (input * scale + 0.5f);
    }

    /**
     * Looks for a running service whose class name equals servicename and returns false when none
     * matches. On newer Android releases, getRunningServices lists only the caller's own services.
     */
    public static boolean isMyServiceRunning(Context c, String servicename) {

        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (servicename.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * When both bars show, both are hidden. In any other case, including only one bar showing,
     * both are shown.
     */
    public void togglevisibility() {
        if (up_layout.isShown() && bottomLayout.isShown()) {
            up_layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            up_layout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            up_layout.invalidate();
            bottomLayout.invalidate();
        }
    }

    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        /**
         * A confirmed single tap, which excludes double taps, toggles the bars and restarts the
         * 20-second auto-hide from that moment.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideControlsHandler.removeCallbacks(hideControlsTask);
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
            Defaultserv.this.togglevisibility();
            return true;
        }
    }

    /**
     * Starts audio-only playback after minimize: a new audioPlayer, a synchronous prepare, a seek
     * to pos5, then start. A paused popup stays paused, because the audio is paused at once when
     * the VodView was not playing. The completion listener repeats modes 1 and 2 like the video
     * one, while mode 0 simply ends.
     */
    protected void playAudioinBackGround() {
        audioPlayer = new MediaPlayer();

        try {
            audioPlayer.setDataSource(previous_url_service4);
            audioPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The seek comes after prepare and before start, so playback begins at the minimized
        // position.
        audioPlayer.seekTo(pos5);

        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {

                if (flag_volume) {
                    audioPlayer.setVolume(0, 0);
                }
                if (!video.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {

            }
            foregroundBackNotification(44);
            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (repeatCounter == 2) {
                        if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                            Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                            if (!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                                playAudiobyItsPosition(currentSongIndex + 1);
                            } else {
                                if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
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
            // isPlaying being false after start is treated as a format the background player
            // cannot play. The reopen notification is posted before the service stops, so a
            // notification remains after the stop.
            audioFallback = true;
            foregroundNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            ConDefSer = null;
            stopSelf();
        }
    }

    /**
     * Makes the service foreground with the given id, which is 44 at both call sites, while the
     * overlay is gone. A tap starts StartDefaultService with request code 5, and the text shows
     * the current file name.
     */
    protected Notification foregroundBackNotification(int notificationId) {
        Intent myIntent = new Intent(this, StartDefaultService.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        myNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player").setContentText(new File(previous_url_service4).getName())
                .setTicker("Notification!").setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(this, 5, myIntent, 0))
                .setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();

        startForeground(notificationId, myNotification);

        return myNotification;
    }

    /**
     * Expects a .srt file next to the video: "/a/b.mp4" becomes "/a/b.srt". A URL without a dot
     * gets .srt appended.
     */
    protected String getSubtitlePath(String url) {
        // lastIndexOf finds the last dot anywhere in the string: "/a/b.mp4" gives "/a/b.srt", but
        // "/a.b/c" gives "/a.srt" because the only dot is in the directory name.
        int dot = url.lastIndexOf(".");
        return (dot < 0 ? url : url.substring(0, dot)) + ".srt";
    }

    /**
     * The listener is set on the prepared player each time. It ignores a null TimedText and clears
     * the view when the text inside is null.
     */
    @SuppressLint("NewApi")
    protected void timedtextListenerMethod(MediaPlayer mp) {

        mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (text != null) {
                    if (text.getText() != null) {
                        subtitleViewInternal.setText(text.getText());
                    } else {
                        subtitleViewInternal.setText("");
                    }
                }
            }
        });
    }

    /**
     * Runs on every info event, so the track list and the pick of the first timed-text track are
     * rebuilt each time. Example: tracks video, audio, timed text, timed text give
     * tracksBeforeTimedText 2, selectedTrackNumber 2 and the entries "Disable", "Track 1 - [...]",
     * "Track 2 - [...]". It returns true whether or not subtitles are on.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (showInternalSubtitle) {
            mediaplayerGlobalforSubtitle = mp;
            TrackInfo[] trackInfoArray = mp.getTrackInfo();
            if (!SubtitleList.isEmpty()) {
                SubtitleList.clear();
            }
            selectedTrackNumber = 0;
            SubtitleList.add(0, "Disable");
            tracksBeforeTimedText = 0;
            boolean loadtrack = true;
            // list the timed text tracks and select the first one found
            for (int i = 0; i < trackInfoArray.length; i++) {
                // Counting stops at the first timed-text track, because loadtrack turns false
                // there; tracks after it do not change the count.
                if (trackInfoArray[i].getTrackType() == MEDIA_TRACK_TYPE_AUDIO) {
                    if (loadtrack) tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MEDIA_TRACK_TYPE_METADATA) {
                    if (loadtrack) tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MEDIA_TRACK_TYPE_SUBTITLE) {
                    if (loadtrack) tracksBeforeTimedText++;
                }

                if (trackInfoArray[i].getTrackType() == MEDIA_TRACK_TYPE_TIMEDTEXT) {

                    // Each text track takes the next list slot. With a video track at 0, an audio
                    // track at 1 and text at 2, the text lands in slot 1 as "Track 1".
                    SubtitleList.add("Track " + SubtitleList.size() + " - [" + trackInfoArray[i].getLanguage() + "]");
                    if (loadtrack) {
                        mp.selectTrack(i);
                        selectedTrackNumber = i;
                        loadtrack = false;
                    }
                }

                if (trackInfoArray[i].getTrackType() == MEDIA_TRACK_TYPE_UNKNOWN) {
                    if (loadtrack) tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MEDIA_TRACK_TYPE_VIDEO) {
                    if (loadtrack) tracksBeforeTimedText++;
                }
            }
            // An index of 0 means no timed-text track was found, so the subtitle button is hidden
            // along with the text.
            if (selectedTrackNumber != 0) {
                subtitleViewInternal.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleViewInternal.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Shows the track list over other apps and maps a dialog position to a track index as
     * (tracksBeforeTimedText - 1) + position, which assumes the timed-text tracks sit next to each
     * other. With two tracks before the text, position 1 is track 2, and the initially checked
     * position is 2 - (2 - 1) = 1.
     */
    protected void SubtitleListMethod() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] SubtitleArray = new String[SubtitleList.size()];
        SubtitleList.toArray(SubtitleArray);
        builder.setSingleChoiceItems(SubtitleArray, (selectedTrackNumber - (tracksBeforeTimedText - 1)), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int whichButton) {
                selectedTrackNumber = (tracksBeforeTimedText - 1) + whichButton;
                // "Disable" only hides the text view; the player keeps its selected track.
                if (whichButton == 0) {
                    subtitleViewInternal.setVisibility(View.GONE);
                } else {
                    subtitleViewInternal.setVisibility(View.VISIBLE);
                    mediaplayerGlobalforSubtitle.selectTrack((tracksBeforeTimedText - 1) + whichButton);
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The service has no activity window, so the dialog uses the system alert type to appear
        // above other windows.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Values outside 0..2 set no icon.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            repeat.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatCounter == 1) {
            repeat.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatCounter == 2) {
            repeat.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    /**
     * Scales from the video's size at gesture start, multiplying both sides by each step's factor.
     * The compound assignment truncates to int on every step, so 600 * 1.05 becomes 630. A step is
     * applied only while the width stays above the minimum popup width and the height stays below
     * screenheight; rejected steps still change the running size.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaledWidth;
        private int scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaledWidth *= detector.getScaleFactor();
            scaledHeight *= detector.getScaleFactor();
            bottomLayout.setVisibility(View.GONE);
            up_layout.setVisibility(View.GONE);
            if (videoHeight > videoWidth) {
                if (scaledWidth > dpToPx(StaaticVariable.Portrait_Width) && scaledHeight < screenheight) {
                    params.width = scaledWidth;
                    params.height = scaledHeight;
                    video.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            } else {
                if (scaledWidth > dpToPx(StaaticVariable.Landscape_width) && scaledHeight < screenheight) {
                    params.width = scaledWidth;
                    params.height = scaledHeight;
                    video.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            }

            return true;
        }

        /**
         * Takes the starting size from the VodView's current size, so a pinch continues from
         * whatever a previous pinch or fullscreen left.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            up_layout.setVisibility(View.GONE);
            scaledWidth = video.getWidth();
            scaledHeight = video.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Has two roles. In fullscreen it returns to the popup width for the video's orientation,
     * centred again. Otherwise it unlocks the controls that the fullscreen button locked and ends
     * its polling thread. The home key, the fullscreen button and a 2000 start in fullscreen all
     * call it.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod() {
        if (flag_fullscreen) {
            flag_fullscreen = false;
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreen.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Portrait_Width);
                params.height = (int) (params.width / videoProportion);
                video.setFixedVideoSize(params.width, params.height);
                // updateViewLayout throws IllegalArgumentException when myView is not attached to
                // the window manager; that case is ignored.
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
            } else {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Landscape_width);
                params.height = (int) (params.width / videoProportion);
                video.setFixedVideoSize(params.width, params.height);
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
            }
        } else {
            fullscreen.setClickable(true);
            app.setClickable(true);
            mini.setClickable(true);
            backward.setClickable(true);
            forward.setClickable(true);
            play.setClickable(true);
            repeat.setClickable(true);
            sound.setClickable(true);
            cross.setClickable(true);
            fullscreen.setAlpha(1f);
            app.setAlpha(1f);
            mini.setAlpha(1f);
            backward.setAlpha(1f);
            forward.setAlpha(1f);
            play.setAlpha(1f);
            repeat.setAlpha(1f);
            sound.setAlpha(1f);
            cross.setAlpha(1f);
            // Ends the loop before the app reaches the front, so the thread does not later switch
            // the window to fullscreen.
            if (appOpenThread != null) {
                if (appOpenThread.isAlive()) {
                    watching = false;
                }
            }
        }
    }

    /**
     * While the popup is shown, the home key leaves fullscreen or unlocks the controls. Once
     * minimized (1000), the key is ignored.
     */
    private void startHomeWatcher() {
        homeWatcher = new Newpop_HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (start_service6 != 1000) {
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
     * Decides by comparing the display's width and height; equal sides report ORIENTATION_SQUARE.
     */
    public int getScreenOrientation() {
        Display display = ((WindowManager) this
                .getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }
}
