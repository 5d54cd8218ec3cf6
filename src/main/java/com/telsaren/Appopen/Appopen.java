/*
 * Activity that takes a video Uri from its launching intent, gets the storage, phone-state and
 * draw-over-apps permissions, then resolves the Uri to a file path and starts AppopenService
 * before finishing. On API 23 and above, control runs through the runtime permissions first, then
 * the overlay permission, then showPopup. Older versions go straight to showPopup. Each denial
 * leads to a dialog whose Open Settings button launches a settings screen for a result, and
 * onActivityResult re-runs the matching check when the user returns. A singleton
 * GetterSetterForPermissions remembers a never-ask-again state, and two static flags on
 * Newpop_FirstScreen carry per-permission denials from onRequestPermissionsResult to ToastShow,
 * which clears them. The activity never sets a content view of its own.
 */
package com.telsaren.Appopen;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.telsaren.player.VodView;
import com.telsaren.service.AppopenService;
import com.telsaren.vdplayer.GetterSetterForPermissions;
import com.telsaren.vdplayer.Newpop_FirstScreen;
import com.video.pplayer.R;

public class Appopen extends Activity {
	/**
	 * Request code sent with the runtime permission request; onRequestPermissionsResult only acts
	 * when this code comes back.
	 */
	private int PERMISSION_CODE = 21;
	/**
	 * Request code for the overlay settings screen; when it returns, onActivityResult re-checks
	 * Settings.canDrawOverlays.
	 */
	private int REQUEST_OVERLAY_PERMISSION=101;
	/**
	 * Request code for the app details settings screen opened from the storage dialog; its result
	 * re-runs the two runtime permission checks.
	 */
	private int REQUEST_RUNTIME_PERMISSION=202;
	/**
	 * Resolved path of the incoming video; it is static, so it keeps its value after this activity
	 * finishes and other classes can read it.
	 */
	public static String url_app_video;
	VodView video;
	AlertDialog.Builder builder;
	/**
	 * Process-wide singleton; once its never-ask-again flag is set, checkRuntimePermissions shows
	 * the settings dialog instead of asking the system again.
	 */
	GetterSetterForPermissions permissionflag;
	/**
	 * Returns the path from the first row, or null when the query gives no cursor or no rows; the
	 * cursor is closed in both cases.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		// The media store keeps the file path in its DATA column; a file:// Uri gives no cursor.
		String path=null;
		Cursor cursor=context.getContentResolver().query(contentUri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
		if(cursor!=null){
			if(cursor.moveToFirst()) path=cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		permissionflag = GetterSetterForPermissions.getInstance();
		super.onCreate(savedInstanceState);
		// Below API 23, permissions are granted at install time, so the activity goes straight to
		// resolving the video.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkRuntimePermissions();
			
		} else {
			showPopup();

		}
	}
	/**
	 * Storage and phone state must both pass before the overlay stage; showPopup is reached only
	 * after both stages pass.
	 */
	void checkRuntimePermissions(){
		if (isReadPhoneStateAllowed() && isWriteExternalAllowed()) {
			checkOverlayPermission();
		}
		else{
			if(permissionflag.isNeverAskAgain()){
				showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
			}
			else{
			requestStoragePermission();
			}
		}
	}
	 void checkOverlayPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (Settings.canDrawOverlays(Appopen.this)) {
				showPopup();
			} else {

				showAlertDialog(Appopen.this, "Permission needed", getString(R.string.System_permission_dialog_message));
			}
		}
	}
	
	public void showAlertDialog(Activity activity, String title, CharSequence message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

		if (title != null) alertDialog.setTitle(title);

		alertDialog.setMessage(message);

		// The positive button is labelled Cancel and finishes with a toast; the negative Open
		// Settings button leads to the overlay permission screen. setCancelable(false) forces the
		// user to pick one of the two.
		alertDialog.setPositiveButton("Cancel", new PopupCancelClickListener());

		alertDialog.setNegativeButton("Open Settings", new OverlayPermissionClickListener() );
		alertDialog.setCancelable(false);

		alertDialog.show();
	}

	class PopupCancelClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			Toast.makeText(Appopen.this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public void requestManageOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (!Settings.canDrawOverlays(this)) {
				// The result arrives in onActivityResult with REQUEST_OVERLAY_PERMISSION, where
				// the permission is checked again.
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
			}
		}
	}

	class OverlayPermissionClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int id) {
			requestManageOverlayPermission();
		}
	}
	
	void showPopup() {
		try {
			
			Uri videoUri=getIntent().getData();
			
			url_app_video=getRealPathFromURI(getApplicationContext(), videoUri);
			if(url_app_video==null)
				url_app_video=videoUri.getPath();
		} catch (Exception e) {
		}
		// If resolving throws, the exception is swallowed and url_app_video keeps its earlier
		// value; the service starts only when some path is set, and the activity finishes either
		// way.
		if(url_app_video!=null){
			startService(new Intent(Appopen.this, AppopenService.class));
		}
			
		finish();
	}
	private boolean isWriteExternalAllowed() {
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean isReadPhoneStateAllowed() {
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is tested on its own, and each branch reads the live permission state
		// rather than resultCode.
		if (requestCode == REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(Appopen.this)) {
				showPopup();
			} else {
				Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
				finish();
			}
		} 
		if (requestCode==REQUEST_RUNTIME_PERMISSION&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (isReadPhoneStateAllowed() && isWriteExternalAllowed()){
				checkOverlayPermission();
			}
			else{
				// If the permissions are still not granted after the user visits settings, the
				// same dialog appears again, so the loop continues until the user grants them or
				// presses Cancel.
				showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
			}

		}	
	}

	private void requestStoragePermission() {

		// The order of this array fixes the order of grantResults: index 0 is write storage and
		// index 1 is read phone state.
		ActivityCompat.requestPermissions(Appopen.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode==PERMISSION_CODE) {
			// A denial for which the system would still show a rationale sets a static flag on
			// Newpop_FirstScreen. A denial without a rationale is treated as permanent:
			// never-ask-again is stored and the settings dialog opens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					Newpop_FirstScreen.Write_storage_granted=true;
				} else {
					permissionflag.setNeverAskAgain(true);
					showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
				}
			}
			if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)){
					Newpop_FirstScreen.Read_State_granted=true;
				} else {
					permissionflag.setNeverAskAgain(true);
					showAlertDialogWriteStorage(Appopen.this, "Allow Permission", getString(R.string.permission_dialog_message));
				}
			}
			// Example: if both are denied once, both flags are true and ToastShow shows the
			// combined message and finishes. If both are granted, no flag is set and
			// never-ask-again stays false, so the overlay check follows.
			ToastShow();
		}

	}

	/**
	 * Picks a toast from the two flags and finishes. With no flags set it may move on to the
	 * overlay check. Both static flags are cleared before returning, so the next permission result
	 * starts from false.
	 */
	Void ToastShow(){
		Log.e("ToastShow", "ToastShow Write_storage_granted==" + Newpop_FirstScreen.Write_storage_granted + " Read_State_granted==" + Newpop_FirstScreen.Read_State_granted);
		if (Newpop_FirstScreen.Write_storage_granted && Newpop_FirstScreen.Read_State_granted) {
			Toast.makeText(Appopen.this, "Video Popup needs Read Phone State and  Write Storage Permissions to work.",
					Toast.LENGTH_LONG).show();
			finish();
		} else if (Newpop_FirstScreen.Read_State_granted) {
			Toast.makeText(Appopen.this, "Video Popup needs Read Phone State Permission to work.", Toast.LENGTH_LONG).show();
			finish();
		} else if (Newpop_FirstScreen.Write_storage_granted) {
			Toast.makeText(Appopen.this, "Video Popup needs Write Storage Permission to work.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// After a permanent denial the settings dialog is already showing, so the overlay
			// check is skipped here.
			if(!permissionflag.isNeverAskAgain()){
			checkOverlayPermission();
			}
		}
		Newpop_FirstScreen.Write_storage_granted = false;
		Newpop_FirstScreen.Read_State_granted = false;
		return null;
	}

	/**
	 * Uses the same two-button layout as showAlertDialog, but Open Settings goes to the app
	 * details screen. The builder is kept in a field, and any exception from show() is swallowed.
	 */
	public void showAlertDialogWriteStorage(Activity activity, String title, CharSequence message) {

		builder = new AlertDialog.Builder(activity);

		if (title != null) builder.setTitle(title);

		builder.setMessage(message);

		builder.setPositiveButton("Cancel", new CancelAndFinishClickListener() );

		builder.setNegativeButton("Open Settings", new OpenSettingsClickListener());
		builder.setCancelable(false);
		try {
			builder.show();
		}
		catch (Exception e){}
	}

	class OpenSettingsClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();

			// The app details screen is opened for a result, so onActivityResult can check both
			// permissions again when the user returns.
			startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), REQUEST_RUNTIME_PERMISSION);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	class CancelAndFinishClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			finish();
		}	
	}
}
