/*
 * Builds an ongoing notification from a custom RemoteViews layout that shows the current video's
 * file name, and posts it under id 2. The constructor stores its Context in a static field that
 * setListeners then uses to wrap four service intents for VideoPopup_PlayAudio, one per control.
 * So setListeners needs a constructor to have run first. Each new panel overwrites the static
 * fields of the one before, and notificationCancel removes id 2.
 */
package com.video.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.video.pplayer.R;

import java.io.File;

public class VideoPopup_NotificationPanel {
    public static RemoteViews remoteView;
    public static NotificationCompat.Builder nBuilder;
    public static NotificationManager nManager;
    public static String name;
    /**
     * Set by the constructor; setListeners reads it, so a call made before any construction has no
     * context.
     */
    public static Context parent;

    public VideoPopup_NotificationPanel(Context parent) {
        VideoPopup_NotificationPanel.parent = parent;
        nBuilder = new NotificationCompat.Builder(parent)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setAutoCancel(true);

        remoteView = new RemoteViews(parent.getPackageName(), R.layout.notification_template_custom_big);
        // A null url makes the File constructor throw; name then keeps its earlier value and the
        // layout's default text stays.
        try {
            name = new File(VideoPopup_MainActivity.url).getName();
            remoteView.setTextViewText(R.id.textSongName, name);

        }
        catch (Exception ex){

        }
        setListeners(remoteView);
        nBuilder.setContent(remoteView);
        nManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id again replaces the notification already shown rather than
        // adding another.
        nManager.notify(2, nBuilder.build());
    }

    public static void setListeners(RemoteViews view) {
        // All four intents target the same service and differ only in their action string.
        Intent playpause = new Intent(parent, VideoPopup_PlayAudio.class);

        playpause.setAction("examplecorp.vid.customnotification.action.play");
        // Each action uses its own request code (0, 1, 2, 4).
        PendingIntent pPlayPause = PendingIntent.getService(parent, 0, playpause, 0);
        view.setOnClickPendingIntent(R.id.play, pPlayPause);

        Intent stop = new Intent(parent, VideoPopup_PlayAudio.class);

        stop.setAction("examplecorp.vid.customnotification.action.stopforeground");
        PendingIntent pStop = PendingIntent.getService(parent, 1, stop, 0);
        view.setOnClickPendingIntent(R.id.cross, pStop);

        Intent openvideo = new Intent(parent, VideoPopup_PlayAudio.class);

        openvideo.setAction("examplecorp.vid.customnotification.action.open");
        PendingIntent pOpenVideo = PendingIntent.getService(parent, 2, openvideo, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, pOpenVideo);

        Intent next = new Intent(parent, VideoPopup_PlayAudio.class);

        next.setAction("examplecorp.vid.customnotification.action.next");
        PendingIntent pNext = PendingIntent.getService(parent, 4, next, 0);
        view.setOnClickPendingIntent(R.id.next, pNext);
    }

    public void notificationCancel() {
        // This id matches the one posted in the constructor; cancelling an id that is not showing
        // does nothing.
        nManager.cancel(2);
    }

}
