/*
 * Self-rescheduling background service for a re-engagement reminder. Each time it is created, it
 * may bump a stored day counter, or post a notification once seven days have been counted. It then
 * books an alarm for 4 PM the next day that starts this service again, and stops itself. Counting
 * state lives in AppSettings, so it survives between these short-lived runs.
 */
package com.video.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.video.inputgallary.gallery.GalleryActivityNew;
import com.video.inputgallary.gallery.config.InputLibraryConfig;
import com.video.pplayer.R;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CheckRecentRun extends Service {
    private static Long MILLISECS_PER_DAY = 86400000L;
    private static Long MILLISECS_PER_MIN = 60000L;
    private static final String TAG = "CheckRecentPlay";
    private static long delay = MILLISECS_PER_MIN * 1;

    /**
     * START_STICKY asks the system to recreate the service if its process is killed after a start.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The real work runs in onCreate.
        return START_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        AppSettings appsetting = AppSettings.getSettings(this);
        // Example: with dayCount 6 after a Monday run, a Tuesday run makes it 7 and stores Tuesday
        // (3). A Wednesday run sends the reminder and resets the count to 0 without storing
        // Wednesday, so Thursday (5) differs from 3 and counts as 1.
        if (appsetting.getEnable()) {
            if (appsetting.getDayCount() >= 7) {
                sendNotification();
                appsetting.setDayCount(0);
            } else if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != appsetting.getWeekDay()) {
                appsetting.setDayCount(appsetting.getDayCount() + 1);
                appsetting.setWeekDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            }
        }
        // The alarm is booked even when counting is disabled, so the daily chain of runs keeps
        // going.
        setAlarm();
        // Once the next run is booked, nothing remains to do, so the service ends within onCreate.
        stopSelf();
    }

    public void setAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The fixed request code 131313 lets cancel() replace any earlier alarm.
        PendingIntent pi = PendingIntent.getService(this, 131313, new Intent(this, CheckRecentRun.class), PendingIntent.FLAG_CANCEL_CURRENT);
        // Any alarm already registered for this PendingIntent is removed before the new time is
        // set.
        am.cancel(pi);
        // Example: a run on Monday at 9:30 AM gives Monday at 4:00:00 PM, and the add below makes
        // it Tuesday at 4:00 PM.
        Calendar firingCal = Calendar.getInstance();
        // HOUR is the 12-hour field, so together with AM_PM set to PM this means 4:00 PM.
        firingCal.set(Calendar.HOUR, 4);
        firingCal.set(Calendar.MINUTE, 0);
        firingCal.set(Calendar.SECOND, 0);
        firingCal.set(Calendar.AM_PM, Calendar.PM);
        // It moves to the next day, so the alarm lies ahead on every weekday.
        firingCal.add(Calendar.DATE, 1);
        // An RTC_WAKEUP alarm wakes the device at wall-clock time.
        am.set(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), pi);
    }

    @SuppressLint({"NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void sendNotification() {
        // The fixed notification id 131315 makes a new reminder replace an earlier one still
        // shown. Request code 131314 with FLAG_UPDATE_CURRENT refreshes the extras on the existing
        // PendingIntent. The extras are read from InputLibraryConfig when the notification is
        // posted. Tapping opens GalleryActivityNew in popup mode, and auto-cancel removes the
        // notification.
        @SuppressLint("WrongConstant") NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(131315, new Notification.Builder(this).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 131314, new Intent(this, GalleryActivityNew.class)
                        .putExtra("flag", InputLibraryConfig.getSettings(this).get_Videocount_Type())
                        .putExtra("inputType", InputLibraryConfig.getSettings(this).get_Input_Type())
                        .putExtra("fullscreenmode", "popumode"), PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle("We Miss You!")
                .setContentText("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.icon128)
                .setTicker("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
                .setWhen(System.currentTimeMillis())
                .getNotification());
    }

    /**
     * Started only, never bound; returning null refuses binding.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
}
