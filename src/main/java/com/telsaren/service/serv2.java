/*
 * A floating video player that runs as a Service and draws its controls in a system overlay
 * window, with a background-audio mode. onCreate reads settings, builds the shared overlay
 * LayoutParams, inflates and attaches the view, and goes foreground. onStartCommand chooses the
 * source URL: restored static state, the gallery URL, or the main activity's URL. It then starts
 * playback and installs the prepared listener that sizes the window. Static fields hold position,
 * list index and subtitle flags across a minimize and a later restart. Next, previous, error and
 * completion handlers all move through GridViewAdapterVideoNew.mGalleryModelList and skip entries
 * whose getFlag() is true.
 */
package com.telsaren.service;

import android.annotation.SuppressLint;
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
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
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

import com.google.android.gms.ads.InterstitialAd;
import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.telsaren.inputgallary.gallery.config.InputLibraryConfig;
import com.telsaren.player.Newpop_MainActivity;
import com.telsaren.player.Newpop_ScreenOrientationEnforcer;
import com.telsaren.player.VodView;
import com.telsaren.setting.AppSettings;
import com.telsaren.vdplayer.Newpop_HomeWatcher;
import com.telsaren.vdplayer.Newpop_SubtitleView;
import com.telsaren.vdplayer.OnHomePressedListener;
import com.video.pplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs as both the seek bar's change listener and the video view's info listener, so both callback
 * streams come back to the same shared fields.
 */
public class serv2 extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

    int displayMode = 1;

    /**
     * Mode marker shared with the rest of the app: the minimize button sets 300, a start seen with
     * 400 restores the saved static state, and after that restore it is set to 3.
     */
    public static int start_service2;
    /**
     * Path of the item now loaded. Notifications, subtitle lookup and background audio all read
     * it, and close or final error sets it to null.
     */
    public static String previous_url_service2;
    /**
     * savedSongIndex, savedInternalSubtitle and savedSubtitle are written by the minimize button
     * and read back by inflateview when start_service2 is 400, because the next service instance
     * starts with fresh instance fields.
     */
    static int savedSongIndex = 0;
    private static int auxCounter = 0;
    static boolean savedInternalSubtitle = false;
    static boolean savedSubtitle = false;
    /**
     * Playback position in milliseconds, kept across minimize so background audio and the restored
     * popup resume where the video stopped.
     */
    public static int pos1 = 0;
    public static String url_service2 = "";
    Thread waitThread;
    /**
     * Set to this instance in onCreate and set back to null wherever the service stops itself, so
     * other code can test whether the popup is running.
     */
    public static Context ConServ2;
    public static AppSettings settings;
    int selectedSubtitleTrack = 0;
    boolean internalSubtitleEnabled = false;
    boolean subtitleEnabled = false;
    /**
     * One-shot flag set by the volume button so that the next prepare toggles mute instead of
     * reapplying the current mute state.
     */
    boolean muteOnPrepare = false;
    /**
     * Index into GridViewAdapterVideoNew.mGalleryModelList of the item playing now. Every next,
     * previous, repeat and error path reads and moves it.
     */
    private int currentSongIndex = 0;
    InputLibraryConfig inputConfig;
    int tracksBeforeTimedText = 0;
    String mode = "";
    MediaPlayer trackPlayer;
    ArrayList<String> subtitleTrackNames = new ArrayList<String>();
    public boolean Flag_show;
    /**
     * Loop condition of the fullscreen wait thread. minimizeMethod clears it to end the polling
     * early, and the thread clears it itself once it expands.
     */
    Boolean waitingForBackground = true;
    private boolean isShuffle = false;
    boolean backgroundPlayEnabled = false;
    /**
     * mHandler drives the 100 ms progress updates and hideControlsHandler the 20 second control hiding.
     * Using two handlers lets each be cancelled with removeCallbacks without touching the other.
     */
    private Handler mHandler = new Handler(), hideControlsHandler = new Handler();
    private Runnable mUpdateTimeTask = new ProgressUpdateTask(this);
    /** Registered in onCreate for call-state changes and unregistered in onDestroy. */
    CallStateListener mPhoneStateListener;
    /** onStartCommand's prepared listener; the volume button's listener runs it for new sources. */
    MediaPlayer.OnPreparedListener preparedListener;

    protected boolean modeFlag = false;
    /**
     * Set when the background MediaPlayer did not reach the playing state. On the next restored
     * start it causes backgroundPlayEnabled to be reloaded from settings.
     */
    static Boolean audioFallback = false;
    MediaPlayer audioPlayer;
    Notification  foregroundNotification;
    private Notification notification;
    private InterstitialAd mInterstitialAd;

    RelativeLayout videoFrame;
    LinearLayout bottomLayout;
    RelativeLayout topLayout;


    Runnable hideControlsTask;
    /**
     * Static repeat cycle: 0 stops at the end of a video, 1 replays the same item, 2 moves through
     * the list and wraps to 0.
     */
    static int repeatMode;
    /**
     * Becomes 2 after any playback error. The next previous press first steps the index back by
     * one before choosing a target, and sets it back to 1.
     */
    int errorState = 1;
    int retriedIndex = -1; // the list entry an error has reloaded once
    boolean isFullscreen = false;
    protected boolean reservedFlag = false;
    /**
     * After onCreate, screenWidth holds the display's longer side and screenHeight the shorter
     * side, whatever the orientation at start.
     */
    int screenWidth,screenHeight;
    private String itemUrl = "";
    protected int notificationId = 2;
    VodView videoView;
    public static int app_flag1;
    float aspectRatio;
    int videoWidth, videoHeight;
    /**
     * True while the popup is muted. Prepare listeners and background audio read it to set volume
     * to zero.
     */
    public boolean flag_volume;
    SeekBar playerSeekBar;
    TextView currentTimeText;

    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * The one LayoutParams object for the overlay window. Scaling, dragging, fullscreen and
     * minimize all change it in place and then call updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private AudioManager mAudioManager;
    private Intent intent;
    private WindowManager windowManager;
    private GestureDetector mGestureDetector;
    Button repeatButton,appButton, fullscreenButton , minimizeButton, forwardButton, backwardButton, volumeButton, subtitleButton, playButton, closeButton;
    private View myView;
    TextView maxTimeText, subtitleTextView;
    Utilities utilities;
    Newpop_SubtitleView subtitleView;
    Newpop_HomeWatcher homeWatcher;
    Newpop_ScreenOrientationEnforcer orientationEnforcer;


    /**
     * Moves repeatMode through 0 → 1 → 2 → 0. Any value outside that range is left as it is.
     * setRepeatButton must be called afterwards to update the icon.
     */
    private void changeRepeatCounter()
    {
        if(repeatMode == 0)
        {
            repeatMode = 1;
        }
        else if(repeatMode == 1)
        {
            repeatMode = 2;
        }
        else if(repeatMode == 2)
        {
            repeatMode = 0;
        }
        Log.e("DefaultServ","repeatCounter=="+repeatMode);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings and config must be loaded before inflateview, because inflateview reads
        // settings when it is not restoring from static state.
        utilities = new Utilities();
        ConServ2 = this;


        settings = AppSettings.getSettings(this);
        inputConfig = InputLibraryConfig.getSettings(this);

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Fills the dimensions so screenWidth is always the long side. For example, a 1080x1920
        // portrait display gives screenWidth 1920 and screenHeight 1080, the same as landscape.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        }
        else
        {
            screenHeight = mWindowManager.getDefaultDisplay().getWidth();
            screenWidth = mWindowManager.getDefaultDisplay().getHeight();
        }

        orientationEnforcer = new Newpop_ScreenOrientationEnforcer(this);

        // The overlay is not focusable, so key input keeps going to the app underneath. With
        // CENTER gravity, params.x and params.y are offsets from the screen centre, which is what
        // the drag clamping assumes.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        // windowManager must be set before inflateview, which reads the default display from it
        // and attaches the overlay with addView.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        inflateview();
        startHomeWatcher();
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener(this));

        // Goes foreground at once with notification id 500. Background audio later calls
        // startForeground again with id 22, which replaces this notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification n = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player")
                    .build();

            n.flags |= Notification.FLAG_ONGOING_EVENT;

            startForeground(500, n);
        }

        // Registers for call-state changes so that ringing or an active call pauses playback and
        // the idle state resumes it.
        mPhoneStateListener = new CallStateListener(this);
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null)
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }





    @Override
    public void onDestroy() {
        // Stops the home-key watcher, the progress loop and the call listener started for this
        // service. Without this their callbacks could reach this service after it is destroyed.
        if(homeWatcher!=null)
        {
            homeWatcher.stopWatch();
        }
        mHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null)
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();

    }







    /**
     * Pinch-to-resize for the popup. The size is a running product of scale factors, seeded in
     * onScaleBegin from the current video view size, and both axes are scaled by the same factor.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        int scaleWidth,scaleHeight;

        MyScaleGestureListener(serv2 service) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Each event multiplies the current running size. For example, 400x225 with factor 1.1
            // becomes 440x247 after the int casts, and the next event builds on that.
            scaleWidth = (int) (scaleWidth * detector.getScaleFactor());
            scaleHeight = (int) (scaleHeight * detector.getScaleFactor());


            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            // A new size is applied only if the width stays above the popup's minimum width for
            // the video's orientation and the height stays below screenWidth. Otherwise the
            // running size changes but the window does not.
            if (videoHeight > videoWidth) {
                if (scaleWidth > dpToPx(StaaticVariable.Portrait_Width) && scaleHeight < screenWidth) {
                    params.width = scaleWidth;
                    params.height = scaleHeight;
                    // The video view, the frame and the window all get the same size, so the
                    // picture, its background and the touch area stay aligned.
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(myView, params);
                }
            } else {
                if (scaleWidth > dpToPx(StaaticVariable.Landscape_width) && scaleHeight < screenWidth) {
                    params.width = scaleWidth;
                    params.height = scaleHeight;
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(myView, params);


                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            // Seeds the running size from the view's real current pixels so the first onScale is
            // relative to what is on screen.
            scaleWidth = videoView.getWidth();
            scaleHeight = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }




    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Fills the subtitle track list only when internal subtitles are enabled. The first
        // timed-text track is selected automatically, and the subtitle button is shown only if
        // such a track was found.
        if (internalSubtitleEnabled) {
            trackPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();

            if (!subtitleTrackNames.isEmpty()) {
                subtitleTrackNames.clear();
            }

            selectedSubtitleTrack = 0;
            // Index 0 of the dialog list is always "Disable". Each timed-text track takes the next
            // entry, which maps back by the count of other tracks before the first timed-text track.
            subtitleTrackNames.add(0, "Disable");
            tracksBeforeTimedText = 0;
            boolean firstTime = true; // No timed-text track selected yet
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if (firstTime) tracksBeforeTimedText += 1;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
                    if (firstTime) tracksBeforeTimedText += 1;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    if (firstTime) tracksBeforeTimedText += 1;
                }

                // Enable first timed-text track if available.
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // Example: tracks [video, audio, timedtext]. The entry goes to list slot 1 as
                    // "Track 1", the count stays 2, and selectedSubtitleTrack becomes 2.
                    // showSubtitleDialog undoes this with the same tracksBeforeTimedText - 1 offset.
                    subtitleTrackNames.add("Track " + subtitleTrackNames.size() +" - ["+trackInfo[i].getLanguage()+"]");
                    if (firstTime) {
                        mp.selectTrack(i); // Select first subtitle track
                        selectedSubtitleTrack = i;
                        firstTime = false;
                    }
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
                    if (firstTime) tracksBeforeTimedText += 1;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    if (firstTime) tracksBeforeTimedText += 1;
                }
            }


            // selectedSubtitleTrack stays 0 when no timed-text track exists, so 0 also means there
            // are no subtitles to offer.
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
     * Posts, without going foreground, a notification under notificationId. Tapping it launches
     * StartService2, which is how the user reopens a popup after minimize or after background
     * audio failed.
     */
    protected Notification showNotification(int num) {
        Intent intent;
        intent = new Intent(serv2.this, StartService2.class);
        PendingIntent pIntent = PendingIntent
                .getActivity(serv2.this, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // The file name is taken from previous_url_service2, so it must be non-null when this
        // runs.
        foregroundNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(previous_url_service2).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent).setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.notification).build();
        foregroundNotification.flags |= Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, foregroundNotification);
        return foregroundNotification;

    }

    /**
     * Gives the sidecar subtitle path by replacing the extension, e.g. "/movies/a.mp4" →
     * "/movies/a.srt". A path without a dot gets .srt appended.
     */
    protected String getSubtitlePath(String moviePath) {
        int dot = moviePath.lastIndexOf(".");
        return (dot < 0 ? moviePath : moviePath.substring(0, dot))
                + ".srt";
    }

    /**
     * Posted 20 seconds after start or after a single tap. It only hides the controls. If they are
     * already hidden it does nothing, so it never brings them back.
     */
    class HideControlsTask implements Runnable {
        @Override
        public void run() {
            if(topLayout.isShown() && bottomLayout.isShown())
                togglevisibility();
        }
    }

    /**
     * Plays the current file as audio after the overlay is removed. It prepares synchronously,
     * resumes at pos1, and checks isPlaying to decide between going foreground and giving up.
     */
    protected void startBackgroundAudio() {
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(previous_url_service2);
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
        // Runs even if preparation threw above. In that case start leaves the player not playing,
        // and the else branch below handles it.
        audioPlayer.seekTo(pos1);
        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0.0f, 0.0f);
                }
                // Keeps the paused state the video had: if the popup was paused at minimize, the
                // audio pauses right after it starts.
                if (!videoView.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {
            }
            startForegroundWithNotification(22);
            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
            // Continues through the list in the background using the same rules as video
            // completion: mode 2 advances, skipping a flagged entry and wrapping to 0, mode 1
            // replays, and mode 0 stops.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    if (repeatMode == 2) {
                        if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1) ) {

                            Log.e("GridViewAds" , "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");

                            if( !(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) )   // check its whether ADS
                                playAudiobyItsPosition(currentSongIndex + 1);
                            else
                            {
                                if((currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2 ))
                                    playAudiobyItsPosition(currentSongIndex + 2);
                                else
                                    playAudiobyItsPosition(0);
                            }
                        }
                        else // play first song
                            playAudiobyItsPosition(0);
                    } else if (repeatMode == 1) {
                        playAudiobyItsPosition(currentSongIndex);
                    }

                }
            });

        } else {
            // Marks that background audio failed, so the next restored start reloads the
            // background setting. It leaves a reopen notification and stops the service.
            audioFallback = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            ConServ2 = null;
            stopSelf();
        }
    }

    @SuppressLint("NewApi")
    protected void enableTimedText(final MediaPlayer mediaPlayer) {
        // Shows each timed-text cue in subtitleTextView. A cue with null text clears the view, and
        // a null cue is ignored.
        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
                if (timedText != null) {
                    if (timedText.getText() != null) {
                        subtitleTextView.setText(timedText.getText());
                    } else {
                        subtitleTextView.setText("");
                    }
                }
            }
        });
    }

    /**
     * Makes the service foreground with the given id and a notification that relaunches
     * StartService2. FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from a non-activity
     * context.
     */
    protected Notification startForegroundWithNotification(int id) {
        Intent notificationIntent = new Intent(this, StartService2.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        foregroundNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(previous_url_service2).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 5, notificationIntent, 0)).setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.notification).build();

        startForeground(id, foregroundNotification);
        return foregroundNotification;
    }

    @SuppressLint("InlinedApi")
    protected void showSubtitleDialog() {
        // Lists subtitleTrackNames with the current track checked. Choosing row 0 hides the text,
        // and choosing any other row selects the matching track on trackPlayer.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");

        CharSequence[] items = new String[subtitleTrackNames.size()];
        subtitleTrackNames.toArray(items);
        // Maps the track index back to a list row, e.g. track 2 with tracksBeforeTimedText 2 gives
        // row 1. The click handler reverses this: row 1 → track (2 - 1) + 1 = 2.
        builder.setSingleChoiceItems(items, selectedSubtitleTrack-(tracksBeforeTimedText-1), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedSubtitleTrack = (tracksBeforeTimedText-1) + which;
                if (which == 0) {
                    subtitleTextView.setVisibility(View.GONE);
                } else {
                    subtitleTextView.setVisibility(View.VISIBLE);
                    trackPlayer.selectTrack((tracksBeforeTimedText - 1) + which);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        // A Service has no activity window token, so the dialog gets a system-alert window type to
        // be allowed on screen over other apps.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);


        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /** Converts a dp value to pixels **/
    public int dpToPx(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adds 0.5 so the cast rounds to the nearest pixel, e.g. 200 at density 2.0 gives 400.5,
        // which becomes 400.
        return (int) (dp*metrics.density + 0.5f);
    }


    /**
     * Builds the overlay: it looks up views, decides between restored static state and fresh
     * settings, wires every listener, and finally attaches the view. Listeners that change the
     * window expect myView to be attached by then.
     */
    public void inflateview(){

        final LayoutInflater inflater = (LayoutInflater) getSystemService
                (LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.vpp_xml, null);






        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener(this));


        videoView = (VodView) myView.findViewById(R.id.videoView);
        playerSeekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        currentTimeText = (TextView) myView.findViewById(R.id.mplayer_curpos);
        maxTimeText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
        repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
        volumeButton = (Button) myView.findViewById(R.id.popup_btn);
        playButton = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
        topLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forwardButton = (Button) myView.findViewById(R.id.forword_btn);
        backwardButton = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        subtitleView = (Newpop_SubtitleView) myView.findViewById(R.id.subs_box);
        subtitleTextView = (TextView) myView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
        fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);


        // The seek bar works as a percentage from 0 to 100. ProgressUpdateTask writes percentages,
        // and onStopTrackingTouch converts them back to milliseconds.
        playerSeekBar.setOnSeekBarChangeListener(this); // Important
        playerSeekBar.setProgress(0);
        playerSeekBar.setMax(100);

        appButton = (Button) myView.findViewById(R.id.app);

        long duration = videoView.getDuration();

        currentTimeText.setText("" + utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
        maxTimeText.setText("" + utilities.milliSecondsToTimer(duration));
        Display display = windowManager.getDefaultDisplay();
        display.getWidth();
        display.getHeight();

            hideControlsTask = new HideControlsTask();





        // 400 means a restart after minimize: index and subtitle flags come from the statics saved
        // by the minimize button. backgroundPlayEnabled is not reloaded here and keeps its
        // default.
        if (start_service2 == 400) {


            currentSongIndex = savedSongIndex;


            subtitleEnabled = savedSubtitle;
            internalSubtitleEnabled = savedInternalSubtitle;

        } else {

            backgroundPlayEnabled = settings.getbackgroundplayingPopup();


            subtitleEnabled = settings.getSubtitle();

            // On a fresh start the popup continues from the gallery's current position, so next
            // and previous move relative to the item that was opened.
            currentSongIndex = GridViewAdapterVideoNew.currentpos;



            internalSubtitleEnabled = settings.getInternalSubtitle();

        }
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        } else if (internalSubtitleEnabled) {
        }



        fullscreenButton.setOnClickListener(new PopupToggleClickListener(this));



        appButton.setOnClickListener(new OpenGalleryClickListener(this));



        videoView.setOnErrorListener(new PopupErrorListener(this));


        forwardButton.setOnClickListener(new NextVideoClickListener(this));


        backwardButton.setOnClickListener(new PreviousVideoClickListener(this));


        repeatButton.setOnClickListener(new RepeatClickListener(this));

        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubtitleDialog();
            }
        });




        // Completion follows repeatMode. In mode 2, if the next entry is flagged it is skipped,
        // and the list wraps to 0 at the end, e.g. size 5, index 3 with entry 4 flagged gives
        // position 0. Mode 0 only resets the play icon.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatMode == 2) {
                    if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1) ) {

                        Log.e("GridViewAds" , "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");

                        if( !(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) )   // check its whether ADS
                            playVideobyItsPosition(currentSongIndex + 1);
                        else
                        {
                            if((currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2 ))
                                playVideobyItsPosition(currentSongIndex + 2);
                            else
                                playVideobyItsPosition(0);
                        }
                    }
                    else // play first song
                        playVideobyItsPosition(0);
                } else if (repeatMode == 1) {
                    playVideobyItsPosition(currentSongIndex);
                } else {
                    playButton.setBackgroundResource(R.drawable.play_1);
                }
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute is toggled by reloading the same URI at the current position. The new
                // prepared listener then flips flag_volume once because muteOnPrepare is set.
                muteOnPrepare = true;
                try {
                    int pos;

                    pos = videoView.getCurrentPosition();
                    Uri video = Uri.parse(previous_url_service2);
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    videoView.setVideoURI(video);

                    videoView.seekTo(pos);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                } catch (Exception e) {
                }

                // Replaces the prepared listener installed by onStartCommand. From then on, later
                // loads run that listener first and keep the current mute state through the else
                // branch.
                videoView.setOnPreparedListener(new ReopenPreparedListener());
            }

            class ReopenPreparedListener implements MediaPlayer.OnPreparedListener {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!muteOnPrepare) preparedListener.onPrepared(mp);
                    if (subtitleEnabled && previous_url_service2 != null) {
                        if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service2))) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(mp);
                            try {
                                subtitleView.setSubSource(getSubtitlePath(previous_url_service2), "application/x-subrip");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(mp);
                            try {
                                subtitleView.setSubSource(null, "application/x-subrip");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Toggle path: flag_volume is flipped here and muteOnPrepare is cleared, so a
                    // later prepare does not toggle again.
                    if (muteOnPrepare) {
                        muteOnPrepare = false;
                        if (flag_volume) {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mp.setVolume(100, 100);
                            flag_volume = false;
                        } else {
                            mp.setVolume(0.0f, 0.0f);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                            flag_volume = true;
                        }
                    }
                    else
                    {
                        // Plain reload path, e.g. after next or previous: reapplies the existing
                        // mute state without changing it.
                        if (flag_volume) {
                            mp.setVolume(0.0f, 0.0f);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);

                        } else {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mp.setVolume(100, 100);

                        }
                    }
                }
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
        closeButton = (Button) myView.findViewById(R.id.cross);
        // minimize button listener
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancels the pending hide so it cannot act on a view that is about to be removed.
                hideControlsHandler.removeCallbacks(hideControlsTask);
                try {
                    if (isFullscreen)
                        orientationEnforcer.stop();
                    // Saves position, index and subtitle flags into statics and sets the 300
                    // marker. The call listener and home watcher read 300 as meaning the popup is
                    // minimized.
                    pos1 = videoView.getCurrentPosition();
                    start_service2 = 300;
                    savedSongIndex = currentSongIndex;

                    savedSubtitle = subtitleEnabled;
                    savedInternalSubtitle = internalSubtitleEnabled;

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    // With background play the overlay is removed and audio continues in this same
                    // service. Otherwise a reopen notification is posted and the service stops.
                    if (backgroundPlayEnabled) {
                        windowManager.removeView(myView);
                        startBackgroundAudio();
                    } else {
                        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                        showNotification(1);
                        windowManager.removeView(myView);
                        ConServ2 = null;
                        stopSelf();
                    }
                } catch (Exception e) {}
            }
        });

        // close button listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing clears previous_url_service2 and updates the gallery's static counters
                // before removing the window and stopping, so nothing resumes later.
                hideControlsHandler.removeCallbacks(hideControlsTask);
                try {

                    if (isFullscreen)
                        orientationEnforcer.stop();

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }

                    GalleryActivityNew.servic2 = true;

                    previous_url_service2 = null;

                    GalleryActivityNew.flag_check_popup3 = 4;
                    GalleryActivityNew.counter--;
                    windowManager.removeView(myView);
                    ConServ2 = null;
                    stopSelf();


                } catch (Exception e) {}
            }
        });


        // Tells the gallery which popup service is active by setting static flags there.
        GalleryActivityNew.servic1 = false;
        GalleryActivityNew.servic2 = false;
        GalleryActivityNew.servic3 = true;
        // Drag movement

        myView.setOnTouchListener(new View.OnTouchListener() {

            // paramsT is the same object as params, so drag offsets are later overwritten by
            // fullscreen, minimize and prepare, all of which reset x and y to 0.
            WindowManager.LayoutParams paramsT = params;
            private double startX, downRawX, downRawY, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes to the pinch and tap detectors first. Returning false below
                // lets the view keep its normal handling.
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        startX = paramsT.x;
                        // The drag is measured from the window offset and raw screen point
                        // captured on ACTION_DOWN, so movement is absolute and does not build up
                        // error.
                        startY = paramsT.y;

                        //get the touch location
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        //calculate the X and Y coordinates of the view.
                        paramsT.x = (int) (startX + (event.getRawX() - downRawX));
                        paramsT.y = (int) (startY + (event.getRawY() - downRawY));

                        // Clamps the centre offset to half the screen on each axis. Fullscreen
                        // uses screenHeight for y. The popup uses screenWidth for y, e.g.
                        // 1920x1080 allows y ±960 and x ±540.
                        if(isFullscreen)
                        {
                            if(paramsT.y > (screenHeight/2))
                                paramsT.y = (screenHeight/2);
                            if(paramsT.y < -(screenHeight/2))
                                paramsT.y = -(screenHeight/2);
                            if(paramsT.x > (screenWidth/2))
                                paramsT.x = (screenWidth/2);
                            if(paramsT.x < -(screenWidth/2))
                                paramsT.x = -(screenWidth/2);
                        }
                        else
                        {
                            if(paramsT.y > (screenWidth/2))
                                paramsT.y = (screenWidth/2);
                            if(paramsT.y < -(screenWidth/2))
                                paramsT.y = -(screenWidth/2);
                            if(paramsT.x > (screenHeight/2))
                                paramsT.x = (screenHeight/2);
                            if(paramsT.x < -(screenHeight/2))
                                paramsT.x = -(screenHeight/2);
                        }

                        //Update the layout with new X & Y coordinate
                        windowManager.updateViewLayout(myView, paramsT);
                        break;
                }
                return false;
            }
        });

        try {

            // Attaches the overlay. Any failure, such as a missing overlay permission, is
            // swallowed and the view stays detached.
            windowManager.addView(myView, params);

        } catch (Exception e) {

        }
    }





    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Clears subtitle state from an earlier item before a new source is chosen.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }


        mode = intent.getStringExtra("mode");


        try {


            // Hides the controls 20 seconds after each start unless a tap resets the timer first.
            hideControlsHandler.postDelayed(hideControlsTask,20000);

        } catch (Exception e) {
        }
        try {
            // The first block picks and loads the source, and the second block starts playback.
            // Both branch the same way on start_service2 and mode, so a change in one needs the
            // same change in the other.
            if (start_service2 == 400) {
                // Returning from background audio: the overlay is reattached, the audio position
                // is taken as the resume point, and the audio player is released. Mute is reset to
                // unmuted to match the full-volume prepare below.
                if (backgroundPlayEnabled) {
                    try {
                        windowManager.addView(myView, params);
                    } catch (WindowManager.BadTokenException e) {
                    }
                    pos1 = audioPlayer.getCurrentPosition();
                    audioPlayer.stop();
                    audioPlayer.release();
                    if(flag_volume)
                    {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;
                    }

                    if (isFullscreen) {
                        minimizeMethod();
                    }
                }

                Uri video = Uri.parse(previous_url_service2);

                videoView.setVideoURI(video);
                videoView.seekTo(pos1);

                playButton.setBackgroundResource(R.drawable.pause_1);


                videoView.start();

                updateProgressBar();

            } else if (mode.equals("Popup")) {
                String url = GalleryActivityNew.videourl;

                url_service2 = url;
                previous_url_service2 = url;
                Uri video = Uri.parse(url);

                videoView.setVideoURI(video);
            } else {
                String url = Newpop_MainActivity.url;

                url_service2 = url;
                previous_url_service2 = url;

                // Only a launch from the main activity carries a repeat mode extra. Without it the
                // mode falls back to 0.
                repeatMode = intent.getIntExtra("repeatCounter",0);


                Uri video = Uri.parse(url);
                videoView.setVideoURI(video);
            }
        } catch (Exception e) {
        }

        try {
            if (start_service2 == 400) {
                if (audioFallback != null && audioFallback) {
                    backgroundPlayEnabled = settings.getbackgroundplayingPopup();
                    audioFallback = false;
                }
                // Leaves the restore marker after one use so later starts do not read stale
                // statics again.
                start_service2 = 3;
            } else if (mode.equals("Popup")) {

                videoView.start();

                playerSeekBar.setProgress(0);
                playerSeekBar.setMax(100);

                updateProgressBar(); // update Bar

            } else {

                // Continues from the main activity's own playback position so the hand-off into
                // the popup is seamless.
                videoView.seekTo(Newpop_MainActivity.mVodView.getCurrentPosition());
                videoView.start();

                playerSeekBar.setProgress(0);
                playerSeekBar.setMax(100);

                updateProgressBar(); // update Bar

            }
        } catch (Exception e) {
        }
        // Track info for internal subtitles arrives through onInfo, which this code registers only
        // on SDK 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(serv2.this);
        }
        // On each prepare this sets up subtitles, sizes the window to the video's aspect ratio,
        // resets volume to full and shows the controls. The volume button later replaces it with
        // a listener that runs this one for new sources.
        videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (internalSubtitleEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        enableTimedText(mp);
                }

                if (subtitleEnabled && previous_url_service2 != null) {
                    if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service2))) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(mp);
                        try {
                            subtitleView.setSubSource(getSubtitlePath(previous_url_service2), "application/x-subrip");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(mp);
                        try {
                            subtitleView.setSubSource(null, "application/x-subrip");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                // Width over height as a float. For example, 1280x720 gives about 1.778. Every
                // later size is derived from this ratio.
                aspectRatio = (float) videoWidth / videoHeight;

                if (isFullscreen) {
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    // Fullscreen fits height first and falls back to width, e.g. on 1920x1080:
                    // ratio 1.778 gives 1920x1080, and ratio 2.4 gives 2592, which is capped to
                    // 1920x800.
                    params.height = screenHeight;
                    params.width = (int) (params.height * aspectRatio);

                    if (params.width > screenWidth) {
                        params.width = screenWidth;
                        params.height = (int) (params.width / aspectRatio);
                    }
                    videoView.setFixedVideoSize(params.width, params.height);

                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(myView, params);
                } else {
                    // The popup width is fixed per orientation and the height follows the ratio,
                    // e.g. a 400 px width at ratio 1.778 gives height 224.
                    if (videoHeight > videoWidth) {
                        params.width = dpToPx(StaaticVariable.Portrait_Width);
                        params.height = (int) (params.width / aspectRatio);

                        videoView.setFixedVideoSize(params.width, params.height);

                        windowManager.updateViewLayout(myView, params);

                    } else {
                        params.width = dpToPx(StaaticVariable.Landscape_width);
                        params.height = (int) (params.width / aspectRatio);

                        videoView.setFixedVideoSize(params.width, params.height);
                        windowManager.updateViewLayout(myView, params);
                    }
                }
                // Always unmutes here without reading flag_volume.
                volumeButton.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(100, 100);

                bottomLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
            }
        });
        setRepeatButton();

        return Service.START_NOT_STICKY;
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stops progress updates, converts the released percentage to milliseconds of the current
        // duration, seeks, and restarts updates.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = videoView.getDuration();
        int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        videoView.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // Schedules one progress tick. The task reposts itself every 100 ms until removeCallbacks
        // stops it.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }



    public void togglevisibility() {
        // Both layouts must be shown to count as visible. If only one is shown, both are made
        // visible.
        if (topLayout.isShown() && bottomLayout.isShown()) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.invalidate();
            bottomLayout.invalidate();
        }
    }


    /**
     * Leaving fullscreen restores the fixed popup width for the video's orientation and centres
     * it. If not in fullscreen, it ends a pending fullscreen request instead.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod()
    {
        if (isFullscreen)
        {
            isFullscreen = false;
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth)
            {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Portrait_Width);
                params.height = (int) (params.width / aspectRatio);

                videoView.setFixedVideoSize(params.width, params.height);



                // updateViewLayout throws IllegalArgumentException when the view is not attached,
                // e.g. during a restore, and that case is ignored here.
                try {
                    windowManager.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                }
            }
            else
            {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(StaaticVariable.Landscape_width);
                params.height = (int) (params.width / aspectRatio);


                videoView.setFixedVideoSize(params.width, params.height);

                try {
                    windowManager.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                }
            }

        }
        else {
            // Not in fullscreen: re-enables and undims the controls that PopupToggleClickListener
            // disabled, and stops its wait thread by clearing the loop flag.
            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            minimizeButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            repeatButton.setClickable(true);
            volumeButton.setClickable(true);
            closeButton.setClickable(true);

            fullscreenButton.setAlpha(1f);
            appButton.setAlpha(1f);
            minimizeButton.setAlpha(1f);
            backwardButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playButton.setAlpha(1f);
            repeatButton.setAlpha(1f);
            volumeButton.setAlpha(1f);
            closeButton.setAlpha(1f);


            if(waitThread != null)
            {
                if(waitThread.isAlive())
                {
                    waitingForBackground = false;
                }
            }

        }


    }



    public void requestManageOverlayPermission() {
        // A service has no result to wait for, so the settings screen opens as a new task.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }




    /**
     * Two-button dialog that cannot be dismissed by touching outside: "Cancel" just closes it, and
     * "Open Settings" calls requestManageOverlayPermission.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));

        if (title != null) builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        builder.setNegativeButton("Open Settings",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestManageOverlayPermission();

            }
        });



        builder.setCancelable(false);


        // A service has no window token; the dialog takes the popup's own overlay window type.
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }
    
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        MySimpleOnGestureListener(serv2 service) {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return super.onDoubleTapEvent(e);
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Restarts the 20 second hide countdown on every single tap, then toggles the controls
            // at once.
            hideControlsHandler.removeCallbacks(hideControlsTask);
            hideControlsHandler.postDelayed(hideControlsTask,20000);
            togglevisibility();

            return true;
        }


    }


    /**
     * Pauses on ringing or off-hook and resumes on idle. With start_service2 at 300 it controls
     * the background audio player, otherwise the video view. Audio is touched only if background
     * audio had not failed.
     */
    class CallStateListener extends PhoneStateListener {
        // Set when a call paused playback, so only then does idle start it again.
        boolean pausedByCall;

        CallStateListener(serv2 service) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                if ((start_service2) == 300) {
                    if (audioFallback != null && !audioFallback) {
                        if (audioPlayer != null) {
                            if (audioPlayer.isPlaying()) {
                                pausedByCall = true;
                                audioPlayer.pause();
                            }
                        }
                    }

                } else {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            pausedByCall = true;
                            videoView.pause();
                            playButton.setBackgroundResource(R.drawable.play_1);
                        }
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                // Idle resumes only what the call paused, not a player the user paused.
                pausedByCall = false;
                if ((start_service2) != 300) {
                    videoView.start();
                    playButton.setBackgroundResource(R.drawable.pause_1);
                } else {
                    if (audioFallback != null && !audioFallback) {
                        if (audioPlayer != null) {
                            audioPlayer.start();
                        }
                    }
                }

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                if ((start_service2) == 300) {
                    if (audioFallback != null && !audioFallback) {
                        if (audioPlayer != null) {
                            if (audioPlayer.isPlaying()) {
                                pausedByCall = true;
                                audioPlayer.pause();
                            }
                        }
                    }

                } else {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            pausedByCall = true;
                            playButton.setBackgroundResource(R.drawable.play_1);
                            videoView.pause();
                        }
                    }
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }


    class ProgressUpdateTask implements Runnable {

        ProgressUpdateTask(serv2 outer) {
        }

        @Override
        public void run() {
            // Refreshes both time labels and the percentage, then reposts itself, so a single post
            // keeps updating until removed.
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            //Displaying Total Duration time
            maxTimeText.setText("" + utilities.milliSecondsToTimer(totalDuration));
            //Displaying time completed playing
            currentTimeText.setText("" + utilities.milliSecondsToTimer(currentDuration));

            int progress = (utilities.getProgressPercentage(currentDuration, totalDuration));
            playerSeekBar.setProgress(progress);

            // running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    }

    /**
     * Moves to the next entry. If that entry is flagged it skips one more, and it wraps to 0 with
     * a toast at the end. For example, size 5, index 2 with entry 3 flagged plays 4.
     */
    class NextVideoClickListener implements View.OnClickListener {
        serv2 outerService;

        NextVideoClickListener(serv2 service) {
            outerService = service;
        }

        @Override
        public void onClick(View v) {
            // Hides the controls and detaches subtitles before the new URI loads, so old cues and
            // controls do not stay over the next video.
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }

            if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
                Log.e("GridViewAds" , "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");

                if( !(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) )   // check its whether ADS
                    playVideobyItsPosition(currentSongIndex + 1);
                else
                {
                    if((currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 2 ))
                        playVideobyItsPosition(currentSongIndex + 2);
                    else
                    {
                        Toast.makeText(outerService, "First Video of Folder", Toast.LENGTH_SHORT).show();
                        playVideobyItsPosition(0);
                    }
                }

            }
            else {
                Toast.makeText(outerService, "First Video of Folder", Toast.LENGTH_SHORT).show();
                playVideobyItsPosition(0);
            }



        }

    }

    /**
     * Moves to the previous entry, skipping a flagged one. At or below index 0 it wraps to the
     * last entry, or to the one before it when the last entry is flagged.
     */
    class PreviousVideoClickListener implements View.OnClickListener {
        serv2 outerService;

        PreviousVideoClickListener(serv2 service) {
            outerService = service;
        }

        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            // After an error the error listener may already have advanced the index. Stepping back
            // one first makes previous go to the item before the failed one.
            if (errorState == 2)
            {
                errorState = 1;
                currentSongIndex = currentSongIndex - 1;
            }
            if ((currentSongIndex <= 0)) {
                Toast.makeText(outerService, "Last Video of Folder", Toast.LENGTH_SHORT).show();

                if( (GridViewAdapterVideoNew.mGalleryModelList.get(GridViewAdapterVideoNew.mGalleryModelList.size() - 1)).getFlag() )   // check its whether ADS
                    playVideobyItsPosition( GridViewAdapterVideoNew.mGalleryModelList.size() - 2);
                else
                    playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
            } else {
                // Example: index 3 with entry 2 flagged plays 1. Index 1 with entry 0 flagged
                // wraps to the last entry.
                if( (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex-1)).getFlag() )   // check its whether ADS
                {
                    if(currentSongIndex>1)
                        playVideobyItsPosition(currentSongIndex - 2);
                    else {
                        Toast.makeText(outerService, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                        playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
                    }
                }
                else
                    playVideobyItsPosition(currentSongIndex - 1);
            }


        }
    }

    /**
     * Returning true marks the error as handled, so the default error dialog is not shown.
     */
    class PopupErrorListener implements MediaPlayer.OnErrorListener {
        serv2 outerService;

        PopupErrorListener(serv2 service) {
            outerService = service;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            errorState = 2;
            // When the last prepared height was 1080 the same entry is reloaded once (retriedIndex
            // remembers it). Otherwise playback moves to the next entry, and
            // at the list end the popup is torn down.
            if (videoHeight == 1080 && retriedIndex != currentSongIndex) {
                retriedIndex = currentSongIndex;
                try {
                    itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
                    Uri video = Uri.parse(itemUrl);
                    previous_url_service2 = itemUrl;
                    videoView.setVideoURI(video);
                    playerSeekBar.setProgress(0);
                    playerSeekBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (Exception e) {
                }
            } else if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
                try {
                    itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;

                    currentSongIndex = currentSongIndex + 1;
                    Uri video = Uri.parse(itemUrl);
                    previous_url_service2 = itemUrl;

                    videoView.setVideoURI(video);
                    playerSeekBar.setProgress(0);
                    playerSeekBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (Exception e) {
                }
            } else {
                previous_url_service2 = null;
                stopSelf();
                ConServ2 = null;
                windowManager.removeView(myView);
            }

            return true;



        }
    }

    class RepeatClickListener implements View.OnClickListener {
        serv2 outerService;

        RepeatClickListener(serv2 service) {
            outerService = service;
        }

        @Override
        public void onClick(View v) {




            // Advances the static mode and updates the icon. Completion handlers read the new mode
            // the next time playback ends.
            changeRepeatCounter();
            setRepeatButton();
        }
    }

    class OpenGalleryClickListener implements View.OnClickListener {
        serv2 outerService;

        OpenGalleryClickListener(serv2 service) {
            outerService = service;
        }
        @Override
        public void onClick(View v) {



            // Below Android M the overlay permission is granted at install, so the gallery opens
            // directly. From M on it opens only if canDrawOverlays is true, otherwise a permission
            // dialog appears.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {


                intent = new Intent(outerService, GalleryActivityNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", inputConfig.get_Videocount_Type());
                intent.putExtra("inputType", inputConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");

                startActivity(intent);
                return;
            }
            else if (Settings.canDrawOverlays(outerService)) {

                intent = new Intent(outerService, GalleryActivityNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", inputConfig.get_Videocount_Type());
                intent.putExtra("inputType", inputConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");

                startActivity(intent);
                return;

            }
            else {

                showAlertDialog(outerService, "Permission needed", getString(R.string.System_permission_dialog_message));
                return;

            }

        }
    }

    class PopupToggleClickListener implements View.OnClickListener {
        serv2 outerService;

        PopupToggleClickListener(serv2 service) {
            outerService = service;
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Exiting fullscreen is immediate. Entering it first brings the app forward, then
            // waits on a background thread until the app is in the foreground before resizing.
            if (isFullscreen)
                minimizeMethod();
            else

            {
                StaaticVariable.OpenApp(ConServ2);

                Toast.makeText(outerService, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();

                // Controls stay disabled and at half alpha until the wait thread expands the
                // window or minimizeMethod cancels the wait.
                fullscreenButton.setClickable(false);
                appButton.setClickable(false);
                minimizeButton.setClickable(false);
                backwardButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                repeatButton.setClickable(false);
                volumeButton.setClickable(false);
                closeButton.setClickable(false);

                fullscreenButton.setAlpha(0.5f);
                appButton.setAlpha(0.5f);
                minimizeButton.setAlpha(0.5f);
                backwardButton.setAlpha(0.5f);
                forwardButton.setAlpha(0.5f);
                playButton.setAlpha(0.5f);
                repeatButton.setAlpha(0.5f);
                volumeButton.setAlpha(0.5f);
                closeButton.setAlpha(0.5f);


                waitingForBackground = true;
                // Polls on a separate thread so the main thread is not blocked. All view changes
                // are posted back to the main looper.
                waitThread = new Thread(new WaitForBackgroundTask(this));
                waitThread.start();
            }
        }

        class WaitForBackgroundTask implements Runnable {
            PopupToggleClickListener listener;

            WaitForBackgroundTask(PopupToggleClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Checks every 100 ms until the app is no longer in the background or the flag is
                // cleared from outside.
                while (waitingForBackground) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!StaaticVariable.isAppIsInBackground(outerService.getApplicationContext())) {
                        // App is in the foreground again: expand the popup to full screen
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                // Sets the fullscreen flag and starts orientation enforcement
                                // before sizing, using the same height-first fit as the prepared
                                // listener.
                                isFullscreen = true;
                                orientationEnforcer.start();
                                videoFrame.setBackgroundResource(R.color.popup_background_transparent);


                                params.x = 0;
                                params.y = 0;
                                params.gravity = Gravity.CENTER;
                                params.height = screenHeight;
                                params.width = (int) (params.height * aspectRatio);

                                if (params.width > screenWidth) {
                                    params.width = screenWidth;
                                    params.height = (int) (params.width / aspectRatio);
                                }
                                fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

                                windowManager.updateViewLayout(myView, params);
                                videoView.setFixedVideoSize(params.width, params.height);

                                fullscreenButton.setClickable(true);
                                appButton.setClickable(true);
                                minimizeButton.setClickable(true);
                                backwardButton.setClickable(true);
                                forwardButton.setClickable(true);
                                playButton.setClickable(true);
                                repeatButton.setClickable(true);
                                volumeButton.setClickable(true);
                                closeButton.setClickable(true);

                                fullscreenButton.setAlpha(1f);
                                appButton.setAlpha(1f);
                                minimizeButton.setAlpha(1f);
                                backwardButton.setAlpha(1f);
                                forwardButton.setAlpha(1f);
                                playButton.setAlpha(1f);
                                repeatButton.setAlpha(1f);
                                volumeButton.setAlpha(1f);
                                closeButton.setAlpha(1f);
                            }
                        });
                        // Cleared right after posting so the loop ends, and a later minimizeMethod
                        // sees no pending wait.
                        waitingForBackground = false;
                        break;
                    }
                }
            }
        }
    }
    private void startHomeWatcher() {
        homeWatcher = new Newpop_HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {


                    // While minimized (300) the overlay is not attached, so the home key is
                    // ignored. Otherwise it leaves fullscreen or ends a pending fullscreen
                    // request.
                    if (start_service2 == 300) {
                        return;
                    }

                    minimizeMethod();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }


    /**
     * Loads and starts a list entry in the video view: it updates the shared index and current
     * URL, resets the seek bar, and schedules progress updates.
     */
    private void playVideobyItsPosition(int position)
    {
        this.itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;

        this.currentSongIndex = position;

        Uri video = Uri.parse(this.itemUrl);

        previous_url_service2 = this.itemUrl;
        videoView.setVideoURI(video);


        playerSeekBar.setProgress(0);
        playerSeekBar.setMax(100);

        videoView.start();

        updateProgressBar();
        playButton.setBackgroundResource(R.drawable.pause_1);
    }
    /**
     * Background equivalent of playVideobyItsPosition. It reuses the existing audioPlayer and
     * prepares synchronously. If the result is not playing, it falls back to a notification and
     * stops the service.
     */
    private void playAudiobyItsPosition(int position) {


        this.itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;

        this.currentSongIndex = position;


        previous_url_service2 = this.itemUrl;


        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(previous_url_service2);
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
                    audioPlayer.setVolume(0.0f, 0.0f);
                }
            } catch (Exception e) {
            }
            startForegroundWithNotification(22);

        } else {
            audioFallback = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            ConServ2 = null;
            stopSelf();
        }
    }
    /**
     * Shows the icon for repeatMode 0, 1 or 2. Any other value leaves the current icon unchanged.
     */
    private void setRepeatButton()
    {
        if (repeatMode == 0) {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == 1) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatMode == 2) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

}
