/*
 * Runs a floating video player as a background service. onCreate inflates the popup, adds it over
 * other apps through the WindowManager and goes foreground. Each onStartCommand loads a URL from
 * the gallery list or the main activity's player, and the prepared listener then sizes the window
 * to the video's aspect ratio. The buttons and completion step through
 * GridViewAdapterVideoNew.mGalleryModelList, skipping entries whose flag is set, and follow the
 * static repeatCounter. Minimize either hands the same URL to a separate audio MediaPlayer
 * starting at pos5, or posts a notification and stops. Public statics such as start_service6, pos5
 * and previous_url_service4 carry that state into the next start, so the order in which they are
 * written matters.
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
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.inputgallary.gallery.GalleryActivityNew;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.player.VideoPopup_MainActivity;
import com.video.player.VideoPopup_ScreenOrientationEnforcer;
import com.video.player.VodView;
import com.video.pplayer.OnHomePressedListener;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_FirstScreen;
import com.video.pplayer.VideoPopup_HomeWatcher;
import com.video.pplayer.VideoPopup_SubtitleView;
import com.video.setting.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements OnInfoListener so it can list the internal text tracks, and OnSeekBarChangeListener
 * so a drag on the progress bar seeks the VodView. Both are registered on its own views, the info
 * listener only on API 17 and up.
 */
public class Defaultserv extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Points at the live instance from onCreate on. It is nulled by the close button, by minimize
     * without background play, by the end-of-list error branch and by a failed background audio
     * start. The fullscreen button passes it to StaaticVariable.OpenApp.
     */
    public static Defaultserv ConDefSer;
    /**
     * These three are written by the minimize button and read back in inflateview when
     * start_service6 is 2000. A rebuilt popup then resumes the same list index and the same
     * subtitle choices.
     */
    static int currentSongIndexatMinimize = 0;
    static boolean showInternalSubtitleatMinimize = false;
    static boolean showSubtitleatMinimize = false;
    /**
     * Loaded in onCreate. It is static so that onStartCommand can read the background-play
     * preference through Defaultserv.settings when it restores after a failed background start.
     */
    public static AppSettings settings;
    /**
     * Playback mode at completion: 0 leaves the video stopped, 1 replays the current item, 2 moves
     * on through the list. changeRepeatCounter cycles it 0, 1, 2, 0. Because it is static it
     * outlives a service instance, and onStartCommand overwrites it from the intent extra outside
     * Popup mode.
     */
    static int repeatCounter;
    public static int app_flag1 = 0;
    /**
     * Position in milliseconds handed between the VodView and the background MediaPlayer. Minimize
     * writes it, playAudioinBackGround seeks to it, and the restore path copies the audio player's
     * position back into it before seeking the video.
     */
    public static int pos5 = 0;
    /**
     * Mode marker read throughout. The minimize button sets 1000, a value of 2000 selects the
     * restore branches in inflateview and onStartCommand, and onStartCommand sets 3 once a restore
     * or a background handoff has been consumed.
     */
    public static int start_service6;
    /**
     * Set to true when the background player could not start. It is a boxed Boolean: the checks
     * that guard audioPlayer go ahead only when it is non-null and false, while the restore check
     * in onStartCommand acts only when it is non-null and true.
     */
    static Boolean audioFallback = false;
    /**
     * URL of the item now loaded. Every load path writes it before loading, because the mute
     * toggle, the restore path, both notifications and the subtitle lookup read it again later.
     * The close button and the end-of-list error branch set it to null.
     */
    public static String previous_url_service4 = null;

    /**
     * Polling thread started by the fullscreen button. minimizeMethod ends it early by clearing
     * watching.
     */
    Thread appOpenThread;
    Button app;
    Button backward;
    LinearLayout bottomLayout;
    private NotificationCompat.Builder builder;
    VideoPopup_MainActivity context;
    Button cross;
    TextView currentTime;
    Button forward;
    Button fullscreen;
    public MediaPlayer audioPlayer;
    private GestureDetector mGestureDetector;
    VideoPopup_HomeWatcher homeWatcher;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    Runnable hideControlsTask;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * The player passed to the last onInfo call. The subtitle track dialog calls selectTrack on
     * it, so the dialog only works after onInfo has run at least once.
     */
    MediaPlayer mediaplayerGlobalforSubtitle;
    MediaPlayer.OnPreparedListener preparedListener; // set in onStartCommand, put back after a mute toggle
    Button mini;
    Notification myNotification;
    private View myView;
    private Notification notification;
    NotificationManager notificationManager;
    private WindowManager.LayoutParams params;
    Button play;
    Button repeat;
    VideoPopup_ScreenOrientationEnforcer orientationEnforcer;
    /**
     * The short and long sides of the display in pixels, measured once in onCreate. Fullscreen
     * sizing and the drag clamps both read them.
     */
    int screenheight;
    int screenwidth;
    SeekBar seek;
    Button sound;
    Button subtitleButton;
    TextView subtitleViewInternal;
    VideoPopup_SubtitleView subtitlebox;
    TextView totaltime;
    RelativeLayout up_layout;
    String url;
    Utilities utils;
    VodView video;
    RelativeLayout videoFrameTop;
    int videoHeight;
    /**
     * Width divided by height from the last prepare, so 1920×1080 gives about 1.78. Every resize
     * takes a width and derives the height as width / videoProportion.
     */
    float videoProportion;
    int videoWidth;
    private WindowManager wm;
    RelativeLayout videoFrame;
    int tracksBeforeTimedText = 0; // tracks other than timed text before the first one
    String PopupMode = ""; // from MainActivity or Galleryactivity
    ArrayList<String> SubtitleList = new ArrayList<String>();
    /**
     * Keeps appOpenThread polling. The thread clears it once the app is in front, and
     * minimizeMethod clears it to stop a thread that is still waiting.
     */
    Boolean watching = true;
    /**
     * Decides whether minimize hands playback to audioPlayer or just posts a notification and
     * stops. inflateview reads it from settings only on a fresh start.
     */
    public boolean backgroundPlay = false;
    protected boolean cancelNotification = false;
    private int currentSongIndex = 0;
    /**
     * 1 normally, 2 after the error listener has run. The backward button reads it and resets it
     * to 1.
     */
    int errorState = 1;
    int retriedIndex = -1; // the list entry an error has reloaded once
    /**
     * True while the popup fills the screen. It selects the fullscreen branches in the prepared
     * listener, the drag clamps, minimizeMethod and the minimize and close buttons.
     */
    boolean flag_fullscreen = false;
    /**
     * Set only when the call listener actually paused something, so that a return to idle restarts
     * playback only in that case. onStartCommand also restarts the video when it finds this flag
     * set.
     */
    boolean flag_incoming_call = false;
    /**
     * True means muted. The prepared listener applies it to each new load, and the background
     * player copies it after starting.
     */
    public boolean flag_volume = false;
    protected boolean foreground = false;
    /**
     * Notification id and PendingIntent request code used by foregroundNotification.
     */
    protected int id = 4;
    boolean isInBackground = false;
    private boolean isShuffle = false;
    /**
     * Both handlers are created with the service, on the main thread, so everything posted to them
     * runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private Handler hideControlsHandler = new Handler();
    /**
     * Repaints the time labels and the bar, then posts itself again 100 ms later. It keeps running
     * until onStartTrackingTouch or onDestroy removes it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = Defaultserv.this.video.getDuration();
            long currentDuration = Defaultserv.this.video.getCurrentPosition();
            Defaultserv.this.totaltime.setText("" + Defaultserv.this.utils.milliSecondsToTimer(totalDuration));
            Defaultserv.this.currentTime.setText("" + Defaultserv.this.utils.milliSecondsToTimer(currentDuration));
            Defaultserv.this.seek.setProgress(Defaultserv.this.utils.getProgressPercentage(currentDuration,
                    totalDuration));
            Defaultserv.this.mHandler.postDelayed(this, 100);
        }
    };
    int p = 1;
    int selectedTrackNumber = 0; // current index which is selected in TrackList
    boolean showInternalSubtitle = false;
    public boolean showSubtitle = false;
    boolean soundButtonClicked = false;

    private String itemUrl = "";

    /**
     * Returning null means the service can only be started, never bound.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The steps run in a fixed order. utils, settings, params and wm must exist before
     * inflateview, which formats times with utils, reads settings and adds the view to wm using
     * params.
     */
    public void onCreate() {
        super.onCreate();
        utils = new Utilities();
        WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        settings = AppSettings.getSettings(this);
        // The values are swapped so that screenwidth always holds the short side and screenheight
        // the long side, whatever the orientation at creation time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenheight = wm1.getDefaultDisplay().getWidth();
            this.screenwidth = wm1.getDefaultDisplay().getHeight();
        } else {
            this.screenwidth = wm1.getDefaultDisplay().getWidth();
            this.screenheight = wm1.getDefaultDisplay().getHeight();
        }
        // Published before the popup is built, because the fullscreen button hands this reference
        // on.
        ConDefSer = this;
        // The popup is wrap-content on both axes, and TYPE_PHONE makes it float over other apps.
        this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With CENTER gravity, params.x and params.y are offsets from the screen centre. The drag
        // clamps below rely on this.
        this.params.gravity = Gravity.CENTER;
        // Window manager that adds, moves, resizes and removes the popup.
        this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The touch listener attached here uses mGestureDetector, which is created two lines
        // later. Touch events only arrive after onCreate returns, so the detector is ready by the
        // first event.
        inflateview();
        startHomeWatcher();
        // Started when entering fullscreen and stopped by minimizeMethod and by the minimize and
        // close buttons.
        this.orientationEnforcer = new VideoPopup_ScreenOrientationEnforcer(this);
        this.mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

        // Starting in the foreground with an ongoing notification keeps the service from being
        // killed while the popup is showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only on API 14 and up. On older versions the service is not put in the foreground
            // here.
            Notification notification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup Player").build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(300, notification);
        }
        // for incoming calls
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // start_service6 == 1000 means the minimize path ran, so the background
                // MediaPlayer is the one to pause, not the VodView.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (Defaultserv.start_service6 == 1000) {
                        // The background player is touched only when it exists and audioFallback
                        // is false. After a failed background start the player is not in a usable
                        // state.
                        if (!(Defaultserv.audioFallback == null || Defaultserv.audioFallback.booleanValue()
                                || Defaultserv.this.audioPlayer == null || !Defaultserv.this.audioPlayer.isPlaying())) {
                            Defaultserv.this.flag_incoming_call = true;
                            Defaultserv.this.audioPlayer.pause();
                        }
                    } else if (Defaultserv.this.video != null && Defaultserv.this.video.isPlaying()) {
                        Defaultserv.this.flag_incoming_call = true;
                        Defaultserv.this.video.pause();
                        Defaultserv.this.play.setBackgroundResource(R.drawable.play_1);
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE && Defaultserv.this.flag_incoming_call) {
                    // On returning to idle, only what the call paused is restarted.
                    Defaultserv.this.flag_incoming_call = false;
                    if (Defaultserv.start_service6 != 1000) {
                        Defaultserv.this.video.start();
                        Defaultserv.this.play.setBackgroundResource(R.drawable.pause_1);
                    } else if (!(Defaultserv.audioFallback == null || Defaultserv.audioFallback.booleanValue()
                            || Defaultserv.this.audioPlayer == null)) {
                        Defaultserv.this.audioPlayer.start();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (Defaultserv.start_service6 == 1000) {
                        if (!(Defaultserv.audioFallback == null || Defaultserv.audioFallback.booleanValue()
                                || Defaultserv.this.audioPlayer == null || !Defaultserv.this.audioPlayer.isPlaying())) {
                            Defaultserv.this.flag_incoming_call = true;
                            Defaultserv.this.audioPlayer.pause();
                        }
                    } else if (Defaultserv.this.video != null && Defaultserv.this.video.isPlaying()) {
                        Defaultserv.this.flag_incoming_call = true;
                        Defaultserv.this.play.setBackgroundResource(R.drawable.play_1);
                        Defaultserv.this.video.pause();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // The listener receives call-state changes until onDestroy unregisters it with
        // LISTEN_NONE.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Only unregisters the watchers and pending tasks. The popup window is removed by the close
     * paths before they call stopSelf.
     */
    public void onDestroy() {
        if (this.homeWatcher != null) {
            this.homeWatcher.stopWatch();
        }
        if (this.telephonyManager != null) {
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Removing the two repeating tasks stops them from running against views of a service that
        // has already been destroyed.
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
        this.hideControlsHandler.removeCallbacks(this.hideControlsTask);
        super.onDestroy();
    }

    @SuppressLint({"NewApi"})
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Inflates vpp_xml without a parent, looks up every control, attaches all listeners and
     * finally adds the view to the window. Because the listeners are in place before addView, the
     * first touch or tap already finds them.
     */
    public void inflateview() {
        this.myView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vpp_xml, null);
        this.mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        this.video = (VodView) this.myView.findViewById(R.id.videoView);
        this.seek = (SeekBar) this.myView.findViewById(R.id.mplayer_seekbar);
        this.currentTime = (TextView) this.myView.findViewById(R.id.mplayer_curpos);
        this.totaltime = (TextView) this.myView.findViewById(R.id.mplayer_maxpos);
        this.repeat = (Button) this.myView.findViewById(R.id.suffle_btn);
        this.sound = (Button) this.myView.findViewById(R.id.popup_btn);
        this.play = (Button) this.myView.findViewById(R.id.play_btn);
        this.bottomLayout = (LinearLayout) this.myView.findViewById(R.id.bottom_layout);
        this.up_layout = (RelativeLayout) this.myView.findViewById(R.id.up_layout);
        this.forward = (Button) this.myView.findViewById(R.id.forword_btn);
        this.backward = (Button) this.myView.findViewById(R.id.backword_btn);
        this.videoFrame = (RelativeLayout) this.myView.findViewById(R.id.video_frame);
        this.subtitlebox = (VideoPopup_SubtitleView) this.myView.findViewById(R.id.subs_box);
        this.subtitleViewInternal = (TextView) this.myView.findViewById(R.id.SubtitleTextView);
        this.subtitleButton = (Button) this.myView.findViewById(R.id.subtitle_btn);
        this.fullscreen = (Button) this.myView.findViewById(R.id.fullscreenplayer);
        // The bar works on a 0 to 100 scale. mUpdateTimeTask fills it from getProgressPercentage,
        // and onStopTrackingTouch converts it back with progressToTimer.
        this.seek.setOnSeekBarChangeListener(this);
        this.seek.setProgress(0);
        this.seek.setMax(100);
        this.mini = (Button) this.myView.findViewById(R.id.minimize);
        this.cross = (Button) this.myView.findViewById(R.id.cross);
        this.app = (Button) this.myView.findViewById(R.id.app);

        // These labels are filled before any video is loaded. mUpdateTimeTask overwrites them once
        // playback starts.
        long totalDuration = this.video.getDuration();
        this.currentTime.setText("" + this.utils.milliSecondsToTimer(this.video.getCurrentPosition()));
        this.totaltime.setText("" + this.utils.milliSecondsToTimer(totalDuration));

        // The button has two roles. In fullscreen it shrinks the popup back through
        // minimizeMethod. Otherwise it brings the app forward, greys out and disables all nine
        // controls, and starts appOpenThread, which enlarges the popup once the app is in front.
        // The controls stay disabled until minimizeMethod enables them again.
        this.fullscreen.setOnClickListener(new View.OnClickListener() {

            @SuppressLint({"NewApi"})
            public void onClick(View arg0) {
                if (Defaultserv.this.flag_fullscreen) {
                    Defaultserv.this.minimizeMethod();
                    return;
                }
                StaaticVariable.OpenApp(Defaultserv.ConDefSer);
                Toast.makeText(Defaultserv.this, Defaultserv.this.getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
                Defaultserv.this.fullscreen.setClickable(false);
                Defaultserv.this.app.setClickable(false);
                Defaultserv.this.mini.setClickable(false);
                Defaultserv.this.backward.setClickable(false);
                Defaultserv.this.forward.setClickable(false);
                Defaultserv.this.play.setClickable(false);
                Defaultserv.this.repeat.setClickable(false);
                Defaultserv.this.sound.setClickable(false);
                Defaultserv.this.cross.setClickable(false);
                Defaultserv.this.fullscreen.setAlpha(0.5f);
                Defaultserv.this.app.setAlpha(0.5f);
                Defaultserv.this.mini.setAlpha(0.5f);
                Defaultserv.this.backward.setAlpha(0.5f);
                Defaultserv.this.forward.setAlpha(0.5f);
                Defaultserv.this.play.setAlpha(0.5f);
                Defaultserv.this.repeat.setAlpha(0.5f);
                Defaultserv.this.sound.setAlpha(0.5f);
                Defaultserv.this.cross.setAlpha(0.5f);
                Defaultserv.this.watching = true;
                // Checks every 100 ms whether the app has left the background. The view changes
                // are posted to mHandler because they must run on the main thread, not on this
                // one.
                Defaultserv.this.appOpenThread = new Thread(new Runnable() {
                    public void run() {
                        // Waits until the app opened above is in front, then fills the screen on
                        // the main thread.
                        while (Defaultserv.this.watching.booleanValue()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!StaaticVariable.isAppIsInBackground(Defaultserv.this.getApplicationContext())) {
                                Defaultserv.this.watching = false;
                                Defaultserv.this.mHandler.post(new Runnable() {
                                    public void run() {
                                        // Not fullscreen yet, so this only enables the controls again.
                                        Defaultserv.this.minimizeMethod();
                                        Defaultserv.this.flag_fullscreen = true;
                                        Defaultserv.this.orientationEnforcer.start();
                                        // With CENTER gravity, an offset of zero puts the window
                                        // in the middle of the screen.
                                        Defaultserv.this.params.x = 0;
                                        Defaultserv.this.params.y = 0;
                                        // Fits the video to a landscape screen. The height starts
                                        // at the short side and the width follows the ratio. If
                                        // that width exceeds the long side, the width is capped
                                        // and the height recomputed. On a 1080×1920 display a 4:3
                                        // video gets 1440×1080, while a 2.4:1 video would need
                                        // 2592 wide and becomes 1920×800.
                                        Defaultserv.this.params.height = Defaultserv.this.screenwidth;
                                        Defaultserv.this.params.width = (int) (Defaultserv.this.params.height * Defaultserv.this.videoProportion);
                                        if (Defaultserv.this.params.width > Defaultserv.this.screenheight) {
                                            Defaultserv.this.params.width = Defaultserv.this.screenheight;
                                            Defaultserv.this.params.height = (int) (Defaultserv.this.params.width / Defaultserv.this.videoProportion);
                                        }
                                        Defaultserv.this.video.setFixedVideoSize(Defaultserv.this.params.width, Defaultserv.this.params.height);
                                        Defaultserv.this.fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                                        Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, Defaultserv.this.params);
                                    }
                                });
                            }
                        }
                    }
                });
                Defaultserv.this.appOpenThread.start();
            }
        });

        // Hides the bars only when both are shown. togglevisibility would show them instead if
        // either were hidden, so the timer never brings them back.
        this.hideControlsTask = new Runnable() {
            public void run() {
                if (Defaultserv.this.up_layout.isShown() && Defaultserv.this.bottomLayout.isShown()) {
                    Defaultserv.this.togglevisibility();
                }
            }
        };
        // In the restore branch backgroundPlay keeps its field value, which is false for a new
        // instance, rather than being read from settings.
        if (start_service6 == 2000) {
            this.currentSongIndex = currentSongIndexatMinimize;
            this.showSubtitle = showSubtitleatMinimize;
            this.showInternalSubtitle = showInternalSubtitleatMinimize;
        } else {
            // On a fresh start the index comes from the gallery's current position and the flags
            // come from the stored settings.
            this.currentSongIndex = GridViewAdapterVideoNew.currentpos;
            this.backgroundPlay = settings.getbackgroundplayingPopup();
            this.showSubtitle = settings.getSubtitle();
            this.showInternalSubtitle = settings.getInternalSubtitle();
        }
        if (this.showSubtitle) {
            this.subtitlebox.setVisibility(View.VISIBLE);
        } else if (this.showInternalSubtitle) {
        }
        this.video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Read by the backward button, which steps back one extra place after an error.
                Defaultserv.this.errorState = 2;
                // A prepared height of 1080 makes an error retry the same item once instead of
                // moving on. Any other height skips to the next list item, and at the end of the
                // list the popup is torn down.
                if (Defaultserv.this.videoHeight == 1080 && Defaultserv.this.retriedIndex != Defaultserv.this.currentSongIndex) {
                    Defaultserv.this.retriedIndex = Defaultserv.this.currentSongIndex; // a second error on the same item moves on
                    try {
                        Defaultserv.this.itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(Defaultserv.this.currentSongIndex).url;
                        Uri myUri = Uri.parse(Defaultserv.this.itemUrl);
                        Defaultserv.previous_url_service4 = Defaultserv.this.itemUrl;
                        Defaultserv.this.video.setVideoURI(myUri);
                        Defaultserv.this.seek.setProgress(0);
                        Defaultserv.this.seek.setMax(100);
                        Defaultserv.this.video.start();
                        Defaultserv.this.updateProgressBar();
                    } catch (Exception e) {
                    }
                } else if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                    // Unlike the forward button, this step takes the very next entry without
                    // checking its flag. Exceptions while loading are swallowed, and the popup
                    // stays on that entry.
                    try {
                        Defaultserv.this.itemUrl = GridViewAdapterVideoNew.mGalleryModelList
                                .get(Defaultserv.this.currentSongIndex + 1).url;
                        currentSongIndex = currentSongIndex + 1;
                        Uri myUri2 = Uri.parse(Defaultserv.this.itemUrl);
                        Defaultserv.previous_url_service4 = Defaultserv.this.itemUrl;
                        Defaultserv.this.video.setVideoURI(myUri2);
                        Defaultserv.this.seek.setProgress(0);
                        Defaultserv.this.seek.setMax(100);
                        Defaultserv.this.video.start();
                        Defaultserv.this.updateProgressBar();
                    } catch (Exception e2) {
                    }
                } else {
                    // Past the last entry the popup is closed: the URL marker is cleared, the
                    // service stops and the view is removed.
                    Defaultserv.previous_url_service4 = null;
                    Defaultserv.this.stopSelf();
                    Defaultserv.ConDefSer = null;
                    Defaultserv.this.wm.removeView(Defaultserv.this.myView);
                }
                // Returning true reports the error as handled for every branch.
                return true;
            }
        });
        // Hides the controls and clears the subtitle box, then takes the next entry unless its
        // flag is set, in which case it takes the one after. With 5 items at index 2 and item 3
        // flagged, index 4 plays. At index 3 with item 4 flagged there is no index 5, so playback
        // wraps to 0 with a toast.
        this.forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Defaultserv.this.bottomLayout.setVisibility(View.GONE);
                Defaultserv.this.up_layout.setVisibility(View.GONE);
                if (Defaultserv.this.subtitlebox != null) {
                    Defaultserv.this.subtitlebox.setText("");
                    Defaultserv.this.subtitlebox.setVisibility(View.GONE);
                    Defaultserv.this.subtitlebox.setPlayer(null);
                }
                if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                    Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList
                            .get(Defaultserv.this.currentSongIndex + 1).getFlag()
                            + "and position==" + Defaultserv.this.currentSongIndex + "1");
                    if (!GridViewAdapterVideoNew.mGalleryModelList.get(Defaultserv.this.currentSongIndex + 1)
                            .getFlag()) {
                        Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex + 1);
                    } else if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
                        Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex + 2);
                    } else {
                        Toast.makeText(Defaultserv.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                        Defaultserv.this.playVideobyItsPosition(0);
                    }
                } else {
                    Toast.makeText(Defaultserv.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                    Defaultserv.this.playVideobyItsPosition(0);
                }
            }
        });
        this.backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Defaultserv.this.bottomLayout.setVisibility(View.GONE);
                Defaultserv.this.up_layout.setVisibility(View.GONE);
                if (Defaultserv.this.subtitlebox != null) {
                    Defaultserv.this.subtitlebox.setText("");
                    Defaultserv.this.subtitlebox.setVisibility(View.GONE);
                    Defaultserv.this.subtitlebox.setPlayer(null);
                }
                // errorState == 2 means an error listener ran, and the index is stepped back one
                // extra place, once, before choosing the previous item.
                if (Defaultserv.this.errorState == 2) {
                    Defaultserv.this.errorState = 1;
                    Defaultserv.this.currentSongIndex = Defaultserv.this.currentSongIndex - 1;
                }
                // At the first item the list wraps to the end. It picks size − 2 when the last
                // entry is flagged, so with 5 items that is index 3, or index 4 otherwise.
                if (Defaultserv.this.currentSongIndex <= 0) {
                    Toast.makeText(Defaultserv.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                    if (GridViewAdapterVideoNew.mGalleryModelList
                            .get(GridViewAdapterVideoNew.mGalleryModelList.size() - 1).getFlag()) {
                        Defaultserv.this.playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 2);
                        return;
                    } else {
                        Defaultserv.this.playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
                        return;
                    }
                } else if (!GridViewAdapterVideoNew.mGalleryModelList.get(Defaultserv.this.currentSongIndex - 1)
                        .getFlag()) {
                    // The previous entry plays when its flag is clear. Example: an error at item 3
                    // advances to 4 and sets errorState to 2; backward then steps to 3 and plays
                    // item 2, so the failing item is skipped.
                    Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex - 1);
                    return;
                } else if (Defaultserv.this.currentSongIndex > 1) {
                    // The previous entry is flagged, so the one before it is used. This needs an
                    // index of at least 2.
                    Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex - 2);
                    return;
                } else {
                    // At index 1 with item 0 flagged, playback wraps to the last entry without
                    // checking that entry's flag.
                    Toast.makeText(Defaultserv.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                    Defaultserv.this.playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
                    return;
                }
            }
        });

        // Advances the mode first and then redraws the icon, so the icon always shows the new
        // value.
        this.repeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Defaultserv.this.changeRepeatCounter();
                Defaultserv.this.setRepeatButton();
            }
        });
        this.subtitleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Defaultserv.this.SubtitleListMethod();
            }
        });
        // Uses the same flag-skipping rule as the forward button but wraps to 0 without a toast.
        this.video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (Defaultserv.repeatCounter == 2) {
                    if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                        Log.e("GridViewAds", "flag=="
                                + GridViewAdapterVideoNew.mGalleryModelList
                                .get(Defaultserv.this.currentSongIndex + 1).getFlag()
                                + "and position==" + Defaultserv.this.currentSongIndex + "1");
                        if (!GridViewAdapterVideoNew.mGalleryModelList.get(Defaultserv.this.currentSongIndex + 1)
                                .getFlag()) {
                            Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex + 1);
                            return;
                        } else if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
                            Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex + 2);
                            return;
                        } else {
                            Defaultserv.this.playVideobyItsPosition(0);
                            return;
                        }
                    }
                    // Reached only when the finished item was the last entry, so list mode starts
                    // again from index 0.
                    Defaultserv.this.playVideobyItsPosition(0);
                } else if (Defaultserv.repeatCounter == 1) {
                    // Repeat-one reloads the same entry from the start.
                    Defaultserv.this.playVideobyItsPosition(Defaultserv.this.currentSongIndex);
                } else {
                    // Any other repeatCounter value leaves the video stopped at its end and only
                    // shows the play icon.
                    Defaultserv.this.play.setBackgroundResource(R.drawable.play_1);
                }
            }
        });
        // Opens the app only when it is in the background. When it is already in front, a tap does
        // nothing.
        this.app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (StaaticVariable.isAppIsInBackground(Defaultserv.this.getApplicationContext())) {
                    try {
                        Intent i = new Intent(Defaultserv.this, VideoPopup_FirstScreen.class);
                        // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK. The
                        // launcher action and category bring an existing task forward instead of
                        // stacking a new screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        Defaultserv.this.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Mute is toggled by reloading the current URL at the same position rather than by
        // changing the volume in place. A one-shot prepared listener flips flag_volume and then
        // restores preparedListener. Because the sizing listener is replaced for this single
        // prepare, the window keeps its current size.
        this.sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Defaultserv.this.soundButtonClicked = true;
                try {
                    // The position is read before setVideoURI, which starts a fresh load.
                    int pos = Defaultserv.this.video.getCurrentPosition();
                    Uri myUri = Uri.parse(Defaultserv.previous_url_service4);
                    if (Defaultserv.this.subtitlebox != null) {
                        Defaultserv.this.subtitlebox.setPlayer(null);
                    }
                    Defaultserv.this.video.setVideoURI(myUri);
                    Defaultserv.this.video.seekTo(pos);
                    Defaultserv.this.play.setBackgroundResource(R.drawable.pause_1);
                    Defaultserv.this.video.start();
                } catch (Exception e) {
                }
                Defaultserv.this.video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        if (Defaultserv.this.showSubtitle && Defaultserv.previous_url_service4 != null) {
                            if (StaaticVariable.isFileExist(
                                    Defaultserv.this.getSubtitlePath(Defaultserv.previous_url_service4))) {
                                Defaultserv.this.subtitlebox.setVisibility(View.VISIBLE);
                                Defaultserv.this.subtitlebox.setPlayer(mp);
                                try {
                                    Defaultserv.this.subtitlebox.setSubSource(
                                            Defaultserv.this.getSubtitlePath(Defaultserv.previous_url_service4),
                                            "application/x-subrip");
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            } else {
                                Defaultserv.this.subtitlebox.setText("");
                                Defaultserv.this.subtitlebox.setVisibility(View.GONE);
                                Defaultserv.this.subtitlebox.setPlayer(mp);
                                try {
                                    Defaultserv.this.subtitlebox.setSubSource(null, "application/x-subrip");
                                } catch (Throwable th2) {
                                    th2.printStackTrace();
                                }

                            }
                        }
                        // soundButtonClicked is consumed here, so only the prepare caused by this
                        // click flips the mute state. Any other prepare that reaches this listener
                        // just reapplies the current flag_volume.
                        if (Defaultserv.this.soundButtonClicked) {
                            Defaultserv.this.soundButtonClicked = false;
                            if (Defaultserv.this.flag_volume) {
                                Defaultserv.this.sound.setBackgroundResource(R.drawable.volume_icon);
                                mp.setVolume(100.0f, 100.0f);
                                Defaultserv.this.flag_volume = false;
                            } else {
                                mp.setVolume(0.0f, 0.0f);
                                Defaultserv.this.sound.setBackgroundResource(R.drawable.mute_blue_60);
                                Defaultserv.this.flag_volume = true;
                            }
                        } else if (Defaultserv.this.flag_volume) {
                            mp.setVolume(0.0f, 0.0f);
                            Defaultserv.this.sound.setBackgroundResource(R.drawable.mute_blue_60);
                        } else {
                            Defaultserv.this.sound.setBackgroundResource(R.drawable.volume_icon);
                            mp.setVolume(100.0f, 100.0f);
                        }
                        // Later prepares go to the listener of onStartCommand, which sizes the popup.
                        Defaultserv.this.video.setOnPreparedListener(Defaultserv.this.preparedListener);
                    }
                });
            }
        });
        // The button icon follows the new state: the play icon while paused, the pause icon while
        // playing.
        this.play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (Defaultserv.this.video.isPlaying()) {
                    Defaultserv.this.play.setBackgroundResource(R.drawable.play_1);
                    Defaultserv.this.video.pause();
                    return;
                }
                Defaultserv.this.play.setBackgroundResource(R.drawable.pause_1);
                Defaultserv.this.video.start();
            }
        });
        // Saves the position, index and subtitle choices into statics and sets start_service6 to
        // 1000 before tearing anything down, so the restore path can rebuild the same state. With
        // backgroundPlay the service stays alive and audioPlayer takes over. Otherwise a
        // notification is posted, the view is removed and the service stops.
        this.mini.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Defaultserv.this.hideControlsHandler.removeCallbacks(Defaultserv.this.hideControlsTask);
                try {
                    // The orientation enforcer runs only in fullscreen, so it is stopped only
                    // then.
                    if (Defaultserv.this.flag_fullscreen) {
                        Defaultserv.this.orientationEnforcer.stop();
                    }
                    Defaultserv.pos5 = Defaultserv.this.video.getCurrentPosition();
                    Defaultserv.start_service6 = 1000;
                    Defaultserv.currentSongIndexatMinimize = Defaultserv.this.currentSongIndex;
                    Defaultserv.showSubtitleatMinimize = Defaultserv.this.showSubtitle;
                    Defaultserv.showInternalSubtitleatMinimize = Defaultserv.this.showInternalSubtitle;
                    if (Defaultserv.this.subtitlebox != null) {
                        Defaultserv.this.subtitlebox.setPlayer(null);
                    }
                    if (Defaultserv.this.backgroundPlay) {
                        Defaultserv.this.wm.removeView(Defaultserv.this.myView);
                        Defaultserv.this.playAudioinBackGround();
                    } else {
                        Toast.makeText(Defaultserv.this.getApplicationContext(),
                                "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                        Defaultserv.this.foregroundNotification(1);
                        Defaultserv.this.wm.removeView(Defaultserv.this.myView);
                        Defaultserv.ConDefSer = null;
                        Defaultserv.this.stopSelf();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Closes the popup for good. It clears previous_url_service4, updates
        // GalleryActivityNew.flag_check_popup1 and counter, removes the view and stops the
        // service.
        this.cross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Defaultserv.this.hideControlsHandler.removeCallbacks(Defaultserv.this.hideControlsTask);
                try {
                    if (Defaultserv.this.flag_fullscreen) {
                        Defaultserv.this.orientationEnforcer.stop();
                    }
                    if (Defaultserv.this.subtitlebox != null) {
                        Defaultserv.this.subtitlebox.setPlayer(null);
                    }
                    Defaultserv.previous_url_service4 = null;
                    GalleryActivityNew.flag_check_popup1 = 1;
                    GalleryActivityNew.counter--;
                    Defaultserv.this.wm.removeView(Defaultserv.this.myView);
                    Defaultserv.ConDefSer = null;
                    Defaultserv.this.stopSelf();
                } catch (Exception e) {
                }
            }
        });
        // Drags the popup, with pinch and tap detection layered on the same events.
        this.myView.setOnTouchListener(new View.OnTouchListener() {
            double x;
            double y;
            // This is the same object as params, so a drag writes straight into the shared layout
            // and later resizes start from the dragged position.
            WindowManager.LayoutParams updatedParameters = Defaultserv.this.params;
            double pressedX;
            double pressedY;

            public boolean onTouch(View arg0, MotionEvent event) {
                // Both detectors see every event before the drag logic. Returning false at the end
                // also lets the view's own touch handling run.
                Defaultserv.this.mScaleGestureDetector.onTouchEvent(event);
                Defaultserv.this.mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.x = this.updatedParameters.x;
                        this.y = this.updatedParameters.y;
                        this.pressedX = event.getRawX();
                        this.pressedY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the window position at ACTION_DOWN plus the raw
                        // finger movement since then, measured during ACTION_MOVE. Using raw
                        // screen coordinates keeps the drag stable while the window itself moves.
                        this.updatedParameters.x = (int) (this.x + (event.getRawX() - this.pressedX));
                        this.updatedParameters.y = (int) (this.y + (event.getRawY() - this.pressedY));
                        // The clamps keep the window centre within half a screen of the screen
                        // centre. Fullscreen is treated as landscape, so y is limited by the short
                        // side and x by the long side. In portrait on 1080×1920, a drag to x = 700
                        // is cut back to 540.
                        if (Defaultserv.this.flag_fullscreen) {
                            if (this.updatedParameters.y > Defaultserv.this.screenwidth / 2) {
                                this.updatedParameters.y = Defaultserv.this.screenwidth / 2;
                            }
                            if (this.updatedParameters.y < (-Defaultserv.this.screenwidth) / 2) {
                                this.updatedParameters.y = (-Defaultserv.this.screenwidth) / 2;
                            }
                            if (this.updatedParameters.x > Defaultserv.this.screenheight / 2) {
                                this.updatedParameters.x = Defaultserv.this.screenheight / 2;
                            }
                            if (this.updatedParameters.x < (-Defaultserv.this.screenheight) / 2) {
                                this.updatedParameters.x = (-Defaultserv.this.screenheight) / 2;
                            }
                        } else {
                            if (this.updatedParameters.y > Defaultserv.this.screenheight / 2) {
                                this.updatedParameters.y = Defaultserv.this.screenheight / 2;
                            }
                            if (this.updatedParameters.y < (-Defaultserv.this.screenheight) / 2) {
                                this.updatedParameters.y = (-Defaultserv.this.screenheight) / 2;
                            }
                            if (this.updatedParameters.x > Defaultserv.this.screenwidth / 2) {
                                this.updatedParameters.x = Defaultserv.this.screenwidth / 2;
                            }
                            if (this.updatedParameters.x < (-Defaultserv.this.screenwidth) / 2) {
                                this.updatedParameters.x = (-Defaultserv.this.screenwidth) / 2;
                            }
                        }
                        Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, this.updatedParameters);
                        break;
                }
                return false;
            }
        });
        // If the window cannot be added, the exception is swallowed and the service keeps running
        // with no popup on screen.
        try {
            this.wm.addView(this.myView, this.params);
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Loads entry position into the VodView, records it as the current index and as
     * previous_url_service4, resets the bar and starts playback. Callers keep position inside
     * mGalleryModelList, since the index is used unchecked. The listener set with
     * setOnPreparedListener then sizes the window for the new video.
     */
    private void playVideobyItsPosition(int position) {
        this.itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
        this.currentSongIndex = position;
        Uri myUri2 = Uri.parse(this.itemUrl);
        previous_url_service4 = this.itemUrl;
        this.video.setVideoURI(myUri2);
        this.seek.setProgress(0);
        this.seek.setMax(100);
        this.video.start();
        updateProgressBar();
        this.play.setBackgroundResource(R.drawable.pause_1);
    }

    /**
     * This is the audio-only counterpart used after minimize. If prepare fails, start() is
     * skipped and the isPlaying check below takes the unsupported branch.
     */
    private void playAudiobyItsPosition(int position) {
        this.itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
        this.currentSongIndex = position;
        previous_url_service4 = this.itemUrl;
        try {
            // reset returns the reused player to its idle state, which setDataSource requires.
            this.audioPlayer.reset();
            this.audioPlayer.setDataSource(previous_url_service4);
            this.audioPlayer.prepare();
            this.audioPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }

        if (this.audioPlayer.isPlaying()) {
            try {
                if (this.flag_volume) {
                    this.audioPlayer.setVolume(0.0f, 0.0f);
                }
            } catch (Exception e) {
            }
            // Success reposts the foreground notification under id 44, the same id used when
            // background play began, so the file name is updated in place.
            foregroundBackNotification(44);
            return;
        }
        // If the background player will not play, audioFallback is set. The call-state listener
        // then stops touching the player, and the next restore reloads the background setting.
        audioFallback = true;
        foregroundNotification(1);
        Toast.makeText(getApplicationContext(),
                "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
        ConDefSer = null;
        stopSelf();
    }

    /**
     * Any value outside 0 to 2, for example one passed in the intent extra, is left unchanged.
     */
    private void changeRepeatCounter() {
        if (repeatCounter == 0) {
            repeatCounter = 1;
        } else if (repeatCounter == 1) {
            repeatCounter = 2;
        } else if (repeatCounter == 2) {
            repeatCounter = 0;
        }

        Log.e("DefaultServ","repeatCounter=="+repeatCounter);

    }

    /**
     * Starts the repaint chain 100 ms from now.
     */
    public void updateProgressBar() {
        this.mHandler.postDelayed(this.mUpdateTimeTask, 100);
    }

    /**
     * Posts an ongoing notification through NotificationManager without making the service
     * foreground. Tapping it opens StartDefaultService as an activity. The file name comes from
     * previous_url_service4, so that field must hold a path when this is called.
     */
    protected Notification foregroundNotification(int notificationId) {
        this.myNotification = new NotificationCompat.Builder(this).setContentTitle("Video Popup Player")
                .setContentText(new File(previous_url_service4).getName()).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, this.id, new Intent(this, StartDefaultService.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification)
                .build();
        this.myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        this.myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(this.id, this.myNotification);
        return this.myNotification;
    }

    /**
     * Runs on every start request after onCreate. It picks the restore branch or the fresh-load
     * branch, starts playback, and installs the prepared listener that sizes the popup.
     */
    @SuppressLint({"NewApi"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY, returned below, means the system never redelivers a null intent, which
        // this read relies on.
        this.PopupMode = intent.getStringExtra("mode");
        if (this.subtitlebox != null) {
            this.subtitlebox.setText("");
            this.subtitlebox.setVisibility(View.GONE);
            this.subtitlebox.setPlayer(null);
        }
        try {
            // The controls hide themselves 20 seconds after each start.
            this.hideControlsHandler.postDelayed(this.hideControlsTask, 20000);
        } catch (Exception e) {
        }
        // Restarts a video that an earlier call paused.
        if (this.flag_incoming_call) {
            this.video.start();
            this.play.setBackgroundResource(R.drawable.pause_1);
        }
        // Restore after minimize. With background play the popup is added back, the audio position
        // is copied into pos5 and the audio player is released.
        if (start_service6 == 2000) {
            if (this.backgroundPlay) {
                try {
                    this.wm.addView(this.myView, this.params);
                } catch (WindowManager.BadTokenException e) {
                }
                pos5 = this.audioPlayer.getCurrentPosition();
                this.audioPlayer.stop();
                this.audioPlayer.release();
                // Coming back from background audio clears mute, so the next prepare plays with
                // sound.
                if (this.flag_volume) {
                    this.sound.setBackgroundResource(R.drawable.volume_icon);
                    this.flag_volume = false;
                }
                // A fullscreen popup comes back at its normal size.
                if (this.flag_fullscreen) {
                    minimizeMethod();
                }
            }
            // Reloads the last URL and resumes at pos5, whichever way the popup was minimized.
            try {
                this.video.setVideoURI(Uri.parse(previous_url_service4));
                this.video.seekTo(pos5);
                this.play.setBackgroundResource(R.drawable.pause_1);
                this.video.start();
                updateProgressBar();
            } catch (Exception e2) {
            }
        } else {
            // Fresh load. If a background player is still running from a minimize, the popup is
            // added back and that player is released first.
            this.currentSongIndex = GridViewAdapterVideoNew.currentpos;
            if (!(audioFallback == null || audioFallback.booleanValue()) && this.backgroundPlay
                    && start_service6 == 1000) {
                this.wm.addView(this.myView, this.params);
                pos5 = this.audioPlayer.getCurrentPosition();
                this.audioPlayer.stop();
                this.audioPlayer.release();
            }
            // Popup mode takes the URL from the gallery. The other mode takes it from the main
            // activity and also reads repeatCounter from the intent, defaulting to 0.
            if (this.PopupMode.equals("Popup")) {
                this.url = GalleryActivityNew.videourl;
                previous_url_service4 = this.url;
                this.video.setVideoURI(Uri.parse(this.url));
            } else {
                this.url = VideoPopup_MainActivity.url;
                previous_url_service4 = this.url;
                repeatCounter = intent.getIntExtra("repeatCounter", 0);
                this.video.setVideoURI(Uri.parse(this.url));
            }
        }
        if (start_service6 == 2000) {
            // After a failed background start, backgroundPlay is read again from settings and the
            // failure marker is cleared, so the next minimize tries background play again.
            if (!(audioFallback == null || !audioFallback.booleanValue())) {
                this.backgroundPlay = Defaultserv.settings.getbackgroundplayingPopup();
                audioFallback = false;
            }
            // 3 matches neither 1000 nor 2000, so later code no longer treats the service as
            // minimized or restoring.
            start_service6 = 3;
        } else {
            // A handoff from background audio has been consumed, so the marker is cleared. Without
            // background play it stays 1000.
            if (this.backgroundPlay && start_service6 == 1000) {
                start_service6 = 3;
            }
            if (this.PopupMode.equals("Popup")) {
                this.video.start();
                this.seek.setProgress(0);
                this.seek.setMax(100);
                updateProgressBar();
            } else {
                // Outside Popup mode playback continues from the main activity's player position
                // instead of the start.
                this.video.seekTo(VideoPopup_MainActivity.mVodView.getCurrentPosition());
                this.video.start();
                this.seek.setProgress(0);
                this.seek.setMax(100);
                updateProgressBar();
            }
        }
        // The info listener, and with it the internal track list, is registered only on API 17 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.video.setOnInfoListener(this);
        }
        this.video.setOnPreparedListener(this.preparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Internal timed text is hooked up only on API 16 and up.
                if (Defaultserv.this.showInternalSubtitle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Defaultserv.this.timedtextListenerMethod(mp);
                }
                if (Defaultserv.this.showSubtitle && Defaultserv.previous_url_service4 != null) {
                    if (StaaticVariable.isFileExist(Defaultserv.this.getSubtitlePath(Defaultserv.previous_url_service4))) {
                        Defaultserv.this.subtitlebox.setVisibility(View.VISIBLE);
                        Defaultserv.this.subtitlebox.setPlayer(mp);
                        try {
                            Defaultserv.this.subtitlebox.setSubSource(Defaultserv.this
                                    .getSubtitlePath(Defaultserv.previous_url_service4), "application/x-subrip");
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    } else {
                        Defaultserv.this.subtitlebox.setText("");
                        Defaultserv.this.subtitlebox.setVisibility(View.GONE);
                        Defaultserv.this.subtitlebox.setPlayer(mp);
                        try {
                            Defaultserv.this.subtitlebox.setSubSource(null, "application/x-subrip");
                        } catch (Throwable th2) {
                            th2.printStackTrace();
                        }
                    }
                }
                // If the height is 0, the float division below gives Infinity or NaN rather than
                // throwing.
                Defaultserv.this.videoHeight = mp.getVideoHeight();
                Defaultserv.this.videoWidth = mp.getVideoWidth();
                Defaultserv.this.videoProportion = (float) Defaultserv.this.videoWidth / Defaultserv.this.videoHeight;
                // Fullscreen uses the same fit-to-landscape sizing as the fullscreen button.
                if (Defaultserv.this.flag_fullscreen) {
                    Defaultserv.this.params.x = 0;
                    Defaultserv.this.params.y = 0;
                    Defaultserv.this.params.gravity = Gravity.CENTER;
                    Defaultserv.this.params.height = Defaultserv.this.screenwidth;
                    Defaultserv.this.params.width = (int) (Defaultserv.this.params.height * Defaultserv.this.videoProportion);
                    if (Defaultserv.this.params.width > Defaultserv.this.screenheight) {
                        Defaultserv.this.params.width = Defaultserv.this.screenheight;
                        Defaultserv.this.params.height = (int) (Defaultserv.this.params.width / Defaultserv.this.videoProportion);
                    }
                    Defaultserv.this.video.setFixedVideoSize(Defaultserv.this.params.width, Defaultserv.this.params.height);
                    Defaultserv.this.fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                    Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, Defaultserv.this.params);
                } else if (Defaultserv.this.videoHeight > Defaultserv.this.videoWidth) {
                    // Portrait videos start from StaaticVariable.Portrait_Width in dp, and the
                    // height follows the ratio. A 9:16 video with a 200 dp base at density 2
                    // becomes 400×711 px.
                    Defaultserv.this.params.width = Defaultserv.this.dpToPx(StaaticVariable.Portrait_Width);
                    Defaultserv.this.params.height = (int) (Defaultserv.this.params.width / Defaultserv.this.videoProportion);
                    Defaultserv.this.video.setFixedVideoSize(Defaultserv.this.params.width, Defaultserv.this.params.height);
                    Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, Defaultserv.this.params);
                } else {
                    // Landscape videos start from StaaticVariable.Landscape_width in dp. A 16:9
                    // video with a 300 dp base at density 2 becomes 600×337 px.
                    Defaultserv.this.params.width = Defaultserv.this.dpToPx(StaaticVariable.Landscape_width);
                    Defaultserv.this.params.height = (int) (Defaultserv.this.params.width / Defaultserv.this.videoProportion);
                    Defaultserv.this.video.setFixedVideoSize(Defaultserv.this.params.width, Defaultserv.this.params.height);
                    Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, Defaultserv.this.params);
                }
                // Mute is reapplied to each newly prepared player, because a new load starts with
                // default volume.
                Defaultserv.this.sound.setBackgroundResource(Defaultserv.this.flag_volume ? R.drawable.mute_blue_60 : R.drawable.volume_icon);
                mp.setVolume(Defaultserv.this.flag_volume ? 0.0f : 100.0f, Defaultserv.this.flag_volume ? 0.0f : 100.0f);
                // The controls are shown once a video is ready.
                Defaultserv.this.bottomLayout.setVisibility(View.VISIBLE);
                Defaultserv.this.up_layout.setVisibility(View.VISIBLE);
            }
        });
        // Redraws the icon because the intent may have changed repeatCounter above.
        setRepeatButton();
        // START_NOT_STICKY, so the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
    }

    /**
     * Stops the repaint task so it does not move the thumb while the user drags it.
     */
    public void onStartTrackingTouch(SeekBar seekbar) {
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
        // The bar value is converted back to milliseconds against the current duration before
        // seeking, and repainting resumes afterwards.
        this.video.seekTo(this.utils.progressToTimer(seekbar.getProgress(), this.video.getDuration()));
        updateProgressBar();
    }

    /**
     * Rounds to the nearest pixel: 100 dp at density 2.625 gives 262.5 + 0.5 = 263.
     */
    public int dpToPx(int input) {
        return (int) ((getResources().getDisplayMetrics().density * input) + 0.5f);
    }

    /**
     * Compares servicename with each running service's class name, so the caller must pass the
     * fully qualified class name.
     */
    public static boolean isMyServiceRunning(Context context, String servicename) {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (servicename.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * When either bar is hidden, both are shown. Both are hidden only when both were visible.
     */
    public void togglevisibility() {
        if (this.up_layout.isShown() && this.bottomLayout.isShown()) {
            this.up_layout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            return;
        }
        this.up_layout.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.up_layout.invalidate();
        this.bottomLayout.invalidate();
    }

    private void startHomeWatcher() {
        this.homeWatcher = new VideoPopup_HomeWatcher(this);
        this.homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            public void onHomePressed() {
                // Pressing Home shrinks a fullscreen popup, or re-enables the controls, unless
                // minimize has already run.
                if (Defaultserv.start_service6 != 1000) {
                    Defaultserv.this.minimizeMethod();
                }
            }

            public void onHomeLongPressed() {
            }
        });
        this.homeWatcher.startWatch();
    }

    @SuppressLint({"NewApi"})
    public void minimizeMethod() {
        if (this.flag_fullscreen) {
            this.flag_fullscreen = false;
            this.orientationEnforcer.stop();
            this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            this.fullscreen.setBackgroundResource(R.drawable.screen_zoomin_popup);
            // Uses the same portrait or landscape base width as the prepared listener.
            if (this.videoHeight > this.videoWidth) {
                this.params.x = 0;
                this.params.y = 0;
                this.params.gravity = Gravity.CENTER;
                this.params.width = dpToPx(StaaticVariable.Portrait_Width);
                this.params.height = (int) (this.params.width / this.videoProportion);
                this.video.setFixedVideoSize(this.params.width, this.params.height);
                // updateViewLayout throws IllegalArgumentException when the view is not attached
                // to the window. That case is ignored.
                try {
                    this.wm.updateViewLayout(this.myView, this.params);
                    return;
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
            this.params.x = 0;
            this.params.y = 0;
            this.params.gravity = Gravity.CENTER;
            this.params.width = dpToPx(StaaticVariable.Landscape_width);
            this.params.height = (int) (this.params.width / this.videoProportion);
            this.video.setFixedVideoSize(this.params.width, this.params.height);
            try {
                this.wm.updateViewLayout(this.myView, this.params);
                return;
            } catch (IllegalArgumentException e2) {
                return;
            }
        }
        // Undoes the disabling done by the fullscreen button.
        this.fullscreen.setClickable(true);
        this.app.setClickable(true);
        this.mini.setClickable(true);
        this.backward.setClickable(true);
        this.forward.setClickable(true);
        this.play.setClickable(true);
        this.repeat.setClickable(true);
        this.sound.setClickable(true);
        this.cross.setClickable(true);
        this.fullscreen.setAlpha(1.0f);
        this.app.setAlpha(1.0f);
        this.mini.setAlpha(1.0f);
        this.backward.setAlpha(1.0f);
        this.forward.setAlpha(1.0f);
        this.play.setAlpha(1.0f);
        this.repeat.setAlpha(1.0f);
        this.sound.setAlpha(1.0f);
        this.cross.setAlpha(1.0f);
        if (this.appOpenThread != null && this.appOpenThread.isAlive()) {
            this.watching = false;
        }
    }

    /**
     * Compares the current display sides: equal sides give SQUARE, otherwise the shorter width
     * gives PORTRAIT. For example, 1080×1920 is PORTRAIT.
     */
    public int getScreenOrientation() {
        Display getOrient = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (getOrient.getWidth() == getOrient.getHeight()) {
            return Configuration.ORIENTATION_SQUARE;
        }
        return getOrient.getWidth() < getOrient.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Creates a new audio player for the current URL and prepares it synchronously on the calling
     * thread. On success it resumes from pos5, goes foreground and follows repeatCounter at
     * completion. On failure it sets audioFallback, posts the plain notification and stops.
     */
    protected void playAudioinBackGround() {
        this.audioPlayer = new MediaPlayer();
        try {
            this.audioPlayer.setDataSource(previous_url_service4);
            this.audioPlayer.prepare();
            // Seeking to pos5 before start continues the audio where the video was when it was
            // minimized.
            this.audioPlayer.seekTo(pos5);
            this.audioPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }

        if (this.audioPlayer.isPlaying()) {
            try {
                if (this.flag_volume) {
                    this.audioPlayer.setVolume(0.0f, 0.0f);
                }
                // A paused video leaves the audio prepared and paused at pos5 instead of playing.
                if (!this.video.isPlaying()) {
                    this.audioPlayer.pause();
                }
            } catch (Exception e) {
            }
            foregroundBackNotification(44);
            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
            this.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Mirrors the video completion rule but calls playAudiobyItsPosition. With
                    // repeatCounter 0 nothing happens and the audio stays at its end.
                    if (Defaultserv.repeatCounter == 2) {
                        if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                            Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList
                                    .get(Defaultserv.this.currentSongIndex + 1).getFlag()
                                    + "and position==" + Defaultserv.this.currentSongIndex + "1");
                            if (!GridViewAdapterVideoNew.mGalleryModelList.get(Defaultserv.this.currentSongIndex + 1)
                                    .getFlag()) {
                                Defaultserv.this.playAudiobyItsPosition(Defaultserv.this.currentSongIndex + 1);
                                return;
                            } else if (Defaultserv.this.currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2) {
                                Defaultserv.this.playAudiobyItsPosition(Defaultserv.this.currentSongIndex + 2);
                                return;
                            } else {
                                Defaultserv.this.playAudiobyItsPosition(0);
                                return;
                            }
                        }
                        Defaultserv.this.playAudiobyItsPosition(0);
                    } else if (Defaultserv.repeatCounter == 1) {
                        // Repeat-one reloads the same entry into the audio player.
                        Defaultserv.this.playAudiobyItsPosition(Defaultserv.this.currentSongIndex);
                    }
                }
            });
            return;
        }
        // Reached when start did not leave the player playing, which includes every caught
        // exception above.
        audioFallback = true;
        foregroundNotification(1);
        Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
        ConDefSer = null;
        stopSelf();
    }

    /**
     * Unlike foregroundNotification, this makes the service foreground under notificationId, so it
     * keeps running while only audio plays.
     */
    protected Notification foregroundBackNotification(int notificationId) {
        Intent myIntent = new Intent(this, StartDefaultService.class);
        // An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.myNotification = new NotificationCompat.Builder(this).setContentTitle("Video Popup Player").
                setContentText(new File(previous_url_service4).getName()).setTicker("Notification!").setWhen(System.currentTimeMillis()).
                setContentIntent(PendingIntent.getActivity(this, 5, myIntent, 0)).
                setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();

        startForeground(notificationId, this.myNotification);
        return this.myNotification;
    }

    protected String getSubtitlePath(String url) {
        // The subtitle file is the video path with its last extension replaced by .srt, for
        // example "/m/clip.mp4" becomes "/m/clip.srt". A path with no dot just gets .srt appended.
        int dot = url.lastIndexOf(".");
        return (dot < 0 ? url : url.substring(0, dot)) + ".srt";
    }

    @SuppressLint({"NewApi"})
    protected void timedtextListenerMethod(MediaPlayer mp) {
        mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
                // Events with no TimedText are ignored and leave the previous line on screen. A
                // TimedText with null text clears the view.
                if (timedText != null) {
                    if (timedText.getText() != null) {
                        Defaultserv.this.subtitleViewInternal.setText(timedText.getText());
                    } else {
                        Defaultserv.this.subtitleViewInternal.setText("");
                    }
                }
            }
        });
    }

    @SuppressLint({"NewApi"})
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (this.showInternalSubtitle) {
            boolean loadtrack = true;
            this.mediaplayerGlobalforSubtitle = mp;
            MediaPlayer.TrackInfo[] trackInfoArray = mp.getTrackInfo();
            if (!this.SubtitleList.isEmpty()) {
                this.SubtitleList.clear();
            }
            // Stays 0 when no timed-text track is found, which hides the subtitle button and the
            // text view below.
            this.selectedTrackNumber = 0;
            this.SubtitleList.add(0, "Disable");
            this.tracksBeforeTimedText = 0;
            for (int i = 0; i < trackInfoArray.length; i++) {
                if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (loadtrack) this.tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
                    if (loadtrack) this.tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    if (loadtrack) this.tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // Each text track takes the next list slot. For tracks [video, audio, text]
                    // that yields ["Disable", "Track 1 - [lang]"], and tracksBeforeTimedText
                    // stops at 2, the other tracks before the first text track, so slot 1 maps
                    // back to track 1 + (2 - 1) = 2. The offset only holds while the text tracks
                    // come one after another.
                    this.SubtitleList.add("Track " + this.SubtitleList.size() + " - [" + trackInfoArray[i].getLanguage() + "]");
                    if (loadtrack) {
                        mp.selectTrack(i);
                        this.selectedTrackNumber = i;
                        loadtrack = false;
                    }
                }
                if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
                    if (loadtrack) this.tracksBeforeTimedText++;
                }
                if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    if (loadtrack) this.tracksBeforeTimedText++;
                }
            }
            if (this.selectedTrackNumber != 0) {
                this.subtitleViewInternal.setVisibility(View.VISIBLE);
                this.subtitleButton.setVisibility(View.VISIBLE);
            } else {
                this.subtitleViewInternal.setVisibility(View.GONE);
                this.subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    protected void SubtitleListMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] SubtitleArray = new String[this.SubtitleList.size()];
        this.SubtitleList.toArray(SubtitleArray);
        // The checked row maps the selected track back to its list slot. For tracks [video, audio,
        // text], the selection is 2 and the count is 2, so slot 2 − (2 − 1) = 1 is checked.
        builder.setSingleChoiceItems(SubtitleArray, this.selectedTrackNumber - (this.tracksBeforeTimedText - 1),
                new DialogInterface.OnClickListener() {
                    @SuppressLint({"NewApi"})
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing row which maps back to track (tracksBeforeTimedText − 1) +
                        // which. Choosing Disable only hides the text view and leaves the player's
                        // track selection as it is.
                        Defaultserv.this.selectedTrackNumber = Defaultserv.this.tracksBeforeTimedText - 1 + which;
                        if (which == 0) {
                            Defaultserv.this.subtitleViewInternal.setVisibility(View.GONE);
                        } else {
                            Defaultserv.this.subtitleViewInternal.setVisibility(View.VISIBLE);
                            Defaultserv.this.mediaplayerGlobalforSubtitle.selectTrack(((Defaultserv.this.tracksBeforeTimedText - 1) + which));
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // A service has no activity window, so the dialog needs a system-alert window type to be
        // shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows one icon for each of the three modes and leaves the icon unchanged for any other
     * value.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            this.repeat.setBackgroundResource(R.drawable.popup_pause_one);
            return;
        } else if (repeatCounter == 1) {
            this.repeat.setBackgroundResource(R.drawable.popup_reapeat_one);
            return;
        } else if (repeatCounter == 2) {
            this.repeat.setBackgroundResource(R.drawable.popup_reapeat_list);
            return;
        } else {
            return;
        }
    }

    /**
     * Pinch-resizes the popup. The size is seeded from the video's current size and multiplied by
     * each scale step.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int mH;
        private int mW;

        private MyScaleGestureListener() {
        }

        /**
         * Both sides scale by the same factor. 600×337 with a factor of 1.1 becomes 660×370 after
         * truncation.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            this.mW = (int) (this.mW * detector.getScaleFactor());
            this.mH = (int) (this.mH * detector.getScaleFactor());
            Defaultserv.this.bottomLayout.setVisibility(View.GONE);
            Defaultserv.this.up_layout.setVisibility(View.GONE);
            // A new size is applied only while the width stays above the base width and the height
            // stays below the long screen side. mW and mH keep scaling even while rejected, so
            // pinching back resumes from that running size.
            if (Defaultserv.this.videoHeight > Defaultserv.this.videoWidth) {
                if (this.mW > Defaultserv.this.dpToPx(StaaticVariable.Portrait_Width)
                        && this.mH < Defaultserv.this.screenheight) {
                    Defaultserv.this.params.width = this.mW;
                    Defaultserv.this.params.height = this.mH;
                    Defaultserv.this.video.setFixedVideoSize(Defaultserv.this.params.width, Defaultserv.this.params.height);
                    Defaultserv.this.videoFrame.setLayoutParams(new RelativeLayout
                            .LayoutParams(Defaultserv.this.params.width, Defaultserv.this.params.height));
                    Defaultserv.this.videoFrame.requestLayout();
                    Defaultserv.this.videoFrame.invalidate();
                    Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, Defaultserv.this.params);
                }
            } else if (this.mW > Defaultserv.this.dpToPx(StaaticVariable.Landscape_width)
                    && this.mH < Defaultserv.this.screenheight) {
                Defaultserv.this.params.width = this.mW;
                Defaultserv.this.params.height = this.mH;
                Defaultserv.this.video.setFixedVideoSize(Defaultserv.this.params.width, Defaultserv.this.params.height);
                Defaultserv.this.videoFrame.setLayoutParams(new RelativeLayout
                        .LayoutParams(Defaultserv.this.params.width, Defaultserv.this.params.height));
                Defaultserv.this.videoFrame.requestLayout();
                Defaultserv.this.videoFrame.invalidate();
                Defaultserv.this.wm.updateViewLayout(Defaultserv.this.myView, Defaultserv.this.params);
            }
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector scaledetector) {
            Defaultserv.this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            Defaultserv.this.bottomLayout.setVisibility(View.GONE);
            Defaultserv.this.up_layout.setVisibility(View.GONE);
            // Seeds the running size from what the video shows now, so each pinch starts from the
            // current popup size.
            this.mW = Defaultserv.this.video.getWidth();
            this.mH = Defaultserv.this.video.getHeight();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector arg0) {
        }
    }

    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private MySimpleOnGestureListener() {
        }

        /**
         * Fires only for a single tap that is not part of a double tap. Each such tap restarts the
         * 20-second hide timer and toggles the bars.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Defaultserv.this.hideControlsHandler.removeCallbacks(Defaultserv.this.hideControlsTask);
            Defaultserv.this.hideControlsHandler.postDelayed(Defaultserv.this.hideControlsTask, 20000);
            Defaultserv.this.togglevisibility();
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent arg0) {
            return super.onDoubleTapEvent(arg0);
        }
    }
}
