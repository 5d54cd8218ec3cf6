/*
 * Plays one gallery video full screen in a VodView and handles its seek bar, play and pause, 5
 * second seek buttons, rotation toggle, repeat-mode button, subtitles, and the hand-off to popup
 * or background-audio services. onCreate binds the views and listeners and loads the starting URL
 * from GalleryActivityNew and GridViewAdapterVideoNew. onStart then starts the video, either fresh
 * or at the position of the VideoPopup_PlayAudio background player. ProgressUpdater polls the player
 * every 100 ms through mHandler, and HideControlsTask hides the control bar 20 s later through
 * hideControlsHandler. Several static fields, such as repeatCounter, url and the GalleryActivityNew popup
 * flags, are shared with the gallery, the popup services and the audio service.
 */
package com.video.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.video.inputgallary.gallery.GalleryActivityNew;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.lockscreen.lockscreen;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_Const;
import com.video.pplayer.VideoPopup_SubtitleView;
import com.video.service.Defaultserv;
import com.video.service.serv;
import com.video.service.serv2;
import com.video.service.serv3;
import com.video.setting.AppSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity listens for MediaPlayer info (registered only on API 17+) and for seek bar changes.
 * Video completion is handled by a separate listener set on the VodView in onCreate.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoPopup_MainActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    // 0 = no repeat, 1 = repeat one, 2 = repeat list
    static int repeatCounter;
    /**
     * Filled in onPrepared from the player's video size. openPopupPlayer refuses a second popup in
     * the servic2 branch when this equals 1080.
     */
    public static int videoHeight;
    public static int videoWidth;
    private static boolean flag;
    public static int flag_on_backpress;
    public static int grid_selected;
    /**
     * Static and public, so every listener here reaches the player through the class name and gets
     * the VodView bound by the latest onCreate.
     */
    public static VodView mVodView;
    public static AppSettings settings;
    /**
     * Path or URI of the video now loaded. It is set from GalleryActivityNew.videourl, from
     * VideoPopup_PlayAudio.url1 or from the gallery list. openPopupPlayer compares it with each popup
     * service's previous URL before starting a service.
     */
    public static String url;
    public static boolean DefaulService_flag = false;
    /**
     * Set true when the user picks background audio in openDialogs and false when they decline.
     */
    public static boolean back_ground_flag_on = false;
    public static VideoPopup_MainActivity context = null;
    public static boolean lockScreenOpen = false;
    public static String url1 = null;
    private GestureDetector slideGestureDetector;
    private Button backButton;
    /**
     * Playback position saved in onPause. onResume seeks back to it after a call (callPauseState
     * 1), and a later onStart when the player is returned to.
     */
    int savedPosition;
    /** Set by the first onStart, so only that one loads the gallery's video. */
    boolean started;
    PhoneStateListener phoneStateListener;
    Button repeatButton;
    VideoPopup_ScreenOrientationEnforcer orientationEnforcer;
    int screenHeight;
    int screenWidth;
    int fullScreenWidth;
    Button subtitleButton;
    PopupWindow popupWindow;
    TextView subtitleTextView;
    VideoPopup_SubtitleView subtitleView;
    TextView subtitleOverlayText;
    int videoViewHeight;
    int videoViewWidth;
    Button fullscreenButton;
    LinearLayout actionBarLayout;
    int seekIndicator;
    Button backwardButton;
    TextView currentPositionText;
    /**
     * Set to 5 on touch-down of the forward, backward and rotation buttons, and to 2 when a
     * forward seek fits inside the duration.
     */
    int buttonState;
    Button forwardButton;
    RelativeLayout rootLayout;
    Runnable hideControlsTask;
    TextView maxPositionText;
    /**
     * Player captured in onInfo. showSubtitleTrackDialog selects tracks on it, so onInfo must have
     * run before a track is picked.
     */
    MediaPlayer activeMediaPlayer;
    Button playButton;
    LinearLayout playerLayout;
    Button popupButton;
    private AdView mAdView;
    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector;
    private InterstitialAd mInterstitialAd;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    private ImageView mOperationBg;
    private ImageView mOperationPercent;
    private ViewGroup.LayoutParams mRootParam;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Time of the last ACTION_DOWN on the root layout, recorded by the root touch listener.
     */
    private long mTouchTime;
    private View mVolumeBrightnessLayout;
    private RelativeLayout.LayoutParams paramsNotFullscreen;
    private SeekBar seekbar;
    private com.video.service.Utilities utils;
    int hideDelayMs = 5000;
    int uiHideDelayMs = 5000;
    int selectedSubtitleTrack = 0;
    boolean internalSubtitleEnabled = false;
    /**
     * Grows by 10000 each time a seek bar drag starts.
     */
    int seekOffsetMs = 10000;
    /**
     * Created with the field initialisers. updateProgressBar posts it on mHandler, and it then
     * re-posts itself every 100 ms.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches on it.
     */
    private int REQUEST_OVERLAY_PERMISSION = 101;
    /**
     * Number of video and audio tracks counted by onInfo. The list position of a
     * timed-text track is its track index minus (this value − 1), and showSubtitleTrackDialog
     * reverses that.
     */
    int subtitleTrackOffset = 0;
    private boolean barShow = false;
    private int currentSongIndex = 0;
    /**
     * Labels for the subtitle dialog. Index 0 is always "Disable", and the timed-text tracks
     * follow, as built by onInfo.
     */
    ArrayList<String> subtitleTrackNames = new ArrayList<>();
    private boolean display_add = true;
    private Handler hand = new Handler();
    int pendingAction = 1;
    private boolean isShuffle = false;
    boolean autoRotate = true;
    boolean isLandscape = false;
    boolean autoRepeat = false;
    /**
     * 当前亮度
     */
    private float mBrightness = -1.0F;
    /**
     * Drives the 100 ms ProgressUpdater loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Drives only the delayed HideControlsTask, so removing its callbacks never stops the progress
     * loop.
     */
    private Handler hideControlsHandler = new Handler();
    /**
     * 当前声音
     */
    private int mVolume = -1;
    public int margin_flag = 0;
    /**
     * 0 means no call pause. CallStateListener sets 1 when a ringing or active call paused
     * playback. onResume moves 1 to 2 after restoring the position, so a later resume does not
     * seek again.
     */
    int callPauseState = 0;
    private boolean popup_blue = false;
    /**
     * Position read back from the saved-instance bundle in onRestoreInstanceState.
     */
    private int position = 0;
    boolean resizeEnabled = false;
    /**
     * The backward and forward buttons jump by 5000 ms.
     */
    private int seekBackwardTime = 5000;
    private int seekForwardTime = 5000;
    public boolean showSubtitle = false;
    int mode = 1;

    /**
     * Swaps the forward button's background to the blue image on press and back on release. The
     * listener returns false, so the view still handles the touch and the button's click listener
     * fires.
     */
    private void forwardButtonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.tab_frwd_blue);
                        VideoPopup_MainActivity.this.buttonState = 5;
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.tab_frd);
                        v.invalidate();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same press feedback as forwardButtonEffect, using the backward button images.
     */
    private void backwardButtonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.tab_bck_blue);
                        VideoPopup_MainActivity.this.buttonState = 5;
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.tab_bckd);
                        v.invalidate();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same press feedback as forwardButtonEffect, using the rotation button images.
     */
    private void rotationButtonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.screen_rotation_blue);
                        VideoPopup_MainActivity.this.buttonState = 5;
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.screen_rotation);
                        v.invalidate();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Cycles repeatCounter 0 → 1 → 2 → 0. Any other value stays as it is. The repeat button calls
     * this and then setRepeatButton.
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
     * Puts mVolume and mBrightness back to their -1 sentinels on finger up. The next slide then
     * reads the current system volume or window brightness again, instead of building on the
     * previous gesture's start value.
     */
    private void endGesture() {
        this.mVolume = -1;
        this.mBrightness = -1.0f;
        this.mVolumeBrightnessLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the subtitle menu anchored under the given view, but only when internal subtitles are
     * enabled. The window gets a transparent background.
     * Tapping its selectSubtitle row opens the track dialog and closes the popup.
     */
    private void initiatePopupWindow(View v) {
        if (this.internalSubtitleEnabled) {
            View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.place_autocomplete_item_prediction,
                    (ViewGroup) findViewById(R.id.popup_linearlayout));
            this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.popupWindow.showAsDropDown(v);
            ((LinearLayout) popupView.findViewById(R.id.selectSubtitle)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPopup_MainActivity.this.showSubtitleTrackDialog();
                    VideoPopup_MainActivity.this.popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * percent is the share of the screen height dragged, positive upward. On the first call of a
     * gesture, the window brightness is read as the base. A value of zero or below, such as the -1
     * that means "follow the system", becomes 0.5. The new level is base + percent, clamped to
     * [0.01, 1]. For example, a base of 0.5 with 0.3 gives 0.8, and with 0.7 gives 1.0.
     */
    @SuppressLint("WrongViewCast")
    private void onBrightnessSlide(float percent) {
        // A negative mBrightness marks the first call of a gesture; endGesture restores that
        // state.
        if (this.mBrightness < 0.0f) {
            this.mBrightness = getWindow().getAttributes().screenBrightness;
            if (this.mBrightness <= 0.0f) {
                this.mBrightness = 0.5f;
            }
            if (this.mBrightness < 0.01f) {
                this.mBrightness = 0.01f;
            }
            this.mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            this.mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // The base stays fixed for the whole gesture, and percent measures from the touch-down
        // point. So the change is absolute from the start of the drag, not added step by step.
        lpa.screenBrightness = this.mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
        ViewGroup.LayoutParams lp = this.mOperationPercent.getLayoutParams();
        // The indicator width scales with brightness. At 0.8 with operation_full 200 px wide, the
        // bar is 160 px.
        lp.width = (int) (lpa.screenBrightness * findViewById(R.id.operation_full).getLayoutParams().width);
        this.mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Same pattern as onBrightnessSlide, for the music stream. The base volume is read once per
     * gesture. percent × mMaxVolume is added and clamped to [0, max], and flags 0 shows no system
     * volume UI. For example, max 15, base 5 and percent 0.4 give (int)6 + 5 = 11, and the bar
     * becomes 11/15 of operation_full's width.
     */
    @SuppressLint("WrongViewCast")
    private void onVolumeSlide(float percent) {
        if (this.mVolume == -1) {
            this.mVolume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (this.mVolume < 0) {
                this.mVolume = 0;
            }
            this.mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            this.mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        // The int cast truncates toward zero. With max 15, a drag of -0.05 gives (int)-0.75 = 0,
        // so small movements leave the volume unchanged.
        int index = ((int) (this.mMaxVolume * percent)) + this.mVolume;
        if (index > this.mMaxVolume) {
            index = this.mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        ViewGroup.LayoutParams lp = this.mOperationPercent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / this.mMaxVolume;
        this.mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Loads the gallery entry at the given index, updates the static url and url1 together with
     * currentSongIndex, and starts playback and the progress loop. ProgressUpdater refreshes the
     * seek bar maximum on every tick, so the value set here is soon replaced by the player's
     * reported duration.
     */
    private void playVideobyItsPosition(int currentSongIndex) {
        url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
        url = url1;
        this.currentSongIndex = currentSongIndex;
        Uri video = Uri.parse(url1);
        mVodView.setVideoURI(video);
        this.seekbar.setProgress(0);
        this.seekbar.setMax(mVodView.getDuration());
        mVodView.start();
        updateProgressBar();
        // tab_pos_blue is the image shown while playing; tab_play and new_ply are used when
        // playback stops.
        this.playButton.setBackgroundResource(R.drawable.tab_pos_blue);
    }

    /**
     * Shows the white repeat image for the current repeatCounter. Values outside 0 to 2 leave the
     * image unchanged.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            this.repeatButton.setBackgroundResource(R.drawable.pause_one_white);
        } else if (repeatCounter == 1) {
            this.repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
        } else if (repeatCounter == 2) {
            this.repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
        }
    }

    /**
     * Swaps the extension for .srt, so "/videos/clip.mp4" becomes "/videos/clip.srt". The last dot
     * anywhere counts: "/a.b/clip" gives "/a.srt". A path with no dot makes lastIndexOf return -1,
     * and substring throws. onPrepared catches that as a Throwable.
     */
    protected String getSubtitlePath(String videoPath) {
        return videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt";
    }

    /**
     * Lists subtitleTrackNames as single-choice items. The checked item is the selected player
     * track index shifted back by (offset − 1). Example: tracks [video, audio, timed text] give an
     * offset of 2, and track 2 appears at list position 1.
     */
    @SuppressLint({"InlinedApi"})
    protected void showSubtitleTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        CharSequence[] trackLabels = new String[this.subtitleTrackNames.size()];
        this.subtitleTrackNames.toArray(trackLabels);
        builder.setSingleChoiceItems(trackLabels, this.selectedSubtitleTrack - (this.subtitleTrackOffset - 1), new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint({"NewApi"})
            public void onClick(DialogInterface dialog, int which) {
                // Converts the list position back to a player track index. Choosing 1 with an
                // offset of 2 gives track 2.
                VideoPopup_MainActivity.this.selectedSubtitleTrack = (VideoPopup_MainActivity.this.subtitleTrackOffset - 1) + which;
                // Position 0 is "Disable". It only hides the text view; no track is deselected on
                // the player.
                if (which == 0) {
                    VideoPopup_MainActivity.this.subtitleTextView.setVisibility(View.GONE);
                } else {
                    VideoPopup_MainActivity.this.subtitleTextView.setVisibility(View.VISIBLE);
                    VideoPopup_MainActivity.this.activeMediaPlayer.selectTrack((VideoPopup_MainActivity.this.subtitleTrackOffset - 1) + which);
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // starts a popup player service for the current video
    void openPopupPlayer() {
        if (!popup_blue) {
            popupButton.setBackgroundResource(R.drawable.popup_tab_blue);
        }

        if (settings.getMultipleView()) {

            // The shared counter caps popups at 3. At the cap, only a toast is shown, but finish()
            // below still runs.
            if (GalleryActivityNew.counter == 3) {
                Toast.makeText(getApplicationContext(), "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG).show();
            } else if (GalleryActivityNew.servic1) {

                // When this URL matches serv's previous URL, nothing is started and no toast is
                // shown.
                if (!url.equals(serv.previous_url_service1)) {

                    GalleryActivityNew.counter++;

                    GalleryActivityNew.flag_check_popup2 = 200;
                    Intent i = new Intent(this, serv.class);

                    i.putExtra("mode", "fullscreen");
                    i.putExtra("repeatCounter", repeatCounter);

                    startService(i);

                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                }
            } else if (GalleryActivityNew.servic2) {
                // A video whose height was read as 1080 in onPrepared gets only a toast in this
                // branch.
                if (videoHeight == 1080) {
                    Toast.makeText(getApplicationContext(), "Only one Popup allowed ", Toast.LENGTH_SHORT).show();
                } else if (!url.equals(serv.previous_url_service1) && !url.equals(serv2.previous_url_service2)) {
                    GalleryActivityNew.counter++;
                    GalleryActivityNew.flag_check_popup3 = 300;
                    Intent i = new Intent(this, serv2.class);

                    i.putExtra("mode", "fullscreen");
                    i.putExtra("repeatCounter", repeatCounter);
                    startService(i);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                }
            } else if (GalleryActivityNew.servic3) {

                if (!url.equals(serv3.previous_url_service3) && !url.equals(serv2.previous_url_service2) && !url.equals(serv.previous_url_service1)) {

                    GalleryActivityNew.counter++;
                    GalleryActivityNew.flag_check_popup4 = 400;
                    Intent i = new Intent(this, serv3.class);
                    i.putExtra("mode", "fullscreen");
                    i.putExtra("repeatCounter", repeatCounter);
                    startService(i);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // In single-view mode the counter is checked but never incremented here.
            if (GalleryActivityNew.counter == 3) {
                Toast.makeText(getApplicationContext(), "Maximum limit over", Toast.LENGTH_LONG).show();
            } else {
                if (!url.equals(Defaultserv.previous_url_service4)) {
                    GalleryActivityNew.flag_check_popup1 = 100;
                    Intent i = new Intent(this, Defaultserv.class);
                    i.putExtra("mode", "fullscreen");
                    i.putExtra("repeatCounter", repeatCounter);
                    startService(i);
                    Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs in every branch, including refusals, so the user always leaves the full-screen
        // player.
        finish();
    }

    /**
     * While the button is held, shows the blue image for the current mode. Modes 0 and 2 have
     * their own images, and every other value uses the repeat-one image. On release, the old
     * mode's white image is drawn first, then the click listener runs changeRepeatCounter and
     * setRepeatButton, which repaints for the new mode.
     */
    public void buttonEffectRepeat(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (repeatCounter == 0) {
                            repeatButton.setBackgroundResource(R.drawable.pause_one_blue);
                        } else if (repeatCounter == 2) {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_list_blue);
                        } else {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_one_blue);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (repeatCounter == 0) {
                            repeatButton.setBackgroundResource(R.drawable.pause_one_white);
                        } else if (repeatCounter == 2) {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
                        } else {
                            repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    // converts dp to px
    public int dpToPx(int dimensionInDp) {
        int dimensionInPx = (int) (dimensionInDp * getResources().getDisplayMetrics().density + 0.5f);
        return dimensionInPx;
    }

    /**
     * Only reports a missing overlay permission after the settings screen returns. The popup is
     * not reopened automatically.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cancels the pending hide task first. With background playing enabled, a dialog asks whether
     * to continue as audio. Otherwise the subtitle view is detached from the player and the normal
     * back navigation runs with a slide animation. Any exception in either step is swallowed.
     */
    @Override
    public void onBackPressed() {

        try {

            hideControlsHandler.removeCallbacks(hideControlsTask);

        } catch (Exception e) {
        }
        try {

            if (settings.getbackgroundplaying()) {

                openDialogs();

            } else {
                if (subtitleView != null) {
                    subtitleView.setPlayer(null);
                }

                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    // Orientation Handling

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                actionBarLayout.setVisibility(View.GONE);
                actionBarLayout.invalidate();
            } catch (Exception e) {
            }
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {

                actionBarLayout.setVisibility(View.VISIBLE);
                actionBarLayout.invalidate();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the next interstitial. It runs once in onCreate and again after every ad close, so a
     * loaded ad is kept ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Setup order matters. Views are bound first, then detectors and listeners, then the video URL
     * from GalleryActivityNew is loaded, and finally the player callbacks are attached. The
     * duration and position labels written here are read before any video is loaded.
     * ProgressUpdater corrects them once it runs.
     */
    @Override
    @SuppressLint({"NewApi", "WrongViewCast"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_template_lines_media);

        mInterstitialAd = new InterstitialAd(this);
        // Banner and interstitial ads load only when VideoPopup_Const.isActive_adMob is set. Otherwise
        // mInterstitialAd exists but has no ad unit and nothing is requested.
        if (VideoPopup_Const.isActive_adMob) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    VideoPopup_MainActivity.this.requestNewInterstitial();
                }

                @Override
                public void onAdLoaded() {
                }
            });
            requestNewInterstitial();
        }

        orientationEnforcer = new VideoPopup_ScreenOrientationEnforcer(this);
        // AppSettings is kept in a static field, so the other activities and services see the same
        // instance.
        settings = AppSettings.getSettings(this);
        this.mRootParam = findViewById(R.id.root_view).getLayoutParams();
        playerLayout = (LinearLayout) findViewById(R.id.player);
        rootLayout = (RelativeLayout) findViewById(R.id.root_view);
        mVodView = (VodView) findViewById(R.id.vodView1);

        actionBarLayout = (LinearLayout) findViewById(R.id.actiobar);

        playButton = (Button) findViewById(R.id.play_btn);
        backButton = (Button) findViewById(R.id.btn);
        backButton.setOnClickListener(new BackClickListener(this));
        seekbar = (SeekBar) findViewById(R.id.mplayer_seekbar);
        fullscreenButton = (Button) findViewById(R.id.fullscreenbtn);
        forwardButton = (Button) findViewById(R.id.forword_btn);
        backwardButton = (Button) findViewById(R.id.backword_btn);
        popupButton = (Button) findViewById(R.id.popup_btn);
        currentPositionText = (TextView) findViewById(R.id.mplayer_curpos);
        maxPositionText = (TextView) findViewById(R.id.mplayer_maxpos);
        utils = new com.video.service.Utilities();
        seekbar.setOnSeekBarChangeListener(this);
        playerLayout = (LinearLayout) findViewById(R.id.player);
        Button settingsButton = (Button) findViewById(R.id.setting);

        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Upper bound for onVolumeSlide's clamping and for the indicator-width ratio.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
        // Handles edge scrolls for volume and brightness. It receives the same events as
        // mGestureDetector through the root touch listener.
        slideGestureDetector = new GestureDetector(this,
                new MyGestureListener1(this));

        repeatButton = (Button) findViewById(R.id.suffle_btn);

        subtitleView = (VideoPopup_SubtitleView) findViewById(R.id.subs_box);
        subtitleButton = (Button) findViewById(R.id.subtitle_btn);
        subtitleTextView = (TextView) findViewById(R.id.SubtitleTextView);

        subtitleOverlayText = (TextView) findViewById(R.id.subtitle_text);

        // Touch effects
        forwardButtonEffect(forwardButton);
        backwardButtonEffect(backwardButton);
        rotationButtonEffect(fullscreenButton);
        buttonEffectRepeat(repeatButton);
        long currentDuration = mVodView.getCurrentPosition();
        maxPositionText.setText("" + utils.milliSecondsToTimer(mVodView.getDuration()));
        currentPositionText.setText("" + utils.milliSecondsToTimer(currentDuration));
        hideControlsTask = new HideControlsTask(this);

        // fullScreenWidth and screenWidth both hold the display width. The pinch handler uses
        // fullScreenWidth and screenHeight as its bounds.
        Display disp = getWindowManager().getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();

        fullScreenWidth = width;
        screenWidth = width;
        screenHeight = height;

        videoViewWidth = mVodView.getWidth();
        videoViewHeight = mVodView.getHeight();

        showSubtitle = settings.getSubtitle();
        internalSubtitleEnabled = settings.getInternalSubtitle();

        // An external .srt file is shown in subtitleView. Internal subtitle controls are shown or
        // hidden later by onInfo, once the player's tracks are known.
        if (showSubtitle) {
            subtitleView.setVisibility(View.VISIBLE);
        } else if (internalSubtitleEnabled) {
        }

        // Watches the call state so CallStateListener can pause playback during calls. Any failure
        // while registering is ignored, and playback then works without call handling.
        try {
            phoneStateListener = new CallStateListener(this);
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
        }

        subtitleButton.setOnClickListener(new SubtitleClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        backwardButton.setOnClickListener(new BackwardClickListener(this));
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        fullscreenButton.setOnClickListener(new FullscreenClickListener(this));
        try {
            url = GalleryActivityNew.videourl;
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            if (settings.getLog()) {
            }
            // finish() only schedules the close, so the lines below still load the unsupported
            // URI.
            if (url.contains(".mpeg")) {
                Toast.makeText(getApplicationContext(), "Unsupported Video Format. Pl. Select another Video", Toast.LENGTH_LONG).show();
                finish();
            }

            // Both branches load the URI the same way, whatever the log setting is.
            if (settings.getLog()) {

                Uri video = Uri.parse(url);
                new File(url);
                mVodView.setVideoURI(video);
                seekbar.setProgress(0);
                seekbar.setMax(mVodView.getDuration());
            } else {

                Uri video = Uri.parse(url);
                new File(url);
                mVodView.setVideoURI(video);
                seekbar.setProgress(0);
                seekbar.setMax(mVodView.getDuration());
            }
        } catch (Exception e) {
        }

        // onInfo, which builds the internal subtitle track list, is registered only on API 17 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVodView.setOnInfoListener(this);
        }
        // Runs once the media is prepared. On API 16+ with internal subtitles on, it attaches the
        // timed-text listener. With external subtitles, it hands the player and the derived .srt
        // path to subtitleView and catches any Throwable, such as a path without a dot. It then
        // records the video size in the static fields.
        mVodView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (internalSubtitleEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m.setOnTimedTextListener(new SubtitleTextListener());
                }
                if (showSubtitle && url != null) {
                    subtitleView.setPlayer(m);
                    try {
                        subtitleView.setSubSource(
                                getSubtitlePath(url),
                                "application/x-subrip");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                videoWidth = m.getVideoWidth();

                if (settings.getLog()) {
                    videoHeight = m.getVideoHeight();
                } else {
                    videoHeight = m.getVideoHeight();
                }

                if (!settings.getLog()) {
                }
            }

            // Writes each timed-text event into subtitleTextView. A null event is ignored, and an
            // event with null text clears the view.
            class SubtitleTextListener implements MediaPlayer.OnTimedTextListener {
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
            }
        });

        // Popup button: needs the overlay permission on API 23+
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 no overlay permission is checked. From 23 on, a missing permission
                // opens showAlertDialog, which can lead to the system settings screen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    openPopupPlayer();
                } else {
                    if (Settings.canDrawOverlays(VideoPopup_MainActivity.this)) {
                        openPopupPlayer();
                    } else {
                        showAlertDialog(VideoPopup_MainActivity.this, "Permission needed", getString(R.string.System_permission_dialog_message));
                    }
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeRepeatCounter();
                setRepeatButton();
            }
        });

        /**
         * on error listener on video
         * */
        mVodView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Unsupported Video Format. Pl. Select another Video", Toast.LENGTH_LONG).show();
                if (isShuffle) {
                    try {
                        currentSongIndex = currentSongIndex + 1;
                        url1 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
                        url = url1;

                        Uri video = Uri.parse(url1);
                        if (settings.getLog()) {
                            mVodView.setVideoURI(video);
                            seekbar.setProgress(0);
                            seekbar.setMax(mVodView.getDuration());
                        } else {
                            mVodView.setVideoURI(video);
                            seekbar.setProgress(0);
                            seekbar.setMax(mVodView.getDuration());
                        }
                        if (settings.getLog()) {
                            mVodView.start();
                            updateProgressBar();
                        } else {
                            mVodView.start();
                            updateProgressBar();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    finish();
                }
                return true;
            }
        });
        // Picks what plays next based on repeatCounter. Mode 2 moves to the next list entry, mode 1
        // replays the current index, and any other value just shows the play image.
        mVodView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {

                // check for repeat is ON or OFF
                if (repeatCounter == 2) {
                    if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {

                        Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                        // In mode 2, the next entry is skipped when its getFlag() is true. With 10
                        // entries at index 3 and entry 4 flagged, entry 5 plays. At index 8 with
                        // entry 9 flagged, 8 < 8 fails, so playback wraps to 0. At the last index,
                        // it wraps to 0 directly.
                        if (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                            if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 2)) {
                                playVideobyItsPosition(currentSongIndex + 2);
                            } else {
                                playVideobyItsPosition(0);
                            }
                        } else {
                            // play next video
                            playVideobyItsPosition(currentSongIndex + 1);
                        }
                    } else {
                        // play first video
                        playVideobyItsPosition(0);
                    }
                } else if (repeatCounter == 1) {
                    playVideobyItsPosition(currentSongIndex);

                } else {
                    // no repeat - show play icon
                    playButton.setBackgroundResource(R.drawable.new_ply);
                }
            }
        });

        // Pinch resizing; see MyScaleGestureListener.
        mScaleGestureDetector = new ScaleGestureDetector(this,
                new MyScaleGestureListener(this));
        // Single confirmed taps toggle the controls; see MySimpleOnGestureListener.
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener(this));

        // Every root-layout event goes to all three detectors. Returning true claims the whole
        // gesture, so the detectors also get the move and up events. On finger up, endGesture
        // hides the indicator and resets the slide bases.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mGestureDetector.onTouchEvent(event);

                mScaleGestureDetector.onTouchEvent(event);

                slideGestureDetector.onTouchEvent(event);

                // save system time when finger is pressed down
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchTime = System.currentTimeMillis();
                }
                // reset brightness and volume gestures’ start points on finger up
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long touch_time = System.currentTimeMillis() - mTouchTime;
                    endGesture();

                }

                return true;

            }

        });
    }

    @Override
    protected void onDestroy() {
        // The hide task, the progress loop and the call listener go with the activity.
        hideControlsHandler.removeCallbacks(hideControlsTask);
        mHandler.removeCallbacks(progressUpdater);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * When internal subtitles are on, rebuilds the subtitle track list on every info event. It
     * captures the player, clears the list, starts it with "Disable", and counts video and audio
     * tracks in subtitleTrackOffset. Each timed-text track is labelled, and the first one
     * is selected on the player. The subtitle text, button and overlay are shown only if a track
     * was selected. It always returns true.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (internalSubtitleEnabled) {
            activeMediaPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            if (!subtitleTrackNames.isEmpty())
                subtitleTrackNames.clear();
            selectedSubtitleTrack = 0;
            subtitleTrackNames.add(0, "Disable");
            subtitleTrackOffset = 0;
            boolean setFirst = true;
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    subtitleTrackOffset++;
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // The label goes at i − (offset − 1), where offset counts only the tracks seen
                    // so far. With [video, audio, text], the text track at i = 2 becomes "Track 1"
                    // at position 1.
                    subtitleTrackNames.add(i - (subtitleTrackOffset - 1), "Track " + (i - (subtitleTrackOffset - 1)) + " - [" + trackInfo[i].getLanguage() + "]");
                    if (setFirst) {
                        mp.selectTrack(i);
                        selectedSubtitleTrack = i;
                        setFirst = false;
                    }
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    subtitleTrackOffset++;
                }
            }
            // A selected index of 0 is the value reset before the loop, meaning no timed-text
            // track was found, so all subtitle controls are hidden.
            if (selectedSubtitleTrack != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
                subtitleOverlayText.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
                subtitleOverlayText.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Detaches the external subtitle view and saves the position. If any popup flag from
     * openPopupPlayer is set, it finishes, because playback has moved to a popup service.
     * Playback is paused in every case.
     */
    @Override
    protected void onPause() {
        if (showSubtitle) {
            if (subtitleView != null) {
                subtitleView.setPlayer(null);
            }
        }
        super.onPause();

        savedPosition = mVodView.getCurrentPosition();

        if (GalleryActivityNew.flag_check_popup1 == 100) {
            finish();
        } else if (GalleryActivityNew.flag_check_popup2 == 200) {
            finish();

        } else if (GalleryActivityNew.flag_check_popup3 == 300) {
            finish();

        } else if (GalleryActivityNew.flag_check_popup4 == 400) {
            finish();

        } else {
            // Only when the player is left open (screen off, Home), not when Back closes it or
            // hands it to background audio.
            if (settings.getlockscreen() && !isFinishing() && !back_ground_flag_on) {
                startActivity(new Intent(this, lockscreen.class));
            }
            if (settings.getLog()) {
            }
        }

        if (mVodView.isPlaying()) {
            mVodView.pause();
            playButton.setBackgroundResource(R.drawable.tab_play);
        }
    }

    /**
     * Only user drags seek. The maximum is refreshed from the duration first, so the progress
     * value maps to milliseconds.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekBar.setMax(mVodView.getDuration());
            mVodView.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Seeks to the saved "Position" (0 if absent) and starts. Exceptions are swallowed, so a
     * failed restore simply leaves the player as it is.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            position = savedInstanceState.getInt("Position");
            mVodView.seekTo(position);
            mVodView.start();
        } catch (Exception e) {
        }

    }

    /**
     * Resumes a call-paused video at savedPosition and marks callPauseState 2, so the next resume
     * does not repeat this.
     */
    @Override
    protected void onResume() {
        display_add = false;

        if (callPauseState == 1) {
            callPauseState = 2;
            mVodView.seekTo(savedPosition);
            mVodView.start();
            playButton.setBackgroundResource(R.drawable.tab_pos_blue);

        }

        super.onResume();

    }

    /**
     * Saves the current position. If VideoPopup_PlayAudio flagged a hand-back (40), it also starts the
     * video here and marks the flag as handled (50).
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Position", mVodView.getCurrentPosition());

        if (VideoPopup_PlayAudio.flag_open_video == 40) {

            mVodView.start();

            VideoPopup_PlayAudio.flag_open_video = 50;

        }

    }

    /**
     * Re-arms the 20 s hide task. Flag 40 means the background audio player is handing back: the
     * video takes its index, URL and position, and then the audio player and its service are
     * stopped. Otherwise it stops any audio player still flagged 100, together with its
     * notification. The first onStart then loads GalleryActivityNew.videourl from the start; a
     * later one, on return, goes on with the current video at the position onPause saved.
     */
    @Override
    protected void onStart() {

        super.onStart();
        try {
            hideControlsHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }

        Log.e("on Appopen", "on Appopen VideoPopup_PlayAudio.flag_open_video=" + VideoPopup_PlayAudio.flag_open_video);
        if (VideoPopup_PlayAudio.flag_open_video == 40) {
            // resume the video from the background audio player's position
            try {

                // The flag is set to 50 before the hand-off steps, so a later onStart will not
                // repeat them even if one of the steps throws.
                VideoPopup_PlayAudio.flag_open_video = 50;
                currentSongIndex = VideoPopup_PlayAudio.currentSongIndex;
                int audioPosition = VideoPopup_PlayAudio.objPlayer.getCurrentPosition();
                url = VideoPopup_PlayAudio.url1;
                Uri myUri = Uri.parse(url);

                mVodView.setVideoPath(myUri.toString());
                mVodView.seekTo(audioPosition);
                mVodView.start();
                playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                updateProgressBar();
                // The audio player's position was read before this point; it is released only
                // after the video has started at that position.
                VideoPopup_PlayAudio.objPlayer.pause();
                VideoPopup_PlayAudio.objPlayer.stop();
                VideoPopup_PlayAudio.objPlayer.release();
                Intent i = new Intent(this, VideoPopup_PlayAudio.class);
                stopService(i);

            } catch (Exception e) {

            }
        } else {
            Log.e("VideoPopup_MainActivity", " mVodView.start() else else");

            try {

                if (VideoPopup_PlayAudio.flag_open_video == 100) {

                    if (VideoPopup_PlayAudio.objPlayer != null) {
                        if (VideoPopup_PlayAudio.objPlayer.isPlaying()) {
                            VideoPopup_PlayAudio.objPlayer.pause();
                        }
                        VideoPopup_PlayAudio.objPlayer.stop();
                        VideoPopup_PlayAudio.objPlayer.release();
                        if (VideoPopup_PlayAudio.playAudioContext != null) {
                            if (VideoPopup_PlayAudio.playAudioContext.nManager != null) {
                                VideoPopup_PlayAudio.playAudioContext.notificationCancel();
                            }
                        }

                    }

                    Intent i = new Intent(this, VideoPopup_PlayAudio.class);
                    stopService(i);
                }

                VideoPopup_PlayAudio.flag_open_video = 50;

                if (!started) {
                    currentSongIndex = GridViewAdapterVideoNew.currentpos;
                    url = GalleryActivityNew.videourl;

                    Uri video = Uri.parse(url);
                    mVodView.setVideoURI(video);
                } else {
                    mVodView.seekTo(savedPosition);
                }
                mVodView.start();

                playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                updateProgressBar();

            } catch (Exception e) {
            }

        }

        // Repaints the repeat button from the static repeatCounter, which another instance may have
        // changed.
        setRepeatButton();
        started = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (settings.getLog()) {
            seekOffsetMs = seekOffsetMs + 10000;
        } else {
            seekOffsetMs = seekOffsetMs + 10000;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void openDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("video Popup player");
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Asks whether to keep playing as audio. "Yes Play" is wired to the negative button and "No"
     * to the positive one. Yes detaches the subtitles, sends the task to the back without
     * finishing, and starts VideoPopup_PlayAudio with currentSongIndex, using the "DO" extra below API
     * 16 and an action string above it. No finishes the activity.
     */
    public void openDialogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
        builder.setMessage("Do you want to Play Audio in Background");
        builder.setNegativeButton("Yes Play", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }

                    moveTaskToBack(true);

                    Intent i = new Intent(VideoPopup_MainActivity.this, VideoPopup_PlayAudio.class);
                    i.putExtra("currentSongIndex", currentSongIndex);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        i.putExtra("DO", "Started");
                    } else {
                        i.setAction("examplecorp.vid.customnotification.action.startforeground");
                    }
                    startService(i);

                    back_ground_flag_on = true;
                    display_add = true;
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (Exception e) {
                }
            }
        });

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    back_ground_flag_on = false;
                    finish();

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (Exception e) {
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * From API 23 on, opens the overlay-permission settings page for this package. The result
     * comes back through onActivityResult with REQUEST_OVERLAY_PERMISSION.
     */
    public void requestManageOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
            }

        }

    }

    /**
     * "Cancel" is the positive button and "Open Settings" the negative one. Only the latter goes
     * on to requestManageOverlayPermission.
     */
    public void showAlertDialog(Activity context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null) builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestManageOverlayPermission();
            }
        });
        builder.show();
    }

    /**
     * isShown() is false when the layout or any ancestor is hidden, so in that case this call
     * makes playerLayout visible.
     */
    public void togglevisibility() {
        if (playerLayout.isShown()) {
            playerLayout.setVisibility(View.GONE);
        } else {
            playerLayout.setVisibility(View.VISIBLE);
            playerLayout.invalidate();
        }
    }

    public void updateControlBar(boolean show) {
        barShow = show;
    }

    /**
     * Posts ProgressUpdater after 100 ms. From then on it keeps re-posting itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(progressUpdater, 100L);
    }

    /**
     * A confirmed single tap (not half of a double tap) restarts the 20 s hide countdown, so the
     * controls stay up for 20 s after the last tap, and then toggles them.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        final VideoPopup_MainActivity activity;

        private MySimpleOnGestureListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            this.activity.hideControlsHandler.removeCallbacks(this.activity.hideControlsTask);
            this.activity.hideControlsHandler.postDelayed(this.activity.hideControlsTask, 20000);
            this.activity.togglevisibility();
            return true;
        }
    }

    /**
     * Each scale step multiplies the stored size by the detector's factor. The compound assignment
     * truncates back to int, so 1000 × 1.05 gives 1050. mRootParam takes the new size only while
     * the width is above fullScreenWidth and the height is below screenHeight.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaledHeight;
        private int scaledWidth;
        final VideoPopup_MainActivity activity;

        private MyScaleGestureListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            scaledWidth *= detector.getScaleFactor();

            scaledHeight *= detector.getScaleFactor();

            if (scaledWidth > activity.fullScreenWidth && scaledHeight < activity.screenHeight) {

                activity.mRootParam.width = scaledWidth;
                activity.mRootParam.height = scaledHeight;

            } else if (activity.resizeEnabled && scaledWidth > activity.fullScreenWidth && scaledHeight < activity.screenHeight) {

                activity.mRootParam.width = scaledWidth;
                activity.mRootParam.height = scaledHeight;

            }
            activity.rootLayout.setLayoutParams(activity.mRootParam);

            return true;

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaledWidth = activity.rootLayout.getWidth();
            scaledHeight = activity.rootLayout.getHeight();

            return true;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

    }

    // vertical scroll on the right edge changes volume, on the left edge brightness
    private class MyGestureListener1 extends GestureDetector.SimpleOnGestureListener {
        final VideoPopup_MainActivity activity;

        private MyGestureListener1(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float startX = e1.getX(), startY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = activity.getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();
            if (startX > windowWidth * 4.0 / 5.0)
                activity.onVolumeSlide((startY - y) / windowHeight);
            else if (startX < windowWidth / 5.0) {
                activity.onBrightnessSlide((startY - y) / windowHeight);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Flips the requested orientation between portrait and landscape, tracked in isLandscape.
     * The button image is the same in both cases.
     */
    class FullscreenClickListener implements View.OnClickListener {
        final VideoPopup_MainActivity activity;

        FullscreenClickListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            if (activity.isLandscape) {
                activity.fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
                activity.isLandscape = false;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
                activity.isLandscape = true;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Starts the progress loop on every press, then toggles between pause and start, swapping the
     * play and playing images.
     */
    class PlayPauseClickListener implements View.OnClickListener {
        final VideoPopup_MainActivity activity;

        PlayPauseClickListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            activity.updateProgressBar();
            if (VideoPopup_MainActivity.mVodView.isPlaying()) {
                activity.playButton.setBackgroundResource(R.drawable.tab_play);
                VideoPopup_MainActivity.mVodView.pause();
            } else {
                try {
                    activity.playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                    VideoPopup_MainActivity.mVodView.start();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Jumps back 5000 ms but never below 0. At 3000 ms, the result is 0. seekIndicator is set to 3
     * only when the full jump fits.
     */
    class BackwardClickListener implements View.OnClickListener {
        final VideoPopup_MainActivity activity;

        BackwardClickListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            // get current position
            int currentPosition = VideoPopup_MainActivity.mVodView.getCurrentPosition();
            // check if seekBackward time is greater than 0 sec
            if (currentPosition - activity.seekBackwardTime >= 0) {
                VideoPopup_MainActivity.mVodView.seekTo(currentPosition - activity.seekBackwardTime);
                activity.seekIndicator = 3;
            } else {
                // backward to starting position
                VideoPopup_MainActivity.mVodView.seekTo(0);
            }
        }
    }

    /**
     * Jumps forward 5000 ms, capped at the duration. With a duration of 60000 and a position of
     * 57000, 62000 is too far, so it seeks to 60000.
     */
    class ForwardClickListener implements View.OnClickListener {
        final VideoPopup_MainActivity activity;

        ForwardClickListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            // get current position
            int currentPosition = VideoPopup_MainActivity.mVodView.getCurrentPosition();
            // check if seekForward time is lesser than the duration
            if (activity.seekForwardTime + currentPosition <= VideoPopup_MainActivity.mVodView.getDuration()) {
                activity.buttonState = 2;
                VideoPopup_MainActivity.mVodView.seekTo(activity.seekForwardTime + currentPosition);
            } else {
                // forward to end position
                VideoPopup_MainActivity.mVodView.seekTo(VideoPopup_MainActivity.mVodView.getDuration());
            }
        }
    }

    class SubtitleClickListener implements View.OnClickListener {
        final VideoPopup_MainActivity activity;

        SubtitleClickListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            activity.showSubtitleTrackDialog();
        }
    }

    // pauses playback while the phone rings or a call is active
    class CallStateListener extends PhoneStateListener {
        final VideoPopup_MainActivity activity;

        CallStateListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (VideoPopup_MainActivity.mVodView != null && VideoPopup_MainActivity.mVodView.isPlaying()) {
                    activity.callPauseState = 1;
                    VideoPopup_MainActivity.mVodView.pause();
                    activity.playButton.setBackgroundResource(R.drawable.tab_play);
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (activity.callPauseState == 1) {
                    VideoPopup_MainActivity.mVodView.start();
                    activity.playButton.setBackgroundResource(R.drawable.tab_pos_blue);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK && VideoPopup_MainActivity.mVodView != null
                    && VideoPopup_MainActivity.mVodView.isPlaying()) {
                activity.callPauseState = 1;
                VideoPopup_MainActivity.mVodView.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Hides the control bar only if it is showing. togglevisibility on its own would show it
     * again.
     */
    class HideControlsTask implements Runnable {
        final VideoPopup_MainActivity activity;

        HideControlsTask(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void run() {
            if (activity.playerLayout.isShown()) {
                activity.togglevisibility();
            }
        }
    }

    /**
     * Finishes directly. Unlike onBackPressed, this never offers background audio.
     */
    class BackClickListener implements View.OnClickListener {
        final VideoPopup_MainActivity activity;

        BackClickListener(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * On each tick, copies the duration and position into the seek bar and both time labels, then
     * re-posts itself on mHandler. It has no stop condition of its own.
     */
    class ProgressUpdater implements Runnable {
        final VideoPopup_MainActivity activity;

        ProgressUpdater(VideoPopup_MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void run() {
            activity.seekbar.setMax(VideoPopup_MainActivity.mVodView.getDuration());
            activity.seekbar.setProgress(VideoPopup_MainActivity.mVodView.getCurrentPosition());
            long currentPosition = VideoPopup_MainActivity.mVodView.getCurrentPosition();
            // displaying max progress
            activity.maxPositionText.setText("" + activity.utils.milliSecondsToTimer(VideoPopup_MainActivity.mVodView.getDuration()));
            activity.currentPositionText.setText("" + activity.utils.milliSecondsToTimer(currentPosition));
            // running this again after 100 milliseconds
            activity.mHandler.postDelayed(this, 100L);
        }
    }
}
