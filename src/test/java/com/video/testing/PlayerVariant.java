package com.video.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.video.pplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The classes of the full-screen player's jobs in one variant (com.video or com.telsaren), the
 * same shape in both, and the way the app reaches the player: My Creation's gallery, a folder, a
 * video tapped.
 */
public class PlayerVariant {

    public static final PlayerVariant VIDEO = new PlayerVariant("com.video", "VideoPopup_", "repeatCounter");
    public static final PlayerVariant TELSAREN = new PlayerVariant("com.telsaren", "Newpop_", "repeatMode");

    public final Class<? extends Activity> gallery, player, returnSlot, lockscreen;
    public final Class<?> adapter, playAudio, settings, serv;
    private final String repeatField;

    private PlayerVariant(String root, String prefix, String repeatField) {
        gallery = type(root + ".inputgallary.gallery.GalleryActivityNew").asSubclass(Activity.class);
        adapter = type(root + ".inputgallary.gallery.GridViewAdapterVideoNew");
        player = type(root + ".player." + prefix + "MainActivity").asSubclass(Activity.class);
        playAudio = type(root + ".player." + prefix + "PlayAudio");
        returnSlot = type(root + ".player." + prefix + "NotificationReturnSlot").asSubclass(Activity.class);
        lockscreen = type(root + ".lockscreen.lockscreen").asSubclass(Activity.class);
        settings = type(root + ".setting.AppSettings");
        serv = type(root + ".service.serv");
        this.repeatField = repeatField;
    }

    private static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Class<?> type, String field) {
        return ReflectionHelpers.getStaticField(type, field);
    }

    public static void set(Class<?> type, String field, Object value) {
        ReflectionHelpers.setStaticField(type, field, value);
    }

    /** Sets a switch of the settings screen, e.g. setting("setlockscreen", true). */
    public void setting(String setter, boolean on) {
        Object appSettings = ReflectionHelpers.callStaticMethod(settings, "getSettings",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        ReflectionHelpers.callInstanceMethod(appSettings, setter,
                ReflectionHelpers.ClassParameter.from(boolean.class, on));
    }

    /** Puts the statics these jobs use, in both variants, back to the values the app starts with. */
    public static void resetAll() {
        VIDEO.reset();
        TELSAREN.reset();
    }

    public void reset() {
        for (String f : new String[]{"FullScreenMode", "PopupMode", "servic2", "servic3"}) set(gallery, f, false);
        for (String f : new String[]{"counter", "flag_check_popup1", "flag_check_popup2",
                "flag_check_popup3", "flag_check_popup4"}) set(gallery, f, 0);
        set(gallery, "servic1", true);
        set(gallery, "videourl", null);
        set(adapter, "mGalleryModelList", null);
        set(adapter, "currentpos", 0);
        set(settings, "settings", null);
        set(player, repeatField, 0);
        set(player, "url", null);
        set(player, "back_ground_flag_on", false);
        set(playAudio, "flag_open_video", 1);
        set(playAudio, "objPlayer", null);
        set(returnSlot, "flag_open_video", 1);
        set(lockscreen, "objPlayer1", null);
        set(serv, "previous_url_service1", null);
        set(serv, "start_service1", 0);
    }

    /**
     * Puts the videos (newest first) in one folder of the device's storage and media store, each
     * 5 s long and playable, and returns their paths.
     */
    public static String[] videos(FakeMediaStore store, String... names) {
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(Environment.getExternalStorageDirectory(), "Movies/" + names[i]).getPath();
            store.addVideo(paths[i], 1000 - i, 100);
            ShadowMediaMetadataRetriever.addMetadata(paths[i],
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        return paths;
    }

    /**
     * My Creation's gallery (fullscreenmode "fullscreen"), the folder tapped, then the video at
     * {@code index}: returns the player started with the intent the gallery sent.
     */
    public ActivityController<? extends Activity> openPlayer(int index) {
        Activity galleryScreen = Robolectric.buildActivity(gallery, new Intent()
                .putExtra("flag", "single").putExtra("inputType", "video")
                .putExtra("fullscreenmode", "fullscreen")).setup().get();
        RecyclerView grid = galleryScreen.findViewById(R.id.gridview12);
        idle();
        ((android.view.View) grid.getChildAt(0)
                .findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        idle();
        grid.findViewHolderForAdapterPosition(index).itemView
                .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        Intent intent = shadowOf(galleryScreen).getNextStartedActivity();
        return Robolectric.buildActivity(player, intent).setup();
    }

    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** The phone's call state changes to {@code state}, e.g. CALL_STATE_RINGING. */
    public static void call(int state) {
        phone().setCallState(state);
    }

    /** How many listeners the phone tells of call states now. */
    public static int callListeners() {
        int n = 0;
        for (Object listener : (Iterable<?>) ReflectionHelpers.callInstanceMethod(phone(), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE))) n++;
        return n;
    }

    /** Lets the main looper run what is due in the next 100 ms (a frame, a progress tick). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
