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

    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is START_STICKY; the real work runs in onCreate.
        return 1;
    }

    public void onCreate() {
        super.onCreate();
        AppSettings appsetting = AppSettings.getSettings(this);
        if (appsetting.getEnable()) {
            // Reaching 7 posts the notification and resets the count. That pass does not update
            // the weekday, so the next changed day counts from 0.
            if (appsetting.getDayCount() >= 7) {
                sendNotification();
                appsetting.setDayCount(0);
            } else if (Calendar.getInstance().get(7) != appsetting.getWeekDay()) {
                appsetting.setDayCount(appsetting.getDayCount() + 1);
                appsetting.setWeekDay(Calendar.getInstance().get(7));
            }
        }
        // The alarm is always re-armed, even when the feature is off, so the check keeps
        // repeating.
        setAlarm();
        stopSelf();
    }

    public void setAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 268435456 is FLAG_UPDATE_CURRENT. The fixed request code 131313 lets cancel() replace
        // any earlier alarm.
        PendingIntent pi = PendingIntent.getService(this, 131313, new Intent(this, CheckRecentRun.class), 268435456);
        am.cancel(pi);
        Calendar firingCal = Calendar.getInstance();
        // This sets HOUR=4, MINUTE=0, SECOND=0 and AM_PM=1 (PM), which means 4:00 PM.
        firingCal.set(10, 4);
        firingCal.set(12, 0);
        firingCal.set(13, 0);
        firingCal.set(9, 1);
        // It moves to the next day, so the alarm lies ahead on every weekday.
        firingCal.add(Calendar.DATE, 1);
        // Type 0 is RTC_WAKEUP, which wakes the device at wall-clock time.
        am.set(0, firingCal.getTimeInMillis(), pi);
    }

    @SuppressLint({"NewApi"})
    @TargetApi(11)
    public void sendNotification() {
        @SuppressLint("WrongConstant") NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 134217728 is FLAG_CANCEL_CURRENT; defaults -1 is DEFAULT_ALL (sound, vibration, lights).
        notificationManager.notify(131315, new Notification.Builder(this).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 131314, new Intent(this, GalleryActivityNew.class)
                        .putExtra("flag", InputLibraryConfig.getSettings(this).get_Videocount_Type())
                        .putExtra("inputType", InputLibraryConfig.getSettings(this).get_Input_Type())
                        .putExtra("fullscreenmode", "popumode"), 134217728))
                .setContentTitle("We Miss You!")
                .setContentText("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
                .setDefaults(-1)
                .setSmallIcon(R.mipmap.icon128)
                .setTicker("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
                .setWhen(System.currentTimeMillis())
                .getNotification());
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
