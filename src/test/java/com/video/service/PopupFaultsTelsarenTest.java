/*
 * Tests faults of the telsaren popup services under Robolectric. setUp resets the services' and
 * settings' statics and installs a fake media store of six 60-second clips; openAll opens clips 1
 * to 4 from the gallery, one into each service in SERVICES, and openWith starts AppopenService on
 * a given path. Each Popup ties a service controller to the window view it added and the clip it
 * plays, and the helpers read the VideoView, buttons and icons from that window. Tests then inject
 * phone calls, player errors, track lists, mute and clicks, and check what plays, whether it
 * plays, the icons and the window size.
 */
package com.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.video.service.PopupPlaybackTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.service.AppopenService;
import com.telsaren.service.Defaultserv;
import com.telsaren.service.serv;
import com.telsaren.service.serv2;
import com.telsaren.service.serv3;
import com.telsaren.setting.AppSettings;
import com.video.pplayer.R;
import com.video.testing.Decoder;
import com.video.testing.FakeMediaStore;
import com.video.testing.PlayerVariant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Faults of the telsaren popup services (Defaultserv, serv, serv2, serv3, AppopenService). */
@RunWith(RobolectricTestRunner.class)
public class PopupFaultsTelsarenTest {

    /**
     * Index i is the service openAll's i-th gallery pick must start, so the order of this array
     * matters.
     */
    private static final Class<?>[] SERVICES = {Defaultserv.class, serv.class, serv2.class, serv3.class};

    /** A popup service, the window it added and the gallery clip it plays (-1 for AppopenService). */
    private static final class Popup {
        final ServiceController<? extends Service> controller;
        /**
         * The newest view in the window manager right after the service started.
         */
        final View window;
        /**
         * The index into clips the popup started on, or -1.
         */
        final int clip;

        Popup(ServiceController<? extends Service> controller, View window, int clip) {
            this.controller = controller;
            this.window = window;
            this.clip = clip;
        }
    }

    private Application app;
    /**
     * Paths of the six test clips, filled in setUp; index 0 is the newest.
     */
    private final String[] clips = new String[6];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each of these classes, with the gallery below, goes through PopupPlaybackTest's reset
        // helpers before every test.
        for (Class<?> c : new Class<?>[]{AppSettings.class, Defaultserv.class, serv.class, serv2.class, serv3.class,
                AppopenService.class}) {
            PopupPlaybackTest.resetStatics(c);
        }
        PopupPlaybackTest.resetGallery(GalleryActivityNew.class);
        // Six 60 s videos in one folder, newest first: clip0 .. clip5.
        FakeMediaStore store = FakeMediaStore.install();
        for (int i = 0; i < clips.length; i++) {
            clips[i] = new File(app.getFilesDir(), "Movies/clip" + i + ".mp4").getPath();
            // The second value falls by one per clip, 6000 for clip0 down to 5995 for clip5, which
            // gives the newest-first order.
            store.addVideo(clips[i], 6000 - i, 100);
            // Both the metadata retriever and the media player report 60000 ms for each clip, so
            // the two duration sources agree.
            ShadowMediaMetadataRetriever.addMetadata(clips[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clips[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private void setting(String setter, boolean on) {
        // Calls a boolean setter on the shared AppSettings by name; setting("setMultipleView",
        // false) calls setMultipleView(false).
        ReflectionHelpers.callInstanceMethod(AppSettings.getSettings(app), setter, ClassParameter.from(boolean.class, on));
    }

    private List<View> windows() {
        // A closed popup's view is no longer in this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Starts the service the last start asked for and prepares its video as a 640 x 360 clip. */
    @SuppressWarnings("unchecked")
    private Popup start(Class<?> expected, int clip) throws Exception {
        // Consumes the oldest service start and requires it to be the expected service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ServiceController<? extends Service> controller =
                Robolectric.buildService((Class<? extends Service>) expected, intent).create().startCommand(0, 1);
        // The popup window is taken as the newest added view, so the service must add it during
        // create or startCommand.
        Popup popup = new Popup(controller, windows().get(windows().size() - 1), clip);
        prepared(popup, 640, 360);
        return popup;
    }

    /**
     * Gives the VideoView a 60 s duration, prepares it at the given video size and idles,
     * returning the player so its volume can be checked.
     */
    private MediaPlayer prepared(Popup popup, int width, int height) throws Exception {
        VideoView video = video(popup);
        shadowOf(video).setDuration(60000);
        MediaPlayer player = Decoder.prepare(video, width, height);
        idle();
        return player;
    }

    /** Clips 1, 2, 3, 4 from the gallery in Defaultserv (multiple view off), then serv, serv2, serv3. */
    private Popup[] openAll() throws Exception {
        // Multiple view is off while the folder is opened from the gallery.
        setting("setMultipleView", false);
        Intent start = new Intent(app, GalleryActivityNew.class).putExtra("flag", "single").putExtra("inputType", "video")
                .putExtra("fullscreenmode", "popumode");
        Activity gallery = Robolectric.buildActivity(GalleryActivityNew.class, start).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        idle();
        Popup[] popups = new Popup[4];
        for (int i = 0; i < 4; i++) {
            // Off for the first pick and on for the rest, matching Defaultserv then serv, serv2
            // and serv3 in SERVICES.
            setting("setMultipleView", i > 0);
            grid = gallery.findViewById(R.id.gridview12);
            // Adapter position i + 1 is clip i + 1, so each popup has a clip before and after it
            // for previous and next.
            grid.findViewHolderForAdapterPosition(i + 1).itemView
                    .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
            popups[i] = start(SERVICES[i], i + 1);
        }
        return popups;
    }

    /** AppopenService playing a file opened with the app. */
    private Popup openWith(String path) throws Exception {
        // AppopenService gets its file through this static field, which must be set before the
        // service starts.
        com.telsaren.Appopen.Appopen.url_app_video = path;
        app.startService(new Intent(app, AppopenService.class));
        return start(AppopenService.class, -1);
    }

    private static VideoView video(Popup popup) {
        return popup.window.findViewById(R.id.videoView);
    }

    private static void click(Popup popup, int button) {
        popup.window.findViewById(button).performClick();
        idle();
    }

    private void assertPlays(Popup popup, int clip) {
        // Passes only when the VideoView's URI string is exactly the clip's path.
        assertEquals(clips[clip], shadowOf(video(popup)).getVideoURIString());
    }

    private static int icon(Popup popup, int button) {
        // Icons are compared by the resource the button's background was created from.
        return shadowOf(popup.window.findViewById(button).getBackground()).getCreatedFromResId();
    }

    // A stopped popup leaves no call listener and no progress loop behind.
    @Test
    public void closedPopupsLeaveNoCallListenerNorProgressLoop() throws Exception {
        Popup[] gallery = openAll();
        Popup[] popups = {gallery[0], gallery[1], gallery[2], gallery[3], openWith(clips[5])};
        for (Popup popup : popups) {
            // The cross removes the popup's window before the service is destroyed.
            click(popup, R.id.cross);
            assertFalse(windows().contains(popup.window));
            popup.controller.destroy();
        }
        // A ringing call after all popups are closed.
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        idle();
        for (Popup popup : popups) { // a call no longer reaches the closed popups' players
            assertTrue(video(popup).isPlaying());
        }
        // After 30 s of looper time no task is left scheduled; Duration.ZERO here means the queue
        // is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // The end of a call starts only what the call paused, not a popup the user paused.
    @Test
    public void callEndLeavesUserPausedPopupsPaused() throws Exception {
        Popup[] gallery = openAll();
        Popup[] popups = {gallery[0], gallery[1], gallery[2], gallery[3], openWith(clips[5])};
        for (Popup popup : popups) {
            // The play button pauses a playing popup.
            click(popup, R.id.play_btn);
            assertFalse(video(popup).isPlaying());
        }
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        // A full call, ringing then idle; afterwards every popup must still be paused and show the
        // play_1 icon.
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        idle();
        for (Popup popup : popups) {
            assertFalse(video(popup).isPlaying());
            assertEquals(R.drawable.play_1, icon(popup, R.id.play_btn));
        }
    }

    // A 1080-high video that fails is retried once, then the list moves on, also when
    // the retry prepares before it fails again.
    // Only the first previous press after that error steps over the failed entry.
    @Test
    public void failing1080VideoIsRetriedOnceAndPreviousStepsOverItOnce() throws Exception {
        for (Popup popup : openAll()) {
            // For example the second popup has at = 2: the first error replays clip 2, the second
            // error moves to 3, previous then goes to 1 over the failed entry, two forward presses
            // go 1, 2, 3, and the next previous goes only to 2.
            int at = popup.clip;
            prepared(popup, 1920, 1080);
            MediaPlayer.OnErrorListener error = shadowOf(video(popup)).getOnErrorListener();
            // A what code of 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the player argument is null.
            error.onError(null, 1, 0);
            assertPlays(popup, at);
            // The retry is prepared again at 1080 before it fails, the case the retry limit must
            // also cover.
            prepared(popup, 1920, 1080);
            error.onError(null, 1, 0);
            assertPlays(popup, at + 1);
            prepared(popup, 640, 360);
            click(popup, R.id.backword_btn);
            assertPlays(popup, at - 1);
            click(popup, R.id.forword_btn);
            click(popup, R.id.forword_btn);
            assertPlays(popup, at + 1);
            click(popup, R.id.backword_btn);
            assertPlays(popup, at);
        }
    }

    // After mute, the next video still resizes the window, and it stays muted.
    @Test
    public void mutedPopupResizesForTheNextVideo() throws Exception {
        for (Popup popup : openAll()) {
            // The popup button mutes, and the prepared player's left volume must be 0.
            click(popup, R.id.popup_btn);
            assertEquals(0f, shadowOf(prepared(popup, 640, 360)).getLeftVolume(), 0f);
            click(popup, R.id.forword_btn);
            // The next clip is portrait, 360 wide and 640 high.
            MediaPlayer next = prepared(popup, 360, 640);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.window.getLayoutParams();
            assertEquals(200, params.width);
            // The expected 355 matches 200 × 640 / 360 = 355.6 with the fraction dropped.
            assertEquals(355, params.height);
            assertEquals(0f, shadowOf(next).getLeftVolume(), 0f);
            assertEquals(R.drawable.mute_blue_60, icon(popup, R.id.popup_btn));
        }
    }

    /** A player whose file holds the given track types; it records the track selected last. */
    private static final class Tracks extends MediaPlayer {
        /**
         * Track types by index, as getTrackInfo reports them.
         */
        final int[] types;
        /**
         * -1 until selectTrack is called.
         */
        int selected = -1;

        Tracks(int... types) {
            this.types = types;
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            TrackInfo[] tracks = new TrackInfo[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each TrackInfo is built through reflection with its type and an empty
                // MediaFormat.
                tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class, ClassParameter.from(int.class, types[i]),
                        ClassParameter.from(MediaFormat.class, new MediaFormat()));
            }
            return tracks;
        }

        @Override
        public void selectTrack(int index) {
            // Only records the index; the player itself is not changed.
            selected = index;
        }
    }

    // A metadata track before the timed text and audio after it list and select the right
    // track, and a second timed-text track after that audio is listed too.
    // A path without a dot with subtitles on. The gallery button's dialog is an overlay window.
    @Test
    public void subtitleTracksPathsAndTheGalleryDialogWork() throws Exception {
        setting("setInternalSubtitle", true);
        setting("setSubtitle", true);
        // A path with no dot at all, and so no file extension.
        String noDot = "/sdcard/Movies/clip";
        // Gives the no-dot path a 60 s length so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(noDot), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Popup[] gallery = openAll();
        Popup[] popups = {gallery[0], gallery[1], gallery[2], gallery[3], openWith(noDot)};
        // The subtitle box stays hidden for the no-dot path even with subtitles on.
        assertEquals(View.GONE, popups[4].window.findViewById(R.id.subs_box).getVisibility());
        for (Popup popup : popups) {
            // Indices: 0 video, 1 audio, 2 metadata, 3 timed text, 4 audio, 5 timed text.
            Tracks tracks = new Tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            ((MediaPlayer.OnInfoListener) popup.controller.get()).onInfo(tracks, 0, 0);
            // Index 3, the first timed-text track, is selected on its own.
            assertEquals(3, tracks.selected);
            click(popup, R.id.subtitle_btn);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The subtitle dialog lists three entries for these six tracks.
            assertEquals(3, dialog.getListView().getCount());
            tracks.selected = -1;
            // Clearing selected first shows that the dialog's item 1 selects track index 3.
            shadowOf(dialog).clickOnItem(1);
            assertEquals(3, tracks.selected);
        }
        // With overlays not allowed, the gallery dialogs of serv, serv2 and serv3 must open as
        // TYPE_PHONE windows.
        ShadowSettings.setCanDrawOverlays(false);
        for (int i = 1; i < 4; i++) {
            click(gallery[i], R.id.app);
            assertEquals(WindowManager.LayoutParams.TYPE_PHONE,
                    ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
        }
    }
}
