/*
 * Drives both player variants through the settings screen and the first-run subtitle probe on a
 * fake media store. One helper opens the gallery and settings, toggles five switches, and then
 * checks the effect of each. It plays a video in the popup service, shows its .srt cue, and
 * minimizes it. It then reopens the full-screen player with fresh statics and checks its pause and
 * back behaviour. A second helper makes the probe's file copy fail on full storage, then runs the
 * probe twice with stubbed track lists to see whether settings offers the internal-subtitle
 * switch.
 */
package com.video.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.video.pplayer.R;
import com.video.testing.FakeMediaStore;
import com.video.testing.PlayerVariant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The settings screen and what its switches govern; the subtitle probe. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installed anew in setUp, so each test starts from its own media list.
     */
    private FakeMediaStore store;

    @Before
    public void setUp() {
        // Resets both variants' statics and clears two static fields on each popup service class,
        // so no state from an earlier test leaks in.
        PlayerVariant.VIDEO.reset();
        PlayerVariant.TELSAREN.reset();
        for (Class<?> popup : new Class<?>[]{com.video.service.Defaultserv.class,
                com.telsaren.service.Defaultserv.class}) {
            PlayerVariant.set(popup, "previous_url_service4", null);
            PlayerVariant.set(popup, "start_service6", 0);
        }
        store = FakeMediaStore.install();
    }

    /**
     * Builds whichever activity the intent names, passing the intent itself, so a test can follow
     * a started intent into the next screen.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private void switchesReachWhatTheyGovern(PlayerVariant v, Class<? extends Service> defaultserv)
            throws Exception {
        // Registers a single video, a.mp4, and keeps its path for the subtitle file and the player
        // below.
        String path = PlayerVariant.videos(store, "a.mp4")[0];
        // A sibling .srt with one cue, "Hello", from 0 to 5 seconds, which the subtitle switch
        // should pick up.
        try (FileWriter srt = new FileWriter(path.replace(".mp4", ".srt"))) {
            srt.write("1\n00:00:00,000 --> 00:00:05,000\nHello\n");
        }
        // The probe has run, and the first screen has left the lock-screen player off.
        app.getSharedPreferences("videosettings", 0).edit().putBoolean("CheckInternalSubtitle", false)
                .putBoolean("lockscreen", false).commit();
        // Opens the gallery with the extras of a single-video popup-mode choice.
        ActivityController<? extends Activity> galleryScreen = Robolectric.buildActivity(v.gallery,
                new Intent().putExtra("flag", "single").putExtra("inputType", "video")
                        .putExtra("fullscreenmode", "popumode")).setup();
        Activity gallery = galleryScreen.get();
        gallery.findViewById(R.id.setting).performClick();
        Activity settings = open(shadowOf(gallery).getNextStartedActivity());
        // Each click toggles its switch once; the checks below show the resulting state: multiple
        // popups and both background-playing options off, subtitles and the lock screen on.
        for (int id : new int[]{R.id.switch_multiple_view, R.id.switch_background_playing,
                R.id.switch_background_playing_popup, R.id.switch_subtitle, R.id.switch_lockscreen}) {
            settings.findViewById(id).performClick();
        }

        // Multiple popups off: the tapped video plays in Defaultserv.
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        // Lets queued work fill the grid before its first row is clicked.
        PlayerVariant.idle();
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent())
                .performClick();
        // The bucket click swaps the grid to that bucket's videos, so the loop runs again before
        // the first video is clicked.
        PlayerVariant.idle();
        grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(defaultserv.getName(), start.getComponent().getClassName());
        // Creates the popup service and delivers its start command with flags 0 and start id 1.
        Robolectric.buildService(defaultserv, start).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The most recently added window is taken to be the popup that the service just attached.
        View popup = windows.get(windows.size() - 1);
        // .srt subtitles on: once the player is prepared, the cue at its position shows.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf((VideoView) popup.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        PlayerVariant.idle();
        assertEquals("Hello", ((TextView) popup.findViewById(R.id.subs_box)).getText().toString());
        // Background playing of popups off: minimize leaves the reopen notification.
        popup.findViewById(R.id.minimize).performClick();
        // Notification 4 must be posted once the popup is minimized.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4));

        // The full-screen player, on a later start of the app (statics anew, settings kept).
        galleryScreen.pause().stop().destroy();
        // Clears the variant's statics as a new app start would, while shared preferences keep the
        // switch states.
        v.reset();
        ActivityController<? extends Activity> fullScreen = v.openPlayer(0);
        // Lock screen on: the player's pause brings up the lock-screen player.
        fullScreen.pause();
        assertEquals(v.lockscreen.getName(),
                shadowOf(fullScreen.get()).getNextStartedActivity().getComponent().getClassName());
        // Background playing off: back closes the player without asking.
        fullScreen.resume().get().onBackPressed();
        assertTrue(fullScreen.get().isFinishing());
        // No alert dialog may have been shown for the back press.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void videoVariantSwitchesReachWhatTheyGovern() throws Exception {
        switchesReachWhatTheyGovern(PlayerVariant.VIDEO, com.video.service.Defaultserv.class);
    }

    @Test
    public void telsarenVariantSwitchesReachWhatTheyGovern() throws Exception {
        switchesReachWhatTheyGovern(PlayerVariant.TELSAREN, com.telsaren.service.Defaultserv.class);
    }

    /** The device's player, reporting tracks of these types (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_*). */
    private static MediaPlayer deviceReporting(final int... trackTypes) {
        return new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                TrackInfo[] tracks = new TrackInfo[trackTypes.length];
                for (int i = 0; i < tracks.length; i++) {
                    tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class,
                            ClassParameter.from(int.class, trackTypes[i]),
                            ClassParameter.from(MediaFormat.class, new MediaFormat()));
                }
                return tracks;
            }
        };
    }

    private void probeOffersInternalSubtitlesOnlyWhereFound(Class<? extends Activity> settingScreen,
            Class<? extends Activity> probeScreen) throws Exception {
        // The fixed path where the probe copies its sample video, asserted below as what the probe
        // plays.
        File copy = new File(Environment.getExternalStorageDirectory(), ".vedpop/tempvideo1.mkv");
        // Size of the bundled sample, used to check that the probe's copy is complete.
        int rawBytes = app.getResources().openRawResource(R.raw.tempvideo1).readAllBytes().length;
        // A copy that fails midway, here on full storage (/dev/full), leaves no file to pass for
        // the sample later.
        Activity failing = Robolectric.buildActivity(probeScreen).setup().get();
        copy.delete();
        // The target is replaced by a link to /dev/full, so writes to it fail.
        Files.createSymbolicLink(copy.toPath(), Paths.get("/dev/full"));
        // The copy's failure surfaces through reflection as a RuntimeException and is expected
        // here.
        try {
            ReflectionHelpers.callInstanceMethod(failing, "CopyRAWtoSDCard",
                    ClassParameter.from(int.class, R.raw.tempvideo1), ClassParameter.from(String.class, copy.getPath()));
        } catch (RuntimeException expected) {
        }
        assertFalse(copy.exists());
        // Runs the probe once with a device that reports a subtitle track and once with one that
        // does not.
        for (boolean found : new boolean[]{true, false}) {
            // First opening of settings (on a fresh install): the probe runs instead.
            app.getSharedPreferences("videosettings", 0).edit().clear().commit();
            ActivityController<? extends Activity> first = Robolectric.buildActivity(settingScreen).setup();
            assertTrue(first.get().isFinishing());
            Activity probe = open(shadowOf(first.get()).getNextStartedActivity());
            VideoView video = probe.findViewById(R.id.videoview);
            assertEquals(copy.getPath(), shadowOf(video).getVideoPath());
            // The probe must have written the whole sample over the earlier failed copy.
            assertEquals(rawBytes, copy.length());
            // The probe's info listener is read from the VideoView's private field, since the view
            // offers no getter.
            MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
            info.onInfo(found ? deviceReporting(1, 2, 3) : deviceReporting(1, 2),
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            Activity settings = open(shadowOf(probe).getNextStartedActivity());
            // The internal-subtitle switch is visible only when the probe found a subtitle track.
            assertEquals(found ? View.VISIBLE : View.GONE,
                    settings.findViewById(R.id.switch_internal_subtitle).getVisibility());
        }
    }

    @Test
    public void videoVariantProbeOffersInternalSubtitlesOnlyWhereFound() throws Exception {
        probeOffersInternalSubtitlesOnlyWhereFound(SettingActivity.class, textVideoSubtitileActivity.class);
    }

    @Test
    public void telsarenVariantProbeOffersInternalSubtitlesOnlyWhereFound() throws Exception {
        probeOffersInternalSubtitlesOnlyWhereFound(com.telsaren.setting.SettingActivity.class,
                com.telsaren.setting.textVideoSubtitileActivity.class);
    }
}
