/*
 * Walks both app variants through consent, the privacy policy, the tap-to-start screen and the
 * first screen, checking what each tap shows or starts. Each scenario is a static helper taking
 * the variant's activity classes and expected strings, and two one-line tests call it once per
 * variant. The helpers build on one another: firstScreen follows the intent the tap-to-start
 * screen sends and answers the permission request that screen makes, and answerRequested feeds a
 * result back for whatever request is pending. Started intents are read from Robolectric's queues,
 * and each read consumes one entry.
 */
package com.video.pplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/** In both variants: consent, privacy policy and the first screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndFirstScreenTest {

    /**
     * Clears never-ask-again on both variants' permission singletons before each test, so a denial
     * recorded in menu() cannot change what another test sees.
     */
    @Before
    public void resetStatics() {
        GetterSetterForPermissions.getInstance().setNeverAskAgain(false);
        com.telsaren.vdplayer.GetterSetterForPermissions.getInstance().setNeverAskAgain(false);
    }

    /** A finger tap (down, up), which a disabled view ignores, unlike performClick. */
    private static void tap(View view) {
        // Both events share one down time and the up comes 50 ms later at (1, 1), inside the
        // view's bounds, so it counts as a click only if the view is enabled.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click a view performs on ACTION_UP is posted to the main looper, so nothing happens
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource the image's drawable was created from; the Accept button's enabled and
     * disabled looks are told apart this way.
     */
    private static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Consumes the oldest started-activity intent; null means nothing was started, which the
     * consent checks rely on.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void consent(Class<? extends Activity> privacy, Class<?> tapToStart) {
        Activity first = Robolectric.buildActivity(privacy).setup().get();
        ImageView accept = first.findViewById(R.id.btn_accept);
        // Accept starts with the disabled image, and a real tap on it starts nothing.
        assertEquals(R.drawable.acc_disebal, shownImage(accept));
        tap(accept);
        assertNull(nextStarted(first));

        // Ticking the box switches Accept to its enabled image.
        first.findViewById(R.id.btn_check).performClick();
        assertEquals(R.drawable.acc_enbal, shownImage(accept));
        // Decline with the box ticked only shows a toast and leaves the screen open.
        first.findViewById(R.id.btn_deccine).performClick();
        assertEquals("Please Checkbox UnCheck", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        // A second click unticks the box and Accept goes back to disabled.
        first.findViewById(R.id.btn_check).performClick();
        assertEquals(R.drawable.acc_disebal, shownImage(accept));
        tap(accept);
        assertNull(nextStarted(first));

        // A later launch stays while the box is unticked, and goes straight on once it is saved.
        Activity second = Robolectric.buildActivity(privacy).setup().get();
        // The box was left unticked by the first launch, so this launch stays on the consent
        // screen.
        assertNull(nextStarted(second));
        second.findViewById(R.id.btn_check).performClick();
        // After the tick on the second launch, a third launch moves straight to tap-to-start and
        // finishes itself.
        Activity third = Robolectric.buildActivity(privacy).setup().get();
        assertEquals(tapToStart.getName(), nextStarted(third));
        assertTrue(third.isFinishing());
    }

    @Test
    public void videoConsentGatesAcceptAndDecline() {
        consent(Main_Privacy.class, TapToStartActivity.class);
    }

    @Test
    public void telsarenConsentGatesAcceptAndDecline() {
        consent(com.telsaren.vdplayer.Main_Privacy.class, com.telsaren.vdplayer.TapToStartActivity.class);
    }

    private static void policy(Class<? extends Activity> privacy, Class<? extends Activity> policyScreen,
                               String policyUrl) {
        Activity consent = Robolectric.buildActivity(privacy).setup().get();
        // The privacy text opens the variant's policy screen.
        consent.findViewById(R.id.ttprivacy).performClick();
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(policyScreen.getName(), next.getComponent().getClassName());

        // The policy screen is built with the intent the consent screen sent, so it gets whatever
        // extras that intent carries.
        Activity policy = Robolectric.buildActivity(policyScreen, next).setup().get();
        TextView text = policy.findViewById(R.id.privacy_policy_text);
        // Only the first link is clicked; a text with no URLSpan would make links[0] throw.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        links[0].onClick(text);
        assertEquals(policyUrl, shadowOf(policy).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoPolicyTextOpensThePolicy() {
        // The two variants expect different schemes for the policy address: http here, https for
        // telsaren.
        policy(Main_Privacy.class, Privacy_Policy_activity.class,
                "http://policy.example/privacy-policy.html");
    }

    @Test
    public void telsarenPolicyTextOpensThePolicy() {
        policy(com.telsaren.vdplayer.Main_Privacy.class, com.telsaren.vdplayer.Privacy_Policy_activity.class,
                "https://policy.example/privacy-policy.html");
    }

    /**
     * The first screen as the app reaches it (the intent the tap-to-start screen sends), with its
     * permission request granted by the user.
     */
    private static Activity firstScreen(Class<? extends Activity> tapToStart) throws Exception {
        Activity tap = Robolectric.buildActivity(tapToStart).setup().get();
        // Clicking the tap-to-start layout sends the intent for the first screen.
        tap.findViewById(R.id.tap_to_start_layout).performClick();
        Intent next = shadowOf(tap).getNextStartedActivity();
        // The class is taken from that intent, so the test lands on whichever screen the app
        // chooses.
        Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        grantRequested(first);
        return first;
    }

    /** The user allows everything in the pending system permission dialog. */
    private static void grantRequested(Activity activity) {
        answerRequested(activity, PackageManager.PERMISSION_GRANTED);
    }

    /** The user answers the pending system permission dialog; a denial ticks never ask again. */
    private static void answerRequested(Activity activity, int result) {
        // Consumes the oldest started-activity entry before reading the for-result queue, so later
        // getNextStartedActivity checks see what the screen starts after the request.
        shadowOf(activity).getNextStartedActivity();
        // The for-result intent carries the permission names the activity asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only a grant adds the permissions to the application; a denial leaves them ungranted, so
        // a later permission check agrees with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        // Every requested name gets the same answer; for example two names denied give {-1, -1}.
        Arrays.fill(results, result);
        // The answer goes back as RESULT_OK with the names and results extras, the form the
        // activity turns into an onRequestPermissionsResult call.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Each gallery start carries flag single and inputType video; only fullscreenmode tells the
     * Start button (popumode) from My creation (fullscreen).
     */
    private static void assertGallery(Intent intent, Class<?> gallery, String mode) {
        assertEquals(gallery.getName(), intent.getComponent().getClassName());
        assertEquals("single", intent.getStringExtra("flag"));
        assertEquals("video", intent.getStringExtra("inputType"));
        assertEquals(mode, intent.getStringExtra("fullscreenmode"));
    }

    private static void buttons(Class<? extends Activity> tapToStart, Class<?> gallery, String moreLink)
            throws Exception {
        Activity first = firstScreen(tapToStart);
        // Granting at start covers write storage and phone state together in one request.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // With overlays allowed, Start opens the gallery directly.
        ShadowSettings.setCanDrawOverlays(true);
        first.findViewById(R.id.ll_Start).performClick();
        assertGallery(shadowOf(first).getNextStartedActivity(), gallery, "popumode");
        first.findViewById(R.id.ll_Mycreation).performClick();
        assertGallery(shadowOf(first).getNextStartedActivity(), gallery, "fullscreen");
        first.findViewById(R.id.more).performClick();
        Intent more = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(moreLink, more.getDataString());
    }

    @Test
    public void videoFirstScreenAsksPermissionsAndOpensGalleryAndMore() throws Exception {
        buttons(TapToStartActivity.class, com.video.inputgallary.gallery.GalleryActivityNew.class,
                VideoPopup_Const.SHARE_APP);
    }

    @Test
    public void telsarenFirstScreenAsksPermissionsAndOpensGalleryAndMore() throws Exception {
        buttons(com.telsaren.vdplayer.TapToStartActivity.class,
                com.telsaren.inputgallary.gallery.GalleryActivityNew.class, com.telsaren.vdplayer.Newpop_Const.SHARE_APP);
    }

    private static void startWithoutOverlay(Class<? extends Activity> tapToStart, Class<?> gallery)
            throws Exception {
        Activity first = firstScreen(tapToStart);
        // With overlays not allowed, Start opens no activity and shows the Permission needed
        // dialog instead.
        ShadowSettings.setCanDrawOverlays(false);
        first.findViewById(R.id.ll_Start).performClick();
        assertNull(shadowOf(first).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's button click is handled through the main looper, so the settings request
        // appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings request names this package in its data as package:<name>.
        assertEquals("package:" + first.getPackageName(), settings.intent.getDataString());

        // The user allows it in the system screen and comes back: the gallery opens in popup mode.
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is CANCELED with no data, so the gallery start that follows comes from
        // the overlay setting now being on.
        shadowOf(first).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertGallery(shadowOf(first).getNextStartedActivity(), gallery, "popumode");
    }

    @Test
    public void videoStartWithoutOverlayAsksForIt() throws Exception {
        startWithoutOverlay(TapToStartActivity.class, com.video.inputgallary.gallery.GalleryActivityNew.class);
    }

    @Test
    public void telsarenStartWithoutOverlayAsksForIt() throws Exception {
        startWithoutOverlay(com.telsaren.vdplayer.TapToStartActivity.class,
                com.telsaren.inputgallary.gallery.GalleryActivityNew.class);
    }

    /** Taps the menu button (android:onClick="showPopup") and the menu's item at position. */
    private static void menuItem(Activity first, int position) {
        ((ViewGroup) first.findViewById(R.id.adView).getParent()).getChildAt(1).performClick();
        // Idling lets the popup menu add its window before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) first.getSystemService(Activity.WINDOW_SERVICE);
        // The shadow window manager lists every added view; the newest is taken as the menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        // Position is passed as both the position and the id of the clicked item.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static void menu(Class<? extends Activity> tapToStart, String moreLink) throws Exception {
        Activity first = firstScreen(tapToStart);
        // Item 0 opens the market page of this package.
        menuItem(first, 0);
        assertEquals("market://details?id=" + first.getPackageName(),
                shadowOf(first).getNextStartedActivity().getDataString());
        // Item 1 opens the variant's more link.
        menuItem(first, 1);
        assertEquals(moreLink, shadowOf(first).getNextStartedActivity().getDataString());

        // Item 2, the share, first asks for READ_EXTERNAL_STORAGE alone.
        menuItem(first, 2);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);
        // Denied with never ask again: the share asks no more until it is tapped again.
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        answerRequested(first, PackageManager.PERMISSION_DENIED);
        // The same request object is still the last one, so the denial made no new request.
        assertSame(asked, shadowOf(first).getLastRequestedPermission());
        // Tapping the share again asks again, and this time the grant lets it go on to the
        // chooser.
        menuItem(first, 2);
        grantRequested(first);
        Intent chooser = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND of an image with the store link at the end of its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "Create By : https://play.google.com/store/apps/details?id=" + first.getPackageName()));
        // The shared image is image.png in the external cache directory.
        File png = new File(first.getExternalCacheDir(), "image.png");
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] signature = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            in.read(signature);
        }
        assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));
    }

    @Test
    public void videoMenuRatesShowsMoreAndSharesTheBanner() throws Exception {
        menu(TapToStartActivity.class, VideoPopup_Const.SHARE_APP);
    }

    @Test
    public void telsarenMenuRatesShowsMoreAndSharesTheBanner() throws Exception {
        menu(com.telsaren.vdplayer.TapToStartActivity.class, com.telsaren.vdplayer.Newpop_Const.SHARE_APP);
    }
}
