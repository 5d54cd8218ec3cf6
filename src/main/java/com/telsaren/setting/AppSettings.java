/*
 * Typed getters and setters over one private SharedPreferences file, with each getter and setter
 * pair tied to its own key string. getSettings hands out one shared instance built from the
 * context of its first call; contexts passed later are not used. Every setter commits at once
 * through the single editor made in the constructor, so the value is on disk when the call
 * returns. Getters supply a default when a key was never written. CheckRecentRun uses the enable,
 * dayCount and weekDay keys to pace its reminder.
 */
package com.telsaren.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AppSettings {
	private SharedPreferences appSharedPrefs;
	/**
	 * Created once and reused by every setter. Each put is committed in the same call, so no edit
	 * is left pending between calls.
	 */
	private SharedPreferences.Editor prefsEditor;
	private String inappCount = "inappcount" ;
	private String popupCount = "popupcount" ;
	private String VIDEO_TEXT_SETTINGS = "videosettings";
	private String ratingFlag = "ratingFlag";
	private String userVersion = "userVersion";
	private String multipleview = "multipleview";
	private String backgroundplaying = "backgroundplaying";
	private String backgroundplayingPopop = "backgroundplayingPopop";
	private String Subtitle = "Subtitle";
	private String InternalSubtitle = "InternalSubtitle";
	
	private String ShowInternalSubtitleInDevice = "ShowInternalSubtitleInDevice";
	
	private String CheckInternalSubtitle = "CheckInternalSubtitle";
	
	private String lockscreen= "lockscreen";
	private String show_full_screen_add;
	private static AppSettings settings;
	private String log_flag="log_flag";
	private String purchaseFlag ="purchaseFlag";
	private String dayCount = "dayCount" ;
	private String weekDay = "weekDay";
	private String enable = "enable" ;
	private String navigation_activity_native_ads_1 = "navigation_activity_native_ads_1";
	private String neverFlag = "neverFlag";
	private String audioCount = "audioCount";
	public AppSettings(Context context) {
		appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS,Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * Lazy singleton. The first caller's context decides which preferences back every later call.
	 */
	public static AppSettings getSettings(Context ctx){
		if (settings == null)
		{
			settings = new AppSettings(ctx);
		}
		return settings;
	}
	public void setPopupCount(int count) {
		// commit() writes synchronously, so this call blocks until the value is stored.
		prefsEditor.putInt(popupCount, count).commit();
	}

	public int getPopupCount() {
		return appSharedPrefs.getInt(popupCount, 0);
	}
	public void setLog(boolean log) {
		prefsEditor.putBoolean(log_flag, log).commit();
	}
	public boolean getLog() {
		return appSharedPrefs.getBoolean(log_flag,false);
	}
	public void setMultipleView(boolean MultipleView) {
		prefsEditor.putBoolean(multipleview, MultipleView).commit();
	}

	public boolean getMultipleView() {
		// The multiple-view, background-playing, popup-playing, check-internal-subtitle and
		// lock-screen keys default to true; the other boolean keys default to false.
		return appSharedPrefs.getBoolean(multipleview, true);
	}
	public void setbackgroundplaying(boolean flag) {
		prefsEditor.putBoolean(backgroundplaying, flag).commit();
	}

	public boolean getbackgroundplaying() {
		return appSharedPrefs.getBoolean(backgroundplaying, true);
	}

	public void setbackgroundplayingPopup(boolean backgroundplayingPopup) {
		prefsEditor.putBoolean(backgroundplayingPopop, backgroundplayingPopup).commit();
	}
	public boolean getbackgroundplayingPopup() {
		return appSharedPrefs.getBoolean(backgroundplayingPopop, true);
	}
	public void setSubtitle(boolean flag ) {
		prefsEditor.putBoolean(Subtitle, flag).commit();
	}
	public boolean getSubtitle() {
		return appSharedPrefs.getBoolean(Subtitle, false);
	}
	public void setInternalSubtitle(boolean flag ) {
		prefsEditor.putBoolean(InternalSubtitle, flag).commit();
	}

	public boolean getInternalSubtitle() {
		return appSharedPrefs.getBoolean(InternalSubtitle, false);
	}
	
	public void setShowInternalSubtitleOptionInDevice(boolean SubtitleFlagInDevice ) {
		prefsEditor.putBoolean(ShowInternalSubtitleInDevice, SubtitleFlagInDevice).commit();
	}
	/**
	 * textVideoSubtitileActivity sets this according to whether it found a timed-text track. It
	 * reads false until that activity runs.
	 */
	public boolean getShowInternalSubtitleOptionInDevice() {
		return appSharedPrefs.getBoolean(ShowInternalSubtitleInDevice, false);
	}	
	public void setCheckInternalSubtitle(boolean flag ) {
		prefsEditor.putBoolean(CheckInternalSubtitle, flag).commit();
	}
	public boolean getCheckInternalSubtitle() {
		// Reads true until textVideoSubtitileActivity clears it after probing the sample video.
		return appSharedPrefs.getBoolean(CheckInternalSubtitle, true);
	}
	
	public void setlockscreen(boolean flag ) {
		prefsEditor.putBoolean(lockscreen, flag).commit();
	}
	public boolean getlockscreen() {
		return appSharedPrefs.getBoolean(lockscreen, true);
	}	
	public boolean getRatingFlag() {
		return appSharedPrefs.getBoolean(ratingFlag, false);
	}

	public void setRatingFlag(boolean flag) {
		prefsEditor.putBoolean(ratingFlag, flag).commit();
	}


	public void setDayCount(int count) {
		prefsEditor.putInt(dayCount, count).commit();
	}

	public int getDayCount()
	{
		// The number of weekday changes CheckRecentRun has counted since its last reminder; 0
		// before any change is counted.
		return appSharedPrefs.getInt(dayCount, 0);
	}

	public void setWeekDay(int count) {
		prefsEditor.putInt(weekDay, count).commit();
	}

	public int getWeekDay()
	{
		// When unset, the default is one less than today's DAY_OF_WEEK (1 is Sunday, 7 is
		// Saturday). On a Tuesday (3) the default reads as 2, so it never equals today and
		// CheckRecentRun counts its first run. On a Sunday the default is 0, which is also outside
		// 1 to 7.
		return appSharedPrefs.getInt(weekDay, Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1);
	}

	public boolean getEnable() {
		// Master switch for the weekly reminder; it reads false until setEnable(true) is called.
		return appSharedPrefs.getBoolean(enable, false);
	}

	public void setEnable(boolean flag) {
		prefsEditor.putBoolean(enable, flag).commit();
	}


}
