/*
 * Exercises the full-screen player of both variants through PlayerVariant: play and pause,
 * seek-bar drags and skip buttons, orientation toggling, edge swipes for volume and brightness,
 * the repeat button's modes, SRT subtitles, unsupported formats, the hand-off to a popup service,
 * resuming after Home, and pinch zoom. Videos are added to a fresh fake store, the player is
 * opened on one index, and views are driven with clicks or hand-built MotionEvents. No real
 * decoding happens, so the completion, error and prepared callbacks are taken from the VodView's
 * shadow and fired directly. Results are read from that shadow, AudioManager, the window
 * attributes and the window manager's views.
 */
package com.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

/** The full-screen player of My Creation, and its hand-off to a popup. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore store;

    @Before
    public void setUp() {
        PlayerVariant.resetAll();
        store = FakeMediaStore.install();
    }

    @After
    public void tearDown() {
        PlayerVariant.resetAll();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger put down, moved to (x2, y2) and lifted on the view. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Events are spaced 50 ms apart; the first move already reaches x2 and only goes halfway
        // in y, so both horizontal and vertical drags cross intermediate points.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The video ends on the device. */
    private static void end(VodView video) {
        // Pausing first means any playing state afterwards must come from the completion handler
        // restarting playback.
        video.pause();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    private void playsTheTappedVideo(PlayerVariant v) {
        String[] paths = PlayerVariant.videos(store, "a.mp4", "b.mp4", "c.mp4");
        Activity player = v.openPlayer(1).get();
        VodView video = player.findViewById(R.id.vodView1);
        // openPlayer(1) plays paths[1], which the player sets as a URI string rather than as a
        // path.
        assertEquals(paths[1], shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // no timed-text track: the internal-subtitle controls stay hidden
        assertEquals(View.GONE, player.findViewById(R.id.subtitle_btn).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.SubtitleTextView).getVisibility());
        player.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());

        // The duration is set before idling, so the player's periodic update picks it up for the
        // seek bar.
        shadowOf(video).setDuration(60000);
        PlayerVariant.idle();
        SeekBar bar = player.findViewById(R.id.mplayer_seekbar);
        // Dragging from the middle to the right edge seeks to the full duration, 60000 ms.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(60000, video.getCurrentPosition());
        // Backward skips 5 s: 60000 becomes 55000 ms.
        player.findViewById(R.id.backword_btn).performClick();
        assertEquals(55000, video.getCurrentPosition());
        PlayerVariant.idle();
        // Times are shown as m:ss: 55000 ms is "0:55" and 60000 ms is "1:00".
        assertEquals("0:55", text(player, R.id.mplayer_curpos));
        assertEquals("1:00", text(player, R.id.mplayer_maxpos));
        // Two forward skips from 55000 would reach 65000, but the position stays at 60000, so
        // forward stops at the duration.
        player.findViewById(R.id.forword_btn).performClick();
        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(60000, video.getCurrentPosition());

        player.findViewById(R.id.fullscreenbtn).performClick();
        // The button alternates the requested orientation: 0 is landscape and 1 is portrait in the
        // platform's orientation constants.
        assertEquals(0, player.getRequestedOrientation());
        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(1, player.getRequestedOrientation());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at volume 0 means any later rise shows that the right-edge swipe raised it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View root = player.findViewById(R.id.root_view);
        int w = player.getWindowManager().getDefaultDisplay().getWidth();
        int h = player.getWindowManager().getDefaultDisplay().getHeight();
        // An upward swipe 2 px from the right edge, from three quarters to one quarter of the
        // screen height, raises the volume.
        drag(root, w - 2, h * 0.75f, w - 2, h * 0.25f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        // The same swipe on the left edge raises the window brightness above half.
        drag(root, 2, h * 0.75f, 2, h * 0.25f);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);
    }

    @Test
    public void videoVariantPlaysTheTappedVideo() {
        playsTheTappedVideo(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantPlaysTheTappedVideo() {
        playsTheTappedVideo(PlayerVariant.TELSAREN);
    }

    private void followsTheRepeatMode(PlayerVariant v) {
        String[] paths = PlayerVariant.videos(store, "a.mp4", "b.mp4", "c.mp4");
        Activity player = v.openPlayer(1).get();
        VodView video = player.findViewById(R.id.vodView1);
        // In the initial mode the end of a video stops playback.
        end(video);
        assertFalse(video.isPlaying());
        // One press replays the same video when it ends.
        player.findViewById(R.id.suffle_btn).performClick();
        end(video);
        assertTrue(video.isPlaying());
        assertEquals(paths[1], shadowOf(video).getVideoURIString());
        // A second press moves on to the next video and wraps from the last back to the first:
        // paths[2], then paths[0].
        player.findViewById(R.id.suffle_btn).performClick();
        end(video);
        assertEquals(paths[2], shadowOf(video).getVideoURIString());
        end(video);
        assertEquals(paths[0], shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // A third press returns to the mode that stops at the end, so the button cycles through
        // three modes.
        player.findViewById(R.id.suffle_btn).performClick();
        end(video);
        assertFalse(video.isPlaying());
    }

    @Test
    public void videoVariantFollowsTheRepeatMode() {
        followsTheRepeatMode(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantFollowsTheRepeatMode() {
        followsTheRepeatMode(PlayerVariant.TELSAREN);
    }

    private void showsTheSrtSubtitles(PlayerVariant v) throws Exception {
        String[] paths = PlayerVariant.videos(store, "a.mp4");
        // The .srt file sits beside the video with the same base name and holds one cue shown from
        // 1 s to 3 s.
        Files.write(new File(paths[0].replace(".mp4", ".srt")).toPath(),
                "1\n00:00:01,000 --> 00:00:03,000\nHello there\n\n".getBytes("UTF-8"));
        v.setting("setSubtitle", true);
        Activity player = v.openPlayer(0).get();
        // A separately prepared MediaPlayer at 1500 ms is handed to the prepared callback, so the
        // subtitle code reads a position inside the cue.
        MediaPlayer device = new MediaPlayer();
        device.setDataSource(paths[0]);
        device.prepare();
        device.seekTo(1500);
        shadowOf((VodView) player.findViewById(R.id.vodView1)).getOnPreparedListener().onPrepared(device);
        PlayerVariant.idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.subs_box).getVisibility());
        assertEquals("Hello there", text(player, R.id.subs_box));
    }

    @Test
    public void videoVariantShowsTheSrtSubtitles() throws Exception {
        showsTheSrtSubtitles(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantShowsTheSrtSubtitles() throws Exception {
        showsTheSrtSubtitles(PlayerVariant.TELSAREN);
    }

    private void closesOnUnsupportedVideos(PlayerVariant v) {
        // b.mpeg at index 1 is refused as soon as the player opens.
        PlayerVariant.videos(store, "a.mp4", "b.mpeg");
        Activity mpeg = v.openPlayer(1).get();
        assertTrue(mpeg.isFinishing());
        assertEquals("Unsupported Video Format. Pl. Select another Video", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts ensures the later check sees a toast raised by the error callback
        // and not the earlier one.
        ShadowToast.reset();
        Activity player = v.openPlayer(0).get();
        assertFalse(player.isFinishing());
        VodView video = player.findViewById(R.id.vodView1);
        // An error reported during playback of a.mp4 also closes the player with the same message.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(player.isFinishing());
        assertEquals("Unsupported Video Format. Pl. Select another Video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoVariantClosesOnUnsupportedVideos() {
        closesOnUnsupportedVideos(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantClosesOnUnsupportedVideos() {
        closesOnUnsupportedVideos(PlayerVariant.TELSAREN);
    }

    private void handsTheVideoToAPopup(PlayerVariant v) {
        String[] paths = PlayerVariant.videos(store, "a.mp4", "b.mp4");
        Activity player = v.openPlayer(0).get();
        ((VodView) player.findViewById(R.id.vodView1)).seekTo(3000);
        player.findViewById(R.id.popup_btn).performClick();
        // Without overlay permission the button only shows the permission dialog and starts no
        // service.
        assertEquals("Permission needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        player.findViewById(R.id.popup_btn).performClick();
        // With permission, the player finishes and starts the popup service.
        assertTrue(player.isFinishing());
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(v.serv.getName(), intent.getComponent().getClassName());
        ServiceController<? extends Service> popup = Robolectric.buildService(
                v.serv.asSubclass(Service.class), intent).create().startCommand(0, 1);
        VodView shown = null;
        // The popup's video is found by searching the window manager's added views for the view
        // with id videoView.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.videoView) != null) shown = window.findViewById(R.id.videoView);
        }
        assertEquals(paths[0], shadowOf(shown).getVideoURIString());
        // The popup continues from the 3000 ms the player had reached.
        assertEquals(3000, shown.getCurrentPosition());
        assertTrue(shown.isPlaying());
        popup.destroy();
    }

    @Test
    public void videoVariantHandsTheVideoToAPopup() {
        handsTheVideoToAPopup(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantHandsTheVideoToAPopup() {
        handsTheVideoToAPopup(PlayerVariant.TELSAREN);
    }

    /** Home and back goes on with the current video; a closed player stops its updates and calls. */
    private void carriesOnWhereItWasLeft(PlayerVariant v) {
        String[] paths = PlayerVariant.videos(store, "a.mp4", "b.mp4", "c.mp4");
        ActivityController<? extends Activity> controller = v.openPlayer(1);
        Activity player = controller.get();
        VodView video = player.findViewById(R.id.vodView1);
        // Two presses select the mode that moves to the next video, so the end below switches to
        // paths[2].
        player.findViewById(R.id.suffle_btn).performClick();
        player.findViewById(R.id.suffle_btn).performClick();
        end(video);
        video.seekTo(2000);
        // Leaving and returning through pause, stop, restart and resume keeps the same video, the
        // 2000 ms position and playback.
        controller.pause().stop().restart().resume();
        assertEquals(paths[2], shadowOf(video).getVideoURIString());
        assertEquals(2000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        int listeners = PlayerVariant.callListeners();
        // Destroying the player removes exactly one call listener.
        controller.pause().stop().destroy();
        assertEquals(listeners - 1, PlayerVariant.callListeners());
        // After destroy, the position label no longer follows seeks, so the periodic updates have
        // stopped.
        String shown = text(player, R.id.mplayer_curpos);
        video.seekTo(4000);
        PlayerVariant.idle();
        assertEquals(shown, text(player, R.id.mplayer_curpos));
    }

    @Test
    public void videoVariantCarriesOnWhereItWasLeft() {
        carriesOnWhereItWasLeft(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantCarriesOnWhereItWasLeft() {
        carriesOnWhereItWasLeft(PlayerVariant.TELSAREN);
    }

    /** Two fingers at x1 and x2 on the view's line y; pointer 1 goes down or up with this action. */
    private static MotionEvent fingers(int action, float x1, float x2, float y) {
        // Pointer ids 0 and 1 are both fingers with pressure 1, placed on the same line y.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x1 : x2;
            coords[i].y = y;
            coords[i].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        // The pointer index bits mark pointer 1 as the one going down or up; for MOVE the masked
        // action is still a move.
        return MotionEvent.obtain(t, t, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Full screen turns the device to landscape; spreading two fingers enlarges the video. */
    private void pinchEnlargesTheVideo(PlayerVariant v) {
        PlayerVariant.videos(store, "a.mp4");
        ActivityController<? extends Activity> controller = v.openPlayer(0);
        // Full screen only requests landscape, so the qualifiers are changed and a configuration
        // change is applied by hand.
        controller.get().findViewById(R.id.fullscreenbtn).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        PlayerVariant.idle();
        View root = controller.get().findViewById(R.id.root_view);
        // 470 is the root's width in landscape before any zoom.
        assertEquals(470, root.getWidth());
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 135, 160, 0));
        // The fingers start 200 px apart, at 135 and 335, then spread to 240 and 260 px along y
        // 160.
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 135, 335, 160));
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 115, 355, 160));
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 105, 365, 160));
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 105, 365, 160));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 105, 160, 0));
        PlayerVariant.idle();
        // After the fingers lift, the root is wider than the 470 it started at.
        assertTrue(root.getWidth() > 470);
    }

    @Test
    public void videoVariantPinchEnlargesTheVideo() {
        pinchEnlargesTheVideo(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantPinchEnlargesTheVideo() {
        pinchEnlargesTheVideo(PlayerVariant.TELSAREN);
    }
}
