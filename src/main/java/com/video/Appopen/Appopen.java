/*
 * Receives a video Uri in its launch intent, resolves it to a file path and starts AppopenService
 * to play it, but only after the needed permissions are in place. On Android M and up, control
 * goes through a runtime request for storage and phone-state access, then
 * onRequestPermissionsResult, then ToastShow, then the overlay check. The overlay check and both
 * settings dialogs can send the user to system settings, and onActivityResult re-checks the
 * permissions when they come back. A never-ask-again flag from GetterSetterForPermissions and two
 * static flags on VideoPopup_FirstScreen carry state between these steps. Every path ends in
 * finish().
 */
package com.video.Appopen;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.video.player.VodView;
import com.video.pplayer.GetterSetterForPermissions;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_FirstScreen;
import com.video.service.AppopenService;

public class Appopen extends Activity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private int PERMISSION_CODE = 21;
    /**
     * Request code for the overlay settings screen, matched in onActivityResult.
     */
    private int REQUEST_OVERLAY_PERMISSION = 101;
    /**
     * Request code for the app-details settings screen opened from the permission dialog.
     */
    private int REQUEST_RUNTIME_PERMISSION = 202;
    /**
     * Static, so the path set by showPopup stays readable after this activity has finished.
     */
    public static String url_app_video;
    VodView video;
    GetterSetterForPermissions permissionflag;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        permissionflag = GetterSetterForPermissions.getInstance();
        super.onCreate(savedInstanceState);
        // Below M, permissions are granted at install and there is no overlay check, so the video
        // is handed off at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRuntimePermissions();
        } else {
            showPopup();
        }


    }

    void checkRuntimePermissions() {
        // If either permission is missing and the user has chosen never to be asked again, a
        // request would be refused without a prompt, so the user is pointed to settings instead.
        if (!isReadPhoneStateAllowed() || !isWriteExternalAllowed()) {
            if (permissionflag.isNeverAskAgain()) {
                showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
            } else {
                requestStoragePermission();
            }
        } else {
            checkOverlayPermission();
        }
    }

    /**
     * Does nothing below M; it is only reached from paths that run on M and up.
     */
    void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(Appopen.this)) {
                showAlertDialog(Appopen.this, "Permission needed", getString(R.string.System_permission_dialog_message));
            } else {
                showPopup();
            }
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must pick one of the two
     * buttons: the positive one finishes and the negative one opens the overlay settings.
     */
    public void showAlertDialog(Activity activity, String title,
                                CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new CancelPopupListener());  //cancel button clicked
        builder.setNegativeButton("Open Settings", new OverlayPermissionListener()); // open settings button click event
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Gives up on popup mode: tells the user why and closes the activity.
     */
    class CancelPopupListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            Toast.makeText(Appopen.this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    class OverlayPermissionListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int id) {
            requestManageOverlayPermission();
        }
    }


    /**
     * The settings screen is only opened while the permission is missing; the user's choice comes
     * back to onActivityResult under REQUEST_OVERLAY_PERMISSION.
     */
    public void requestManageOverlayPermission() {  //opening the settings screen for the system overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            }
        }
    }


    /**
     * Returns the first row's DATA value, or null when the query gives no cursor or no rows.
     */
    public static String getRealPathFromURI(Context context,Uri contentUri) {
        // The media store keeps the file path in its DATA column; a file:// Uri gives no cursor.
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
    void showPopup() {

        try {
            // Any exception while resolving the path is swallowed, and url_app_video then keeps
            // whatever value it held before, since it is static.
            Intent intent = getIntent();
            Uri videoUri = intent.getData();

            // A file:// Uri gives no cursor there, so its path comes from videoUri.getPath.
            url_app_video = getRealPathFromURI(getApplicationContext(), videoUri);
            if(url_app_video==null)
                url_app_video = videoUri.getPath();


        } catch (Exception e) {
        }

        // The service is started only when a path was found; in every case the activity then
        // closes.
        if(null!=url_app_video){
            startService(new Intent(this, AppopenService.class));
        }
        finish();

    }

    private boolean isWriteExternalAllowed() {
        return (ContextCompat.checkSelfPermission(Appopen.this,
                WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isReadPhoneStateAllowed() {
        return (ContextCompat.checkSelfPermission(Appopen.this,
                READ_PHONE_STATE) == PERMISSION_GRANTED);
    }

    /**
     * The result code is not read; each permission is checked again directly after the user
     * returns from settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {// for system over lay screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    showPopup();
                } else {
                    //user didn't give permission
                    Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }

        if (requestCode == REQUEST_RUNTIME_PERMISSION) { //for read state and write permission

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If either permission is still missing, the settings dialog is shown again; once
                // both are granted, control moves on to the overlay step.
                if (!isReadPhoneStateAllowed() || !isWriteExternalAllowed()) {
                    showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
                } else {
                    checkOverlayPermission();
                }
            }
        }

    }


    private void requestStoragePermission() {
        // The order of this array matters: onRequestPermissionsResult reads index 0 as write
        // storage and index 1 as phone state.
        ActivityCompat.requestPermissions(Appopen.this, new String[]{
                WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE}, PERMISSION_CODE
        );
    }


    //perm result getting
    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_CODE) {
            // When write access is denied, a rationale result of true means the prompt can still
            // be shown later, and that sets the flag ToastShow reads; false is taken to mean never
            // ask again.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (Appopen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    VideoPopup_FirstScreen.Write_storage_granted = true;
                } else {
                    permissionflag.setNeverAskAgain(true);
                    showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }

            // With an empty result array the short-circuit skips index 1. For example, results
            // {DENIED, GRANTED} with a rationale for storage set only Write_storage_granted, so
            // ToastShow shows the storage message and finishes.
            if (grantResults.length <= 0
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale
                        (this, READ_PHONE_STATE)) {
                    VideoPopup_FirstScreen.Read_State_granted = true;
                } else {
                    permissionflag.setNeverAskAgain(true);
                    showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }

            ToastShow();
        }
    }


    /**
     * Picks one message from the two static flags (both set, then phone state only, then storage
     * only) and finishes the activity. With neither flag set and never-ask-again unset, it goes on
     * to the overlay check. The flags are cleared at the end so the next result starts from false,
     * and the method always returns null.
     */
    Void ToastShow() {
        Log.e("ToastShow", "ToastShow Write_storage_granted==" + VideoPopup_FirstScreen.Write_storage_granted + " Read_State_granted==" + VideoPopup_FirstScreen.Read_State_granted);

        if (VideoPopup_FirstScreen.Write_storage_granted && VideoPopup_FirstScreen.Read_State_granted) {
            Toast.makeText(Appopen.this, "Video Popup needs Read Phone State and  Write Storage Permissions to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (VideoPopup_FirstScreen.Read_State_granted) {   //Read_state_granted - true
            Toast.makeText(Appopen.this, "Video Popup needs Read Phone State Permission to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (VideoPopup_FirstScreen.Write_storage_granted) { //Write_storage_granted- true
            Toast.makeText(Appopen.this, "Video Popup needs Write Storage Permission to work.", Toast.LENGTH_LONG).show();
            finish();
        } else if (!permissionflag.isNeverAskAgain()) {
            checkOverlayPermission();
        }

        VideoPopup_FirstScreen.Write_storage_granted = false;
        VideoPopup_FirstScreen.Read_State_granted = false;

        return null;
    }


//permission dialog

    AlertDialog.Builder builder;

    /**
     * The builder is kept in a field and replaced on every call, and any exception from showing
     * the dialog is swallowed.
     */
    public void showAlertDialogWriteStorage(Activity activity, String title,
                                            CharSequence message) {
        builder = new AlertDialog.Builder(activity);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new CancelAndFinishListener());
        builder.setNegativeButton("Open Settings", new OpenSettingsListener());
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception e) {

        }
    }

    class CancelAndFinishListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            finish();
        }
    }

    /**
     * Opens this app's details page in settings; on return, onActivityResult checks both runtime
     * permissions again under REQUEST_RUNTIME_PERMISSION.
     */
    class OpenSettingsListener implements DialogInterface.OnClickListener {


        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(i, REQUEST_RUNTIME_PERMISSION);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
