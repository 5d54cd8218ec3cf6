/*
 * Shows a full-screen control panel above the lock screen for the video the main activity was
 * playing. It opens its own MediaPlayer on VideoPopup_MainActivity.url and starts from the main
 * video view's position. Buttons toggle play and pause, step to the next entry of
 * GridViewAdapterVideoNew.mGalleryModelList, or pause and return to the main activity. A
 * phone-state listener pauses playback during calls and restarts it on idle. It shares
 * flag_incoming_call with onPause and onResume so that the position saved when a call paused
 * playback is restored.
 */
package com.video.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.pplayer.R;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.player.VideoPopup_MainActivity;

import java.io.File;

public class lockscreen extends Activity implements MediaPlayer.OnErrorListener {
    /**
     * The single player that every listener here drives; NextClickListener replaces it and
     * onBackPressed releases it.
     */
    public static MediaPlayer objPlayer1;
    public static String url3;
    static VideoPopup_MainActivity context1;
    /**
     * A position in milliseconds, written by onPause while a call holds playback and read back by
     * onResume.
     */
    public static int callPausePosition;
    /**
     * Set true when the user leaves through OpenMainClickListener, and reset to false by the back
     * button.
     */
    public static boolean backToMain = false;
    public static int counter = 0;
    Button pauseButton, deleteButton, nextButton;
    /**
     * Index into mGalleryModelList of the item now playing; it starts at the gallery's currentpos.
     */
    private int currentSongIndex = 0;
    boolean flag_incoming_call = false;
    static final String INTENT_KEY_APP_FOREGROUND = "app_foreground";
    private boolean mForeground = false;
    StateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives false.
        mForeground = getIntent().getBooleanExtra(INTENT_KEY_APP_FOREGROUND, false);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // This flag lets the activity be shown above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        setContentView(R.layout.notification_template_icon_group);
        currentSongIndex = GridViewAdapterVideoNew.currentpos;
        // If listener registration throws, the screen still plays but has no call handling.
        try {
            phoneStateListener = new StateListener();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {

        }

        // All player buttons
        pauseButton = (Button) findViewById(R.id.btnPause);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new NextClickListener());
        pauseButton.setOnClickListener(new PlayPauseClickListener());
        deleteButton.setOnClickListener(new OpenMainClickListener());
        // The same path supplies the title, the thumbnail and the player's source.
        url3 = VideoPopup_MainActivity.url;
        TextView song = (TextView) findViewById(R.id.textSongName);
        song.setText(new File(url3).getName());
        String filePath = url3;
        TextView appNameText = (TextView) findViewById(R.id.textAlbumName);
        appNameText.setText("Video Popup Player");
        ImageView imageview_mini = (ImageView) findViewById(R.id.imageViewAlbumArt);
        Bitmap bmThumbnail;
        // This may return null for a file it cannot decode; the image view then shows nothing.
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        imageview_mini.setImageBitmap(bmThumbnail);

        objPlayer1 = MediaPlayer.create(this, Uri.parse(url3));
        // create returns null for a file it cannot prepare: the screen closes, as onError does.
        if (objPlayer1 == null) {
            finish();
            return;
        }
        objPlayer1.setLooping(false);
        // Playback continues where the main video view stands: if that view is at 42000 ms, sound
        // starts at 42000 ms rather than at zero.
        objPlayer1.seekTo(VideoPopup_MainActivity.mVodView.getCurrentPosition());
        objPlayer1.start();
        // This listener is attached only to the player made here.
        objPlayer1.setOnCompletionListener(new PlaybackCompletionListener());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set only by the call listener when it paused active playback, so ordinary
        // pauses do not overwrite callPausePosition.
        if (flag_incoming_call == true) {
            // remember where playback stopped so onResume can continue from there
            callPausePosition = objPlayer1.getCurrentPosition();
        }

    }

    @Override
    protected void onDestroy() {
        // Registering LISTEN_NONE stops call callbacks after the activity is gone; otherwise they
        // would reach the player and views of a destroyed screen.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // After release the player can no longer be used, so this screen must finish.
        objPlayer1.stop();
        objPlayer1.release();
        // A call no longer has a player to restore, nor onPause a position to read.
        flag_incoming_call = false;
        VideoPopup_MainActivity.lockScreenOpen = false;
        backToMain = false;
        finish();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seek restores the position saved in onPause, and clearing the flag keeps the next
        // ordinary pause from recording a position.
        if (flag_incoming_call == true) {
            flag_incoming_call = false;
            objPlayer1.seekTo(callPausePosition);
            pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        finish();
        return true;
    }

    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // check for already playing
            if (objPlayer1.isPlaying()) {
                objPlayer1.pause();

                // The icon shows play because the next tap resumes playback.
                pauseButton.setBackgroundResource(R.drawable.lock_screen_play);

            } else {
                // Resume song
                objPlayer1.start();
                pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
            }
        }
    }

    class OpenMainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            backToMain = true;
            // The player is paused, not released, so objPlayer1 still holds the prepared video
            // after this screen finishes.
            objPlayer1.pause();
            Intent main = new Intent(lockscreen.this,
                    VideoPopup_MainActivity.class);

            startActivity(main);
            finish();
        }
    }

    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // only advance when there is a next video in the gallery list
            if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)) {
                try {
                    // Resetting stops the old source before the fields change; the player itself
                    // is released and replaced below.
                    objPlayer1.reset();
                    pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
                    url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                    currentSongIndex = currentSongIndex + 1;
                    TextView song = (TextView) findViewById(R.id.textSongName);
                    song.setText(new File(url3).getName());
                    String filePath = url3;
                    TextView appNameText = (TextView) findViewById(R.id.textAlbumName);
                    appNameText.setText(" Video Popup Player");
                    ImageView imageview_mini = (ImageView) findViewById(R.id.imageViewAlbumArt);
                    Bitmap bmThumbnail;
                    bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    imageview_mini.setImageBitmap(bmThumbnail);
                    // A null thumbnail usually means the file could not be decoded, so this branch
                    // moves on to the following item, if there is one, which the player below plays.
                    if (bmThumbnail == null && currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {


                        // The skip happens at most once per click. If items 2 and 3 follow index 1
                        // and item 2 yields no thumbnail, item 3 is loaded; an undecodable item 3
                        // is still played.
                        objPlayer1.reset();
                        url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                        currentSongIndex = currentSongIndex + 1;

                        song.setText(new File(url3).getName());
                        filePath = url3;
                        appNameText.setText("Video Popup Player");
                        imageview_mini = (ImageView) findViewById(R.id.imageViewAlbumArt);
                    }
                    // The thumbnail is computed again for filePath, which may have moved on to the
                    // skipped-to item.
                    imageview_mini.setImageBitmap(ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND));
                    objPlayer1.release();
                    // A fresh player is created for the final url3, without the completion
                    // listener set in onCreate.
                    objPlayer1 = MediaPlayer.create(lockscreen.this, Uri.parse(url3));
                    if (objPlayer1 == null) {
                        finish();  // as in onCreate
                        return;
                    }
                    objPlayer1.setLooping(false);
                    objPlayer1.start();


                } catch (Exception e) {
                }


            }

        }
    }


    // In case incoming calls
    class StateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Playback pauses only if it was running, so the flag records only a pause that the
            // call caused.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // incoming call

                if (objPlayer1 != null) {// check for empty player
                    if (objPlayer1.isPlaying()) {
                        // pause the player
                        flag_incoming_call = true;
                        objPlayer1.pause();

                        pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Phone idle

                if (objPlayer1 != null && flag_incoming_call) {
                    // When the phone goes idle, playback restarts only if the call had paused it.
                    objPlayer1.start();
                    pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);

                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // A call is dialing, active or on hold
                if (objPlayer1 != null) {// check for empty player
                    if (objPlayer1.isPlaying()) {
                        // pause the player
                        flag_incoming_call = true;
                        objPlayer1.pause();
                    }
                }
            }
            // The base class implementation is called after the local handling.
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    /**
     * Only the icon changes; calling start after completion plays the file again from the
     * beginning.
     */
    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // playback finished: show the play icon again
            pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
        }
    }

}
