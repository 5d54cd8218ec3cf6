/*
 * Keeps the current video's audio playing in a background service after the main activity hands it
 * off. The activity's URL and video position feed a MediaPlayer that starts where the video was. A
 * notification's buttons then send intents back to this same service for play/pause, next, stop
 * and open. Below Jelly Bean commands arrive as a "DO" extra; from Jelly Bean on they arrive as
 * intent actions, and the notification also makes the service foreground. The static objPlayer,
 * url1 and currentSongIndex are shared across service instances and with the call-state listener.
 * Next and completion steps walk GridViewAdapterVideoNew.mGalleryModelList, skipping a flagged
 * next item.
 */
package com.video.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_Const;

import java.io.File;
import java.io.IOException;

public class VideoPopup_PlayAudio  extends Service {

    static VideoPopup_NotificationPanel nPanel;
    /**
     * Shared by every command handler and by CallStateListener; null means nothing is loaded, and
     * play/pause, stop, next and open then just cancel the notification and stop the service.
     */
    public static MediaPlayer objPlayer;
    /**
     * Written as 100 on every start command and as 40 just before openPlayer launches the main
     * activity; nothing here reads it.
     */
    public static int flag_open_video=1;
    /**
     * Path of the item being played, taken from the main activity's url on a start command and
     * from the gallery list when stepping to another item.
     */
    public static String url1;
    /**
     * Index into mGalleryModelList of the playing item; it comes from the "currentSongIndex"
     * extra, which defaults to 0 when absent.
     */
    static int currentSongIndex;
    NotificationManager nManager;
    NotificationCompat.Builder nBuilder;
    /**
     * Shared notification view that later handlers edit and then re-post through nManager, using
     * nBuilder below Jelly Bean or status from Jelly Bean on.
     */
    RemoteViews remoteView;
    Notification status;
    /**
     * The "DO" extra of the current command, only used on the pre-Jelly Bean path.
     */
    String action;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    static VideoPopup_PlayAudio playAudioContext;
    /**
     * Kept so onDestroy can unregister the same listener instance that onCreate registered.
     */
    PhoneStateListener phoneStateListener;
    /** Items that failed to play one after the other; playback stops once the whole list has. */
    int failedInRow;

    private InterstitialAd mInterstitialAd;

    /**
     * Called once in onCreate and again after each ad is closed, so a fresh interstitial is
     * loading for the next show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private final String LOG_TAG = "NotificationService";
    private Handler mHandler;
    // Shows the interstitial once, shortly after the service is created
    private final Runnable showInterstitialTask = new Runnable() {
        public void run() {
            // If ads are off or the ad has not loaded within the delay, nothing is shown and the
            // task is not posted again.
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
        }
    };
    public VideoPopup_PlayAudio() {
    }
    @Override
    public void onCreate() {
        super.onCreate();

        playAudioContext=VideoPopup_PlayAudio.this;
        mHandler = new Handler();
        // The task runs on this thread only after onCreate returns, so mInterstitialAd, created on
        // the next line, is assigned by then.
        mHandler.postDelayed(showInterstitialTask,5000);
        mInterstitialAd = new InterstitialAd(this);
        // With ads off no unit id is set and no request is made, so isLoaded stays false.
        if (VideoPopup_Const.isActive_adMob){
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    requestNewInterstitial();
                }

            });
            requestNewInterstitial();
        }
        // Any exception while registering leaves the service running without call handling.
        try {
            phoneStateListener = new CallStateListener();
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } catch (Exception e) { }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only used as a started service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        flag_open_video=100;
        // Below Jelly Bean commands are read from the "DO" extra and shown in a NotificationCompat
        // notification; from Jelly Bean on they are read from the intent action.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            codebelow16(intent);
        }
        else
        {
            codeAbove16(intent);
        }

        // The system does not recreate the service with a null intent after killing it; playback
        // is not resumed on its own.
        return START_NOT_STICKY;
    }
    /**
     * Dispatches on the "DO" extra. "Started" builds and starts a new player, and the other four
     * values route to the shared handlers. Any other value is ignored.
     */
    private void codebelow16(Intent intent)
    {
        action = (String) intent.getExtras().get("DO");
        flag_open_video=100;
        if (action.equals("Started")) {
            currentSongIndex = intent.getIntExtra("currentSongIndex", 0);
            if (objPlayer != null) objPlayer.release();
            // With the background flag set, the player is built and prepared synchronously from
            // the path; otherwise MediaPlayer.create is used, which can return null for an
            // unplayable source; that takes the unsupported branch below.
            if (VideoPopup_MainActivity.back_ground_flag_on) {
                // Cleared so the path-based setup applies to this one start only.
                VideoPopup_MainActivity.back_ground_flag_on = false;
                url1 = VideoPopup_MainActivity.url;
                objPlayer = new MediaPlayer();
                try {
                    objPlayer.setDataSource(url1);
                    objPlayer.prepare();
                } catch (IOException e) {
                    // A failed prepare is only printed; the isPlaying check below then decides
                    // between playing and the unsupported message.
                    e.printStackTrace();
                }
            } else {
                url1 = VideoPopup_MainActivity.url;
                objPlayer = MediaPlayer.create(VideoPopup_PlayAudio.this,
                        Uri.parse(url1));
            }

            if (objPlayer != null) {
                // Resumes the audio at the millisecond position the video view had reached, so
                // sound continues where the picture stopped.
                objPlayer.seekTo(VideoPopup_MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }
            // False both when no player could be made and when start did not begin playback.
            if (objPlayer != null && objPlayer.isPlaying()) {
                showCompatNotification(VideoPopup_PlayAudio.this);
                // Registers the completion handler that decides what plays after this item.
                playinBackground(objPlayer);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                // Stops the service without a notification, since none has been posted on this
                // path.
                stopSelf();

            }
        } else if (action.equals("playpause")) {
            playpausePlayer();
        } else if (action.equals("stop")) {
            stopPlayer();
        } else if (action.equals("next")) {
            PlayNextVideo();
        } else if (action.equals("openvideo")) {
            openPlayer();
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void codeAbove16(Intent intent)
    {
        // The start action runs the same player setup as the pre-Jelly Bean "Started" branch; the
        // other actions come from the notification buttons built in showNotification.
        if (intent.getAction().equals("examplecorp.vid.customnotification.action.startforeground")) {
            currentSongIndex = intent.getIntExtra("currentSongIndex", 0);
            // A player left from an earlier start is released before it is replaced.
            if (objPlayer != null) objPlayer.release();
            if (VideoPopup_MainActivity.back_ground_flag_on) {
                VideoPopup_MainActivity.back_ground_flag_on = false;
                url1 = VideoPopup_MainActivity.url;
                objPlayer = new MediaPlayer();
                try {
                    objPlayer.setDataSource(url1);
                    objPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                url1 = VideoPopup_MainActivity.url;
                objPlayer = MediaPlayer.create(VideoPopup_PlayAudio.this,
                        Uri.parse(url1));
            }

            // create returns null for a source it cannot open, which takes the unsupported branch.
            if (objPlayer != null) {
                objPlayer.seekTo(VideoPopup_MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }
            if (objPlayer != null && objPlayer.isPlaying()) {
                // Also puts the service in the foreground with notification 101.
                showNotification(VideoPopup_PlayAudio.this);
                playinBackground(objPlayer);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }
        } else if (intent.getAction().equals("examplecorp.vid.customnotification.action.open")) {
            openPlayer();
        } else if (intent.getAction().equals("examplecorp.vid.customnotification.action.play")) {
            playpausePlayer();
        } else if (intent.getAction().equals("examplecorp.vid.customnotification.action.next")) {
            PlayNextVideo();
        } else if (intent.getAction().equals("examplecorp.vid.customnotification.action.stopforeground")) {
            // Leaves the foreground state and removes notification 101 before the player is
            // released.
            stopForeground(true);
            stopPlayer();
        }
    }
    /**
     * Builds the pre-Jelly Bean notification: a custom view showing the file name and a pause
     * icon, whose buttons carry "DO" extras. It is posted but not made foreground.
     */
    private void showCompatNotification(VideoPopup_PlayAudio parent){
        nBuilder =new NotificationCompat.Builder(parent).setContentTitle("Video Popup player")
        .setSmallIcon(R.drawable.notification)
            .setOngoing(true)
        .setAutoCancel(true);
        remoteView=new RemoteViews(parent.getPackageName(),R.layout.notification_template_custom_big);
        try{
            // Shows only the last path segment, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4"; any
            // failure leaves the default text.
            remoteView.setTextViewText(R.id.textSongName,new File(VideoPopup_MainActivity.url).getName());
            remoteView.setImageViewResource(R.id.play,R.drawable.pause_white_60);
        }catch (Exception e){}

        setListeners(remoteView, parent);
        nBuilder.setContent(remoteView);
        nManager=(NotificationManager)parent.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 101 is used by every notify and cancel here, so each re-post replaces this
        // notification and notificationCancel removes it.
        nManager.notify(101,nBuilder.build());

    }



    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(VideoPopup_PlayAudio parent) {

        remoteView=new RemoteViews(parent.getPackageName(),R.layout.notification_template_custom_big);
        try{
            remoteView.setTextViewText(R.id.textSongName,new File(VideoPopup_MainActivity.url).getName());
            remoteView.setImageViewResource(R.id.play,R.drawable.pause_white_60);
        }catch (Exception e){}

        Intent play_intent = new Intent(this, VideoPopup_PlayAudio.class);
        play_intent.setAction("examplecorp.vid.customnotification.action.play");
        // All four PendingIntents use request code 0 but carry different actions, so
        // Intent.filterEquals tells them apart and each button keeps its own intent.
        PendingIntent play_pending_intent = PendingIntent.getService(this, 0, play_intent, 0);
        remoteView.setOnClickPendingIntent(R.id.play, play_pending_intent);

        Intent next_intent = new Intent(this, VideoPopup_PlayAudio.class);
        next_intent.setAction("examplecorp.vid.customnotification.action.next");
        PendingIntent next_pending_intent = PendingIntent.getService(this, 0, next_intent, 0);
        remoteView.setOnClickPendingIntent(R.id.next, next_pending_intent);

        Intent stopfore_intent = new Intent(this, VideoPopup_PlayAudio.class);
        stopfore_intent.setAction("examplecorp.vid.customnotification.action.stopforeground");
        PendingIntent stopfore_pending_intent = PendingIntent.getService(this, 0, stopfore_intent, 0);
        remoteView.setOnClickPendingIntent(R.id.cross, stopfore_pending_intent);

        Intent open_intent = new Intent(this, VideoPopup_PlayAudio.class);
        open_intent.setAction("examplecorp.vid.customnotification.action.open");
        PendingIntent open_pending_intent = PendingIntent.getService(this, 0, open_intent, 0);
        remoteView.setOnClickPendingIntent(R.id.imageViewAlbumArt, open_pending_intent);

        // The custom view, flags and icon are set directly on the built Notification's fields
        // rather than through the builder.
        status = new Notification.Builder(parent).build();
        status.contentView = remoteView;
        // The ongoing flag keeps the notification from being swiped away while audio plays.
        status.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.notification;
        startForeground(101, status);
        nManager=(NotificationManager)parent.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(101, status);

    }

    /**
     * The four intents differ only in their "DO" extra, which Intent.filterEquals ignores. The
     * distinct request codes 0, 1, 2 and 4 are what keep four separate PendingIntents; with one
     * shared code, later calls would return the first intent.
     */
    public static void setListeners(RemoteViews view, VideoPopup_PlayAudio parent){
        Intent playpause = new Intent(parent, VideoPopup_PlayAudio.class);
        playpause.putExtra("DO", "playpause");
        view.setOnClickPendingIntent(R.id.play, PendingIntent.getService(parent, 0, playpause, 0));


        Intent stop = new Intent(parent, VideoPopup_PlayAudio.class);
        stop.putExtra("DO", "stop");
        view.setOnClickPendingIntent(R.id.cross, PendingIntent.getService(parent, 1, stop, 0));

        Intent openvideo = new Intent(parent, VideoPopup_PlayAudio.class);
        openvideo.putExtra("DO", "openvideo");
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, PendingIntent.getService(parent, 2, openvideo, 0));

        Intent next = new Intent(parent, VideoPopup_PlayAudio.class);
        next.putExtra("DO", "next");
        view.setOnClickPendingIntent(R.id.next, PendingIntent.getService(parent, 4, next, 0));

    }

    /**
     * Toggles the player and swaps the button icon between pause and play. It then re-posts the
     * notification with whichever object matches how it was built for this SDK level. Errors from
     * the notification update are ignored, so the player change still takes effect.
     */
    void playpausePlayer(){
        if(objPlayer==null){
            notificationCancel();
            stopSelf();
        }else if(objPlayer.isPlaying()){
            objPlayer.pause();
            try{
                remoteView.setImageViewResource(R.id.play,R.drawable.play_gray_60);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    nManager.notify(101,nBuilder.build());
                }
                else
                {
                    nManager.notify(101,status );
                }
            }catch (Exception e){}
        }else{
            objPlayer.start();
            try{
                remoteView.setImageViewResource(R.id.play,R.drawable.pause_white_60);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    nManager.notify(101,nBuilder.build());
                }
                else
                {
                    nManager.notify(101,status );
                }
            }catch (Exception e){}
        }
    }
    void stopPlayer(){
        // Collapses the notification shade so the tap's result is visible.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (objPlayer==null){
            notificationCancel();
            stopSelf();
        }else{
            objPlayer.stop();
            // Released and cleared, so later commands take the no-player branch.
            objPlayer.release();
            objPlayer = null;
            notificationCancel();
            stopSelf();
        }
    }

    /**
     * Moves to the next item, skipping it when its flag is set, and wraps to 0 with a toast
     * otherwise. With 5 items, index 2 and item 3 flagged, item 4 plays. At index 3 with item 4
     * flagged, 3 < 3 fails, so item 0 plays. At index 4 the outer test fails and item 0 plays.
     */
    void PlayNextVideo(){
        if(objPlayer==null){
            notificationCancel();
            stopSelf();
        }else{
            if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-1){
                if(!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()){
                    playAudiobyItsPosition(currentSongIndex + 1);
                }else{
                    if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-2){
                        playAudiobyItsPosition(currentSongIndex + 2);
                    }else{
                        Toast.makeText(VideoPopup_PlayAudio.this,"First Video of Folder",Toast.LENGTH_SHORT).show();
                        playAudiobyItsPosition(0);
                    }
                }
            }else{
                Toast.makeText(VideoPopup_PlayAudio.this,"First Video of Folder",Toast.LENGTH_SHORT).show();
                playAudiobyItsPosition(0);
            }
        }
    }

    /**
     * Hands control back to the main activity and then removes the notification and stops the
     * service.
     */
    void openPlayer(){
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if(objPlayer==null){
            notificationCancel();
            stopSelf();
        }else{
            flag_open_video=40;
            Intent intent=new Intent(VideoPopup_PlayAudio.this,VideoPopup_MainActivity.class);
            // Required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            notificationCancel();
            stopSelf();
        }
    }


    private void playinBackground(MediaPlayer objPlayer) {
        objPlayer.setOnCompletionListener(new PlaybackCompletionListener());
    }

    /**
     * Reuses the existing player for another list item. If the lookup throws, url1 and
     * currentSongIndex keep their old values and the previous item is loaded again.
     */
    private void playAudiobyItsPosition(int position) {
        try{
            url1=GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
            currentSongIndex =position ;
        }catch (Exception e){}
        try {
            // reset returns the player to its idle state, which setDataSource needs.
            objPlayer.reset();
            objPlayer.setDataSource(url1);
            objPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached even when prepare failed. If playback does not start, the next item is tried,
        // which recurses through the list until every item has failed in a row, and then stops.
        objPlayer.start();
        // The notification text follows the new item before the playing check below.
        remoteView.setTextViewText(R.id.textSongName,new File(url1).getName());
        try{
            remoteView.setImageViewResource(R.id.play,R.drawable.pause_white_60);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                nManager.notify(101,nBuilder.build());
            }
            else
            {
                nManager.notify(101,status );
            }
        }catch (Exception e){}
        if(!objPlayer.isPlaying()){
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            // With 3 unplayable items, failures count 1 and 2 step on through PlayNextVideo, and
            // the third reaches 3, which is not below 3, so stopPlayer ends playback.
            if (++failedInRow < GridViewAdapterVideoNew.mGalleryModelList.size()) {
                PlayNextVideo();
            } else {
                stopPlayer();
            }
        } else {
            // Any successful start resets the count, so only consecutive failures stop playback.
            failedInRow = 0;
        }

    }

    /**
     * Chooses what follows a finished item from the main activity's repeatCounter: 2 steps through
     * the list and 1 replays the same index. Any other value leaves the player stopped and shows
     * the play icon.
     */
    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // The list stepping matches PlayNextVideo, but wrapping to 0 shows no toast here.
            if(VideoPopup_MainActivity.repeatCounter==2){
                // Loop Play mode
                if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-1){
                    Log.e("GridViewAds","flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag()
                            +"and position=="+currentSongIndex+"1");
                    if(!GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()){
                        playAudiobyItsPosition(currentSongIndex + 1);
                    }else{
                        if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-2){
                            playAudiobyItsPosition(currentSongIndex + 2);
                        }else{
                            playAudiobyItsPosition(0);
                        }
                    }
                }else{
                    playAudiobyItsPosition(0);
                }
            }else if(VideoPopup_MainActivity.repeatCounter==1){
                // Single Play mode
                playAudiobyItsPosition(currentSongIndex);
            }else{
                try {
                    remoteView.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        nManager.notify(101, nBuilder.build());
                    } else {
                        nManager.notify(101, status);
                    }
                } catch (Exception e) {}
            }
        }
    }

    public void notificationCancel() {
        // An instance that never showed the notification, e.g. one started by a later tap, gets
        // the manager here.
        if (nManager == null) {
            nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        nManager.cancel(101);
    }

    @Override
    public void onDestroy() {

        // Cleared so nothing keeps a reference to a destroyed instance.
        playAudioContext = null;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE unregisters the listener so call changes no longer reach the static
            // player after the service ends.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Pauses the shared static player for calls and resumes it afterwards, independent of any
     * notification state.
     */
    class CallStateListener extends PhoneStateListener {
        // Set when a call paused playback, so only then does IDLE start it again.
        boolean pausedByCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Pauses for ringing or an active call. IDLE starts only what a call paused, not a
            // player the user paused.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                try {
                    if (VideoPopup_PlayAudio.objPlayer != null) {
                        if (VideoPopup_PlayAudio.objPlayer.isPlaying()) {
                            VideoPopup_PlayAudio.objPlayer.pause();
                            pausedByCall = true;
                        }
                    }
                } catch (Exception e) { }
            } else {
                // IDLE means no call is ringing or active, so playback may resume if a call paused
                // it.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    try {
                        if (VideoPopup_PlayAudio.objPlayer != null && pausedByCall) {
                            pausedByCall = false;
                            VideoPopup_PlayAudio.objPlayer.start();
                        }
                    } catch (Exception e) { }
                } else {
                    try {
                        // OFFHOOK pauses like RINGING. When a ringing call is answered the player
                        // is already paused, so pausedByCall stays true for the later IDLE.
                        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            if (VideoPopup_PlayAudio.objPlayer != null) {
                                if (VideoPopup_PlayAudio.objPlayer.isPlaying()) {
                                    VideoPopup_PlayAudio.objPlayer.pause();
                                    pausedByCall = true;
                                }
                            }
                        }
                    } catch (Exception e) {  }
                }
            }
            // Hands the change on to the base PhoneStateListener after handling it.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
