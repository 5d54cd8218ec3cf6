/*
 * Covers background audio for both player variants. Pressing Back in the full-screen player and
 * answering "Yes Play" starts the PlayAudio service, which plays the video's sound in a
 * MediaPlayer and posts a foreground notification. Notification clicks are made by inflating its
 * content views and clicking them; each intent that lands in the application's started-service
 * queue is delivered back to the same ServiceController, so one service instance sees the whole
 * sequence. The return-slot activity posts a second panel with the same controls. Further
 * scenarios cover replacing the player on a repeated start, unreadable files, and call handling,
 * each checked through the shadows of MediaPlayer, the service and NotificationManager.
 */
package com.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/**
 * Background audio from the full-screen player (PlayAudio and its
 * notification) and the notification panel of NotificationReturnSlot.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String[] paths;
    /**
     * audio and start are filled by playInBackground, which every scenario calls first; tap and
     * the repeated-start scenario depend on both.
     */
    private ServiceController<? extends Service> audio;
    private Intent start;

    @Before
    public void setUp() {
        PlayerVariant.resetAll();
        paths = PlayerVariant.videos(FakeMediaStore.install(), "a.mp4", "b.mp4", "c.mp4");
    }

    @After
    public void tearDown() {
        PlayerVariant.resetAll();
    }

    /** The player at 4 s, back, "Yes Play": returns the audio player PlayAudio started. */
    private MediaPlayer playInBackground(PlayerVariant v) {
        // The seek to 4000 ms gives the service a position to start from.
        Activity player = v.openPlayer(0).get();
        ((VodView) player.findViewById(R.id.vodView1)).seekTo(4000);
        player.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Play Audio in Background", shadowOf(dialog).getMessage().toString());
        // NEGATIVE is the "Yes Play" button of this dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PlayerVariant.idle();
        // The start intent is kept so that a later scenario can send it again unchanged.
        start = shadowOf(app).getNextStartedService();
        // The first start uses start id 1; later deliveries use 2 and 3.
        audio = Robolectric.buildService(v.playAudio.asSubclass(Service.class), start)
                .create().startCommand(0, 1);
        // The service's player is read by field name from the PlayAudio class.
        return (MediaPlayer) PlayerVariant.get(v.playAudio, "objPlayer");
    }

    /** Taps the view with this id in the notification; PlayAudio gets what the tap sent. */
    private void tap(Notification notification, int id) {
        // Each call inflates a fresh copy of the RemoteViews, and the click fires its pending
        // intent, which Robolectric records as a started service.
        notification.contentView.apply(app, null).findViewById(id).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        // The intent must target the running service's class before it is delivered to that same
        // instance; every tap uses start id 2.
        assertEquals(audio.get().getClass().getName(), sent.getComponent().getClassName());
        audio.withIntent(sent).startCommand(0, 2);
    }

    private String title(Notification notification) {
        return ((TextView) notification.contentView.apply(app, null).findViewById(R.id.textSongName))
                .getText().toString();
    }

    private void playsTheAudioFromThePlayer(PlayerVariant v) {
        MediaPlayer mp = playInBackground(v);
        assertEquals(DataSource.toDataSource(paths[0]), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        assertEquals(4000, mp.getCurrentPosition());
        Notification n = shadowOf(audio.get()).getLastForegroundNotification();
        assertEquals("a.mp4", title(n));

        // Advancing the main looper clock by 500 ms moves playback from 4000 to 4500 ms, which the
        // reopened player is expected to continue from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Tapping the album art is expected to open the full-screen player, whose intent is then
        // used to build it.
        tap(n, R.id.imageViewAlbumArt);
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(v.player, open).setup().get();
        VodView video = player.findViewById(R.id.vodView1);
        assertEquals(paths[0], shadowOf(video).getVideoPath());
        // The video resumes where the audio had got to: 4000 plus 500 ms.
        assertEquals(4500, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        // Handing back to the video releases the audio player and stops the service.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
    }

    @Test
    public void videoVariantPlaysTheAudioFromThePlayer() {
        playsTheAudioFromThePlayer(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantPlaysTheAudioFromThePlayer() {
        playsTheAudioFromThePlayer(PlayerVariant.TELSAREN);
    }

    /** Play/pause, next and close of a notification, the audio playing from the player. */
    private void buttonsDriveTheAudio(MediaPlayer mp, Notification n, boolean openToo, Class<?> player) {
        // Play toggles: the first tap pauses and the second resumes.
        tap(n, R.id.play);
        assertFalse(mp.isPlaying());
        tap(n, R.id.play);
        assertTrue(mp.isPlaying());
        tap(n, R.id.next);
        // Next loads paths[1] into the same MediaPlayer object, so the player is reused rather
        // than replaced.
        assertEquals(DataSource.toDataSource(paths[1]), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        // Only the panel is checked for opening the player mid-sequence; the service notification
        // already covers that in the first scenario.
        if (openToo) {
            tap(n, R.id.imageViewAlbumArt);
            assertEquals(player.getName(), shadowOf(app)
                    .getNextStartedActivity().getComponent().getClassName());
        }
        // Close stops and releases the player, removes the service's notification, and stops the
        // service itself.
        tap(n, R.id.cross);
        assertFalse(mp.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101));
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
    }

    private void notificationButtonsDriveTheAudio(PlayerVariant v) {
        MediaPlayer mp = playInBackground(v);
        Notification n = shadowOf(audio.get()).getLastForegroundNotification();
        buttonsDriveTheAudio(mp, n, false, v.player);
        // The notification captured before Next now inflates with b.mp4, so Next updated that same
        // notification's views.
        assertEquals("b.mp4", title(n));
    }

    @Test
    public void videoVariantNotificationButtonsDriveTheAudio() {
        notificationButtonsDriveTheAudio(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantNotificationButtonsDriveTheAudio() {
        notificationButtonsDriveTheAudio(PlayerVariant.TELSAREN);
    }

    private void panelButtonsReachTheAudio(PlayerVariant v) {
        MediaPlayer mp = playInBackground(v);
        // The return-slot activity finishes at once; its only visible effect is the panel posted
        // under id 2.
        assertTrue(Robolectric.buildActivity(v.returnSlot).setup().get().isFinishing());
        Notification panel = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(2);
        // The panel shows the video the service was started on.
        assertEquals("a.mp4", title(panel));
        buttonsDriveTheAudio(mp, panel, true, v.player);
        // the panel stays: its play, tapped later, reaches a new service that has no player
        panel.contentView.apply(app, null).findViewById(R.id.play).performClick();
        // The service built from that intent has no player, and it stops itself instead of
        // failing.
        Service later = Robolectric.buildService(v.playAudio.asSubclass(Service.class),
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertTrue(shadowOf(later).isStoppedBySelf());
    }

    @Test
    public void videoVariantPanelButtonsReachTheAudio() {
        panelButtonsReachTheAudio(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantPanelButtonsReachTheAudio() {
        panelButtonsReachTheAudio(PlayerVariant.TELSAREN);
    }

    /** "Yes Play" again replaces the audio player; a video the device cannot open stops the audio. */
    private void aNewStartReplacesThePlayer(PlayerVariant v) {
        MediaPlayer mp = playInBackground(v);
        // Sending the original start again while playing releases the old player, reaching END,
        // and a new player is playing in its place.
        audio.withIntent(start).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertTrue(((MediaPlayer) PlayerVariant.get(v.playAudio, "objPlayer")).isPlaying());
        // Once preparing paths[0] throws, the next start shows the toast and the service stops
        // itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths[0]), new IOException("unreadable"));
        audio.withIntent(start).startCommand(0, 3);
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
    }

    @Test
    public void videoVariantANewStartReplacesThePlayer() {
        aNewStartReplacesThePlayer(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantANewStartReplacesThePlayer() {
        aNewStartReplacesThePlayer(PlayerVariant.TELSAREN);
    }

    /** The folder's videos can no longer be read: Next tries each once, then the audio stops. */
    private void stopsWhenNoVideoPlays(PlayerVariant v) {
        MediaPlayer mp = playInBackground(v);
        for (String path : paths) {
            // The exceptions are added after playback began, so only the prepares that Next
            // triggers fail.
            ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        }
        // EMULATE keeps calls made on the player in a state it does not allow from throwing while
        // Next works through the unreadable files.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(shadowOf(audio.get()).getLastForegroundNotification(), R.id.next);
        // Once no video could be prepared, the player is released and the service stops itself.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
    }

    @Test
    public void videoVariantStopsWhenNoVideoPlays() {
        stopsWhenNoVideoPlays(PlayerVariant.VIDEO);
    }

    @Test
    public void telsarenVariantStopsWhenNoVideoPlays() {
        stopsWhenNoVideoPlays(PlayerVariant.TELSAREN);
    }

    /** A call resumes only audio it paused, and a stopped service stops hearing calls. */
    private void callsResumeOnlyWhatTheyPaused(PlayerVariant v) {
        MediaPlayer mp = playInBackground(v);
        Notification n = shadowOf(audio.get()).getLastForegroundNotification();
        // The user pauses through the notification, and a call that rings and then ends leaves the
        // audio paused.
        tap(n, R.id.play);
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(mp.isPlaying());
        // After the user resumes, ringing pauses the audio and the end of the call resumes it.
        tap(n, R.id.play);
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(mp.isPlaying());
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(mp.isPlaying());
        // Closing and destroying the service must remove exactly one call listener.
        int listeners = PlayerVariant.callListeners();
        tap(n, R.id.cross);
        audio.destroy();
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
