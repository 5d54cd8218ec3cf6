/*
 * Robolectric tests that run each scenario once for each variant: the video package's and the
 * telsaren package's Appopen activity, popup service and reopen activity, held in a Variant. A
 * scenario launches the activity with an ACTION_VIEW intent for an mp4 Uri, checks that it
 * finishes, pops the service intent it started and builds that service. It then inspects the
 * overlay views the shadow window manager holds. setUp puts the static fields of both variants
 * back to fixed values so one test's values do not reach the next, installs FakeMediaStore and
 * registers the one file the fake decoder can play.
 */
package com.video.Appopen;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.VideoView;

import com.video.pplayer.R;
import com.video.testing.Decoder;
import com.video.testing.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A video opened with the app (Appopen) plays in AppopenService's popup, both variants. */
@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {

    /** One variant's classes: the "open with" activity, its popup service and the reopen trampoline. */
    private static class Variant {
        final Class<? extends Activity> appopen;
        final Class<? extends Service> service;
        final Class<? extends Activity> reopen;

        Variant(Class<? extends Activity> appopen, Class<? extends Service> service, Class<? extends Activity> reopen) {
            this.appopen = appopen;
            this.service = service;
            this.reopen = reopen;
        }
    }

    /**
     * The scenario bodies are shared, so the views of both variants are looked up with ids from
     * com.video.pplayer.R.
     */
    private static final Variant VIDEO = new Variant(Appopen.class,
            com.video.service.AppopenService.class, com.video.service.StartServiceAppopenservice.class);
    private static final Variant TELSAREN = new Variant(com.telsaren.Appopen.Appopen.class,
            com.telsaren.service.AppopenService.class, com.telsaren.service.StartServiceAppopenservice.class);

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private FakeMediaStore store;
    private String path;

    @Before
    public void setUp() {
        Appopen.url_app_video = null;
        com.telsaren.Appopen.Appopen.url_app_video = null;
        // The service fields are written by name through reflection, so renaming one in either
        // service makes setUp throw at run time rather than fail to compile.
        for (Class<?> service : new Class<?>[]{VIDEO.service, TELSAREN.service}) {
            ReflectionHelpers.setStaticField(service, "start_service7", 0);
            ReflectionHelpers.setStaticField(service, "previous_url_service5", null);
            ReflectionHelpers.setStaticField(service, "pos6", 0);
            ReflectionHelpers.setStaticField(service, "audioFallback", false);
        }
        // Cleared because refusals leaves the flag set, and with it set a later launch shows the
        // settings dialog instead of requesting permissions.
        com.video.pplayer.GetterSetterForPermissions.getInstance().setNeverAskAgain(false);
        com.telsaren.vdplayer.GetterSetterForPermissions.getInstance().setNeverAskAgain(false);
        store = FakeMediaStore.install();
        path = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath();
        // The device can decode this file (5 s); anything else fails, and players misused fail as on
        // a device (an error, no exception).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // players keeps creation order, so its last element is the player created most recently;
        // popup reads it as the background audio player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
    }

    /**
     * The activity starts the service directly only when both runtime permissions and the overlay
     * permission are held; permissions withholds either one to reach the dialogs instead.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private Activity launch(Variant v, Uri video) {
        return Robolectric.buildActivity(v.appopen,
                new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4")).setup().get();
    }

    private Intent nextService(Variant v) {
        // getNextStartedService removes the intent from the queue, so each call checks the next
        // service start and a second call never sees the same one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(v.service.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens the video with Appopen and runs the service it starts; returns the service. */
    private ServiceController<? extends Service> open(Variant v, Uri video) {
        // The activity has to finish by the end of setup, having handed the video to the service;
        // startCommand then delivers that intent with flags 0 and start id 1.
        assertTrue(launch(v, video).isFinishing());
        return Robolectric.buildService(v.service, nextService(v)).create().startCommand(0, 1);
    }

    private List<View> windows() {
        // The tests take the last of these views as the popup window just shown by the service.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View lastWindow() {
        return windows().get(windows().size() - 1);
    }

    /** The device's decoder prepares what the popup's VideoView was given: a 1280x720 video. */
    private void decode(VideoView view) throws Exception {
        Decoder.prepare(view, 1280, 720);
    }

    /** Clicks "Open Settings" in the latest dialog and checks which settings screen it opens. */
    private Intent openSettings(Activity activity, String title, String action) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        // The dialog button's listener runs through a message on the main looper, so the looper is
        // idled before the started activity is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, settings.getAction());
        // Both settings screens are opened for this app's own package, given as a "package:" Uri.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        return settings;
    }

    private void denyWithNeverAskAgain(Activity activity) {
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Request code 21 matches the request permissions checks. Whether the activity then
        // explains or shows the settings dialog depends on what
        // shouldShowRequestPermissionRationale reports, which refusals sets before each call.
        activity.onRequestPermissionsResult(21, new String[]{WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}, denied);
    }

    // A file:// and a media store content:// Uri both play in the floating window.
    private void openWith(Variant v) throws Exception {
        grantAll();
        Uri content = store.addVideo(path, 1000L, 2048);
        // Both Uris must end up as the same plain file path in the VideoView. For the content Uri
        // this means the row added to the fake store is resolved back to its file path.
        for (Uri uri : new Uri[]{Uri.fromFile(new File(path)), content}) {
            // Each pass builds a new service, so lastWindow below is the popup of the current
            // pass.
            open(v, uri);
            VideoView video = lastWindow().findViewById(R.id.videoView);
            assertEquals(path, shadowOf(video).getVideoURIString());
            assertTrue(video.isPlaying());
            decode(video);
            // The bottom controls are checked only after decode has prepared the video.
            assertEquals(View.VISIBLE, lastWindow().findViewById(R.id.bottom_layout).getVisibility());
        }
    }

    @Test
    public void videoOpenWithPlaysFileAndMediaStoreUris() throws Exception {
        openWith(VIDEO);
    }

    @Test
    public void telsarenOpenWithPlaysFileAndMediaStoreUris() throws Exception {
        openWith(TELSAREN);
    }

    // Overlay settings, then the permission request and, after "never ask again", app details.
    private void permissions(Variant v) {
        Uri video = Uri.fromFile(new File(path));
        // Only the runtime permissions are granted; overlay drawing is left off, so the launch
        // shows the overlay dialog.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        Activity activity = launch(v, video);
        Intent settings = openSettings(activity, "Permission needed", Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, yet the service still starts, so the activity goes
        // by the permission itself rather than by what the settings screen returns.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        nextService(v);

        // Overlay drawing is still on from the first half, so only the runtime permissions are
        // missing now.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        activity = launch(v, video);
        assertEquals(21, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No rationale flags are set in this test, so this denial leads to the "Allow Permission"
        // dialog that opens app details.
        denyWithNeverAskAgain(activity);
        settings = openSettings(activity, "Allow Permission", Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        grantAll();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        nextService(v);
    }

    @Test
    public void videoPermissionsLeadToTheRightSettings() {
        permissions(VIDEO);
    }

    @Test
    public void telsarenPermissionsLeadToTheRightSettings() {
        permissions(TELSAREN);
    }

    // Refusals: a soft denial explains and finishes; after "never ask again" a later launch asks
    // no more and goes straight to the dialog, whose Cancel finishes without a popup.
    private void refusals(Variant v) {
        Uri video = Uri.fromFile(new File(path));
        // No permissions are granted here. With the rationale reported for both permissions, the
        // denial below counts as soft, which gives the toast and finishes the activity.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        Activity activity = launch(v, video);
        denyWithNeverAskAgain(activity);
        assertEquals("Video Popup needs Read Phone State and  Write Storage Permissions to work.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // READ_PHONE_STATE still reports a rationale; turning it off for WRITE_EXTERNAL_STORAGE
        // alone is enough for the next denial to count as "never ask again".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        denyWithNeverAskAgain(launch(v, video));
        activity = launch(v, video);
        // The third launch requests nothing and goes straight to the dialog; its positive button
        // is the one that cancels.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow Permission", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The queue is empty, so none of the three launches started the popup service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void videoRefusedPermissionsStartNoPopup() {
        refusals(VIDEO);
    }

    @Test
    public void telsarenRefusedPermissionsStartNoPopup() {
        refusals(TELSAREN);
    }

    // Controls of a one-file popup, fullscreen and back, minimize to background audio and
    // back through the notification's StartServiceAppopenservice, close.
    private void popup(Variant v) throws Exception {
        grantAll();
        ServiceController<? extends Service> controller = open(v, Uri.fromFile(new File(path)));
        Service service = controller.get();
        View popup = lastWindow();
        VideoView video = popup.findViewById(R.id.videoView);
        decode(video);
        // With a single file there is nothing to skip to, so the forward and back buttons stay
        // hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.forword_btn).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.backword_btn).getVisibility());
        popup.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        popup.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());

        int popupWidth = popup.getLayoutParams().width;
        popup.findViewById(R.id.fullscreenplayer).performClick();
        ((Thread) ReflectionHelpers.getField(service, "appOpenThread")).join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(Math.max(screen.widthPixels, screen.heightPixels), popup.getLayoutParams().width);
        assertTrue(popup.findViewById(R.id.minimize).isClickable());
        popup.findViewById(R.id.fullscreenplayer).performClick();
        assertEquals(popupWidth, popup.getLayoutParams().width);

        video.seekTo(3000); // played 3 s so far
        // Minimizing removes the popup window but keeps the view object; playback moves to a newly
        // created MediaPlayer.
        popup.findViewById(R.id.minimize).performClick();
        assertFalse(windows().contains(popup));
        MediaPlayer audio = players.get(players.size() - 1);
        assertTrue(audio.isPlaying());
        // The foreground notification's content intent starts the reopen activity. That activity
        // starts the service again, and the intent is delivered to the same service instance with
        // start id 2.
        Intent reopen = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        Robolectric.buildActivity(v.reopen, reopen).setup();
        controller.withIntent(nextService(v)).startCommand(0, 2);
        assertTrue(windows().contains(popup));
        assertTrue(video.isPlaying());
        // The same popup view comes back and resumes from at least the 3000 ms reached before
        // minimizing, while the audio player ends up in the END state.
        assertTrue(video.getCurrentPosition() >= 3000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());

        popup.findViewById(R.id.cross).performClick();
        assertFalse(windows().contains(popup));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void videoPopupControlsFullscreenMinimizeAndClose() throws Exception {
        popup(VIDEO);
    }

    @Test
    public void telsarenPopupControlsFullscreenMinimizeAndClose() throws Exception {
        popup(TELSAREN);
    }

    // Failures: a video the device cannot decode closes the popup; audio it cannot play in the
    // background leaves the reopen notification, which brings the popup back.
    private void failures(Variant v) throws Exception {
        grantAll();
        open(v, Uri.fromFile(new File(path)));
        View popup = lastWindow();
        // Error code 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; it is sent to the VideoView's error
        // listener as if decoding had failed.
        shadowOf((VideoView) popup.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Video Format Not Supported. Playing Next Video", ShadowToast.getTextOfLatestToast());
        assertFalse(windows().contains(popup));

        // silent.mp4 was never registered with ShadowMediaPlayer, so the background player created
        // on minimize cannot play it.
        String silent = new File(Environment.getExternalStorageDirectory(), "Movies/silent.mp4").getPath();
        ServiceController<? extends Service> controller = open(v, Uri.fromFile(new File(silent)));
        popup = lastWindow();
        popup.findViewById(R.id.minimize).performClick();
        // When the background audio fails, the service stops itself but leaves the notification
        // posted under id 5, whose content intent reopens the popup.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reopen = shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent();
        Robolectric.buildActivity(v.reopen, reopen).setup();
        // The first service has stopped, so a new instance is built from the intent the reopen
        // activity started, and it plays the silent file in a fresh popup.
        Robolectric.buildService(v.service, nextService(v)).create().startCommand(0, 1);
        VideoView video = lastWindow().findViewById(R.id.videoView);
        assertEquals(silent, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void videoPopupFailuresCloseOrFallBackToTheNotification() throws Exception {
        failures(VIDEO);
    }

    @Test
    public void telsarenPopupFailuresCloseOrFallBackToTheNotification() throws Exception {
        failures(TELSAREN);
    }
}
