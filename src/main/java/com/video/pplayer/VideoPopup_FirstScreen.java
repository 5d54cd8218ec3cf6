/*
 * Runs the app's first screen. It shows banner and interstitial ads, asks for runtime permissions,
 * and sends the Start and My Creation buttons to GalleryActivityNew in popup or fullscreen mode.
 * On Android M and later, popup mode first needs the draw-over-other-apps permission.
 * pendingAdAction links a button tap in onClick to onAdClosed, so navigation can wait until an
 * interstitial closes. onRequestPermissionsResult sets the two static permission flags, and
 * finishIfPermissionsDenied reads them and then resets them. onCreate turns the reminder settings
 * off and onStop turns them back on, while onBackPressed minimizes any running popup service
 * before going back to TapToStartActivity.
 */
package com.video.pplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.video.inputgallary.gallery.GalleryActivityNew;
import com.video.inputgallary.gallery.config.InputLibraryConfig;
import com.video.service.AppopenService;
import com.video.service.Defaultserv;
import com.video.service.StaaticVariable;
import com.video.service.serv;
import com.video.service.serv2;
import com.video.service.serv3;
import com.video.setting.AppSettings;
import com.video.setting.CheckRecentRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the three buttons wired in onCreate; popup menu items and
 * dialog buttons go to the inner listener classes, each holding this activity.
 */
public class VideoPopup_FirstScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed by checkMultiplePermissions when it asks for camera and both storage permissions
     * together; onRequestPermissionsResult finishes the screen on Android M and later if any of
     * the three ends up refused.
     */
    private static final int REQ_CODE_GALLERY_CAMERA = 124;
    /**
     * onActivityResult finishes this screen when a result with this code comes back as RESULT_OK.
     */
    private static final int REQ_LAST = 3;
    private static final int REQ_SHARE = 222;
    private static final int REQ_EDIT = 456;

    private AdView mAdView;
    private AdView mAdView1;
    private InterstitialAd mInterstitialAd;
    public static Context con;
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;
    public static String videoUri = null;
    public static VideoPopup_FirstScreen navigation = null;
    private LinearLayout adView;
    private static final int MY_REQUEST_CODE_SHARE = 1001;
    private Intent intent;
    private LinearLayout ll_banner;
    public static AppSettings settings;
    private LinearLayout startButton, myCreationButton, moreButton;
    public static View adViewLayout = null;
    /**
     * Reset to false at the start of every onCreate.
     */
    public static boolean facebookAdsFlags = false;
    private int pendingCount;
    /**
     * Set to 1 by Start and 2 by My Creation before an interstitial may show. While it is still 0,
     * as when the timed ad in onCreate appears before any tap, onAdClosed navigates nowhere.
     */
    private int pendingAdAction;
    Dialog dialog;


    /**
     * Created in onCreate only to post showInterstitialTask once, 5000 ms later, on the main
     * thread.
     */
    private Handler mHandler;

    /**
     * Shows the interstitial only if its load has finished when the delay ends; if not, nothing
     * happens and the task is not posted again. mInterstitialAd is built in onCreate right after
     * the post, so it exists by the time this runs.
     */
    private final Runnable showInterstitialTask = new Runnable()
    {
        @Override
        public void run() {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

    };

    /**
     * Loads a fresh ad into mInterstitialAd. It is called once in onCreate when AdMob is active
     * and again after an ad shown for Start is closed, so the next tap can show one.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Both flags mean a permission was refused while the system would still show a rationale.
     * onRequestPermissionsResult sets them, and finishIfPermissionsDenied uses them to pick its
     * toast and then clears them.
     */
    public static boolean Read_State_granted = false;
    public static boolean Write_storage_granted = false;

    InputLibraryConfig inputConfig;
    public static String[] Activity_name = {"fisrtscreen", "VideoList_activity",
            "Player_activity", "Setting_Activity"};

    /**
     * Request code for requestStoragePermission; the first block of onRequestPermissionsResult
     * handles results with it.
     */
    private int PERMISSION_CODE = 21;
    /**
     * Adds the permission to the list when it is not granted on Android M and later. Returns false
     * only when it is missing and no rationale should be shown, which covers both the first
     * request and "never ask again". Below M the list is left alone and the result is always true.
     */
    private boolean addPermission(List<String> permissionsList, String permission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }


    /**
     * Gathers whichever of camera, read storage and write storage are missing, then asks for them
     * in a single system request.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add("camera");
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            // An empty list means every permission is already granted, so only a debug line is
            // logged and nothing is requested.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQ_CODE_GALLERY_CAMERA);
            } else
                Log.d("ABSOLUTE", "c");
            return;
        }
    }


    /**
     * True only when the draw-over-other-apps permission shows as granted through the ordinary
     * permission check.
     */
    private boolean inSYSTEM_ALERT_WINDOW_Alowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs one external ping, blocks until the process exits, and reports reachable only on exit
     * code 0. Any exception, such as the process failing to start or the wait being interrupted,
     * gives false.
     */
    public static Boolean isAvailable() {
        Boolean available = false;
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("ping -c 1    www.google.com");
            int exitValue = process.waitFor();
            available = (exitValue == 0);// return true when value is 0

            if (available) {
                System.out.println("Internet access");
            } else {
                System.out.println("No Internet access");
            }
        } catch (Exception e) {
            e.printStackTrace();
            available = false;
        }
        return available;
    }

    /**
     * Compares the fully qualified class name with each running service the ActivityManager
     * reports; onBackPressed uses it to decide which popup services to minimize.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected; no network at all
     * gives null and so false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * With HORIZONTAL orientation, a span count of 2 means two rows, so items fill each column top
     * to bottom and the list scrolls sideways.
     */
    private void setRecyclerViewLayout() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * The order matters: write storage is index 0 and phone state is index 1, and
     * onRequestPermissionsResult reads grantResults by those positions.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                PERMISSION_CODE);
    }

    /**
     * Multiplies by density and adds 0.5 to round. For example, 10 at density 2.0 gives 20.5,
     * which truncates to 20. This needs navigation to be set, which onCreate does.
     */
    public static int dpToPx(int sizeInDp) {
        return (int) (sizeInDp * navigation.getResources().getDisplayMetrics().density + 0.5f);

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isWriteExternalAllowed() {
        //check permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isReadPhoneStateAllowed() {
        //check permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The PERMISSION_CODE block runs first. Because 21 matches no case in the later switch, that
     * code also reaches the default branch and is passed to super.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //we are using permission result request code here
        if (requestCode == PERMISSION_CODE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                // A rationale still being available means the user refused without choosing "never
                // ask again", so the flag is set and finishIfPermissionsDenied closes the screen.
                // Otherwise the helper records never-ask-again, so the next onCreate shows the
                // settings dialog instead of a system request the user can no longer see.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Write_storage_granted = true;
                } else {
                    permissionHelper.setNeverAskAgain(true);
                    showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }
            // Index 1 is READ_PHONE_STATE, following the order in requestStoragePermission.
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    Read_State_granted = true;
                } else {
                    permissionHelper.setNeverAskAgain(true);
                    showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }
            // Called after both checks so one toast covers both refusals. For example, if both are
            // refused with a rationale, both flags are true, the combined toast shows, and the
            // screen finishes.
            finishIfPermissionsDenied();

        }

        switch (requestCode) {
            case REQ_CODE_GALLERY_CAMERA:
                // All three start as granted so that a permission left out of this request,
                // because it was already held, counts as granted; the loop then overwrites the
                // ones that were actually asked for.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // A refusal of any one of the three shows a toast and closes the screen on Android
                // M and later.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("ABSOLUTE", "d");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
            case MY_REQUEST_CODE_SHARE:
                // Only one permission is requested with this code, so index 0 is its result; an
                // interrupted request has none. A denial with a rationale available asks again at
                // once; otherwise (never ask again) nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else if (grantResults.length > 0) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE_SHARE);

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Singleton from getInstance that keeps the never-ask-again state, which onCreate reads to
     * choose between a request and the settings dialog.
     */
    GetterSetterForPermissions permissionHelper;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    ImageView imageView;
    String folderName;

    public int flag_isshowallbucekets = 1;

    public static int isBucketload = 2;

    /**
     * The dialog cannot be dismissed by tapping outside it. "Cancel" finishes the activity, and
     * "Open Settings" opens this app's details page with REQUEST_RUNTIME_PERMISSION, so
     * onActivityResult can check again on return.
     */
    public void showAlertDialogWriteStorage(Activity activity, String title,
                                            CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Cancel", new CancelClickListener(this));
        builder.setNegativeButton("Open Settings", new OpenSettingsClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The combined case is checked first, so only one toast and one finish happen. Both flags are
     * cleared on every path, so the next permission result starts from false.
     */
    Void finishIfPermissionsDenied() {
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
     * Request code for the app details settings screen; onActivityResult checks both permissions
     * again when it comes back.
     */
    private int REQUEST_RUNTIME_PERMISSION = 202;

    /**
     * Closes the dialog, then opens the system app-details page for this package so the user can
     * grant the permissions by hand.
     */
    class OpenSettingsClickListener implements DialogInterface.OnClickListener {
        final VideoPopup_FirstScreen activity;

        OpenSettingsClickListener(VideoPopup_FirstScreen activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.cancel();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, activity.REQUEST_RUNTIME_PERMISSION);
        }
    }

    /**
     * Leaving the permission dialog this way closes the whole screen, since it cannot work without
     * those permissions.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        final VideoPopup_FirstScreen activity;

        CancelClickListener(VideoPopup_FirstScreen activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.cancel();
            activity.finish();
        }
    }

    /**
     * Settings screens are judged by the permission state they leave behind, not by resultCode. If
     * overlay permission is now granted, the gallery opens in popup mode exactly as the Start
     * button would open it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(this, GalleryActivityNew.class);
                intent.putExtra("flag", inputConfig.get_Videocount_Type());
                intent.putExtra("inputType", inputConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");
                startActivity(intent);
            } else {
                Toast.makeText(VideoPopup_FirstScreen.this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
            }
        }

        // If either permission is still missing after settings, the same dialog appears again, so
        // the user leaves this loop only by granting both or by pressing Cancel, which finishes
        // the screen.
        if (requestCode == REQUEST_RUNTIME_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isReadPhoneStateAllowed() || !(isWriteExternalAllowed())) {
                showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_LAST:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens VideoPopup_Const.SHARE_APP with ACTION_VIEW; if no installed app can handle it, the
     * exception becomes a toast instead of a crash.
     */
    private void moreapp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VideoPopup_Const.SHARE_APP));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the shorter side of the default display in pixels, so 1080 by 1920 gives 1080 in
     * either orientation. It reads the static navigation field, which onCreate sets.
     */
    @SuppressLint("NewApi")
    private static int getDimension() {
        Display display = navigation.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width > height) {
            return height;
        }
        return width;
    }

    /**
     * If any of the five popup services is running, each running one with a live static instance
     * is asked to minimize. Both branches then finish this screen through super and open
     * TapToStartActivity with CLEAR_TOP and no transition animation.
     */
    public void onBackPressed() {

        if (isMyServiceRunning(Defaultserv.class, VideoPopup_FirstScreen.this) || isMyServiceRunning(serv.class, VideoPopup_FirstScreen.this)
                || isMyServiceRunning(serv2.class, VideoPopup_FirstScreen.this)
                || isMyServiceRunning(serv3.class, VideoPopup_FirstScreen.this)
                || isMyServiceRunning(AppopenService.class, VideoPopup_FirstScreen.this)) {

            try {
                // Each service is checked on its own, so several running at once are all
                // minimized. An exception from any of them is caught, so the back navigation still
                // happens.
                if (isMyServiceRunning(Defaultserv.class, VideoPopup_FirstScreen.this)) {
                    if (Defaultserv.ConDefSer != null) {
                        Defaultserv.ConDefSer.minimizeMethod();
                    }
                }

                if (isMyServiceRunning(serv.class, VideoPopup_FirstScreen.this)) {
                    if (serv.ConServ != null) {
                        ((serv) serv.ConServ).minimizeMethod();
                    }
                }

                if (isMyServiceRunning(serv2.class, VideoPopup_FirstScreen.this)) {
                    if (serv2.ConServ2 != null) {
                        ((serv2) serv2.ConServ2).minimizeMethod();
                    }
                }

                if (isMyServiceRunning(serv3.class, VideoPopup_FirstScreen.this)) {
                    if (serv3.ConServ3 != null) {
                        ((serv3) serv3.ConServ3).minimizeMethod();
                    }
                }

                if (isMyServiceRunning(AppopenService.class, VideoPopup_FirstScreen.this)) {
                    if (AppopenService.ConAppopenService != null) {
                        ((AppopenService) AppopenService.ConAppopenService).minimizeMethod();
                    }
                }

            } catch (Exception e) {

            }

            // The same exit as the path below; the return stops TapToStartActivity from being
            // started twice.
            super.onBackPressed();
            Intent intent = new Intent(VideoPopup_FirstScreen.this, TapToStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(0, 0);
            startActivity(intent);
            return;
        }
        super.onBackPressed();
        Intent intent = new Intent(VideoPopup_FirstScreen.this, TapToStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Opens the overlay permission screen; the result arrives in onActivityResult with
     * REQUEST_OVERLAY_PERMISSION.
     */
    class ManageOverlayClickListener implements DialogInterface.OnClickListener {
        final VideoPopup_FirstScreen activity;

        ManageOverlayClickListener(VideoPopup_FirstScreen activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            activity.requestManageOverlayPermission();
        }
    }

    /**
     * Only closes the dialog, leaving this screen open, unlike CancelClickListener.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {
        final VideoPopup_FirstScreen activity;

        DismissClickListener(VideoPopup_FirstScreen activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Returns true for every item, marking the click as handled, including ids that match no case.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final VideoPopup_FirstScreen activity;

        MenuItemClickListener(VideoPopup_FirstScreen activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.rate:
                    activity.gotoStore();
                    break;
                case R.id.more:
                    // "More" needs a connection according to Utils.CheckNet and a non-null
                    // SHARE_APP; otherwise a short toast is shown.
                    if (Utils.CheckNet(activity) && VideoPopup_Const.SHARE_APP != null) {
                        activity.moreapp();
                    } else {
                        Toast.makeText(activity, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.share:
                    // On Android M and later, sharing needs read storage. If it is missing, a
                    // request goes out with MY_REQUEST_CODE_SHARE, and onRequestPermissionsResult
                    // calls share once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE_SHARE);
                        } else {
                            activity.share();
                        }
                    } else {
                        activity.share();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Decodes the banner resource, writes it as image.png in the external cache, overwriting any
     * earlier copy, and sends it through a chooser with a text that includes
     * Globals.Edit_Folder_name. PNG is lossless, so the quality value of 100 has no effect.
     */
    private void share() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File file = new File(getExternalCacheDir() + "/image.png");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            final Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Globals.Edit_Folder_name + " " + "Create By :"
                    + " " + "https://play.google.com/store/apps/details?id="+getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(intent, "Share Image using"));
        } catch (Throwable e) {
            // Any failure while writing or sharing is rethrown unchecked, so it ends in a crash
            // rather than a message.
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks only when overlay drawing is not already allowed; below Android M, or when it is
     * already granted, the call does nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestManageOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check if we already  have permission to draw over other apps
            if (!Settings.canDrawOverlays(this)) {
                // if not construct intent to request permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // request permission via start activity for result
                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            }
        }
    }

    /**
     * Request code for the overlay settings screen, matched in onActivityResult.
     */
    private int REQUEST_OVERLAY_PERMISSION = 101;

    /**
     * Dialog for the overlay permission. "Cancel" only dismisses it, and "Open Settings" goes to
     * requestManageOverlayPermission.
     */
    public void showAlertDialog(Activity activity, String title,
                                CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        if (title != null) builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new DismissClickListener(this));
        builder.setNegativeButton("Open Settings", new ManageOverlayClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Inflates splash_menu into a themed PopupMenu and sends its clicks to MenuItemClickListener,
     * which handles rate, more and share.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.splash_menu, popup.getMenu());

        try {
            Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            mPopup.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            SubMenu subMenu = menu.getItem(i).getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int k = 0; k < subMenu.size(); k++) {
                    MenuItem subMenuItem = subMenu.getItem(k);
                }
            }
        }

        // set our menu listener
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
        // show the popup menu
        popup.show();

    }

    /**
     * Opens this package's store page through a market URI; with no store app installed, a toast
     * is shown instead.
     */
    public void gotoStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start opens the gallery in popup mode and My Creation opens it in fullscreen, both with the
     * video count and input type from inputConfig. More opens SHARE_APP. Each path sets
     * StaaticVariable.firstActivitybuttonClicked before leaving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Start:
                pendingAdAction = 1;
                // When an ad is ready it takes the place of navigation. The gallery then opens
                // from onAdClosed, using pendingAdAction = 1.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    StaaticVariable.firstActivitybuttonClicked = true;
                    // Before Android M, drawing over other apps needs no runtime check, so the
                    // gallery opens at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent intent = new Intent(this, GalleryActivityNew.class);
                        intent.putExtra("flag", inputConfig.get_Videocount_Type());
                        intent.putExtra("inputType", inputConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "popumode");
                        startActivity(intent);
                    } else {
                        if (Settings.canDrawOverlays(this)) {

                            Intent intent = new Intent(this, GalleryActivityNew.class);
                            intent.putExtra("flag", inputConfig.get_Videocount_Type());
                            intent.putExtra("inputType", inputConfig.get_Input_Type());
                            intent.putExtra("fullscreenmode", "popumode");
                            startActivity(intent);
                        } else {
                            // Without the permission, the dialog leads to the overlay settings;
                            // onActivityResult opens the gallery if the user grants it there.
                            showAlertDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
                        }
                    }
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
                break;
            case R.id.ll_Mycreation:
                pendingAdAction = 2;
                // When no ad is ready, the fullscreen gallery opens straight away; otherwise
                // onAdClosed opens it with pendingAdAction = 2.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    StaaticVariable.firstActivitybuttonClicked = true;
                    Intent intent = new Intent(this, GalleryActivityNew.class);
                    intent.putExtra("flag", inputConfig.get_Videocount_Type());
                    intent.putExtra("inputType", inputConfig.get_Input_Type());
                    intent.putExtra("fullscreenmode", "fullscreen");
                    startActivity(intent);
                }
                break;

            case R.id.more:
                // No ad is shown for More, so pendingAdAction keeps its earlier value.
                StaaticVariable.firstActivitybuttonClicked = true;
                moreapp();
                break;
        }
    }

    /**
     * Stops the home key watcher before super and sets it to null, so it is stopped only once.
     */
    @Override
    protected void onDestroy() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            mHomeWatcher = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permissionHelper and inputConfig are set first, since the permission checks below and
        // every button path read them.
        permissionHelper = GetterSetterForPermissions.getInstance();
        facebookAdsFlags = false;
        inputConfig = InputLibraryConfig.getSettings(this);
        // The ad views and buttons below are looked up in this layout, so it has to be set before
        // any findViewById.
        setContentView(R.layout.vpp_first_screen);


        mHandler = new Handler();
        // Posted before mInterstitialAd is constructed, which is fine because the task runs only
        // after 5000 ms.
        mHandler.postDelayed(showInterstitialTask, 5000);

        // Always created, but it is given an ad unit and loaded only when AdMob is active.
        // Otherwise isLoaded stays false, and every button navigates directly.
        mInterstitialAd = new InterstitialAd(this);
        if (VideoPopup_Const.isActive_adMob) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView1 = findViewById(R.id.adView1);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mAdView1.loadAd(adRequest1);

            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

            // onAdClosed carries on with whatever navigation the tapped button put off. pendingAdAction
            // holds which button showed the ad: 1 for Start and 2 for My Creation.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    if (pendingAdAction == 1) {
                        StaaticVariable.firstActivitybuttonClicked = true;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            intent = new Intent(VideoPopup_FirstScreen.this, GalleryActivityNew.class);
                            intent.putExtra("flag", inputConfig.get_Videocount_Type());
                            intent.putExtra("inputType", inputConfig.get_Input_Type());
                            intent.putExtra("fullscreenmode", "popumode");
                            startActivity(intent);
                        } else {
                            if (Settings.canDrawOverlays(VideoPopup_FirstScreen.this)) {
                                intent = new Intent(VideoPopup_FirstScreen.this, GalleryActivityNew.class);
                                intent.putExtra("flag", inputConfig.get_Videocount_Type());
                                intent.putExtra("inputType", inputConfig.get_Input_Type());
                                intent.putExtra("fullscreenmode", "popumode");
                                startActivity(intent);
                            } else {
                                showAlertDialog(VideoPopup_FirstScreen.this, "Permission needed", getString(R.string.System_permission_dialog_message));
                            }
                        }
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // Reloads only after an ad shown for Start, so the next Start tap can show
                        // one again.
                        requestNewInterstitial();
                    }
                    if (pendingAdAction == 2) {
                        StaaticVariable.firstActivitybuttonClicked = true;
                        intent = new Intent(VideoPopup_FirstScreen.this, GalleryActivityNew.class);
                        intent.putExtra("flag", inputConfig.get_Videocount_Type());
                        intent.putExtra("inputType", inputConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "fullscreen");
                        startActivity(intent);
                    }
                }

            });

            requestNewInterstitial();
        }


        // The static fields con and navigation are set to this instance for code that reaches it
        // statically, such as dpToPx and getDimension.
        con = VideoPopup_FirstScreen.this;

        // Shared static settings; onStop and other screens reach the same object through this
        // field.
        settings = AppSettings.getSettings(this);

        startButton = findViewById(R.id.ll_Start);
        startButton.setOnClickListener(VideoPopup_FirstScreen.this);
        myCreationButton = findViewById(R.id.ll_Mycreation);
        myCreationButton.setOnClickListener(VideoPopup_FirstScreen.this);
        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(VideoPopup_FirstScreen.this);
        navigation = VideoPopup_FirstScreen.this;
        // The lock screen setting is switched off on every launch of this screen.
        if (settings.getlockscreen()) {
            settings.setlockscreen(false);
        }

        // On Android M and later, if either permission is missing, a user who already chose "never
        // ask again" goes straight to the settings dialog, because a system request would no
        // longer appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //we will check here if permission is granted or not
            //if not granted we will request permission
            if (!isReadPhoneStateAllowed() || !(isWriteExternalAllowed())) {
                if (permissionHelper.isNeverAskAgain()) {
                    showAlertDialogWriteStorage(this, "Allow Permission", getString(R.string.permission_dialog_message));
                } else {
                    requestStoragePermission();
                }
            }
        }



        // While this screen is open, the reminder is disabled and its day count goes back to 0;
        // onStop enables it again.
        settings.setEnable(false);
        settings.setDayCount(0);
        // Watches the home key with empty callbacks; it starts here and stops in onDestroy.
        mHomeWatcher = new VideoPopup_HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    VideoPopup_HomeWatcher mHomeWatcher;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on the weekly reminder counts days until this screen opens again.
        settings.setEnable(true);
        // Started on every stop; if the service is already running, Android delivers the repeated
        // start to that same instance.
        startService(new Intent(this, CheckRecentRun.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
