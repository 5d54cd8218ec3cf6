/*
 * Short-lived service that paces a weekly reminder notification and reschedules itself with an
 * alarm. On each creation, when the enable flag is on, it does one of two things. If the day
 * counter has reached 7, it posts the notification and resets the counter. Otherwise, if the
 * weekday differs from the stored one, it adds one to the counter. In every case it then arms an
 * alarm for 4 PM the next day that starts this same service, and stops itself, so each alarm that
 * fires runs one more check.
 */
package com.telsaren.setting;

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

import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.inputgallary.gallery.config.InputLibraryConfig;
import com.video.pplayer.R;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CheckRecentRun extends Service {
	private static final String TAG = "CheckRecentPlay";
	private static Long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000L;
	private static Long MILLISECS_PER_MIN = 60 * 1000L;
	private static long delay = MILLISECS_PER_MIN * 1;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppSettings appsetting = AppSettings.getSettings(this);
		if (appsetting.getEnable()) {


			// Example: from 0, seven runs on new weekdays raise the counter to 7, and the next run
			// posts the notification instead of counting.
			if (appsetting.getDayCount() >= 7) {
				sendNotification();
				appsetting.setDayCount(0);
			} else {
				if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != appsetting.getWeekDay()) {
					appsetting.setDayCount(appsetting.getDayCount() + 1);
					// Storing today's DAY_OF_WEEK makes any further run on the same day add
					// nothing.
					appsetting.setWeekDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
				}
			}
		}

		setAlarm();
		stopSelf();
	}
	public void setAlarm(){
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Request code 131313 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
		// service, and cancel() drops its alarm, so one alarm is armed at a time.
		PendingIntent pi = PendingIntent.getService(this, 131313, new Intent(this, CheckRecentRun.class), PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		Calendar firingCal= Calendar.getInstance();
		firingCal.set(Calendar.HOUR, 4); // At the hour you wanna fire
		firingCal.set(Calendar.MINUTE, 00); // Particular minute
		firingCal.set(Calendar.SECOND, 00); // particular second
		// HOUR is the 12-hour field, so HOUR 4 together with PM gives 16:00:00 local time.
		firingCal.set(Calendar.AM_PM, Calendar.PM);

		// move the firing time to the following day, so it lies ahead on every weekday
		firingCal.add(Calendar.DATE, 1);

		long intendedTime = firingCal.getTimeInMillis();
		// RTC_WAKEUP counts in wall-clock time and wakes the device. On newer Android versions
		// set() may deliver the alarm somewhat late.
		am.set(AlarmManager.RTC_WAKEUP, intendedTime, pi);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void sendNotification() {
		NotificationManager mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		int notifyId = 131315;

		// Tapping the notification opens GalleryActivityNew with the stored video count type and
		// input type from InputLibraryConfig, plus a fixed popup mode. FLAG_UPDATE_CURRENT
		// refreshes those extras on an existing PendingIntent that uses code 131314.
		PendingIntent pendingIntent =
				PendingIntent.getActivity
						(this,
								131314,
								new Intent(this,GalleryActivityNew.class)
										.putExtra("flag", InputLibraryConfig.getSettings(this).get_Videocount_Type())
										.putExtra("inputType", InputLibraryConfig.getSettings(this).get_Input_Type())
										.putExtra("fullscreenmode", "popumode"),
								PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification when it is tapped, and DEFAULT_ALL adds the
		// default sound, vibration and lights.
		Notification notification =
				new Notification.Builder(this)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent)
						.setContentTitle("We Miss You!")
						.setContentText("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
						.setDefaults(Notification.DEFAULT_ALL)
						.setSmallIcon(R.mipmap.icon128)
						.setTicker("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
						.setWhen(System.currentTimeMillis())
						.getNotification();

		// With the fixed id 131315, a new reminder replaces an unread earlier one instead of
		// stacking.
		mNM.notify(notifyId, notification);


	}


}
