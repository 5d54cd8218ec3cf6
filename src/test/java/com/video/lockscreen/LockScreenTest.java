/*
 * Drives the lock-screen activity for both player variants through PlayerVariant, which supplies
 * each variant's player and lock-screen classes along with helpers for settings, reading fields,
 * and call-state changes. Every scenario reaches the lock screen the same way: it turns the
 * lock-screen setting on, opens a full-screen player on one of three videos, seeks to 3 s, pauses
 * it, and builds the activity that the pause started from that activity's own intent. The lock
 * screen's MediaPlayer is read by field name from the lock-screen class and inspected through
 * Robolectric's ShadowMediaPlayer. Call-listener counts taken before and after closing show
 * whether the lock screen unregisters its phone-state listener.
 */
package com.video.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.video.player.VodView;
import com.video.pplayer.R;
import com.video.testing.FakeMediaStore;
import com.video.testing.PlayerVariant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The lock-screen player the full-screen player opens on pause. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private String[] paths;

    @Before
    public void setUp() {
        // Resetting both before and after each test keeps settings and shared state from one
        // variant out of the next test.
        PlayerVariant.resetAll();
        // The returned paths keep the order given, so index 0, 1 and 2 passed to openPlayer mean
        // a.mp4, b.mp4 and c.mp4.
        paths = PlayerVariant.videos(FakeMediaStore.install(), "a.mp4", "b.mp4", "c.mp4");
    }

    @After
    public void tearDown() {
        PlayerVariant.resetAll();
    }

    /** Lock-screen setting on, the player of video {@code index} at 3 s paused: its lock screen. */
    private ActivityController<? extends Activity> lockScreen(PlayerVariant v, int index) {
        // The setting is turned on before the player opens, and the pause below is expected to
        // start the lock screen.
        v.setting("setlockscreen", true);
        ActivityController<? extends Activity> player = v.openPlayer(index);
        ((VodView) player.get().findViewById(R.id.vodView1)).seekTo(3000);
        // Pausing is what starts the lock screen; getNextStartedActivity takes that intent out of
        // the started-activity queue.
        player.pause();
        Intent intent = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(v.lockscreen.getName(), intent.getComponent().getClassName());
        // The lock screen is built from the player's own intent, so it receives the video and the
        // 3000 ms position the seek set.
        return Robolectric.buildActivity(v.lockscreen, intent).setup();
    }

    private void playsOnTheLockScreen(PlayerVariant v) {
        Activity lock = lockScreen(v, 0).get();
        MediaPlayer mp = (MediaPlayer) PlayerVariant.get(v.lockscreen, "objPlayer1");
        assertEquals(DataSource.toDataSource(paths[0]), shadowOf(mp).getDataSource());
        // Playback resumes at the 3000 ms the full-screen player had reached, not at zero.
        assertEquals(3000, mp.getCurrentPosition());
        assertTrue(mp.isPlaying());
        assertEquals("a.mp4", ((TextView) lock.findViewById(R.id.textSongName)).getText().toString());
        // btnPause toggles: the first click pauses and the second click resumes the same player.
        lock.findViewById(R.id.btnPause).performClick();
        assertFalse(mp.isPlaying());
        lock.findViewById(R.id.btnPause).performClick();
        assertTrue(mp.isPlaying());
        // Delete stops playback, reopens the full-screen player through the application context,
        // and finishes the lock screen.
        lock.findViewById(R.id.btnDelete).performClick();
        assertFalse(mp.isPlaying());
        assertEquals(v.player.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void videoVariantPlaysOnTheLockScreen() {
        playsOnTheLockScreen(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantPlaysOnTheLockScreen() {
        playsOnTheLockScreen(PlayerVariant.TELSAREN);
    }

    /** b.mp4 has no thumbnail on the device: Next goes on to c.mp4, in one player; c is the last. */
    private void nextPlaysInOnePlayer(PlayerVariant v) {
        Activity lock = lockScreen(v, 0).get();
        MediaPlayer first = (MediaPlayer) PlayerVariant.get(v.lockscreen, "objPlayer1");
        List<MediaPlayer> created = new ArrayList<>();
        // The listener is registered after the first player already exists, so the list only
        // collects players created by Next.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        lock.findViewById(R.id.btnNext).performClick();
        assertFalse(first.isPlaying());
        // The old player is released, reaching END, rather than being reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Skipping b.mp4 creates no player for it: exactly one new player exists, and it plays
        // c.mp4.
        assertEquals(1, created.size());
        assertTrue(created.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(paths[2]), shadowOf(created.get(0)).getDataSource());
        assertEquals("c.mp4", ((TextView) lock.findViewById(R.id.textSongName)).getText().toString());
        // c.mp4 is the last video, so a further Next creates no player and playback continues.
        lock.findViewById(R.id.btnNext).performClick();
        assertEquals(1, created.size());
        assertTrue(created.get(0).isPlaying());
    }

    @Test
    public void videoVariantNextPlaysInOnePlayer() {
        nextPlaysInOnePlayer(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantNextPlaysInOnePlayer() {
        nextPlaysInOnePlayer(PlayerVariant.TELSAREN);
    }

    /** Back closes the player, by "No" or by "Yes Play" (background audio): no lock screen. */
    private void backOpensNoLockScreen(PlayerVariant v) {
        v.setting("setlockscreen", true);
        v.setting("setbackgroundplaying", true);
        // In this app's dialog, POSITIVE is "No" and NEGATIVE is "Yes Play"; each answer runs
        // against a fresh player.
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ActivityController<? extends Activity> player = v.openPlayer(0);
            player.get().onBackPressed();
            // Back raises the confirmation dialog, and the answer is clicked on the latest dialog
            // shown.
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
            PlayerVariant.idle();
            // Pausing after the answer is the step that would otherwise open the lock screen, so
            // both "nothing started" and "something else started" count as a pass.
            player.pause();
            Intent started = shadowOf(player.get()).getNextStartedActivity();
            assertTrue(started == null || !started.getComponent().getClassName().equals(v.lockscreen.getName()));
        }
    }

    @Test
    public void videoVariantBackOpensNoLockScreen() {
        backOpensNoLockScreen(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantBackOpensNoLockScreen() {
        backOpensNoLockScreen(PlayerVariant.TELSAREN);
    }

    /** c.mp4, the last video, has no thumbnail either: Next from b.mp4 plays it. */
    private void nextPlaysTheLastVideo(PlayerVariant v) {
        // Opening on index 1, b.mp4, and pressing Next must land on index 2, the last video.
        lockScreen(v, 1).get().findViewById(R.id.btnNext).performClick();
        MediaPlayer mp = (MediaPlayer) PlayerVariant.get(v.lockscreen, "objPlayer1");
        assertEquals(DataSource.toDataSource(paths[2]), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
    }

    @Test
    public void videoVariantNextPlaysTheLastVideo() {
        nextPlaysTheLastVideo(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantNextPlaysTheLastVideo() {
        nextPlaysTheLastVideo(PlayerVariant.TELSAREN);
    }

    /** A video the device cannot prepare closes the lock screen, reached by Next or opened on. */
    private void closesOnAVideoItCannotPrepare(PlayerVariant v) {
        // The exception is registered before any lock screen exists, so any prepare of c.mp4, from
        // Next or from opening on it, throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths[2]), new IOException("unreadable"));
        Activity lock = lockScreen(v, 0).get();
        // Next from a.mp4 skips b.mp4 and reaches the unreadable c.mp4, which finishes the lock
        // screen.
        lock.findViewById(R.id.btnNext).performClick();
        assertTrue(lock.isFinishing());
        // A second lock screen opened directly on index 2 finishes as well.
        assertTrue(lockScreen(v, 2).get().isFinishing());
    }

    @Test
    public void videoVariantClosesOnAVideoItCannotPrepare() {
        closesOnAVideoItCannotPrepare(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantClosesOnAVideoItCannotPrepare() {
        closesOnAVideoItCannotPrepare(PlayerVariant.TELSAREN);
    }

    /** A call resumes only what it paused; Back while it rings closes the lock screen, deaf to calls. */
    private void callsResumeOnlyWhatTheyPaused(PlayerVariant v) {
        ActivityController<? extends Activity> lock = lockScreen(v, 0);
        MediaPlayer mp = (MediaPlayer) PlayerVariant.get(v.lockscreen, "objPlayer1");
        // EMULATE makes calls in a state the player does not allow take the shadow's emulated
        // error path instead of throwing, which keeps the call sequence below running.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The user pauses first; a call that rings and then ends must not restart playback it did
        // not pause.
        lock.get().findViewById(R.id.btnPause).performClick();
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(mp.isPlaying());
        // The user resumes, and ringing then pauses playback.
        lock.get().findViewById(R.id.btnPause).performClick();
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(mp.isPlaying());
        // The count is taken before closing so that the difference shows exactly one listener
        // being removed.
        int listeners = PlayerVariant.callListeners();
        lock.get().onBackPressed();
        // Running the full pause, stop and destroy sequence lets the lock screen release its
        // listener during teardown.
        lock.pause().stop().destroy();
        assertEquals(listeners - 1, PlayerVariant.callListeners());
    }

    @Test
    public void videoVariantCallsResumeOnlyWhatTheyPaused() {
        callsResumeOnlyWhatTheyPaused(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantCallsResumeOnlyWhatTheyPaused() {
        callsResumeOnlyWhatTheyPaused(PlayerVariant.TELSAREN);
    }
}
