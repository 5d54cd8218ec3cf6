/*
 * Exercises the popup services of two app variants, com.video and com.telsaren, under Robolectric.
 * It covers opening from the gallery, the window's controls, minimizing to background audio and
 * reopening from the notification, the App button, control layout and phone calls. Each scenario
 * is a private method that takes a Variant, and a pair of tests runs it once per variant. setUp()
 * clears statics and builds four clips. openFolder() and tap() drive the gallery, popup() starts
 * the service the gallery asked for and pairs it with its newest window, and prepared() has
 * Decoder report the video as prepared. Popup, idle(), resetStatics() and resetGallery() are
 * package-private so PopupFaultsVideoTest can reuse them.
 */
package com.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.annotation.GraphicsMode;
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
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Both variants: popups opened from the gallery (Defaultserv, serv, serv2, serv3), their
 * controls, minimize to background audio and back from the notification, and phone calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupPlaybackTest {

    /** One variant's classes; services and reopeners in the order Defaultserv, serv, serv2, serv3. */
    private static final class Variant {
        final Class<? extends Activity> gallery;
        final Class<?> settings;
        /**
         * The services are in the order the gallery opens them in openAll(): Defaultserv, serv,
         * serv2, serv3.
         */
        final Class<?>[] services;
        /**
         * reopeners[i] is the activity that the notification of services[i] must open.
         */
        final Class<?>[] reopeners;

        Variant(Class<? extends Activity> gallery, Class<?> settings, Class<?>[] services, Class<?>[] reopeners) {
            this.gallery = gallery;
            this.settings = settings;
            this.services = services;
            this.reopeners = reopeners;
        }
    }

    private static final Variant VIDEO = new Variant(com.video.inputgallary.gallery.GalleryActivityNew.class,
            com.video.setting.AppSettings.class,
            new Class<?>[]{Defaultserv.class, serv.class, serv2.class, serv3.class},
            new Class<?>[]{StartDefaultService.class, StartService.class, StartService2.class, StartService3.class});
    private static final Variant TELSAREN = new Variant(com.telsaren.inputgallary.gallery.GalleryActivityNew.class,
            com.telsaren.setting.AppSettings.class,
            new Class<?>[]{com.telsaren.service.Defaultserv.class, com.telsaren.service.serv.class,
                    com.telsaren.service.serv2.class, com.telsaren.service.serv3.class},
            new Class<?>[]{com.telsaren.service.StartDefaultService.class, com.telsaren.service.StartService.class,
                    com.telsaren.service.StartService2.class, com.telsaren.service.StartService3.class});

    /** A popup service and the window it added. */
    static final class Popup {
        /**
         * controller.get() is the running service instance. The same controller is reused to send
         * a later start command or to destroy the service.
         */
        final ServiceController<? extends Service> controller;
        /**
         * The root view the service added to the window manager. Its layout params carry the
         * popup's position and size.
         */
        final View window;

        Popup(ServiceController<? extends Service> controller, View window) {
            this.controller = controller;
            this.window = window;
        }
    }

    private Application app;
    /**
     * Holds the full paths of clip0 to clip3, filled in by setUp().
     */
    private final String[] clips = new String[4];
    /**
     * Players in creation order. After a minimize, the last one is the background audio player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics of both variants are cleared in every test, whichever variant it drives.
        for (Variant v : new Variant[]{VIDEO, TELSAREN}) {
            resetStatics(v.settings);
            for (Class<?> service : v.services) {
                resetStatics(service);
            }
            resetGallery(v.gallery);
        }
        // Four 60 s videos in one folder, newest first: clip0 .. clip3.
        FakeMediaStore store = FakeMediaStore.install();
        // The second argument drops by one per clip (4000 down to 3997), which keeps clip0 to
        // clip3 in that order in the folder.
        for (int i = 0; i < clips.length; i++) {
            clips[i] = new File(app.getFilesDir(), "Movies/clip" + i + ".mp4").getPath();
            store.addVideo(clips[i], 4000 - i, 100);
            ShadowMediaMetadataRetriever.addMetadata(clips[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clips[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Unlike the fault tests, no invalid-state behavior is set here. Only the creation order
        // is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** No popup counted, the first popup slot free, the popup mode (not full screen) chosen. */
    static void resetGallery(Class<?> gallery) {
        ReflectionHelpers.setStaticField(gallery, "counter", 0);
        ReflectionHelpers.setStaticField(gallery, "servic1", true);
        ReflectionHelpers.setStaticField(gallery, "servic2", false);
        ReflectionHelpers.setStaticField(gallery, "servic3", false);
        ReflectionHelpers.setStaticField(gallery, "FullScreenMode", false);
    }

    /** Sets each static of the class to its start value (0, false, null). */
    static void resetStatics(Class<?> c) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            // Final statics are skipped because they cannot be set. An int gets 0, a boolean or
            // Boolean gets false, and every other type gets null.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == int.class ? (Object) 0 : t == boolean.class || t == Boolean.class ? false : null);
            }
        }
    }

    private void setting(Variant v, String setter, boolean on) {
        // The settings object is reached through its class's static getSettings(Context), so the
        // same code serves both variants.
        Object settings = ReflectionHelpers.callStaticMethod(v.settings, "getSettings", ClassParameter.from(Context.class, app));
        ReflectionHelpers.callInstanceMethod(settings, setter, ClassParameter.from(boolean.class, on));
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now. Tests that need time to pass, such as
        // a 200 ms seek settle or 2 s of audio, use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The first screen's Start: the gallery in popup mode, then a tap on the folder. */
    private Activity openFolder(Variant v) {
        // The extras ask for a single video pick in popup mode. "popumode" is the value the
        // gallery is given, spelled as it stands.
        Intent start = new Intent(app, v.gallery).putExtra("flag", "single").putExtra("inputType", "video")
                .putExtra("fullscreenmode", "popumode");
        Activity gallery = Robolectric.buildActivity(v.gallery, start).setup().get();
        idle();
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        idle();
        return gallery;
    }

    private static void tap(Activity gallery, int clip) {
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        // No scrolling is done here, so only the four clips that are already laid out can be
        // tapped.
        grid.findViewHolderForAdapterPosition(clip).itemView
                .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
    }

    /** Starts the popup service the gallery asked for and lets the device prepare its video. */
    private Popup popup(Class<?> expected) throws Exception {
        return popup(expected, 640, 360);
    }

    /** The same, for a width x height clip. */
    @SuppressWarnings("unchecked")
    private Popup popup(Class<?> expected, int width, int height) throws Exception {
        // getNextStartedService consumes the intent. A later null therefore means the gallery
        // started nothing new.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ServiceController<? extends Service> controller =
                Robolectric.buildService((Class<? extends Service>) expected, intent).create().startCommand(0, 1);
        // The window the service added while starting is the newest entry in the window manager's
        // list.
        Popup popup = new Popup(controller, windows().get(windows().size() - 1));
        prepared(popup, width, height);
        return popup;
    }

    /** The device has prepared the popup's current video, a 640 x 360 clip of 60 s. */
    private MediaPlayer prepared(Popup popup) throws Exception {
        return prepared(popup, 640, 360);
    }

    private MediaPlayer prepared(Popup popup, int width, int height) throws Exception {
        VideoView video = popup.window.findViewById(R.id.videoView);
        // Every clip is treated as 60 s long, so percentages and the time labels are computed
        // against 60000 ms.
        shadowOf(video).setDuration(60000);
        MediaPlayer player = Decoder.prepare(video, width, height);
        idle();
        return player;
    }

    /** Multiple view off: clip3 in Defaultserv; then on: clip0, clip1, clip2 in serv, serv2, serv3. */
    private Popup[] openAll(Variant v) throws Exception {
        // After this, popups[i] plays clip3 when i is 0 and clip i - 1 otherwise. Callers use the
        // formula i == 0 ? 3 : i - 1 for that reason.
        setting(v, "setMultipleView", false);
        Activity gallery = openFolder(v);
        Popup[] popups = new Popup[4];
        tap(gallery, 3);
        popups[0] = popup(v.services[0]);
        setting(v, "setMultipleView", true);
        for (int i = 1; i < 4; i++) {
            tap(gallery, i - 1);
            popups[i] = popup(v.services[i]);
        }
        return popups;
    }

    private static VideoView video(Popup popup) {
        return popup.window.findViewById(R.id.videoView);
    }

    private void assertPlays(Popup popup, String clip) {
        // The window must still be attached before its Uri and play state are checked.
        assertTrue(windows().contains(popup.window));
        assertEquals(clip, shadowOf(video(popup)).getVideoURIString());
        assertTrue(video(popup).isPlaying());
    }

    private static int icon(Popup popup, int button) {
        // Identifies a control's icon by the drawable resource its background was created from.
        return shadowOf(popup.window.findViewById(button).getBackground()).getCreatedFromResId();
    }

    private static WindowManager.LayoutParams params(Popup popup) {
        return (WindowManager.LayoutParams) popup.window.getLayoutParams();
    }

    private static void click(Popup popup, int button) {
        popup.window.findViewById(button).performClick();
        idle();
    }

    /** The user drags the seek bar to the given percentage. */
    private static void seek(Popup popup, int progress) {
        SeekBar bar = popup.window.findViewById(R.id.mplayer_seekbar);
        // The service itself is the seek bar's listener, so the drag is replayed as start
        // tracking, set progress and stop tracking. For example, 75 of a 60000 ms clip is 45000
        // ms.
        SeekBar.OnSeekBarChangeListener user = (SeekBar.OnSeekBarChangeListener) popup.controller.get();
        user.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        user.onStopTrackingTouch(bar);
    }

    // ---- Open ----

    private void opens(Variant v) throws Exception {
        setting(v, "setMultipleView", false);
        Activity gallery = openFolder(v);
        tap(gallery, 3);
        assertPlays(popup(v.services[0]), clips[3]);
        // Tapping the clip that is already playing must be refused with a toast and no service
        // start.
        tap(gallery, 3);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        setting(v, "setMultipleView", true);
        tap(gallery, 0);
        // With multiple view on, the first tap goes to serv while Defaultserv stays open on clip3.
        assertPlays(popup(v.services[1]), clips[0]);
        tap(gallery, 0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // Closed (back to the folders, back again) and opened again: the list holds new strings.
        gallery.onBackPressed();
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        gallery = openFolder(v);
        // After the gallery is rebuilt, clip0 must still count as playing, so the check compares
        // path values, not the strings the old list held.
        tap(gallery, 0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // serv2 and serv3 take the next two clips. A further tap with serv, serv2 and serv3 all
        // open is refused.
        tap(gallery, 1);
        assertPlays(popup(v.services[2]), clips[1]);
        tap(gallery, 2);
        assertPlays(popup(v.services[3]), clips[2]);
        tap(gallery, 3);
        assertEquals("Maximum Of 3 Popups Allowed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void videoGalleryOpensUpToThreePopupsOrTheSinglePopup() throws Exception {
        opens(VIDEO);
    }

    @Test
    public void telsarenGalleryOpensUpToThreePopupsOrTheSinglePopup() throws Exception {
        opens(TELSAREN);
    }

    // ---- Controls ----

    private void touch(Popup popup, int action, float... xy) {
        // The xy arguments come in pairs, one (x, y) per pointer, and pointer ids are 0 to n - 1.
        // obtain() gets zero times, meta state, device, source and flags, with a precision of 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        popup.window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Walks one popup's controls; it plays clip `at` of the folder when called. */
    private void walksControls(Popup popup, int at) throws Exception {
        WindowManager.LayoutParams params = params(popup);
        // A 640 x 360 clip in a window 300 wide gives 300 * 360 / 640 = 168.75, truncated to 168.
        assertEquals(300, params.width);
        assertEquals(168, params.height);
        // This text comes from the .srt file that controls() writes next to each clip.
        assertEquals("Hello popup", ((TextView) popup.window.findViewById(R.id.subs_box)).getText().toString());

        click(popup, R.id.play_btn);
        assertFalse(video(popup).isPlaying());
        assertEquals(R.drawable.play_1, icon(popup, R.id.play_btn));
        click(popup, R.id.play_btn);
        assertTrue(video(popup).isPlaying());
        assertEquals(R.drawable.pause_1, icon(popup, R.id.play_btn));

        seek(popup, 75);
        // The 200 ms idle lets the seek and the position label update. 75 of 60000 ms is 45000 ms,
        // shown as 0:45 out of 1:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(45000, video(popup).getCurrentPosition());
        assertEquals("0:45", ((TextView) popup.window.findViewById(R.id.mplayer_curpos)).getText().toString());
        assertEquals("1:00", ((TextView) popup.window.findViewById(R.id.mplayer_maxpos)).getText().toString());

        click(popup, R.id.popup_btn);
        // The volume is read on the player that the next prepare returns: 0 when muted, 100 after
        // unmuting.
        assertEquals(0f, shadowOf(prepared(popup)).getLeftVolume(), 0f);
        assertEquals(R.drawable.mute_blue_60, icon(popup, R.id.popup_btn));
        click(popup, R.id.popup_btn);
        assertEquals(100f, shadowOf(prepared(popup)).getLeftVolume(), 0f);
        assertEquals(R.drawable.volume_icon, icon(popup, R.id.popup_btn));

        // Repeat: one replays the clip, list goes on to the next, none stops.
        MediaPlayer.OnCompletionListener ends = shadowOf(video(popup)).getOnCompletionListener();
        click(popup, R.id.suffle_btn);
        assertEquals(R.drawable.popup_reapeat_one, icon(popup, R.id.suffle_btn));
        // The popup is paused before completion, so assertPlays proves the repeat-one mode
        // restarted the clip.
        video(popup).pause();
        ends.onCompletion(null);
        assertPlays(popup, clips[at]);
        click(popup, R.id.suffle_btn);
        assertEquals(R.drawable.popup_reapeat_list, icon(popup, R.id.suffle_btn));
        ends.onCompletion(null);
        // The list wraps, so completion from clip3 goes on to clip0.
        at = (at + 1) % 4;
        assertPlays(popup, clips[at]);
        click(popup, R.id.suffle_btn);
        assertEquals(R.drawable.popup_pause_one, icon(popup, R.id.suffle_btn));
        ends.onCompletion(null);
        // In the third mode completion stops playback, which shows as the play icon.
        assertEquals(R.drawable.play_1, icon(popup, R.id.play_btn));

        // Next up to the last clip, next again wraps to the first, previous wraps to the last.
        for (; at < 3; at++) {
            click(popup, R.id.forword_btn);
            assertPlays(popup, clips[at + 1]);
        }
        click(popup, R.id.forword_btn);
        assertPlays(popup, clips[0]);
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
        click(popup, R.id.backword_btn);
        assertPlays(popup, clips[3]);
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
        click(popup, R.id.backword_btn);
        assertPlays(popup, clips[2]);
        // Prepares the 640 x 360 clip again, so the pinch below keeps that aspect ratio.
        prepared(popup);

        // A drag moves the window; a pinch resizes it.
        touch(popup, MotionEvent.ACTION_DOWN, 100, 40);
        touch(popup, MotionEvent.ACTION_MOVE, 130, 90);
        // The drag moved by (130 - 100, 90 - 40) = (30, 50), and the window's x and y follow that
        // delta.
        assertEquals(30, params.x);
        assertEquals(50, params.y);
        // A second pointer (index 1) goes down 300 px from the first. Each move spreads the two
        // pointers 60 px further apart, up to 480.
        touch(popup, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 150, 430, 150);
        touch(popup, MotionEvent.ACTION_MOVE, 100, 150, 460, 150);
        touch(popup, MotionEvent.ACTION_MOVE, 70, 150, 490, 150);
        touch(popup, MotionEvent.ACTION_MOVE, 40, 150, 520, 150);
        touch(popup, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 150, 520, 150);
        touch(popup, MotionEvent.ACTION_UP, 40, 150);
        assertTrue(params.width > 300);
        // The height must follow width * 360 / 640, within 1 px for rounding.
        assertEquals(params.width * 360 / 640, params.height, 1);

        // Fullscreen fills the long side of the 320 x 470 screen; pressing it again or Home returns.
        for (Runnable back : new Runnable[]{() -> click(popup, R.id.fullscreenplayer),
                () -> app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))}) {
            shadowOf(app).clearNextStartedActivities();
            click(popup, R.id.fullscreenplayer);
            // It brings up its own variant's app, not the other launcher of the package.
            String variant = popup.controller.get().getClass().getPackage().getName().replace(".service", ".");
            assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().startsWith(variant));
            // Waits up to 10 s for each Thread field of the service, so the work it posts is on
            // the looper before idle() runs it.
            for (Field f : popup.controller.get().getClass().getDeclaredFields()) {
                if (f.getType() == Thread.class) {
                    f.setAccessible(true);
                    ((Thread) f.get(popup.controller.get())).join(10000);
                }
            }
            idle();
            // Full screen is 470 wide, and 470 * 360 / 640 = 264.375, truncated to 264.
            assertEquals(470, params.width);
            assertEquals(264, params.height);
            // The first pass returns with a second fullscreen press and the second pass with the
            // Home broadcast. Both must restore 300 x 168.
            back.run();
            idle();
            assertEquals(300, params.width);
            assertEquals(168, params.height);
        }

        // Cross must remove the window and stop the service, which frees its slot for the check in
        // controls().
        click(popup, R.id.cross);
        assertFalse(windows().contains(popup.window));
        assertTrue(shadowOf(popup.controller.get()).isStoppedBySelf());
    }

    private void controls(Variant v) throws Exception {
        // Subtitles are turned on and each clip gets an .srt file with one cue over its first 5 s,
        // which walksControls expects to see at start.
        setting(v, "setSubtitle", true);
        for (String clip : clips) {
            try (FileWriter srt = new FileWriter(clip.replace(".mp4", ".srt"))) {
                srt.write("1\n00:00:00,000 --> 00:00:05,000\nHello popup\n\n");
            }
        }
        Popup[] popups = openAll(v);
        for (int i = 0; i < popups.length; i++) {
            // Passes the clip each popup plays, using the same mapping as openAll().
            walksControls(popups[i], i == 0 ? 3 : i - 1);
        }
        // serv's slot is free again: the next tap opens serv.
        Activity gallery = openFolder(v);
        tap(gallery, 0);
        assertPlays(popup(v.services[1]), clips[0]);
    }

    @Test
    public void videoPopupControlsWork() throws Exception {
        controls(VIDEO);
    }

    @Test
    public void telsarenPopupControlsWork() throws Exception {
        controls(TELSAREN);
    }

    // ---- Minimize and reopen ----

    /** Taps the notification and returns the service start its reopener asks for. */
    private Intent tapNotification(Notification notification, Class<?> reopener, Class<?> service) {
        // The notification's content intent must name the reopener. Creating that activity is
        // expected to start the service, whose intent is returned.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(reopener.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(reopener.asSubclass(Activity.class), tap).create();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), start.getComponent().getClassName());
        return start;
    }

    private void minimizes(Variant v) throws Exception {
        Popup[] popups = openAll(v);
        for (int i = 0; i < popups.length; i++) {
            Popup popup = popups[i];
            // For example, when i is 0, Defaultserv plays clip3 (at) and list repeat moves on to
            // clip0 (next).
            int at = i == 0 ? 3 : i - 1;
            int next = (at + 1) % 4;
            // Seeking to 50 of a 60000 ms clip puts playback at 30000 ms, which the audio player
            // must carry on from.
            seek(popup, 50);
            click(popup, R.id.suffle_btn);
            // Two presses give repeat list, so the background completion below moves on to the
            // next clip.
            click(popup, R.id.suffle_btn);
            click(popup, R.id.minimize);
            assertFalse(windows().contains(popup.window));
            MediaPlayer audio = players.get(players.size() - 1);
            assertEquals(DataSource.toDataSource(clips[at]), shadowOf(audio).getDataSource());
            assertTrue(audio.isPlaying());
            // The audio must continue from the video's position, within 100 ms.
            assertEquals(30000, audio.getCurrentPosition(), 100);
            Notification shown = shadowOf(popup.controller.get()).getLastForegroundNotification();
            assertEquals(new File(clips[at]).getName(), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // The clip ends in the background (repeat list): the next one plays, here for 2 s.
            shadowOf(audio).invokeCompletionListener();
            assertEquals(DataSource.toDataSource(clips[next]), shadowOf(audio).getDataSource());
            assertEquals(0, audio.getCurrentPosition(), 100);
            assertTrue(audio.isPlaying());
            shown = shadowOf(popup.controller.get()).getLastForegroundNotification();
            assertEquals(new File(clips[next]).getName(), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // The same controller gets start id 2, so the running service handles the reopen. It
            // must show the next clip at about the 2 s the audio reached.
            popup.controller.withIntent(tapNotification(shown, v.reopeners[i], v.services[i])).startCommand(0, 2);
            assertPlays(popup, clips[next]);
            assertEquals(2000, video(popup).getCurrentPosition(), 100);
        }
    }

    @Test
    public void videoMinimizedPopupsPlayOnAsAudioAndReopenFromTheirNotification() throws Exception {
        minimizes(VIDEO);
    }

    @Test
    public void telsarenMinimizedPopupsPlayOnAsAudioAndReopenFromTheirNotification() throws Exception {
        minimizes(TELSAREN);
    }

    /** Background playing of popups off: the popup stops, and its notification starts it again. */
    private void reopens(Variant v) throws Exception {
        // With background playing off, minimizing stops the service instead of switching to audio.
        setting(v, "setbackgroundplayingPopup", false);
        Popup[] popups = openAll(v);
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < popups.length; i++) {
            seek(popups[i], 50);
            click(popups[i], R.id.minimize);
            assertEquals("You can reopen the Popup From Notifications", ShadowToast.getTextOfLatestToast());
            assertFalse(windows().contains(popups[i].window));
            assertTrue(shadowOf(popups[i].controller.get()).isStoppedBySelf());
            Notification reopen = null;
            // Scans every posted notification and keeps the last one whose content intent targets
            // this popup's reopener.
            for (Notification shown : shadowOf(notifications).getAllNotifications()) {
                if (shown.contentIntent != null && shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName()
                        .equals(v.reopeners[i].getName())) {
                    reopen = shown;
                }
            }
            Intent start = tapNotification(reopen, v.reopeners[i], v.services[i]);
            // A new controller is built because the old service stopped itself. Its first start
            // gets start id 1.
            Popup reopened = new Popup(Robolectric.buildService(popups[i].controller.get().getClass(), start)
                    .create().startCommand(0, 1), windows().get(windows().size() - 1));
            assertPlays(reopened, clips[i == 0 ? 3 : i - 1]);
            // The reopened popup resumes exactly at the 30000 ms it was minimized at.
            assertEquals(30000, video(reopened).getCurrentPosition());
        }
    }

    @Test
    public void videoPopupsWithoutBackgroundPlayingReopenFromTheirNotification() throws Exception {
        reopens(VIDEO);
    }

    @Test
    public void telsarenPopupsWithoutBackgroundPlayingReopenFromTheirNotification() throws Exception {
        reopens(TELSAREN);
    }

    // ---- App button ----

    /** serv, serv2, serv3: App opens the gallery, or without the overlay grant the dialog's Open Settings. */
    private void appButton(Variant v) throws Exception {
        Popup[] popups = openAll(v);
        // Only indices 1 to 3 (serv, serv2, serv3) are checked here, and Defaultserv is not.
        for (int i = 1; i < 4; i++) {
            shadowOf(app).clearNextStartedActivities();
            ShadowSettings.setCanDrawOverlays(true);
            click(popups[i], R.id.app);
            assertEquals(v.gallery.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Without the overlay grant, App shows a dialog, and its negative button must open the
            // overlay permission screen for this package.
            ShadowSettings.setCanDrawOverlays(false);
            click(popups[i], R.id.app);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            // FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started from outside
            // an activity.
            assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void videoPopupAppButtonOpensTheGalleryOrTheOverlaySettings() throws Exception {
        appButton(VIDEO);
    }

    @Test
    public void telsarenPopupAppButtonOpensTheGalleryOrTheOverlaySettings() throws Exception {
        appButton(TELSAREN);
    }

    // ---- Layout ----

    /** Each control of the popup shows whole, on one line, in the window and clear of its row. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void popupControlsFitThePortraitAndTheLandscapeWindow() throws Exception {
        // Each row lists controls that must not overlap one another.
        int[][] rows = {{R.id.app, R.id.subtitle_btn, R.id.fullscreenplayer, R.id.minimize, R.id.cross},
                {R.id.mplayer_curpos, R.id.mplayer_seekbar, R.id.mplayer_maxpos},
                {R.id.suffle_btn, R.id.backword_btn, R.id.play_btn, R.id.forword_btn, R.id.popup_btn}};
        setting(VIDEO, "setMultipleView", false);
        tap(openFolder(VIDEO), 3);
        // A portrait 360 x 640 clip gives a 200 x 355 window first. The prepare at the end of each
        // pass switches to 640 x 360, giving 300 x 168.
        Popup popup = popup(VIDEO.services[0], 360, 640);
        for (int[] size : new int[][]{{200, 355}, {300, 168}}) {
            assertEquals(size[0], params(popup).width);
            assertEquals(size[1], params(popup).height);
            // The view is measured and laid out at exactly the window size, so positions reflect
            // what fits in that size.
            popup.window.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
            popup.window.layout(0, 0, size[0], size[1]);
            for (int[] row : rows) {
                List<Rect> placed = new ArrayList<>();
                for (int id : row) {
                    View control = popup.window.findViewById(id);
                    String name = app.getResources().getResourceEntryName(id) + " at " + size[0] + " x " + size[1];
                    // Converts the control's bounds to the window's coordinates, so it can be
                    // compared with the window and with its row neighbours.
                    Rect at = new Rect(0, 0, control.getWidth(), control.getHeight());
                    ((ViewGroup) popup.window).offsetDescendantRectToMyCoords(control, at);
                    assertTrue(name, control.isShown() && at.width() > 0 && at.height() > 0
                            && new Rect(0, 0, size[0], size[1]).contains(at));
                    assertTrue(name, !(control instanceof Button) || ((Button) control).getLineCount() == 1);
                    // A control is compared only with the earlier controls of its own row.
                    for (Rect other : placed) {
                        assertFalse(name, Rect.intersects(at, other));
                    }
                    placed.add(at);
                }
            }
            prepared(popup, 640, 360);
        }
    }

    // ---- Calls ----

    private void calls(Variant v) throws Exception {
        Popup[] popups = openAll(v);
        // serv goes to background audio while the other three popups stay on screen.
        click(popups[1], R.id.minimize);
        MediaPlayer audio = players.get(players.size() - 1);
        PlayerVariant.call(TelephonyManager.CALL_STATE_RINGING);
        idle();
        // A ringing phone must pause the background audio and the three visible popups, which then
        // show the play icon.
        assertFalse(audio.isPlaying());
        for (int i : new int[]{0, 2, 3}) {
            assertFalse(video(popups[i]).isPlaying());
            assertEquals(R.drawable.play_1, icon(popups[i], R.id.play_btn));
        }
        // When the call goes idle, everything the call paused must play again with the pause icon.
        PlayerVariant.call(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(audio.isPlaying());
        for (int i : new int[]{0, 2, 3}) {
            assertTrue(video(popups[i]).isPlaying());
            assertEquals(R.drawable.pause_1, icon(popups[i], R.id.play_btn));
        }
    }

    @Test
    public void videoRingingPhonePausesPopupsAndIdleResumesThem() throws Exception {
        calls(VIDEO);
    }

    @Test
    public void telsarenRingingPhonePausesPopupsAndIdleResumesThem() throws Exception {
        calls(TELSAREN);
    }
}
