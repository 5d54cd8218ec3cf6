/*
 * Typed settings store backed by the private SharedPreferences file "videosettings". getSettings
 * lazily creates one shared instance. Each setting has a key-name field: setters write through one
 * shared editor and commit immediately, and getters read with a per-key default. CheckRecentRun
 * uses the enable, dayCount and weekDay values to pace its reminder. textVideoSubtitileActivity
 * writes the internal-subtitle flags after probing a video's tracks.
 */
package com.video.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AppSettings {
    /**
     * Cached instance built on the first getSettings call and returned for every later call,
     * whatever context is passed.
     */
    private static AppSettings settings;
    private SharedPreferences appSharedPrefs;
    /**
     * One editor reused by every setter; each put is followed by its own commit.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * The string values of these fields are the stored preference keys, so changing a value
     * strands data already saved under the old key.
     */
    private String CheckInternalSubtitle = "CheckInternalSubtitle";
    private String InternalSubtitle = "InternalSubtitle";
    private String ShowInternalSubtitleInDevice = "ShowInternalSubtitleInDevice";
    private String show_full_screen_add;
    private String Subtitle = "Subtitle";
    private String VIDEO_TEXT_SETTINGS = "videosettings";
    private String audioCount = "audioCount";
    private String backgroundplaying = "backgroundplaying";
    private String backgroundplayingPopop = "backgroundplayingPopop";
    private String dayCount = "dayCount";
    private String enable = "enable";
    private String inappCount = "inappcount";
    private String lockscreen = "lockscreen";
    private String log_flag = "log_flag";
    private String multipleview = "multipleview";
    private String navigation_activity_native_ads_1 = "navigation_activity_native_ads_1";
    private String neverFlag = "neverFlag";
    private String popupCount = "popupcount";
    private String purchaseFlag = "purchaseFlag";
    private String ratingFlag = "ratingFlag";
    private String userVersion = "userVersion";
    private String weekDay = "weekDay";

    /**
     * The constructor is public, so a direct call builds a second object; it still reads and
     * writes the same "videosettings" file.
     */
    public AppSettings(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(this.VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = this.appSharedPrefs.edit();
    }

    /**
     * Only the first caller's context is used to open the preferences; later contexts are ignored.
     */
    public static AppSettings getSettings(Context ctx) {
        if (settings == null) {
            settings = new AppSettings(ctx);
        }
        return settings;
    }

    public void setPopupCount(int count) {
        // commit blocks until the value is written and returns success, which every setter here
        // discards.
        this.prefsEditor.putInt(this.popupCount, count).commit();
    }

    public int getPopupCount() {
        return this.appSharedPrefs.getInt(this.popupCount, 0);
    }

    public void setLog(boolean log) {
        this.prefsEditor.putBoolean(this.log_flag, log).commit();
    }

    public boolean getLog() {
        return this.appSharedPrefs.getBoolean(this.log_flag, false);
    }

    public void setMultipleView(boolean MultipleView) {
        this.prefsEditor.putBoolean(this.multipleview, MultipleView).commit();
    }

    public boolean getMultipleView() {
        // Defaults to true when never set, as do the background-playing, popup background-playing,
        // CheckInternalSubtitle and lock-screen flags; the other booleans default to false and the
        // counters to 0.
        return this.appSharedPrefs.getBoolean(this.multipleview, true);
    }

    public void setbackgroundplaying(boolean backgroundplaying) {
        this.prefsEditor.putBoolean(this.backgroundplaying, backgroundplaying).commit();
    }

    public boolean getbackgroundplaying() {
        return this.appSharedPrefs.getBoolean(this.backgroundplaying, true);
    }

    public void setbackgroundplayingPopup(boolean backgroundplayingPopup) {
        this.prefsEditor.putBoolean(this.backgroundplayingPopop, backgroundplayingPopup).commit();
    }

    public boolean getbackgroundplayingPopup() {
        return this.appSharedPrefs.getBoolean(this.backgroundplayingPopop, true);
    }

    public void setSubtitle(boolean Subtitle) {
        this.prefsEditor.putBoolean(this.Subtitle, Subtitle).commit();
    }

    public boolean getSubtitle() {
        return this.appSharedPrefs.getBoolean(this.Subtitle, false);
    }

    public void setInternalSubtitle(boolean InternalSubtitle) {
        this.prefsEditor.putBoolean(this.InternalSubtitle, InternalSubtitle).commit();
    }

    public boolean getInternalSubtitle() {
        return this.appSharedPrefs.getBoolean(this.InternalSubtitle, false);
    }

    public void setShowInternalSubtitleOptionInDevice(boolean SubtitleFlagInDevice) {
        // Written by textVideoSubtitileActivity: true only when its probe finds a timed-text track
        // after the first track.
        this.prefsEditor.putBoolean(this.ShowInternalSubtitleInDevice, SubtitleFlagInDevice).commit();
    }

    public boolean getShowInternalSubtitleOptionInDevice() {
        return this.appSharedPrefs.getBoolean(this.ShowInternalSubtitleInDevice, false);
    }

    public void setCheckInternalSubtitle(boolean CheckInternalSubtitle) {
        // The probe in textVideoSubtitileActivity always writes false here, whatever it finds.
        this.prefsEditor.putBoolean(this.CheckInternalSubtitle, CheckInternalSubtitle).commit();
    }

    public boolean getCheckInternalSubtitle() {
        return this.appSharedPrefs.getBoolean(this.CheckInternalSubtitle, true);
    }

    public void setlockscreen(boolean lockscreen) {
        this.prefsEditor.putBoolean(this.lockscreen, lockscreen).commit();
    }

    public boolean getlockscreen() {
        return this.appSharedPrefs.getBoolean(this.lockscreen, true);
    }

    public boolean getRatingFlag() {
        return this.appSharedPrefs.getBoolean(this.ratingFlag, false);
    }

    public void setRatingFlag(boolean flag) {
        this.prefsEditor.putBoolean(this.ratingFlag, flag).commit();
    }

    public void setDayCount(int count) {
        // CheckRecentRun raises this by one for each new weekday it sees and resets it to 0 after
        // sending its reminder.
        this.prefsEditor.putInt(this.dayCount, count).commit();
    }

    public int getDayCount() {
        return this.appSharedPrefs.getInt(this.dayCount, 0);
    }

    public void setWeekDay(int count) {
        // Holds the Calendar.DAY_OF_WEEK value (1 to 7) last counted by CheckRecentRun.
        this.prefsEditor.putInt(this.weekDay, count).commit();
    }

    public int getWeekDay() {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. When unset, the default is today minus
        // one, so the first check sees a change; for example, Wednesday (4) gives 3.
        return this.appSharedPrefs.getInt(this.weekDay, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    public boolean getEnable() {
        // Gates the day counting in CheckRecentRun; with the default false, no days are counted
        // and no reminder is sent.
        return this.appSharedPrefs.getBoolean(this.enable, false);
    }

    public void setEnable(boolean flag) {
        this.prefsEditor.putBoolean(this.enable, flag).commit();
    }
}
