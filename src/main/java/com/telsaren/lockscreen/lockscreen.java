/*
 * Full-screen activity, shown above the lock screen, that continues the current video in its own
 * MediaPlayer from the position of Newpop_MainActivity.mVodView and shows the file name and a
 * micro thumbnail. Its buttons toggle play and pause, step to the next entry of
 * GridViewAdapterVideoNew.mGalleryModelList, or return to Newpop_MainActivity. A call-state
 * listener registered in onCreate and removed in onDestroy pauses playback when a call rings or
 * goes off-hook and resumes it when the line goes idle. flag_incoming_call links those callbacks
 * to onPause and onResume, and the player is held in the static objPlayer1.
 */
package com.telsaren.lockscreen;

import android.app.Activity;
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

import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.telsaren.player.Newpop_MainActivity;
import com.video.pplayer.R;

import java.io.File;

public class lockscreen extends Activity implements  MediaPlayer.OnErrorListener {
    static Newpop_MainActivity context1;
    private int currentSongIndex = 0;
    /**
     * Written in onPause only while a call has paused playback; onResume seeks back to it.
     */
    public static int callPausePosition;
    public static MediaPlayer objPlayer1;
    static final String INTENT_KEY_APP_FOREGROUND = "app_foreground";
    public static boolean backToMain = false;
    public static int counter = 0;
    /**
     * Set only when a ringing or off-hook call paused a playing player, and cleared by onResume or
     * a back press; it gates the idle resume and the position save in onPause.
     */
    boolean flag_incoming_call = false;
    private boolean mForeground = false;
    public static String url3;
    Button pauseButton;
    Button deleteButton;
    Button nextButton;
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the starting intent carries no such extra.
        mForeground = getIntent ().getBooleanExtra ( INTENT_KEY_APP_FOREGROUND , false );
        getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        // Lets this window appear above the keyguard without unlocking.
        getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        setContentView ( R.layout.notification_template_icon_group );
        // Starts from the gallery entry that was playing, so Next moves to the one after it.
        currentSongIndex = GridViewAdapterVideoNew.currentpos;

        // Any exception while registering is swallowed, so the screen still works without call
        // handling.
        try {
            phoneStateListener = new CallStateListener ();
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if(mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        catch (Exception e){

        }

        pauseButton = (Button) findViewById(R.id.btnPause);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        nextButton = (Button) findViewById(R.id.btnNext);

        NextClickListener nextClickListener = new NextClickListener();
        PlayPauseClickListener playPauseClickListener = new PlayPauseClickListener();
        BackToMainClickListener backToMainClickListener = new BackToMainClickListener();
        nextButton.setOnClickListener(nextClickListener);
        pauseButton.setOnClickListener(playPauseClickListener);
        deleteButton.setOnClickListener(backToMainClickListener);


        url3 = Newpop_MainActivity.url;
        TextView song = (TextView) findViewById(R.id.textSongName);
        // Only the last path segment is shown, e.g. "/sdcard/Movies/a.mp4" shows "a.mp4".
        song.setText(new File(url3).getName());
        String filePath = url3;
        TextView appNameText = (TextView) findViewById(R.id.textAlbumName);
        appNameText.setText("Video Popup Player");
        ImageView imageview_mini = (ImageView) findViewById(R.id.imageViewAlbumArt);
        Bitmap bmThumbnail;
        // createVideoThumbnail returns null when no frame can be read, and a null bitmap leaves
        // the image view empty.
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        imageview_mini.setImageBitmap(bmThumbnail);
        // MediaPlayer.create returns null when the file cannot be prepared: the screen then
        // closes, as onError does.
        objPlayer1 = MediaPlayer.create(this, Uri.parse(url3));
        if (objPlayer1 == null) {
            finish();
            return;
        }
        objPlayer1.setLooping(false);
        // Seeking to the main video view's position makes playback carry on where it was rather
        // than restart.
        objPlayer1.seekTo(Newpop_MainActivity.mVodView.getCurrentPosition());
        objPlayer1.start();
        objPlayer1.setOnCompletionListener(new lockscreen.CompletionListener());





    }

    /**
     * Only swaps the button to the play icon; a later tap on it calls start, which replays from
     * the beginning after completion.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            pauseButton.setBackgroundResource(R.drawable.lock_screen_play);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only for a call-caused pause, so an ordinary pause does not
        // overwrite it.
        if(flag_incoming_call){
            callPausePosition = objPlayer1.getCurrentPosition();
        }

    }



    /**
     * Pauses rather than releases the player, so objPlayer1 is still usable after this activity
     * finishes.
     */
    class BackToMainClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            lockscreen.backToMain = true;
            objPlayer1.pause();
            Intent nextPage = new Intent(lockscreen.this, Newpop_MainActivity.class);
            startActivity(nextPage);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering with LISTEN_NONE stops the telephony service from calling back into this
        // finished activity.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    class CallStateListener extends PhoneStateListener{
        public void onCallStateChanged(int state,String incomingNumber){
            switch(state){
                case TelephonyManager.CALL_STATE_RINGING:
                    // The flag is set only if the player was actually playing, so a user pause is
                    // not undone when the call ends.
                    if (objPlayer1 != null && objPlayer1.isPlaying()){
                        flag_incoming_call = true;
                        objPlayer1.pause();
                        pauseButton.setBackgroundResource(R.drawable.lock_screen_play);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resumes when the phone goes idle, only if the call had paused playback.
                    if(objPlayer1 != null && flag_incoming_call){
                        objPlayer1.start();
                        pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                    if(objPlayer1 != null && objPlayer1.isPlaying()){
                        flag_incoming_call = true;
                        objPlayer1.pause();
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    @Override
    public void onBackPressed() {
        // The player is stopped and released, so objPlayer1 keeps pointing at a released instance
        // after this.
        objPlayer1.stop();
        objPlayer1.release();
        // A call no longer has a player to restore, nor onPause a position to read.
        flag_incoming_call = false;
        // Tells Newpop_MainActivity that the lock screen is no longer open.
        Newpop_MainActivity.lockScreenOpen = false;
        backToMain = false;

        finish();



    }

    @Override
    protected void onResume() {
        super.onResume();

        if(flag_incoming_call){
            flag_incoming_call = false;
            objPlayer1.seekTo(callPausePosition);
            pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
        }



    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        return true;
    }

    /**
     * The button background always shows the action the next tap will take.
     */
    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(objPlayer1.isPlaying()){
                objPlayer1.pause();
                pauseButton.setBackgroundResource(R.drawable.lock_screen_play); //change background to play button
            }else{
                objPlayer1.start();
                pauseButton.setBackgroundResource(R.drawable.lock_screen_pause); //change background to pause button
            }
        }
    }

    class NextClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Acts only when a later entry exists: with 5 entries, index 3 moves to 4, and at
            // index 4 the tap does nothing.
            if(currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1)){
                try {

                    // Resets the current player before the thumbnail check, so the old video stops
                    // even if the rest fails.
                    objPlayer1.reset();
                    pauseButton.setBackgroundResource(R.drawable.lock_screen_pause);
                    url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                    currentSongIndex = currentSongIndex + 1;
                    TextView  song = (TextView) findViewById(R.id.textSongName);
                    song.setText(new File(url3).getName());
                    String filePath = url3;
                    TextView appNameText = (TextView) findViewById(R.id.textAlbumName);
                    appNameText.setText(" Video Popup Player");
                    ImageView imageview_mini = (ImageView) findViewById(R.id.imageViewAlbumArt);
                    Bitmap bmThumbnail;
                    int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
                    bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, kind);
                    imageview_mini.setImageBitmap(bmThumbnail);
                    // A null thumbnail means the next file could not be decoded, so playback starts
                    // on the entry after it, if there is one, and the index moves on to it.
                    if(bmThumbnail == null && currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
                        objPlayer1.reset();
                        url3 = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
                        currentSongIndex = currentSongIndex + 1;
                        song.setText(new File(url3).getName());
                        filePath = url3;
                        appNameText.setText("Video Popup Player");
                        imageview_mini = (ImageView) findViewById(R.id.imageViewAlbumArt);


                    }
                        // Reloads the thumbnail for filePath, which is the skipped-to entry when
                        // the first one could not be decoded.
                        kind = MediaStore.Video.Thumbnails.MICRO_KIND;
                        bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, kind);
                        imageview_mini.setImageBitmap(bmThumbnail);
                        // The old player is released before a new one is created for url3.
                        objPlayer1.release();
                        objPlayer1 = MediaPlayer.create(lockscreen.this, Uri.parse(url3));
                        if (objPlayer1 == null) {
                            finish();  // as in onCreate
                            return;
                        }
                        objPlayer1.setLooping(false);
                        // The new file starts from its beginning; no seek is made.
                        objPlayer1.start();


                } catch (Exception e) {

                }
            }


        }
    }

}
