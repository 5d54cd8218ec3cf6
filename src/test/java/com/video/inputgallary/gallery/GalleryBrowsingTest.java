/*
 * Runs the same gallery scenarios against each of the two GalleryActivityNew classes by passing
 * the activity class into a shared helper. Each scenario adds video paths under the
 * external-storage root to a fake media store, launches the gallery with single-pick video extras,
 * drains the main looper, and then reads the text of the views bound in the grid's rows. The
 * folder scenario opens a folder and steps back out; the other scenarios pick the spinner's first
 * entry, which lists every video or reports an empty store.
 */
package com.video.inputgallary.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.video.pplayer.R;
import com.video.testing.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Both variants: browsing the media store's videos by folder or all at once. */
@RunWith(RobolectricTestRunner.class)
public class GalleryBrowsingTest {

    private FakeMediaStore store;
    private String root;

    @Before
    public void setUp() {
        // Both classes get the same static values before every test, because static fields keep
        // whatever an earlier test wrote to them.
        GalleryActivityNew.isBucketload = 2;
        GalleryActivityNew.PopupMode = false;
        GalleryActivityNew.FullScreenMode = false;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.isBucketload = 2;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.PopupMode = false;
        com.telsaren.inputgallary.gallery.GalleryActivityNew.FullScreenMode = false;
        // A fresh fake store is installed per test, and each scenario adds its videos before
        // open(), so the gallery finds them when it is created.
        store = FakeMediaStore.install();
        // Paths are built under this root so the gallery's folder names come out as "Camera" and
        // "Movies".
        root = Environment.getExternalStorageDirectory().getPath();
    }

    /** Opens the gallery with the extras the first screen's Start sends. */
    private static Activity open(Class<? extends Activity> gallery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gallery).putExtra("flag", "single")
                .putExtra("inputType", "video").putExtra("fullscreenmode", "popumode");
        // setup() carries the activity from create through resume using the extras above.
        Activity activity = Robolectric.buildActivity(gallery, intent).setup().get();
        // Work the activity posts to the main looper, such as binding rows, only runs when the
        // looper is idled, so rows() would find nothing without this step.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the view with this id in each row the grid shows. */
    private static List<String> rows(Activity gallery, int id) {
        // Only attached child views are read, which covers every row while the lists stay as short
        // as these.
        RecyclerView grid = gallery.findViewById(R.id.gridview12);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void browseFolders(Class<? extends Activity> galleryClass) {
        // The second number orders the rows, larger first, and the third is the byte size the row
        // shows: 100 prints as "100 Byte", and 2048 / 1024 prints as "2.00 KB".
        store.addVideo(root + "/Camera/old.mp4", 1000, 100);
        store.addVideo(root + "/Movies/film.mp4", 2000, 1536);
        store.addVideo(root + "/Camera/new.mp4", 3000, 2048);
        Activity gallery = open(galleryClass);
        // Camera holds two videos but is listed once, so the list has one row per folder.
        assertEquals(Arrays.asList("Camera", "Movies"),
                rows(gallery, R.id.nameTextViewFromMediaChooserBucketRowView));
        ImageView thumbnail = ((RecyclerView) gallery.findViewById(R.id.gridview12)).getChildAt(0)
                .findViewById(R.id.imageViewFromMediaChooserBucketRowView);
        // The folder row's thumbnail is the placeholder drawable resource, not a frame taken from
        // a video.
        assertEquals(R.drawable.gallery_backgroundvideo, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        ((View) thumbnail.getParent()).performClick();
        // Idling binds the rows for the folder that was just opened.
        shadowOf(Looper.getMainLooper()).idle();
        // Within Camera, new.mp4 (3000, 2048 bytes) comes before old.mp4 (1000, 100 bytes), and
        // the film in Movies is not included.
        assertEquals(Arrays.asList("2.00 KB", "100 Byte"), rows(gallery, R.id.size));
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.txt)).getText().toString());
        // While a folder is open the title shows the folder name and the spinner is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_spinner).getVisibility());

        // The first Back returns to the folder list and leaves the activity open; only the second
        // Back finishes it.
        gallery.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Camera", "Movies"),
                rows(gallery, R.id.nameTextViewFromMediaChooserBucketRowView));
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoFoldersListTheirVideosAndBackReturns() {
        browseFolders(GalleryActivityNew.class);
        // Browsing folders leaves popup mode off.
        assertFalse(GalleryActivityNew.PopupMode);
    }

    @Test
    public void telsarenFoldersListTheirVideosAndBackReturns() {
        browseFolders(com.telsaren.inputgallary.gallery.GalleryActivityNew.class);
        assertFalse(com.telsaren.inputgallary.gallery.GalleryActivityNew.PopupMode);
    }

    /** The spinner's video entry: every video of every folder, newest first, without .flv files. */
    private void browseAll(Class<? extends Activity> galleryClass) {
        // clip.flv, added with ordering value 2500, would fall between film.mp4 and new.mp4; it
        // has no row in the expected list, so .flv files are left out.
        store.addVideo(root + "/Camera/old.mp4", 1000, 100);
        store.addVideo(root + "/Movies/film.mp4", 2000, 1536);
        store.addVideo(root + "/Movies/clip.flv", 2500, 10);
        store.addVideo(root + "/Camera/new.mp4", 3000, 2048);
        Activity gallery = open(galleryClass);
        ((Spinner) gallery.findViewById(R.id.gallery_spinner)).setSelection(0);
        // Idling applies the spinner selection and binds the full list.
        shadowOf(Looper.getMainLooper()).idle();
        // The rows are ordered 3000, 2000, 1000: 2048 bytes is "2.00 KB", 1536 / 1024 is "1.50
        // KB", and 100 bytes is "100 Byte".
        assertEquals(Arrays.asList("2.00 KB", "1.50 KB", "100 Byte"), rows(gallery, R.id.size));
    }

    @Test
    public void videoSpinnerListsAllVideosNewestFirst() {
        browseAll(GalleryActivityNew.class);
    }

    @Test
    public void telsarenSpinnerListsAllVideosNewestFirst() {
        browseAll(com.telsaren.inputgallary.gallery.GalleryActivityNew.class);
    }

    /**
     * No videos are added, so choosing the spinner's first entry finds nothing in the store.
     */
    private static void empty(Class<? extends Activity> galleryClass) {
        Activity gallery = open(galleryClass);
        ((Spinner) gallery.findViewById(R.id.gallery_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The empty case is checked through the latest toast, compared with the app's string
        // resource.
        assertEquals(gallery.getString(R.string.gallery_no_video_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoEmptyMediaStoreSaysNoVideo() {
        empty(GalleryActivityNew.class);
    }

    @Test
    public void telsarenEmptyMediaStoreSaysNoVideo() {
        empty(com.telsaren.inputgallary.gallery.GalleryActivityNew.class);
    }
}
