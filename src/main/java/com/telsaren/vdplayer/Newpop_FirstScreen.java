/*
 * Start screen of the app: it loads banner and interstitial ads, asks for runtime permissions, and
 * sends taps to the gallery screen in either popup or full-screen mode. A Start or My creation tap
 * first shows the interstitial if one is loaded; the ad's close callback then does the same
 * navigation, and the pendingAdAction field records which button was tapped. On API 23 and above, popup mode
 * needs the overlay permission, so when it is missing a dialog leads to the system overlay
 * settings and onActivityResult opens the gallery once it is granted. Storage and phone-state
 * permissions are asked for in onCreate, and their results pass through
 * onRequestPermissionsResult, which may show a settings dialog or finish the screen. The static
 * fields con, navigation and settings expose this instance to other code, and dpToPx and
 * getDimension work only after onCreate has set navigation.
 */
package com.telsaren.vdplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.inputgallary.gallery.config.InputLibraryConfig;
import com.telsaren.service.AppopenService;
import com.telsaren.service.Defaultserv;
import com.telsaren.service.StaaticVariable;
import com.telsaren.service.serv;
import com.telsaren.service.serv2;
import com.telsaren.service.serv3;
import com.telsaren.setting.AppSettings;
import com.telsaren.setting.CheckRecentRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class Newpop_FirstScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Public table of screen names; anything that compares against these entries must use the
     * strings exactly as written.
     */
    public static String[] Activity_name = new String[]{"fisrtscreen", "VideoList_activity", "Player_activity",
            "Setting_Activity"};
    /**
     * Set to this activity in onCreate, so it keeps the most recently created start screen
     * reachable statically until another onCreate replaces it.
     */
    public static Context con = null;
    /**
     * Request code for the storage permission that the share menu item asks for;
     * onRequestPermissionsResult matches it and uses it again when it repeats the request.
     */
    private static final int MY_REQUEST_CODE_SHARE = 0x3E9;
    /**
     * Request code for the combined camera and storage request from checkMultiplePermissions; its
     * results are checked as a group in onRequestPermissionsResult.
     */
    private static final int REQ_CODE_GALLERY_CAMERA = 0x7c;
    private static final int REQ_EDIT = 456;
    /**
     * onActivityResult finishes this screen when a result with this request code (3) comes back as
     * RESULT_OK.
     */
    private static final int REQ_LAST = 3;
    private static final int REQ_SHARE = 222;
    static SharedPreferences preferences = null;
    static Editor preferencesEditor = null;
    /**
     * Set true in onRequestPermissionsResult when phone-state access was denied but the system
     * would still show a rationale; handlePermissionDenial reads it and then resets it.
     */
    public static boolean Read_State_granted = false;
    /**
     * Set true when write-storage access was denied but a rationale is still allowed; it is
     * cleared together with Read_State_granted after each handlePermissionDenial.
     */
    public static boolean Write_storage_granted = false;
    public static View adViewLayout = null;
    public static boolean facebookAdsFlags = false;
    public static int isBucketload = 2;
    /**
     * Assigned in onCreate; dpToPx and getDimension dereference it, so calling either before
     * any instance is created throws a NullPointerException.
     */
    public static Newpop_FirstScreen navigation = null;
    /**
     * Loaded in onCreate, which writes several flags to it before the user can interact with the
     * screen.
     */
    public static AppSettings settings = null;
    public static String videoUri = null;
    private LinearLayout adView;
    /**
     * Records which button opened the interstitial (1 = Start, 2 = My creation) so that onAdClosed
     * can finish the navigation the ad interrupted.
     */
    private int pendingAdAction;
    InputLibraryConfig inputLibraryConfig;
    Dialog dialog = null;
    Newpop_HomeWatcher homeWatcher = null;
    GetterSetterForPermissions permissionsHelper;
    ImageView imageView = null;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    private int pendingFlag;
    /**
     * Request code for the write-storage plus phone-state request made by
     * requestStoragePermission.
     */
    private int PERMISSION_CODE = 21;
    private AdView mAdView;
    private AdView mAdView1;
    private Handler mHandler;
    private LinearLayout moreButton;
    private LinearLayout myCreationButton;
    private LinearLayout startButton;
    /**
     * Request code for the overlay-settings screen; onActivityResult checks the overlay permission
     * again when it returns.
     */
    private int REQUEST_OVERLAY_PERMISSION = 101;
    /**
     * Request code for the app-details settings screen opened from the permission dialog.
     */
    private int REQUEST_RUNTIME_PERMISSION = 202;
    private LinearLayout ll_banner;
    private InterstitialAd mInterstitialAd;
    /**
     * Reused by the ad close listener for each gallery launch; it holds only the last intent
     * built.
     */
    private Intent intent;
    public int flag_isshowallbucekets = 1;
    String storedValue;

    /**
     * Builds a request tagged with a test device id and loads it into mInterstitialAd. The ad unit
     * id must already be set, which is why onCreate calls this only after setAdUnitId. The only
     * other reload happens in onAdClosed's pendingAdAction == 1 branch.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Posted by onCreate to run 5000 ms after creation: if an interstitial has loaded by then it
     * is shown, otherwise nothing happens and there is no retry.
     */
    private final Runnable showInterstitialTask = new Runnable() {
        @Override
        public void run() {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

        }
    };

    /**
     * Adds the permission to the list only on API 23+ when it is not yet granted. It returns false
     * only when it is missing and no rationale should be shown, and true otherwise. Example:
     * camera denied and marked do-not-ask returns false after being added; camera already granted
     * returns true and adds nothing.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Gathers whichever of camera, read storage and write storage are still missing and asks for
     * them in one request under REQ_CODE_GALLERY_CAMERA. permissionsNeeded collects labels, but
     * only permissionsList decides what gets requested.
     */
    private void checkMultiplePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
                permissionsNeeded.add("camera");
            if (!addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            // When nothing is missing no request is made, so onRequestPermissionsResult never runs
            // for this code; only a debug line is logged.
            if (permissionsList.size() > 0) {

                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),

                        REQ_CODE_GALLERY_CAMERA);
            } else {
                Log.d("ABSOLUTE", "c");
            }
        }
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds to the
     * nearest pixel. Example: 10 at density 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
     */
    public static int dpToPx(int sizeInDp) {
        return (int) (sizeInDp * navigation.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns the shorter side of the default display in pixels. Example: a 1080 x 1920 screen
     * returns 1080 in either orientation.
     */
    @SuppressLint({"NewApi"})
    private static int getDimension() {
        Display display = navigation.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return width > height ? height : width;
    }

    /**
     * Other methods check the overlay permission through Settings.canDrawOverlays.
     */
    private boolean inSYSTEM_ALERT_WINDOW_Alowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts one external ping process and waits for it to exit, so it blocks the calling thread
     * for the whole round trip. It returns true only when the exit code is 0; a non-zero exit or
     * any exception (no ping binary, interruption) gives false.
     */
    public static Boolean isAvailable() {

        Boolean available = false;
        try {
            Boolean reachable = Runtime.getRuntime().exec("ping -c 1    www.google.com").waitFor() == 0;
            if (reachable) {
                System.out.println("Internet access");

                return available = reachable;

            } else {
                System.out.println("No Internet access");

                return available = reachable;
            }

        } catch (Exception e) {

            available = false;
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Scans every running service (Integer.MAX_VALUE asks for no limit) and compares fully
     * qualified class names, so a service with the same simple name in another package does not
     * match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an active network exists and reports connected; this checks the link state,
     * not whether any remote host can be reached.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Should check null because in airplane mode it will be null
        return (netInfo != null && netInfo.isConnected());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isReadPhoneStateAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same granted check as isReadPhoneStateAllowed; onCreate and onActivityResult require both to
     * pass before they skip the permission flow.
     */
    private boolean isWriteExternalAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens Newpop_Const.SHARE_APP with a VIEW intent; when no installed app can handle it, the
     * ActivityNotFoundException becomes a toast instead of a crash.
     */
    private void moreapp() {
        Uri uri = Uri.parse(Newpop_Const.SHARE_APP);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for write storage first and read phone state second; onRequestPermissionsResult depends
     * on that order, reading grantResults[0] as storage and grantResults[1] as phone state.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(Newpop_FirstScreen.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, PERMISSION_CODE);
    }

    /**
     * Two-row horizontal grid; recyclerView must already be assigned before this is called.
     */
    private void setRecyclerViewLayout() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Decodes the banner resource, writes it as a PNG at quality 100 to image.png in the external
     * cache directory (replacing any earlier copy), then opens a chooser with text and the file
     * Uri. Any failure, including a null cache directory or a write error, is rethrown as a
     * RuntimeException.
     */
    private void share() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File file = new File(getExternalCacheDir() + "/image.png");

        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, Globals.Edit_Folder_name + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            startActivity(Intent.createChooser(intent, "Share Image using"));

        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }

    /**
     * Each flag being true means that permission was denied while a rationale was still allowed.
     * Both true shows the combined message; otherwise one specific message is shown; in every such
     * case the screen finishes. Both flags are then cleared so the next result starts fresh.
     * Example: storage denied with rationale and phone state granted gives the write-storage toast
     * and finish. Returns null because the return type is Void.
     */
    Void handlePermissionDenial() {
        if (Write_storage_granted && Read_State_granted) {
            Toast.makeText(this, "Video Popup needs Read Phone State and  Write Storage Permissions to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (Read_State_granted) {
            Toast.makeText(this, "Video Popup needs Read Phone State Permission to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (Write_storage_granted) {
            Toast.makeText(this, "Video Popup needs Write Storage Permission to work.", Toast.LENGTH_LONG).show();
            finish();
        }
        Write_storage_granted = false;
        Read_State_granted = false;
        return null;
    }

    /**
     * Opens this app's own listing through a market: URI; a toast replaces the crash when no
     * market app is installed.
     */
    public void gotoStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the overlay settings screen: the permission is checked again because the
        // settings screen gives no result code, and the gallery opens in popup mode only if the
        // permission was actually granted.
        if (requestCode == REQUEST_OVERLAY_PERMISSION && VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                Intent intent_next = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                intent_next.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                intent_next.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                intent_next.putExtra("fullscreenmode", "popumode");
                startActivity(intent_next);

            } else {
                Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
            }
        }
        // Returning from app-details settings with either permission still missing shows the same
        // blocking dialog again. The user either grants both or taps Cancel, which finishes the
        // screen.
        if (requestCode == REQUEST_RUNTIME_PERMISSION && VERSION.SDK_INT >= Build.VERSION_CODES.M && (!isReadPhoneStateAllowed() || !isWriteExternalAllowed())) {
            showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
        }
        // Only REQ_LAST acts on RESULT_OK, by finishing this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_LAST:
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If any of the five services is running, each one that is running and has a non-null
        // static instance is asked to minimize. Exceptions are swallowed so that back navigation
        // always goes ahead. Both paths then do the same thing: finish through super and open
        // TapToStartActivity with CLEAR_TOP and no transition.
        if (isMyServiceRunning(Defaultserv.class, this)
                || isMyServiceRunning(serv.class, this)
                || isMyServiceRunning(serv2.class, this)
                || isMyServiceRunning(serv3.class, this)
                || isMyServiceRunning(AppopenService.class, this)) {
            try {
                if (isMyServiceRunning(Defaultserv.class, this)) {
                    if (Defaultserv.ConDefSer != null) {
                        Defaultserv.ConDefSer.minimizeMethod();
                    }
                }
                if (isMyServiceRunning(serv.class, this)) {
                    if (serv.ConServ != null) {
                        ((serv) serv.ConServ).minimizeMethod();
                    }
                }
                if (isMyServiceRunning(serv2.class, this)) {
                    if (serv2.ConServ2 != null) {
                        ((serv2) serv2.ConServ2).minimizeMethod();
                    }
                }
                if (isMyServiceRunning(serv3.class, this)) {
                    if (serv3.ConServ3 != null) {
                        ((serv3) serv3.ConServ3).minimizeMethod();
                    }
                }
                if (isMyServiceRunning(AppopenService.class, this)) {
                    if (AppopenService.ConAppopenService != null) {
                        ((AppopenService) AppopenService.ConAppopenService).minimizeMethod();
                    }
                }
            } catch (Exception e) {
            }
            super.onBackPressed();
            Intent intent = new Intent(this, TapToStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(0, 0);
            startActivity(intent);
            return;
        }
        super.onBackPressed();
        Intent intent = new Intent(this, TapToStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Start and My creation follow the same pattern: store the button in pendingAdAction, then either show a
     * loaded interstitial, leaving navigation to onAdClosed, or navigate at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.more:
                StaaticVariable.firstActivitybuttonClicked = true;
                moreapp();
                break;

            case R.id.ll_Start:
                // Must be set before show(), because onAdClosed reads it to decide where to go.
                pendingAdAction = 1;

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();

                } else {

                    StaaticVariable.firstActivitybuttonClicked = true;
                    // Below API 23 the overlay permission is granted at install time, so popup
                    // mode opens without any check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                        Intent intent_next = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                        intent_next.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                        intent_next.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                        intent_next.putExtra("fullscreenmode", "popumode");
                        startActivity(intent_next);
                    } else if (Settings.canDrawOverlays(this)) {

                        Intent intent_next = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                        intent_next.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                        intent_next.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                        intent_next.putExtra("fullscreenmode", "popumode");
                        startActivity(intent_next);

                    } else {
                        // The dialog's Open Settings button leads to
                        // requestManageOverlayPermission; once the user returns, onActivityResult
                        // opens the gallery if the permission was granted.
                        showAlertDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
                    }
                    // The slide transition is applied even when only the permission dialog
                    // appeared and no activity was started.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
                return;

            case R.id.ll_Mycreation:
                // My creation opens the gallery in full-screen mode, so unlike Start it never
                // checks the overlay permission.
                pendingAdAction = 2;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();

                } else {

                    StaaticVariable.firstActivitybuttonClicked = true;

                    Intent intent_next = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                    intent_next.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                    intent_next.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                    intent_next.putExtra("fullscreenmode", "fullscreen");
                    startActivity(intent_next);


                }

                break;

        }
    }

    /**
     * Order matters: inputLibraryConfig must exist before any click or ad callback builds an
     * intent, and the ad unit id must be set before requestNewInterstitial. If
     * Newpop_Const.isActive_adMob is false, the interstitial is created but never loads, so
     * isLoaded stays false, clicks navigate directly and the delayed runnable does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionsHelper = GetterSetterForPermissions.getInstance();
        facebookAdsFlags = false;

        inputLibraryConfig = InputLibraryConfig.getSettings(this);
        setContentView(R.layout.vpp_first_screen);

        mHandler = new Handler();
        mHandler.postDelayed(showInterstitialTask, 5000);
        mInterstitialAd = new InterstitialAd(this);

        if (Newpop_Const.isActive_adMob) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView1 = findViewById(R.id.adView1);

            AdRequest adRequest1 = new AdRequest.Builder().build();

// Start loading the ad in the background.
            mAdView1.loadAd(adRequest1);

            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Repeats the onClick navigation for the button stored in pendingAdAction. Because pendingAdAction
                    // keeps its value, an ad shown by the 5-second runnable also triggers this
                    // navigation when closed if a button was tapped earlier; with pendingAdAction still 0 it
                    // does nothing.
                    if (pendingAdAction == 1) {
                        StaaticVariable.firstActivitybuttonClicked = true;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                            intent = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                            intent.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                            intent.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                            intent.putExtra("fullscreenmode", "popumode");
                            startActivity(intent);
                        } else if (Settings.canDrawOverlays(Newpop_FirstScreen.this)) {

                            intent = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                            intent.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                            intent.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                            intent.putExtra("fullscreenmode", "popumode");
                            startActivity(intent);
                        } else {
                            showAlertDialog(Newpop_FirstScreen.this, "Permission needed", getString(R.string.System_permission_dialog_message));
                        }
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        requestNewInterstitial();
                    }
                    if (pendingAdAction == 2) {
                        StaaticVariable.firstActivitybuttonClicked = true;

                        intent = new Intent(Newpop_FirstScreen.this, GalleryActivityNew.class);
                        intent.putExtra("flag", inputLibraryConfig.get_Videocount_Type());
                        intent.putExtra("inputType", inputLibraryConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "fullscreen");
                        startActivity(intent);

                    }

                }
            });
            requestNewInterstitial();
        }

        Context context = this;
        // The static con, settings and navigation fields are filled here, so static helpers and
        // other screens see them only after this point.
        con = context;
        settings = AppSettings.getSettings(context);

        this.startButton = findViewById(R.id.ll_Start);
        startButton.setOnClickListener(this);

        this.myCreationButton = findViewById(R.id.ll_Mycreation);
        myCreationButton.setOnClickListener(this);

        this.moreButton = findViewById(R.id.more);
        this.moreButton.setOnClickListener(this);

        navigation = this;

        // Clears any lock-screen flag left in settings each time this screen is created.
        if (settings.getlockscreen()) {
            settings.setlockscreen(false);
        }

        // When permissionsHelper recorded a never-ask-again denial, the system prompt would no
        // longer appear, so the settings dialog is shown directly instead of asking again.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.M && (!isReadPhoneStateAllowed() || !isWriteExternalAllowed())) {
            if (permissionsHelper.isNeverAskAgain()) {
                showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
            } else {
                requestStoragePermission();
            }
        }

        // Resets the enable flag and the day count on every creation of this screen.
        settings.setEnable(false);

        settings.setDayCount(0);

        // The home watcher runs from creation until onDestroy; its listener methods are empty, so
        // home presses are detected but have no effect.
        homeWatcher = new Newpop_HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomePressedListener(this));
        homeWatcher.startWatch();


    }

    @Override
    protected void onDestroy() {
        // Stopped and set to null so that the watcher is not stopped twice and does not keep a
        // reference to this finished activity.
        if (this.homeWatcher != null) {
            this.homeWatcher.stopWatch();
            this.homeWatcher = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on the weekly reminder counts days until this screen opens again.
        settings.setEnable(true);
        startService(new Intent(this, CheckRecentRun.class));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        {


            // Any value other than PERMISSION_GRANTED counts as denied. If a rationale is
            // still allowed, the matching flag is set for handlePermissionDenial; otherwise
            // never-ask-again is recorded and the blocking settings dialog appears.
            if (requestCode == this.PERMISSION_CODE) {

                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Write_storage_granted = true;
                    } else {
                        this.permissionsHelper.setNeverAskAgain(true);
                        showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                    }
                }
                if (grantResults.length <= 0 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        Read_State_granted = true;
                    } else {
                        this.permissionsHelper.setNeverAskAgain(true);
                        showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                    }
                }
                // Runs after both entries are read and may finish the activity if either flag was
                // set.
                handlePermissionDenial();
            }

        }
        // This switch runs for every request code; PERMISSION_CODE matches no case here and so
        // also reaches super in the default branch.
        switch (requestCode) {
            case REQ_CODE_GALLERY_CAMERA: {
                // Every entry starts as granted, so a permission not included in this round counts
                // as granted; only the results actually returned replace those defaults.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(android.Manifest.permission.CAMERA,
                        PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);


                // Example: if only CAMERA was requested and it was denied, the map holds camera =
                // -1, the check fails, and the screen shows a toast and finishes.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        &&
                        perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED)

                {
                    Log.d("ABSOLUTE", "d");
                } else {
                    // Permission Denied

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(),
                                "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings",
                                Toast.LENGTH_LONG).show();

                        finish();
                    }


                }
            }
            break;
            case MY_REQUEST_CODE_SHARE: {
                // When granted, the share that was waiting on this permission goes ahead; when
                // denied, the request is repeated only while the system would still show a
                // rationale, so never ask again ends it. An interrupted request has no results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else if (grantResults.length > 0) {
                    if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                                MY_REQUEST_CODE_SHARE);
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Inflates splash_menu in a themed popup anchored to v; the reflection and submenu loops do
     * not change the menu, so PopupMenuItemClickListener alone decides what each item does.
     */
    public void showPopup(View v) {

        Context wrapper = new ContextThemeWrapper(this, R.style.MyAlertDialogStyle);
//Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(wrapper, v);


//Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.splash_menu, popup.getMenu());

        try {
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        final Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);

                }
            }
        }

//registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));

        popup.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Does nothing below API 23 or when the overlay permission is already granted; otherwise it
     * opens the overlay settings for this package, and onActivityResult handles the return.
     */
    public void requestManageOverlayPermission() {
        if (VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, this.REQUEST_OVERLAY_PERMISSION);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose: Cancel
     * finishes the activity, and Open Settings opens the app-details screen whose return is
     * checked in onActivityResult.
     */
    public void showAlertDialogWriteStorage(Activity activity, String title, CharSequence message) {
        Builder alertDialog = new Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Cancel", new CancelFinishClickListener(this));
        alertDialog.setNegativeButton("Open Settings", new OpenSettingsClickListener(this));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Also cannot be dismissed without a choice, but here Cancel only closes the dialog and the
     * screen stays; Open Settings starts the overlay permission flow.
     */
    public void showAlertDialog(Activity activity, String title, CharSequence message) {
        Builder alertDialog = new Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Cancel", new CancelDialogClickListener(this));
        alertDialog.setNegativeButton("Open Settings", new ManageOverlayClickListener(this));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Closes the dialog and then finishes the owning screen; this is how the permission dialog
     * leaves the app when the user refuses.
     */
    class CancelFinishClickListener implements DialogInterface.OnClickListener {
        final Newpop_FirstScreen activity;

        CancelFinishClickListener(final Newpop_FirstScreen firstScreen) {
            this.activity = firstScreen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            this.activity.finish();
        }
    }

    /**
     * Only closes the dialog; the activity stays open and popup mode is not started.
     */
    class CancelDialogClickListener implements DialogInterface.OnClickListener {
        final Newpop_FirstScreen activity;

        CancelDialogClickListener(final Newpop_FirstScreen firstScreen) {
            this.activity = firstScreen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Both callbacks are empty, so registering this listener changes nothing when home is pressed
     * or long-pressed.
     */
    class HomePressedListener implements OnHomePressedListener {
        final Newpop_FirstScreen activity;

        HomePressedListener(final Newpop_FirstScreen firstScreen) {
            this.activity = firstScreen;
        }

        @Override
        public void onHomePressed() {

        }

        @Override
        public void onHomeLongPressed() {

        }
    }

    class OpenSettingsClickListener implements DialogInterface.OnClickListener {
        final Newpop_FirstScreen activity;

        OpenSettingsClickListener(final Newpop_FirstScreen firstScreen) {
            this.activity = firstScreen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Opens this package's app-details screen with REQUEST_RUNTIME_PERMISSION, so that on
            // return onActivityResult can check both permissions again and show the dialog again
            // if needed.
            this.activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.activity.getPackageName(), null)), this.activity.REQUEST_RUNTIME_PERMISSION);
        }
    }

    class ManageOverlayClickListener implements DialogInterface.OnClickListener {
        final Newpop_FirstScreen activity;

        ManageOverlayClickListener(final Newpop_FirstScreen firstScreen) {
            this.activity = firstScreen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Delegates to requestManageOverlayPermission, which does nothing when the permission
            // is already granted.
            this.activity.requestManageOverlayPermission();
        }
    }

    /**
     * Returns true for every item, including unknown ids, so a menu click is always treated as
     * handled.
     */
    class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final Newpop_FirstScreen owner;

        PopupMenuItemClickListener(final Newpop_FirstScreen firstScreen) {
            this.owner = firstScreen;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {

                case R.id.more:

                    // The more-apps link opens only when Utils.CheckNet passes and SHARE_APP is
                    // set; otherwise a no-connection toast is shown.
                    if (Utils.CheckNet(owner) && Newpop_Const.SHARE_APP != null) {
                        owner.moreapp();

                    } else {

                        Toast.makeText(owner, "No Internet Connection..", Toast.LENGTH_SHORT).show();

                    }

                    break;

                case R.id.rate:
                    owner.gotoStore();
                    break;

                case R.id.share:
                    // On API 23+ sharing waits for read-storage access. If it is missing, a
                    // request goes out under MY_REQUEST_CODE_SHARE, and onRequestPermissionsResult
                    // calls share() once it is granted. Older versions share at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (owner.checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && owner.checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            owner.requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                                    MY_REQUEST_CODE_SHARE);
                        } else {
                            owner.share();
                        }
                    } else {
                        owner.share();
                    }
                    break;

            }
            return true;
        }
    }
}
