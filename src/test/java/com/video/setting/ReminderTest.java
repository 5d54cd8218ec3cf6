/*
 * Checks that leaving the first screen of either app variant starts a reminder service, and that
 * this service posts a "We Miss You!" notification only on its run a week later. The helper
 * follows the service's own chain of runs: each run is built from the intent saved in the alarm
 * the previous run scheduled. Each step moves the default time zone forward one day, so the device
 * clock reads 17:00 on successive days. The final notification must reopen the same gallery, with
 * the same extras, that the first screen started.
 */
package com.video.setting;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.video.pplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The weekly "We Miss You!" reminder, once the user has left the first screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Captured when the test instance is built, so the real default zone can be restored after the
     * loop replaces it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Clears each variant's cached static settings object, so no test sees settings loaded by
        // an earlier one.
        ReflectionHelpers.setStaticField(AppSettings.class, "settings", null);
        ReflectionHelpers.setStaticField(com.telsaren.setting.AppSettings.class, "settings", null);
    }

    @After
    public void tearDown() {
        // The zone set in the loop is JVM-wide, so later tests would otherwise run on a shifted
        // clock.
        TimeZone.setDefault(zone);
    }

    private void remindsAWeekAfterLeavingTheFirstScreen(Class<? extends Activity> firstScreen)
            throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Clicking start records the gallery intent, and stopping the screen is what starts the
        // reminder service, read back two lines later.
        ActivityController<? extends Activity> first = Robolectric.buildActivity(firstScreen).setup();
        first.get().findViewById(R.id.ll_Start).performClick();
        Intent gallery = shadowOf(first.get()).getNextStartedActivity();
        first.pause().stop();
        Intent run = shadowOf(app).getNextStartedService();
        // The service class is taken from the started intent, so the same helper serves both
        // variants.
        Class<? extends Service> reminder = Class.forName(run.getComponent().getClassName())
                .asSubclass(Service.class);
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Offset that puts local time at 17:00 today; if it is now 09:00 UTC this is +8h, and at
        // 20:00 UTC it is -3h.
        long evening = 17 * 3600000L - System.currentTimeMillis() % 86400000L;
        for (int day = 0; day <= 7; day++) {
            // Each run falls a day later, at 17:00 (after the 16:00 alarm) on the device's clock.
            TimeZone.setDefault(new SimpleTimeZone((int) (day * 86400000L + evening), "day" + day));
            Service service = Robolectric.buildService(reminder, run).create().get();
            // The notification must be absent on days 0 to 6 and present only on the day-7 run.
            assertEquals(day == 7, shadowOf(notifications).getNotification(131315) != null);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) service
                    .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertTrue("alarm in the past on day " + day,
                    alarm.getTriggerAtMs() > System.currentTimeMillis());
            // The next run uses the intent stored in this alarm, so the chain breaks if a run
            // fails to reschedule.
            run = shadowOf(alarm.operation).getSavedIntent();
        }
        Notification weMissYou = shadowOf(notifications).getNotification(131315);
        assertEquals("We Miss You!", shadowOf(weMissYou).getContentTitle().toString());
        Intent tap = shadowOf(weMissYou.contentIntent).getSavedIntent();
        // Tapping the notification must lead to the same gallery component the start button
        // opened.
        assertEquals(gallery.getComponent(), tap.getComponent());
        for (String extra : new String[]{"flag", "inputType", "fullscreenmode"}) {
            assertEquals(gallery.getStringExtra(extra), tap.getStringExtra(extra));
        }
    }

    @Test
    public void videoVariantRemindsAWeekAfterLeavingTheFirstScreen() throws Exception {
        remindsAWeekAfterLeavingTheFirstScreen(com.video.pplayer.VideoPopup_FirstScreen.class);
    }

    @Test
    public void telsarenVariantRemindsAWeekAfterLeavingTheFirstScreen() throws Exception {
        remindsAWeekAfterLeavingTheFirstScreen(com.telsaren.vdplayer.Newpop_FirstScreen.class);
    }
}
