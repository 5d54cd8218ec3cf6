/*
 * Builds an ongoing notification whose custom view shows the current file name and four buttons,
 * then posts it under id 2. setListeners wires each button to a service intent for
 * Newpop_PlayAudio with its own action string. notificationCancel removes the notification by that
 * same id. All state lives in static fields, so each new panel overwrites the builder, view,
 * manager and context left by the previous one.
 */
package com.telsaren.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.video.pplayer.R;

import java.io.File;

public class Newpop_NotificationPanel {

    public static RemoteViews remoteView;
    public static NotificationCompat.Builder pvBuilder;
    public static NotificationManager pvManager;
    public static Context parent;

    public static String name;

    public Newpop_NotificationPanel(Context parent) {
        super();
        // Must be set before setListeners, which builds its intents from this static context.
        Newpop_NotificationPanel.parent = parent;
        pvBuilder = new NotificationCompat.Builder(parent)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true).setAutoCancel(true);

        remoteView = new RemoteViews(parent.getPackageName(),
                R.layout.notification_template_custom_big);
        // If Newpop_MainActivity.url is null, new File throws NullPointerException; it is caught
        // and the layout's default text stays.
        try {
            name = (new File(Newpop_MainActivity.url)).getName();
            remoteView.setTextViewText(R.id.textSongName, name);
        }
        catch (Exception e){

        }
        Newpop_NotificationPanel.setListeners(remoteView);
        pvBuilder.setContent(remoteView);
        pvManager = (NotificationManager) parent
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is the one notificationCancel cancels; posting again with it replaces the shown
        // notification.
        pvManager.notify(2, pvBuilder.build());
    }

    public static void setListeners(RemoteViews view) {
        Intent play = new Intent(parent, Newpop_PlayAudio.class);
        play.setAction("xavierllc.vid.customnotification.action.play");
        // Each action uses its own request code.
        PendingIntent pPlay = PendingIntent.getService(parent, 0, play, 0);
        view.setOnClickPendingIntent(R.id.play, pPlay);

        Intent stop = new Intent(parent, Newpop_PlayAudio.class);
        stop.setAction("xavierllc.vid.customnotification.action.stopforeground");
        PendingIntent pStop = PendingIntent.getService(parent, 1, stop, 0);
        view.setOnClickPendingIntent(R.id.cross, pStop);

        Intent openvideo= new Intent(parent, Newpop_PlayAudio.class);
        openvideo.setAction("xavierllc.vid.customnotification.action.open");
        PendingIntent pOpenVideo = PendingIntent.getService(parent, 2, openvideo, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, pOpenVideo);

        Intent next = new Intent(parent, Newpop_PlayAudio.class);
        next.setAction("xavierllc.vid.customnotification.action.next");
        PendingIntent pNext = PendingIntent.getService(parent, 4, next, 0);
        view.setOnClickPendingIntent(R.id.next, pNext);

    }

    /**
     * Works only after a panel has been built, since pvManager is assigned only in the
     * constructor.
     */
    public void notificationCancel() {
        pvManager.cancel(2);
    }

}
