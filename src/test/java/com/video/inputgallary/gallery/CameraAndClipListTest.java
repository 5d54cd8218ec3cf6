/*
 * Robolectric tests of the gallery activity in both packages: camera recording and photos, image
 * folders, and the clip list used in "multy" mode. Each scenario is a private method taking an
 * already opened gallery. video() and telsaren() store the count type ("single" or "multy") and
 * the input type ("video" or "image") in that package's InputLibraryConfig, read them back, and
 * pass them as the "flag" and "inputType" extras together with fullscreenmode "popumode". Camera
 * steps find the file behind the capture intent's EXTRA_OUTPUT through the fake media store and
 * register a duration for it with ShadowMediaMetadataRetriever. The test then delivers the result,
 * and reads the activity's public static fields through reflection to check what was listed.
 */
package com.video.inputgallary.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.video.inputgallary.gallery.config.InputLibraryConfig;
import com.video.pplayer.R;
import com.video.testing.FakeMediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Both variants: the gallery's camera button, image mode and the clip list ("multy"),
 * the gallery started as the first screen starts it, with InputLibraryConfig's values.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAndClipListTest {

    private FakeMediaStore store;

    @Before
    public void setUp() {
        store = FakeMediaStore.install();
        // The gallery counter, the servic flags, the adapter list and the service's previous url
        // are static, so they are put back to fixed values before each test in both packages;
        // otherwise one test's clips would remain for the next.
        GalleryActivityNew.counter = 0;
        GalleryActivityNew.servic1 = true;
        GalleryActivityNew.servic2 = GalleryActivityNew.servic3 = GalleryActivityNew.FullScreenMode = false;
        GridViewAdapterVideoNew.mGalleryModelList = null;
        com.video.service.serv.previous_url_service1 = null;
        com.video.setting.AppSettings.getSettings(RuntimeEnvironment.getApplication()).setMultipleView(true);
        com.telsaren.inputgallary.gallery.GalleryActivityNew.counter = 0;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.servic1 = true;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.servic2 = false;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.servic3 = false;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.FullScreenMode = false;
        com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew.mGalleryModelList = null;
        com.telsaren.service.serv.previous_url_service1 = null;
        com.telsaren.setting.AppSettings.getSettings(RuntimeEnvironment.getApplication()).setMultipleView(true);
    }

    private static Activity video(String count, String input) {
        InputLibraryConfig config = InputLibraryConfig.getSettings(RuntimeEnvironment.getApplication());
        config.set_Videocount_Type(count);
        config.set_Input_Type(input);
        // The extras carry what the config returns after storing, so they match whatever form the
        // config keeps these values in.
        return open(GalleryActivityNew.class, config.get_Videocount_Type(), config.get_Input_Type());
    }

    private static Activity telsaren(String count, String input) {
        com.telsaren.inputgallary.gallery.config.InputLibraryConfig config =
                com.telsaren.inputgallary.gallery.config.InputLibraryConfig.getSettings(RuntimeEnvironment.getApplication());
        config.set_Videocount_Type(count);
        config.set_Input_Type(input);
        return open(com.telsaren.inputgallary.gallery.GalleryActivityNew.class,
                config.get_Videocount_Type(), config.get_Input_Type());
    }

    private static Activity open(Class<? extends Activity> gallery, String flag, String inputType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gallery)
                .putExtra("flag", flag).putExtra("inputType", inputType)
                .putExtra("fullscreenmode", "popumode");
        Activity activity = Robolectric.buildActivity(gallery, intent).setup().get();
        // Idling after setup lets everything the activity posted while being created run before a
        // test looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String external(String path) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
    }

    /** Taps the camera button; returns the capture request, checking its output folder. */
    private static Intent camera(Activity gallery, String action) {
        gallery.findViewById(R.id.cameraBtn).performClick();
        // getNextStartedActivityForResult removes the request from the queue, so each call sees
        // only the latest capture.
        Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(action, capture.getAction());
        // The capture must write into the folder named by CamerarecordingsfolderName directly
        // under external storage.
        assertEquals(external(gallery.getString(R.string.CamerarecordingsfolderName)),
                new File(output(gallery, capture)).getParent());
        return capture;
    }

    /** The file the camera writes: the media-store row that the app's file:// output became. */
    private static String output(Activity gallery, Intent capture) {
        try (Cursor row = gallery.getContentResolver().query((Uri) capture.getParcelableExtra(
                MediaStore.EXTRA_OUTPUT), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** Records a clip of the given length (null: unreadable) and returns its path. */
    private static String record(Activity gallery, String millis) {
        Intent capture = camera(gallery, MediaStore.ACTION_VIDEO_CAPTURE);
        String path = output(gallery, capture);
        // With null, no duration is registered for the file, so the gallery cannot read its
        // length; that is the unreadable case.
        if (millis != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        }
        // The result carries no data Intent, so the gallery has to find the clip from the output
        // it chose itself.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    private static Object field(Activity gallery, String name) throws Exception {
        // Reads a public static field of the gallery class; an instance field of that name makes
        // get(null) throw.
        return gallery.getClass().getField(name).get(null);
    }

    private static List<String> clips(Activity gallery) throws Exception {
        List<String> paths = new ArrayList<>();
        // The clip type differs between the packages, so each entry's getSegmentname is called
        // through reflection.
        for (Object clip : (List<?>) field(gallery, "selectedVideoPathLocal")) {
            paths.add((String) clip.getClass().getMethod("getSegmentname").invoke(clip));
        }
        return paths;
    }

    private static String counterText(Activity gallery) {
        return ((TextView) gallery.findViewById(R.id.tv_videoCounter)).getText().toString();
    }

    /** Adds videos of 5 s to the store (newest last), then shows them as one list, newest first. */
    private List<String> videoGrid(Activity gallery, String... names) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Each new path goes to the front. For a, b, c added with 1000, 1001 and 1002, the
            // list comes back as c, b, a, the newest-first order the grid is expected to show.
            paths.add(0, external("Movies/" + names[i]));
            store.addVideo(paths.get(0), 1000 + i, 1024);
            ShadowMediaMetadataRetriever.addMetadata(paths.get(0), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        ((Spinner) gallery.findViewById(R.id.gallery_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        return paths;
    }

    /** Taps the thumbnail at position in the gallery grid. */
    private static void tapVideo(Activity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        // The view holder exists only once its row is laid out, so the test scrolls and idles
        // first; findViewHolderForAdapterPosition would otherwise return null.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger presses the clip at from, holds it, moves over the clip at to and lifts. */
    private static void drag(GridView grid, int from, int to) {
        // getChildAt counts from the first visible row, so the adapter position is turned into a
        // child index by subtracting getFirstVisiblePosition.
        View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
        View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // The looper clock is moved past the tap and long-press timeouts while the finger is down,
        // so the grid takes the press as a long press and starts dragging before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
                + ViewConfiguration.getLongPressTimeout()));
        float x = b.getLeft() + b.getWidth() / 2f, y = b.getTop() + b.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A clip of at least 1 s recorded in single mode opens as a tap on it would.
    private void recordedClipOpensInPopup(Activity gallery) throws Exception {
        String path = record(gallery, "5000");
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The expected service is worked out from the gallery's class name. For example,
        // com.video.inputgallary.gallery.GalleryActivityNew becomes com.video.service.serv, and
        // the same mapping gives the telsaren service.
        assertEquals(gallery.getClass().getName().replace("inputgallary.gallery.GalleryActivityNew", "service.serv"),
                popup.getComponent().getClassName());
        assertEquals("Popup", popup.getStringExtra("mode"));
        // videourl has to hold the recorded path, the same as after a tap on that clip.
        assertEquals(path, field(gallery, "videourl"));
    }

    @Test
    public void videoRecordedClipOpensInPopup() throws Exception {
        recordedClipOpensInPopup(video("single", "video"));
    }

    @Test
    public void telsarenRecordedClipOpensInPopup() throws Exception {
        recordedClipOpensInPopup(telsaren("single", "video"));
    }

    // With the gallery recreated by the system while the camera records: the clip still
    // joins, and the clips listed before stay.
    private static void recreatedWhileRecording(Activity gallery) throws Exception {
        String first = record(gallery, "5000");
        // The second recording is started but its result is held back; the duration is registered
        // now so the clip is readable once the result arrives.
        Intent capture = camera(gallery, MediaStore.ACTION_VIDEO_CAPTURE);
        String path = output(gallery, capture);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(gallery, state);
        // The new instance is built from the saved Bundle and the same intent, then gets the
        // result meant for the old one; the counter text shows that both clips survived.
        Activity again = Robolectric.buildActivity(gallery.getClass(), gallery.getIntent()).setup(state).get();
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(first, path), clips(again));
        assertEquals(" 2 Clip", counterText(again));
    }

    @Test
    public void videoRecreatedWhileRecording() throws Exception {
        recreatedWhileRecording(video("multy", "video"));
    }

    @Test
    public void telsarenRecreatedWhileRecording() throws Exception {
        recreatedWhileRecording(telsaren("multy", "video"));
    }

    // In "multy" a clip joins the list; a short or unreadable one asks for
    // another recording (Yes records again) and joins nothing; a cancelled one shows a toast.
    private void recordingResults(Activity gallery) throws Exception {
        // 1000 ms is the shortest length accepted; the 999 ms clip below is rejected.
        String clip = record(gallery, "1000");
        assertEquals(Arrays.asList(clip), clips(gallery));
        assertEquals(" 1 Clip", counterText(gallery));

        record(gallery, "999");
        AlertDialog shortClip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shortClip).getMessage().toString().startsWith("Pl.Record another video"));
        shortClip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Yes" on the short-clip dialog starts another video capture at once.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE,
                shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());

        record(gallery, null);
        // A clip without a readable duration also brings up a dialog, a new one and not the
        // short-clip dialog still showing, and adds nothing.
        assertNotSame(shortClip, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(clip), clips(gallery));

        Intent capture = camera(gallery, MediaStore.ACTION_VIDEO_CAPTURE);
        // A cancelled capture shows the cancel toast and leaves the list as it was.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(gallery.getString(R.string.gallery_recording_cancle), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(clip), clips(gallery));
    }

    @Test
    public void videoRecordingResults() throws Exception {
        recordingResults(video("multy", "video"));
    }

    @Test
    public void telsarenRecordingResults() throws Exception {
        recordingResults(telsaren("multy", "video"));
    }

    // In image mode the folders hold the images, a folder lists its images and the camera
    // takes a photo.
    private void imageMode(Supplier<Activity> opener) throws Exception {
        String photo = external("Pictures/a.jpg");
        // The image is added before the gallery opens, so the first load lists one folder holding
        // it.
        store.addImage(photo, 1000, 2048);
        Activity gallery = opener.get();
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        assertEquals(1, grid.getAdapter().getItemCount());
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listed images are read from the adapter class's static mGalleryModelList, and each
        // entry's url field holds its file path.
        List<?> listed = (List<?>) grid.getAdapter().getClass().getField("mGalleryModelList").get(null);
        assertEquals(1, listed.size());
        assertEquals(photo, listed.get(0).getClass().getField("url").get(listed.get(0)));
        // In image mode the camera button asks for ACTION_IMAGE_CAPTURE and chooses a .jpg output
        // file.
        assertTrue(output(gallery, camera(gallery, MediaStore.ACTION_IMAGE_CAPTURE)).endsWith(".jpg"));
    }

    @Test
    public void videoImageMode() throws Exception {
        imageMode(() -> video("single", "image"));
    }

    @Test
    public void telsarenImageMode() throws Exception {
        imageMode(() -> telsaren("single", "image"));
    }

    // Taps fill the clip list, a drag reorders it, the delete icon removes one, the size
    // button grows and shrinks the half view, and Done with two clips hands the ordered list back.
    private void clipList(Activity gallery) throws Exception {
        // videos is newest first, for example c, b, a, and tapping positions 0 to 2 adds them in
        // that same order.
        List<String> videos = videoGrid(gallery, "a.mp4", "b.mp4", "c.mp4");
        for (int i = 0; i < 3; i++) {
            tapVideo(gallery, i);
        }
        assertEquals(videos, clips(gallery));
        assertEquals(" 3 Clip", counterText(gallery));

        GridView grid = gallery.findViewById(R.id.dynamic_grid);
        // Dragging the first clip onto the third moves it to the end: c, b, a becomes b, a, c,
        // which is videos 1, 2, 0. The clip list and the grid adapter have to agree on that order.
        drag(grid, 0, 2);
        List<String> order = Arrays.asList(videos.get(1), videos.get(2), videos.get(0));
        assertEquals(order, clips(gallery));
        for (int i = 0; i < 3; i++) {
            assertEquals(order.get(i), grid.getAdapter().getItem(i).getClass()
                    .getMethod("getSegmentname").invoke(grid.getAdapter().getItem(i)));
        }

        // Deleting child 1 (a) leaves b, c, which is videos 1 and 0.
        grid.getChildAt(1).findViewById(R.id.imDeleteSeg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(videos.get(1), videos.get(0)), clips(gallery));
        assertEquals(" 2 Clip", counterText(gallery));

        View half = gallery.findViewById(R.id.halfview);
        int height = half.getLayoutParams().height;
        // The size button toggles the half view: the first click adds 300 to its height and the
        // second restores it.
        gallery.findViewById(R.id.btnViewSizeChange).performClick();
        assertEquals(height + 300, half.getLayoutParams().height);
        gallery.findViewById(R.id.btnViewSizeChange).performClick();
        assertEquals(height, half.getLayoutParams().height);

        gallery.findViewById(R.id.doneBtn).performClick();
        assertEquals(gallery.getString(R.string.MergeVideo).toUpperCase(),
                ((TextView) gallery.findViewById(R.id.txt)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result joins the ordered paths, each followed by "###"; for b and c that is b's
        // path, "###", c's path, "###".
        assertEquals(videos.get(1) + "###" + videos.get(0) + "###",
                shadowOf(gallery).getResultIntent().getStringExtra("selectionPath"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoClipList() throws Exception {
        clipList(video("multy", "video"));
    }

    @Test
    public void telsarenClipList() throws Exception {
        clipList(telsaren("multy", "video"));
    }

    // Done with one clip asks for two, and the list stops at 10 clips.
    private void clipListLimits(Activity gallery) throws Exception {
        videoGrid(gallery, "a.mp4");
        tapVideo(gallery, 0);
        // Done with only one clip shows the merge toast and leaves the activity open.
        gallery.findViewById(R.id.doneBtn).performClick();
        assertEquals(gallery.getString(R.string.gallery_merge_video_toast), ShadowToast.getTextOfLatestToast());
        // The same video can be added again, so ten more taps on position 0 are made. The list
        // reaches 10 with the ninth, and the tenth is refused with the limit toast.
        for (int i = 0; i < 10; i++) {
            tapVideo(gallery, 0);
        }
        assertEquals(10, clips(gallery).size());
        assertEquals(gallery.getString(R.string.merge_max_video_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoClipListLimits() throws Exception {
        clipListLimits(video("multy", "video"));
    }

    @Test
    public void telsarenClipListLimits() throws Exception {
        clipListLimits(telsaren("multy", "video"));
    }
}
