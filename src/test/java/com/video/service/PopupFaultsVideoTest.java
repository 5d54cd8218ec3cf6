/*
 * Drives the popup video services through failure and edge cases under Robolectric: closing and
 * destroying, phone calls, playback errors, muting, background audio that reaches a clip it cannot
 * prepare, content Uris without a dot, and track lists that contain a metadata track. Each test
 * builds a folder of clips with folder(). It then opens popups either from the gallery with
 * openAll() or through the app's "Open with" activity with openWith(). Both of those end in
 * start(), which pairs the started service with the newest window it added. The Popup holder and
 * the idle, resetStatics and resetGallery helpers come from PopupPlaybackTest. setUp() clears the
 * static state that the services, the settings and the gallery keep, so popups from one test do
 * not carry into the next.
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
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.video.pplayer.R;
import com.video.service.PopupPlaybackTest.Popup;
import com.video.testing.Decoder;
import com.video.testing.FakeMediaStore;
import com.video.testing.PlayerVariant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Error, track and shutdown paths of the com.video popup services (Defaultserv, serv, serv2, serv3, AppopenService). */
@RunWith(RobolectricTestRunner.class)
public class PopupFaultsVideoTest {

    /**
     * openAll() checks that the gallery starts exactly these services in this order, and the tests
     * use SERVICES[i] to name the failing service in assertion messages.
     */
    private static final Class<?>[] SERVICES = {Defaultserv.class, serv.class, serv2.class, serv3.class};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The create listener appends every MediaPlayer in creation order, so
     * players.get(players.size() - 1) is the player made most recently, which is the background
     * audio player right after a minimize.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        // AppopenService is reset here as well, because openWith() starts it in several tests
        // alongside the four gallery services.
        for (Class<?> c : new Class<?>[]{com.video.setting.AppSettings.class, Defaultserv.class, serv.class,
                serv2.class, serv3.class, AppopenService.class}) {
            PopupPlaybackTest.resetStatics(c);
        }
        PopupPlaybackTest.resetGallery(com.video.inputgallary.gallery.GalleryActivityNew.class);
        // Clears the Uri that the Open-with activity keeps in a static field, so a value left from
        // an earlier test cannot reach AppopenService.
        com.video.Appopen.Appopen.url_app_video = null;
        store = FakeMediaStore.install();
        // Players misused fail as on a device: an error event, no exception.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Recording the players here is what lets later steps find the background audio player
            // without reaching into service fields.
            players.add(player);
        });
    }

    /** One folder of 60 s videos, newest first; those named bad* cannot be prepared. */
    private String[] folder(String... names) {
        // Each name becomes files/Movies/<name>.mp4. Its store entry gets a second argument that
        // drops by one per position (4000, 3999, ...), which keeps the folder in the order the
        // names are given, and the retriever reports a 60000 ms duration.
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(app.getFilesDir(), "Movies/" + names[i] + ".mp4").getPath();
            store.addVideo(paths[i], 4000 - i, 100);
            ShadowMediaMetadataRetriever.addMetadata(paths[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            // A bad* name registers an IOException for its data source, so preparing it fails.
            // Every other name gets 60000 ms media info, so it prepares normally.
            if (names[i].startsWith("bad")) {
                ShadowMediaPlayer.addException(DataSource.toDataSource(paths[i]), new IOException("Prepare failed."));
            } else {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
        return paths;
    }

    private void setting(String setter, boolean on) {
        // Calls the named boolean setter on the settings object by reflection, for example
        // setMultipleView(false).
        ReflectionHelpers.callInstanceMethod(com.video.setting.AppSettings.getSettings(app), setter,
                ClassParameter.from(boolean.class, on));
    }

    private List<View> windows() {
        // These are the views added through the shadow window manager, in the order they were
        // added, so the last one is the newest popup window.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static VideoView video(Popup popup) {
        return popup.window.findViewById(R.id.videoView);
    }

    private static MediaPlayer prepared(Popup popup, int width, int height) throws Exception {
        // Setting a 60 s duration first means position and seek values are computed against 60000
        // ms. Idling afterwards lets the service's prepared listener run before the player is
        // returned.
        shadowOf(video(popup)).setDuration(60000);
        MediaPlayer player = Decoder.prepare(video(popup), width, height);
        idle();
        return player;
    }

    private static void click(Popup popup, int button) {
        popup.window.findViewById(button).performClick();
        idle();
    }

    /** Runs the popup service the intent starts; returns it with the window it added. */
    private Popup start(Intent intent) throws Exception {
        // The service class is resolved from the intent's component, so one helper serves both
        // gallery starts and Open-with starts. startCommand(0, 1) is the first start, and the
        // window the service adds during it is the newest one.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        return new Popup(Robolectric.buildService(type, intent).create().startCommand(0, 1), windows().get(windows().size() - 1));
    }

    /**
     * The gallery in popup mode plays the clips at the given folder positions in Defaultserv
     * (multiple view off), then serv, serv2 and serv3 (on); each is prepared as 640 x 360.
     */
    private Popup[] openAll(int... at) throws Exception {
        setting("setMultipleView", false);
        Activity gallery = Robolectric.buildActivity(com.video.inputgallary.gallery.GalleryActivityNew.class,
                new Intent().putExtra("flag", "single").putExtra("inputType", "video")
                        .putExtra("fullscreenmode", "popumode")).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        idle();
        Popup[] popups = new Popup[SERVICES.length];
        for (int i = 0; i < popups.length; i++) {
            setting("setMultipleView", i > 0);
            // The grid is scrolled first so the holder at at[i] is bound.
            // findViewHolderForAdapterPosition returns null for a position that has not been laid
            // out.
            grid.scrollToPosition(at[i]);
            idle();
            grid.findViewHolderForAdapterPosition(at[i]).itemView
                    .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SERVICES[i].getName(), intent.getComponent().getClassName());
            popups[i] = start(intent);
            // Each popup is prepared before the next tap. For example, openAll(3, 0, 1, 2) leaves
            // clip3 in Defaultserv and clip0, clip1 and clip2 in serv, serv2 and serv3.
            prepared(popups[i], 640, 360);
        }
        return popups;
    }

    /** "Open with" of the app for a video Uri: the AppopenService popup it starts. */
    private Popup openWith(Uri video) throws Exception {
        // Both permissions and the overlay grant are set before the activity runs. The helper then
        // expects the activity to have started a service, whose intent start() consumes.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(com.video.Appopen.Appopen.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")).setup();
        return start(shadowOf(app).getNextStartedService());
    }

    // A closed and destroyed popup leaves no call
    // listener and no pending progress or hide task behind.
    @Test
    public void closedPopupsNoLongerFollowCallsOrTick() throws Exception {
        String[] clips = folder("clip0", "clip1", "clip2", "clip3");
        // This gives five popups: the four gallery services plus AppopenService on clip0.
        List<Popup> popups = new ArrayList<>(Arrays.asList(openAll(3, 0, 1, 2)));
        popups.add(openWith(Uri.fromFile(new File(clips[0]))));
        for (Popup popup : popups) {
            // Each popup is paused before it is closed, so a later isPlaying can only come from a
            // call listener or a leftover task restarting it.
            click(popup, R.id.play_btn);
            assertFalse(video(popup).isPlaying());
            click(popup, R.id.cross);
            assertTrue(shadowOf(popup.controller.get()).isStoppedBySelf());
            // Destroying happens after the stopSelf check, so the service's teardown has run
            // before the call is simulated.
            popup.controller.destroy();
        }
        // A call that rings and then ends would resume paused popups through any call listener
        // that is still registered.
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        idle();
        for (Popup popup : popups) {
            Service service = popup.controller.get();
            assertFalse(service.getClass().getName(), video(popup).isPlaying());
            List<Handler> handlers = new ArrayList<>();
            List<Runnable> tasks = new ArrayList<>();
            // Collects the service's own instance fields that hold a Handler or a Runnable. Static
            // fields are read as null, so they fall into neither list.
            for (Field f : service.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object value = Modifier.isStatic(f.getModifiers()) ? null : f.get(service);
                if (value instanceof Handler) {
                    handlers.add((Handler) value);
                } else if (value instanceof Runnable) {
                    tasks.add((Runnable) value);
                }
            }
            // Every handler is checked against every runnable, so a progress or hide task still
            // posted on any of the service's handlers fails the test.
            for (Handler handler : handlers) {
                for (Runnable task : tasks) {
                    assertFalse(service.getClass().getName(), handler.hasCallbacks(task));
                }
            }
        }
    }

    // After a 1080-high clip, an entry that keeps failing is
    // retried once, then the list moves on.
    // A call that ends restarts only what it paused, not a popup the user paused.
    @Test
    public void callEndLeavesUserPausedPopupsPaused() throws Exception {
        String[] clips = folder("clip0", "clip1", "clip2", "clip3");
        // Clip positions 0 to 3 map straight onto Defaultserv, serv, serv2 and serv3, and
        // AppopenService plays clip0 as a fifth popup.
        List<Popup> popups = new ArrayList<>(Arrays.asList(openAll(0, 1, 2, 3)));
        popups.add(openWith(Uri.fromFile(new File(clips[0]))));
        for (Popup popup : popups) {
            // The user pauses every popup before the call, so nothing here was paused by the call
            // itself.
            click(popup, R.id.play_btn);
            assertFalse(video(popup).isPlaying());
        }
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        // Without an idle() after the idle state, any resume the services run synchronously is
        // what these checks see.
        for (Popup popup : popups) {
            assertFalse(popup.controller.get().getClass().getName(), video(popup).isPlaying());
        }
    }

    // A failing entry after a 1080 clip is retried once, then skipped.
    @Test
    public void failingEntryAfterA1080ClipIsRetriedOnceThenSkipped() throws Exception {
        // Five clips are used so that serv3, which plays clip3, still has clip4 to move on to.
        String[] clips = folder("clip0", "clip1", "clip2", "clip3", "clip4");
        Popup[] popups = openAll(0, 1, 2, 3);
        for (int i = 0; i < popups.length; i++) {
            // Preparing at 1920 x 1080 makes the error arrive after a 1080-high clip.
            prepared(popups[i], 1920, 1080);
            MediaPlayer.OnErrorListener error = shadowOf(video(popups[i])).getOnErrorListener();
            // After the first error the Uri must stay on clip i, which is the single retry.
            error.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertEquals(clips[i], shadowOf(video(popups[i])).getVideoURIString());
            // The retry prepares again at 1080 so the second error follows the same kind of clip.
            prepared(popups[i], 1920, 1080); // the retry prepares, then fails again
            error.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            // The second error must move to the next entry. openAll(0, 1, 2, 3) put clip i in
            // popup i, so the next entry is clips[i + 1].
            assertEquals(SERVICES[i].getName(), clips[i + 1], shadowOf(video(popups[i])).getVideoURIString());
            // The error steps Previous back once; later, Next then Previous comes back to the same clip.
            prepared(popups[i], 640, 360);
            // Backward and then forward settle the list position. Forward and then backward from
            // that position must return to the same Uri, which checks that the skip left the
            // position consistent.
            click(popups[i], R.id.backword_btn);
            click(popups[i], R.id.forword_btn);
            String shown = shadowOf(video(popups[i])).getVideoURIString();
            click(popups[i], R.id.forword_btn);
            click(popups[i], R.id.backword_btn);
            assertEquals(SERVICES[i].getName(), shown, shadowOf(video(popups[i])).getVideoURIString());
        }
    }

    // After a mute the next video is still sized to its shape,
    // and stays muted.
    @Test
    public void mutedPopupsStillFitTheNextVideo() throws Exception {
        // Five clips are used so that forward from clip3 in serv3 still reaches a clip.
        folder("clip0", "clip1", "clip2", "clip3", "clip4");
        for (Popup popup : openAll(0, 1, 2, 3)) {
            click(popup, R.id.popup_btn);
            // The muted state is read on the player that the next prepare returns, where the left
            // volume must be 0.
            assertEquals(0f, shadowOf(prepared(popup, 640, 360)).getLeftVolume(), 0f);
            click(popup, R.id.forword_btn);
            // 360 x 640 is portrait. The window must be 200 wide and 200 * 640 / 360 = 355.5 high,
            // truncated to 355, even though the popup is muted.
            MediaPlayer next = prepared(popup, 360, 640);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.window.getLayoutParams();
            assertEquals(popup.controller.get().getClass().getName(), 200, params.width);
            assertEquals(355, params.height);
            assertEquals(0f, shadowOf(next).getLeftVolume(), 0f);
            // The mute icon must survive the change of clip as well as the volume.
            assertEquals(R.drawable.mute_blue_60,
                    shadowOf(popup.window.findViewById(R.id.popup_btn).getBackground()).getCreatedFromResId());
        }
    }

    // In background playback the list reaches a clip
    // whose audio cannot be prepared: the service falls back to the notification and stops, and
    // no audio plays on after it.
    @Test
    public void backgroundListStopsAtAClipItCannotPrepare() throws Exception {
        // Good and bad entries alternate, so positions 0, 2, 4 and 6 hold clip0 to clip3, and each
        // is followed by a bad* entry whose prepare throws.
        folder("clip0", "bad0", "clip1", "bad1", "clip2", "bad2", "clip3", "bad3");
        // Positions 6, 0, 2 and 4 put clip3 in Defaultserv and clip0, clip1 and clip2 in serv,
        // serv2 and serv3, each just before a bad entry.
        for (Popup popup : openAll(6, 0, 2, 4)) {
            // Two presses step the repeat mode from one to list, which is the mode where
            // completion moves on to the next entry.
            click(popup, R.id.suffle_btn);
            click(popup, R.id.suffle_btn); // repeat list
            click(popup, R.id.minimize);
            // The player created by the minimize is the background audio player, so it is the last
            // one recorded.
            MediaPlayer audio = players.get(players.size() - 1);
            assertTrue(audio.isPlaying());
            // This notification is kept so it can be compared after the failure.
            Notification playing = shadowOf(popup.controller.get()).getLastForegroundNotification();
            // Completing the clip makes the list reach the bad entry next.
            shadowOf(audio).invokeCompletionListener();
            assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(popup.controller.get()).isStoppedBySelf());
            idle();
            // No later clip was started: the foreground notification still names the last one played.
            assertEquals(popup.controller.get().getClass().getName(), playing,
                    shadowOf(popup.controller.get()).getLastForegroundNotification());
        }
    }

    // Subtitles on and a video path with no dot, as a content Uri of another app gives;
    // the prepared listener runs through and shows the controls.
    @Test
    public void subtitlesOnAVideoPathWithoutADot() throws Exception {
        // Subtitle loading is on, so the prepared listener has to handle a video path with no dot.
        setting("setSubtitle", true);
        // The media info is registered under the plain path, not the content Uri, because that is
        // the string the VideoView is given, as the next assertion checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/files/video"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Popup popup = openWith(Uri.parse("content://com.example.files/files/video"));
        assertEquals("/files/video", shadowOf(video(popup)).getVideoURIString());
        // The bottom layout is hidden first, so the later VISIBLE can only come from the prepared
        // listener finishing.
        popup.window.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        prepared(popup, 1280, 720);
        assertEquals(View.VISIBLE, popup.window.findViewById(R.id.bottom_layout).getVisibility());
    }

    /**
     * Builds a TrackInfo through its non-public constructor by reflection. Every track gets the
     * same subtitle format and only the type argument differs.
     */
    private static TrackInfo track(int type) {
        return ReflectionHelpers.callConstructor(TrackInfo.class, ClassParameter.from(int.class, type),
                ClassParameter.from(MediaFormat.class, MediaFormat.createSubtitleFormat("text/3gpp-tt", "eng")));
    }

    // A metadata track before the timed-text track; audio and a
    // second timed-text track after it are listed, and row 1 still selects the first one.
    @Test
    public void timedTextAfterAMetadataTrackIsListed() throws Exception {
        setting("setInternalSubtitle", true);
        String[] clips = folder("clip0", "clip1", "clip2", "clip3");
        List<Popup> popups = new ArrayList<>(Arrays.asList(openAll(3, 0, 1, 2)));
        popups.add(openWith(Uri.fromFile(new File(clips[0]))));
        // A one-element array lets the anonymous player record the chosen index. It is reset to -1
        // before each click so a value left by the previous popup cannot pass.
        int[] selected = {-1};
        MediaPlayer player = new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                // The indices are 0 video, 1 audio, 2 metadata, 3 timed text, 4 audio and 5 timed
                // text.
                return new TrackInfo[]{track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO), track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO),
                        track(TrackInfo.MEDIA_TRACK_TYPE_METADATA), track(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT),
                        track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO), track(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)};
            }

            @Override
            public void selectTrack(int index) {
                selected[0] = index;
            }
        };
        for (Popup popup : popups) {
            // Reads the info listener stored on the VideoView. Calling it with METADATA_UPDATE and
            // the fake player hands the popup this track list.
            MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video(popup), "mOnInfoListener");
            info.onInfo(player, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
            assertEquals(View.VISIBLE, popup.window.findViewById(R.id.subtitle_btn).getVisibility());
            click(popup, R.id.subtitle_btn);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Two timed-text tracks give three rows. Clicking row 1 must select index 3, the first
            // timed-text track, even though a metadata track sits before it at index 2.
            assertEquals(3, dialog.getListView().getCount());
            selected[0] = -1;
            shadowOf(dialog).clickOnItem(1);
            assertEquals(popup.controller.get().getClass().getName(), 3, selected[0]);
        }
    }
}
