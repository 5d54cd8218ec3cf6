/*
 * Probe screen that plays a bundled sample video to learn whether the device exposes its
 * timed-text track, stores the answer in AppSettings, and then opens SettingActivity. onCreate
 * copies the raw clip to a hidden folder on external storage unless the file is already there. It
 * then points the VodView at that copy and starts playback. When the player reports info, onInfo
 * scans the track list and writes the two subtitle flags. A tap on the main layout closes the
 * screen.
 */
package com.telsaren.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.telsaren.player.VodView;
import com.video.pplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class textVideoSubtitileActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,View.OnClickListener {
	/**
	 * Holds the most recently created instance; onCreate assigns it.
	 */
	public static textVideoSubtitileActivity contexttextVideoSubtitileActivity;
	VodView myVideoview;
	LinearLayout mainLayout;
	String videopath;
	AppSettings settings;
	/**
	 * Lets onInfo launch SettingActivity only on the first info callback after onCreate sets this
	 * to true.
	 */
	boolean onlyOnetime;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contexttextVideoSubtitileActivity = this;
		setContentView(R.layout.notification_template_big_media_narrow_custom);
		settings = AppSettings.getSettings(this);
		onlyOnetime = true;
		// The copy runs before setVideoPath because the path below names the copied file.
		FromRawTofolder();
		// This must match the folder and file name that FromRawTofolder writes.
		videopath = Environment.getExternalStorageDirectory()+"/.vedpop/"+"tempvideo1.mkv";
		mainLayout = findViewById(R.id.mainLayout);
		myVideoview = findViewById(R.id.videoview);
		myVideoview.setVideoPath(videopath);
		myVideoview.setOnPreparedListener(this);
		myVideoview.setOnInfoListener(this);
		mainLayout.setOnClickListener(this);
		myVideoview.start();
	}
	private void FromRawTofolder() {
		int[] rawVideos = new int[] { R.raw.tempvideo1};
		for (int i = 0; i < rawVideos.length; i++) {
			try {
				String path = Environment.getExternalStorageDirectory()+ "/.vedpop";
				File dir = new File(path);
				// mkdirs() returns false when the folder already exists, so isDirectory() lets
				// that case continue. If neither check holds, nothing is copied.
				if (dir.mkdirs() || dir.isDirectory()) {
					String videoName = "tempvideo1.mkv";

					File checkfile = new File(path + "/" + videoName);
					// An existing file is kept as it is, so the clip is copied only when the file
					// is missing.
					if (!checkfile.exists()) {

						CopyRAWtoSDCard(rawVideos[i], path + File.separator
								+ videoName);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Streams the raw resource to the path in 1 KB chunks; both streams are closed even if a read
	 * or write throws, and a failed copy is deleted so the exists-check does not keep it.
	 */
	private void CopyRAWtoSDCard(int id, String path) throws IOException {
		InputStream in = getResources().openRawResource(id);
		FileOutputStream out = new FileOutputStream(path);
		byte[] buff = new byte[1024];
		int read = 0;
		try {
			// read() returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
		} catch (IOException e) {
			new File(path).delete();
			throw e;
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	//video player method: records whether the device exposes a timed text track in the sample video
	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Starts as an empty array, so the loop below runs zero times if getTrackInfo throws
		// IllegalStateException.
		MediaPlayer.TrackInfo[] trackInfoArray = new MediaPlayer.TrackInfo[0];
		try {
			trackInfoArray = mp.getTrackInfo();
		} catch (IllegalStateException e) {

		}
		// Ends as the index of the last timed-text track found, and stays 0 when there is none.
		int selectedTrackNumber = 0;
		for(int i=0;i<trackInfoArray.length;i++){
			if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
			}
			if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA){
			}
			if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE){
			}
			if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT){
				selectedTrackNumber = i;
			}
			if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN){
			}
			if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO){
			}
		}
		Intent intent = new Intent(this, SettingActivity.class);
		// An index of 0 turns the show-option flag off, and any other index turns it on. Both
		// branches store false for CheckInternalSubtitle, which defaults to true.
		if(selectedTrackNumber==0){
			settings.setShowInternalSubtitleOptionInDevice(false);
			settings.setCheckInternalSubtitle(false);
		}else{
			settings.setShowInternalSubtitleOptionInDevice(true);
			settings.setCheckInternalSubtitle(false);
		}
		// onInfo can be called more than once during playback. The flag keeps repeated calls from
		// starting SettingActivity again.
		if(onlyOnetime){
			startActivity(intent);
			onlyOnetime = false;
		}
		// Returning true reports the info event as handled.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			// A tap on the main layout closes the probe screen; other view ids are ignored.
			case R.id.mainLayout:
				finish();
				break;

			default:
				break;
		}
	}

}
