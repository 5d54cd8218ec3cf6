/*
 * Runs a floating video player as a system overlay window that stays over other apps, with
 * play/pause, previous/next, repeat, mute, subtitle, fullscreen, minimize and close controls.
 * onCreate builds the window through inflateview and registers home-key and call-state watchers.
 * onStartCommand then loads a URL taken from the gallery or the main player and installs the
 * prepared listener that sizes the window to the video's aspect ratio. Minimizing either ends the
 * service or hands the current file and position to a separate audio-only MediaPlayer under a
 * foreground notification. Static fields such as start_service1, pos, previous_url_service1 and
 * the saved* values carry state to the next start, which resumes instead of loading fresh.
 */
package com.telsaren.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.telsaren.inputgallary.gallery.config.InputLibraryConfig;
import com.telsaren.player.Newpop_MainActivity;
import com.telsaren.player.Newpop_ScreenOrientationEnforcer;
import com.telsaren.player.VodView;
import com.telsaren.setting.AppSettings;
import com.telsaren.vdplayer.Newpop_HomeWatcher;
import com.telsaren.vdplayer.Newpop_SubtitleView;
import com.telsaren.vdplayer.OnHomePressedListener;
import com.video.pplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements OnInfoListener to build the embedded subtitle track list once the player reports
 * info. It also implements OnSeekBarChangeListener so the progress bar can pause its refresh while
 * being dragged and seek when released.
 */
public class serv extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

	// Views
	LinearLayout bottomLayout;
	RelativeLayout topLayout;
	VodView videoView;
	RelativeLayout videoFrame;
	SeekBar progressBar;
	TextView maxPosText, curPosText;
	Button playButton, repeatButton, forwardButton, backwardButton, volumeButton, fullscreenButton, minimizeButton, crossButton ,appButton;
	Newpop_SubtitleView subtitleView;
	TextView subtitleText;
	Button subtitleButton;
	// Static Values
	public static int videoHeight, videoWidth;
	/**
	 * start_service1 selects the start path: minimize sets it to 100, a start that sees 200
	 * resumes from the saved state, and that resume sets it to 3. The home watcher and the call
	 * listener both branch on whether it is 100.
	 */
	public static int app_flag, start_service1;
	/**
	 * Playback position in milliseconds. Minimize saves it, the resume path in onStartCommand and
	 * startAudioPlayback seek to it, and it is reset to 0 once the resume has used it.
	 */
	public static int pos = 0;
	public static String url_service1 = "";
	/**
	 * URL of the item now loaded. It is used to reload for mute toggling and resume, to find the
	 * .srt file next to it, as the audio player's source and as the notification text; close and
	 * end-of-list set it to null.
	 */
	public static String previous_url_service1;
	/**
	 * Set to the running instance in onCreate and set to null just before each stopSelf.
	 * FullscreenClickListener passes it to StaaticVariable.OpenApp.
	 */
	public static Context ConServ;
	/**
	 * Cycles 0 → 1 → 2 → 0 through changeRepeatCounter. On completion 0 stops and shows the play
	 * icon, 1 replays the current index, and 2 advances through the gallery list and wraps.
	 */
	static int repeatMode;
	private  static int aux1 = 0;
	/**
	 * Copies of the subtitle switches taken when minimizing. They are static so inflateview can
	 * restore them on a start_service1 == 200 resume without rereading settings.
	 */
	static boolean savedInternalSubtitle = false;
	static boolean savedSubtitle = false;
	/**
	 * Set true when background audio could not start. The resume path clears it, and the call
	 * listener only pauses or restarts audioPlayer while it is false.
	 */
	static Boolean audioFallback = false;
	protected boolean popupShown = false;

	/**
	 * Index into GridViewAdapterVideoNew.mGalleryModelList of the item playing. It is updated by
	 * every play*ByItsPosition call and by ErrorListener's advance.
	 */
	private int currentSongIndex = 0;
	static int savedSongIndex = 0;

	// Media Control Values
	Utilities utilities;
	/**
	 * The MediaPlayer passed to onInfo. It is stored so the subtitle dialog can call selectTrack
	 * later, and stays null until onInfo has run with internal subtitles enabled.
	 */
	MediaPlayer trackPlayer;
	/**
	 * Created only in startAudioPlayback. playAudiobyItsPosition and the resume path assume it
	 * already exists.
	 */
	MediaPlayer audioPlayer;
	Runnable hideControlsTask;
	/** Registered in onCreate for call-state changes and unregistered in onDestroy. */
	PhoneStateListener phoneStateListener;
	/** onStartCommand's prepared listener; the volume button's listener runs it for new sources. */
	MediaPlayer.OnPreparedListener preparedListener;


	// Display Variables
	private WindowManager wm;
	/**
	 * A single LayoutParams shared by addView, every resize, minimizeMethod, pinch scaling and
	 * dragging; the drag listener holds it under the alias paramsT. Changes only reach the screen
	 * through wm.updateViewLayout.
	 */
	private WindowManager.LayoutParams params;
	/**
	 * Stored so screenWidth is the long side and screenHeight the short side in either
	 * orientation. For example, a 1080×1920 portrait display gives screenWidth 1920 and
	 * screenHeight 1080.
	 */
	int screenWidth, screenHeight;
	// Stuffs
	public boolean Flag_show;
	/**
	 * Starts at 1 and is set to 2 by ErrorListener. PreviousClickListener reads it to step back
	 * one extra index after an error has advanced the list, and sets it back to 1.
	 */
	int errorRetryCount = 1;
	int retriedIndex = -1; // the list entry an error has reloaded once
	public static AppSettings settings;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	boolean fullscreenMode = false;

	// Library initializations
	InputLibraryConfig libraryConfig;

	//Intent
	private Intent intent;
	boolean showSubtitle = false;
	float aspectRatio;
	protected boolean controlsLocked = false;
	// homewatcher for minimizing the popup on home button press
	Newpop_HomeWatcher homeWatcher;
	/**
	 * True while muted. It is flipped by the volume button's prepared listener and read when audio
	 * playback starts.
	 */
	public boolean flag_volume;
	/**
	 * Read from settings in inflateview. When true, the minimize button continues the file as
	 * audio instead of stopping the service.
	 */
	boolean backgroundPlayback = false;

	// ad
	private InterstitialAd mInterstitialAd;
	Newpop_ScreenOrientationEnforcer orientationEnforcer;
	private String itemUrl ="";
	/**
	 * Used by showNotification both as the PendingIntent request code and as the notify id.
	 */
	protected int notificationId=1;

	/**
	 * Values outside 0..2 are left unchanged; for example 1 becomes 2, and 2 wraps to 0.
	 */
	private void changeRepeatCounter() {
		if (repeatMode == 0) {
			repeatMode = 1;
		}
		else if (repeatMode == 1) {
			repeatMode = 2;
		}
		else if (repeatMode == 2) {
			repeatMode = 0;
		}

		Log.e("DefaultServ", "repeatCounter==" + repeatMode);
	}


	/**
	 * Compares the fully qualified class name with every running service the ActivityManager
	 * reports. Integer.MAX_VALUE asks for the whole list rather than a capped count.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads settings and the library config before inflateview, which uses both, and fixes the
	 * screen size before any window sizing happens.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		utilities = new Utilities();
		ConServ = this;

		//=========================================================================================
		// Get services Configuration
		// Get all the settings from setting menu
		settings = AppSettings.getSettings(this);
		libraryConfig = InputLibraryConfig.getSettings(this);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The width and height are swapped in portrait so that later fullscreen maths can treat
		// screenWidth as the long edge.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // LANDSCAPE MODE
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		} else { // PORTRAIT MODE (REVERSED SCREEN WIDTH & HEIGHT)
			screenHeight = windowManager.getDefaultDisplay().getWidth();
			screenWidth = windowManager.getDefaultDisplay().getHeight();
		}

		orientationEnforcer = new Newpop_ScreenOrientationEnforcer(serv.this);

		//=========================================================================================
		// Get layout parameters
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// The window is a TYPE_PHONE overlay sized by its content; FLAG_NOT_FOCUSABLE leaves key
		// input with the app underneath, and FLAG_LAYOUT_NO_LIMITS lets it extend past the screen
		// edges. CENTER gravity makes params.x and params.y offsets from the screen centre, which
		// the drag handler clamps. wm must be assigned before inflateview, because inflateview
		// calls wm.getDefaultDisplay and wm.addView.
		params.gravity = Gravity.CENTER;
		//=========================================================================================

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		// Inflate views
		inflateview();
		startHomeWatcher();
		// GESTURE
		mGestureDetector=new GestureDetector(serv.this,new MySimpleOnGestureListener());

		// Promotes the service to the foreground with notification id 400 as soon as it is
		// created. startForegroundNotification later uses id 11 for background audio.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Keep the service in the foreground with an ongoing notification
			Notification noti = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.notification)
					.setContentTitle("Video Popup player")
					.build();
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
			int MY_ONGOING_NOTIFICATION_ID = 400;
			startForeground(MY_ONGOING_NOTIFICATION_ID, noti);
		}
		// Registers for call-state changes only, so PhoneCallListener can pause on ringing or
		// off-hook and resume on idle.
		phoneStateListener = new PhoneCallListener();
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		if( telephonyManager != null )
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Stops the home-key watcher, the progress loop and the call listener before the base teardown
	 * so none of them reaches this service after destruction; the running-service check only logs.
	 */
	@Override
	public void onDestroy() {
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
		if (isMyServiceRunning(serv.class, getApplicationContext())) {
			Log.i("jj", "onStartCommand: " + isMyServiceRunning(serv.class, getApplicationContext()));
		}
	}

	/**
	 * Rebuilds the whole subtitle track list on every info event, so the list always mirrors the
	 * current source. It always returns true, marking the event as handled.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (internalSubtitleEnabled) {
			trackPlayer = mp;
			MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
			if (!subtitleTrackNames.isEmpty())
				subtitleTrackNames.clear();
			// Index 0 of the list is always "Disable", and selectedSubtitleTrack holds a raw
			// player track index, with 0 meaning none selected yet.
			selectedSubtitleTrack = 0;
			subtitleTrackNames.add(0, "Disable");
			tracksBeforeTimedText = 0;
			boolean haveNotTryToLoad = true;
			for (int pos = 0; pos < trackInfo.length; pos++) {
				if (trackInfo[pos].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					if (haveNotTryToLoad) tracksBeforeTimedText++;
				}
				if (trackInfo[pos].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
					if (haveNotTryToLoad) tracksBeforeTimedText++;
				}
				if (trackInfo[pos].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (haveNotTryToLoad) tracksBeforeTimedText++;
				}
				if (trackInfo[pos].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// Each timed-text track takes the next list slot. For tracks [video, audio,
					// timed text], pos 2 goes to slot 1, labelled "Track 1 - [lang]", and slot 1
					// maps back to 1 + (2 - 1) = 2 with the count of other tracks before the first
					// timed text. Only the first timed-text track is selected automatically.
					subtitleTrackNames.add("Track " + subtitleTrackNames.size() + " - [" + trackInfo[pos].getLanguage() + "]");
					if (haveNotTryToLoad) {
						mp.selectTrack(pos);
						selectedSubtitleTrack = pos;
						haveNotTryToLoad = false;
					}
				}
				if (trackInfo[pos].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
					if (haveNotTryToLoad) tracksBeforeTimedText++;
				}
				if (trackInfo[pos].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					if (haveNotTryToLoad) tracksBeforeTimedText++;
				}
			}
			// The subtitle text and its button are shown only when a timed-text track was selected
			// above.
			if (selectedSubtitleTrack != 0) {
				subtitleText.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			}
			else {
				subtitleText.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i("jj", "onLowMemory: ");
	}

	/**
	 * Only single taps matter. A confirmed single tap (not part of a double tap) restarts the
	 * 20-second auto-hide timer and then flips the control bars.
	 */
	private class MySimpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
				hideControlsHandler.removeCallbacks(hideControlsTask);
				hideControlsHandler.postDelayed(hideControlsTask, 20000);
				togglevisibility();
			return true;
		}

	}

	/**
	 * Runs for every start. It loads or resumes the source, starts playback and the progress loop,
	 * and installs the prepared listener. It returns START_NOT_STICKY, so the system does not
	 * restart the service by itself after killing it.
	 */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Detaches the external subtitle view from the previous player before a new source is set.
		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}
		// The "mode" extra decides the URL source: "Popup" takes GalleryActivityNew.videourl, and
		// anything else takes Newpop_MainActivity.url along with its position and repeat mode.
		mode = intent.getStringExtra("mode");

		try {
			// Schedules the controls to hide after 20 seconds; onSingleTapConfirmed and the
			// minimize and close buttons remove and repost this same runnable.
			hideControlsHandler.postDelayed(hideControlsTask, 20000);
		}catch (Exception e){}
		try {
			// Resume path. If audio was continuing in the background, the window is re-added, the
			// position is taken from audioPlayer, that player is released and mute is cleared. The
			// saved URL is then reloaded at pos.
			if (start_service1 == 200) {
				// Returning from background audio playback
				if (backgroundPlayback) {

					try{
						wm.addView(myView, params);
					}catch (WindowManager.BadTokenException e){}
					// The position must be read before stop and release, because the player cannot
					// be queried after release.
					pos = audioPlayer.getCurrentPosition();
					audioPlayer.stop();
					audioPlayer.release();
					if (flag_volume) {
						volumeButton.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}
					if(fullscreenMode){
						minimizeMethod();
					}
				}
				videoView.setVideoURI(Uri.parse(previous_url_service1));
				videoView.seekTo(pos);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				// pos is cleared so a later resume does not seek to a stale position.
				pos = 0;
				updateProgressBar();
			}else {
				if (mode.equals("Popup")) {
					String url = GalleryActivityNew.videourl;
					previous_url_service1 = url;
					url_service1 = url;
					videoView.setVideoURI(Uri.parse(url));
				} else {
					String url = Newpop_MainActivity.url;
					previous_url_service1 = url;
					url_service1 = url;
					// The main player passes its repeat mode along so the popup continues with the
					// same behaviour.
					repeatMode = intent.getIntExtra("repeatCounter", 0);
					videoView.setVideoURI(Uri.parse(url));
				}
			}
		} catch (Exception e) {
		}
		try {
			// The second stage of the resume path reads audioFallback, takes backgroundPlayback
			// from settings again, and sets start_service1 to 3 so the next start and the home key
			// take the normal paths.
			if(start_service1 == 200){
				if (audioFallback!= null && audioFallback) {

					backgroundPlayback = settings.getbackgroundplayingPopup();

					audioFallback = false;
				}
				start_service1 = 3;
			}else {
				if (mode.equals("Popup")) {

					videoView.start();
					progressBar.setProgress(0);
					progressBar.setMax(100);
					updateProgressBar();
				} else {

					// Continues from the position the main activity's player had reached, so the
					// switch to the popup does not restart the video.
					videoView.seekTo(Newpop_MainActivity.mVodView.getCurrentPosition());
					videoView.start();
					progressBar.setProgress(0);
					progressBar.setMax(100);
					updateProgressBar();

				}
			}
		} catch (Exception e) {
		}
		// OnInfoListener is attached only from API 17, so embedded subtitle discovery never runs
		// on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}

		// Runs each time a newly set source finishes preparing. It wires up subtitles, sizes the
		// window from the video's aspect ratio and shows the controls. The volume button replaces
		// this listener with PopupPreparedListener, which runs it first for any other source.
		videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (internalSubtitleEnabled) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						attachTimedTextListener(mp);
					}
				}if (subtitleEnabled && previous_url_service1 != null) {
					// The external subtitle is the .srt next to the video; when that file is
					// missing, the view is cleared and given a null source.
					if(StaaticVariable.isFileExist(getSubtitlePath(previous_url_service1))) {
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setPlayer(mp);
						try {
							subtitleView.setSubSource(getSubtitlePath(previous_url_service1), "application/x-subrip");
						} catch (Throwable t) {
							t.printStackTrace();
						}
					} else {
						subtitleView.setText("");
						subtitleView.setVisibility(View.GONE);
						subtitleView.setPlayer(mp);
						try {
							subtitleView.setSubSource(null, "application/x-subrip");
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}

					videoHeight = mp.getVideoHeight();
					videoWidth = mp.getVideoWidth();
					// Width over height, so a 1920×1080 video gives about 1.778 and a portrait
					// 1080×1920 video gives 0.5625.
					aspectRatio = (float)videoWidth / (float)videoHeight;
					// Fullscreen first fits the screen height and narrows only if too wide. On a
					// 1920×1080 screen a 4:3 video gets 1440×1080, while a 2.35:1 video would need
					// 2538 wide, so it becomes 1920×817.
					if(fullscreenMode){
						params.x = 0;
						params.y = 0;
						params.gravity = Gravity.CENTER;
						params.height = screenHeight;
						params.width = (int) (params.height * aspectRatio);

						if(params.width > screenWidth) {
							params.width = screenWidth;
							params.height = (int) (params.width / aspectRatio);
						}

						// Set new video size parameters
						videoView.setFixedVideoSize(params.width, params.height);
                       fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
						wm.updateViewLayout(myView, params);

					} else if (videoHeight > videoWidth) // NOT FULLSCREEN MODE && VERTICAL VIDEO
					{
						// Portrait videos get a fixed window width from
						// StaaticVariable.Portrait_Width, and the height follows the ratio;
						// landscape videos below use Landscape_width the same way.
						params.width = dpToPx(StaaticVariable.Portrait_Width);
						params.height = (int) (params.width / aspectRatio);

						videoView.setFixedVideoSize(params.width, params.height);

							wm.updateViewLayout(myView, params);

					} else // NOT FULLSCREEN MODE && HORIZONTAL VIDEO
					{
						params.width = dpToPx(StaaticVariable.Landscape_width);
						params.height = (int) (params.width / aspectRatio);

						videoView.setFixedVideoSize(params.width, params.height);

						wm.updateViewLayout(myView, params);

					}

				// Every preparation through this listener shows the unmuted icon and sets the
				// player volume back up, then reveals both control bars.
				volumeButton.setBackgroundResource(R.drawable.volume_icon);
				mp.setVolume(100, 100);
				bottomLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);

			}
		});
		setRepeatButton();
		return START_NOT_STICKY;
	}

	/**
	 * A home press leaves fullscreen through minimizeMethod, except while start_service1 is 100
	 * after the popup has been minimized.
	 */
	private void startHomeWatcher() {
		homeWatcher = new Newpop_HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if(start_service1 != 100) {
					minimizeMethod();
				}
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
		homeWatcher.startWatch();

	}

	/**
	 * Mirrors repeatMode in the button icon and must be called after each change to it; values
	 * outside 0..2 leave the icon as it was.
	 */
	private void setRepeatButton() {

		if (repeatMode == 0) {
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		}
		else if (repeatMode == 1) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		}
		else if (repeatMode == 2) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}

	Notification popupNotification;

	/**
	 * Posts an ongoing notification titled with the current file name, whose tap opens
	 * StartService. previous_url_service1 must be non-null here, because new File(null) throws.
	 * FLAG_UPDATE_CURRENT reuses the PendingIntent slot keyed by notificationId.
	 */
	protected Notification showNotification(int id) {

		popupNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service1).getName())
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent( PendingIntent.getActivity(this, notificationId,
						new Intent(this, StartService.class), PendingIntent.FLAG_UPDATE_CURRENT) )
				.setOngoing(true)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.notification).build();
		popupNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(  Context.NOTIFICATION_SERVICE );
		notificationManager.notify( notificationId, popupNotification);
		return popupNotification;
	}

	/**
	 * Replaces the text after the last dot with .srt, so "/sdcard/Movies/clip.mp4" gives
	 * "/sdcard/Movies/clip.srt". A URL without a dot gets .srt appended.
	 */
	protected String getSubtitlePath(String video_url) {
		int dot = video_url.lastIndexOf(".");
		return (dot < 0 ? video_url : video_url.substring(0, dot)) + ".srt";
	}
	
	/**
	 * Continues the current file as sound only, after minimize has removed the window. A new
	 * MediaPlayer is prepared synchronously on the caller's thread, then seeks to the saved pos.
	 * If it reports playing, the service goes to the foreground; otherwise the fallback branch
	 * stops the service.
	 */
	protected void startAudioPlayback() {
		audioPlayer = new MediaPlayer();
		try {
			audioPlayer.setDataSource(previous_url_service1);
			audioPlayer.prepare();
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The prepare errors above are only logged, so seekTo and start still run; isPlaying then
		// decides between success and the fallback.
		audioPlayer.seekTo(pos);
		audioPlayer.start();
		// isPlaying just after start is the test for whether the format can be played as audio.
		if (audioPlayer.isPlaying()) {
			try {
				if (flag_volume) {
					audioPlayer.setVolume(0, 0);
				}
				// The audio follows the video's last play state, so a paused video stays paused
				// when it moves to the background.
				if (!videoView.isPlaying()) {
					audioPlayer.pause();
				}
			} catch (Exception e) {
			}
				// Id 11 becomes the foreground notification while audio continues, and tapping it
				// opens StartService.
				startForegroundNotification(11);
				Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();

			audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Same list walk as the video completion listener. With repeat all, an entry
					// whose getFlag() is true is skipped. For example, with 5 items at index 2 and
					// item 3 flagged, item 4 plays; at index 3 with item 4 flagged, play wraps to
					// 0. repeatMode 0 simply lets the audio end.
					if (repeatMode == 2) {
						// Repeat all
						if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
								.size() - 1) {
							Log.e("GridViewAds",
									"flag=="
											+ GridViewAdapterVideoNew.mGalleryModelList.get(
													currentSongIndex + 1).getFlag()
													+ "and position==" +currentSongIndex + "1");
							// Only one flagged entry in a row is skipped; index + 2 is played
							// without checking its own flag.
							if (!GridViewAdapterVideoNew.mGalleryModelList.get(
									currentSongIndex + 1).getFlag()) {
								// play next song
								playAudiobyItsPosition(currentSongIndex + 1);
							} else {
								if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
										.size() - 2) {
									// skip the flagged entry
									playAudiobyItsPosition(currentSongIndex + 2);
								} else {
									// play first song
									playAudiobyItsPosition(0);
								}
							}
						} else {
							// play first song
							playAudiobyItsPosition(0);
						}

					} else if (repeatMode == 1) {
						// Repeat one
						playAudiobyItsPosition(currentSongIndex);
					}

				}
			});
		} else {
			// Marks the fallback, leaves a notification to reopen from, and stops the service,
			// because this format cannot continue as sound only.
			audioFallback = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
			serv.ConServ = null;
			this.stopSelf();
		}
	}

	/**
	 * Routes the player's embedded timed-text cues into subtitleText; only attached from API 16
	 * when internal subtitles are on.
	 */
	@SuppressLint("NewApi")
	protected void attachTimedTextListener(MediaPlayer mediaPlayer) {
		mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				// A null cue object leaves the current text, while a cue with null text clears it,
				// which is how cues are removed from the screen.
				if (text != null) {
					if (text.getText() != null) {
						subtitleText.setText(text.getText());
					} else {
						subtitleText.setText("");
					}
				}
			}
		});
	}

	/**
	 * Like showNotification, but with request code 5 and flags 0 on the PendingIntent and NEW_TASK
	 * on the intent, and posted through startForeground under the caller's id.
	 */
	protected Notification startForegroundNotification(int id) {

		Intent intent = new Intent(this, StartService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		popupNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service1).getName())
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this, 5, intent, 0))
				.setOngoing(true)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.notification).build();

		// Calling startForeground again with a new id moves the service's foreground notification
		// to that id.
		startForeground(id, popupNotification);
		return popupNotification;
	}

	/**
	 * Lets the user choose an embedded subtitle track from subtitleTrackNames. Because a service
	 * has no activity window, the dialog is given a system-alert window type.
	 */
	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");
		CharSequence[] items = new String[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(items);
		// Converts the raw track index back into a list slot with the offset onInfo used: raw 2
		// with a count of 2 checks item 1.
		builder.setSingleChoiceItems(items, selectedSubtitleTrack - (tracksBeforeTimedText - 1), new DialogInterface.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen slot is turned back into a raw player index by adding
				// (tracksBeforeTimedText − 1).
				selectedSubtitleTrack = which + (tracksBeforeTimedText - 1);
				// "Disable" only hides the text view; the player keeps the track it had selected.
				if (which == 0) {
					subtitleText.setVisibility(View.GONE);
				}
				else {
					subtitleText.setVisibility(View.VISIBLE);

					trackPlayer.selectTrack(which + (tracksBeforeTimedText - 1));
				}
				dialog.dismiss();

			}
		});
		AlertDialog alert = builder.create();
		// TYPE_SYSTEM_ALERT lets a dialog built from a service context show above other apps.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	class SubtitleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showSubtitleTrackDialog();
		}

	}

	class RepeatClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			changeRepeatCounter();
			setRepeatButton();
		}
	}



	/**
	 * Hides the controls, detaches subtitles, then steps back through the gallery list. A flagged
	 * entry is skipped, and the list wraps to its end with a toast.
	 */
	class PreviousClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);

			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// After ErrorListener has advanced past a failed item, errorRetryCount is 2 and the
			// index is first moved back one so "previous" lands before the failed item.
			if (errorRetryCount == 2) {
				errorRetryCount = 1;
				currentSongIndex = currentSongIndex - 1;
			}
			// From index 3 with item 2 not flagged, item 2 plays; with item 2 flagged, item 1
			// plays. From index 1 with item 0 flagged, play wraps to the last item.
			if (currentSongIndex > 0) {
				// play previous song
				try {
					if (!GridViewAdapterVideoNew.mGalleryModelList.get(
							currentSongIndex - 1).getFlag()) {
						playVideobyItsPosition(currentSongIndex - 1);
					} else {
						if (currentSongIndex > 1) {
							playVideobyItsPosition(currentSongIndex - 2);
						} else {

							Toast.makeText(serv.this, "Last Video of Folder",
									Toast.LENGTH_LONG).show();
							playVideobyItsPosition(
									GridViewAdapterVideoNew.mGalleryModelList
									.size() - 1);
						}
					}
				} catch (Exception e) {
				}

			} else {
				Toast.makeText(serv.this, "Last Video of Folder",
						Toast.LENGTH_LONG).show();

				// At index 0 play wraps to the last item, or to the second-last when the last is
				// flagged.
				if (GridViewAdapterVideoNew.mGalleryModelList.get(
						GridViewAdapterVideoNew.mGalleryModelList.size() - 1)
						.getFlag()) {
					playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
							.size() - 2);
				} else {
					playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList
							.size() - 1);
				}
			}
		}
	}

	/**
	 * Mirror of PreviousClickListener going forward: a flagged next entry is skipped, and the list
	 * wraps to item 0 with a toast.
	 */
	class NextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);

			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// For example, with 5 items, index 4 wraps to 0, index 2 plays 3, and index 2 with
			// item 3 flagged plays 4.
			if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
					.size() - 1) {
				Log.e("GridViewAds",
						"flag=="
								+ GridViewAdapterVideoNew.mGalleryModelList.get(
										currentSongIndex + 1).getFlag()
										+ "and position=="
										+ currentSongIndex + "1");
				if (!GridViewAdapterVideoNew.mGalleryModelList.get(
						currentSongIndex + 1).getFlag()) {
					// play next song
					playVideobyItsPosition(currentSongIndex + 1);
				} else {
					// When the flagged entry is the last one, nothing after it exists, so play
					// wraps to 0.
					if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
							.size() - 2) {
						// skip the flagged entry
						playVideobyItsPosition(currentSongIndex + 2);
					}else {
						Toast.makeText(serv.this, "First Video of Folder",
								Toast.LENGTH_LONG).show();
						playVideobyItsPosition(0);
					}
				}
			} else {
				// play first song
				Toast.makeText(serv.this, "First Video of Folder",
						Toast.LENGTH_LONG).show();
				playVideobyItsPosition(0);
			}
		}
}

	/**
	 * The single place a gallery item is loaded for video. It updates currentSongIndex and
	 * previous_url_service1 together, resets the bar to 0 of 100, starts playback and posts the
	 * progress loop.
	 */
	private void playVideobyItsPosition(int position) {
		// An out-of-range position throws inside get before any field is written, and the catch
		// leaves the current playback as it was.
		try {
			itemUrl= GridViewAdapterVideoNew.mGalleryModelList
					.get(position).url;
			Uri video = Uri.parse(itemUrl);

			currentSongIndex = position;
			previous_url_service1 = itemUrl;
			videoView.setVideoURI(video);
			progressBar.setProgress(0);

			progressBar.setMax(100);
			videoView.start();
			updateProgressBar();
			playButton.setBackgroundResource(R.drawable.pause_1);
		} catch (Exception e) {

		}
	}

	/**
	 * Audio counterpart of playVideobyItsPosition for background completion. It reuses the player
	 * made by startAudioPlayback, and an unplayable item triggers the same fallback.
	 */
	private void playAudiobyItsPosition(int position) {
			itemUrl = GridViewAdapterVideoNew.mGalleryModelList
					.get(position).url;
			currentSongIndex = position;
			previous_url_service1 = itemUrl;
			try {
				// reset returns the existing player to its idle state so a new data source can be
				// set on it.
				audioPlayer.reset();
				audioPlayer.setDataSource(previous_url_service1);
				audioPlayer.prepare();
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioPlayer.start();
			if (audioPlayer.isPlaying()) {
				try {
					if (flag_volume) {
						audioPlayer.setVolume(0, 0);
					}
				} catch (Exception e) {
				}

				startForegroundNotification(11);

			}else {
				audioFallback = true;
				showNotification(1);
				Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
				serv.ConServ = null;
				this.stopSelf();
			}
	}

	/**
	 * Leaves fullscreen when already in it. Otherwise it brings the app forward, disables and dims
	 * every control, and starts BackgroundWatcher, which resizes only once the app is in the
	 * foreground.
	 */
	class FullscreenClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if(fullscreenMode) {
				minimizeMethod();

			}
			else {
					// Dimming to 0.5 alpha and clearing clickable state together mark the controls
					// as unavailable until ResizeRunnable or minimizeMethod restores both.
					StaaticVariable.OpenApp(ConServ);
					Toast.makeText(serv.this, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();


					fullscreenButton.setClickable(false);
					appButton.setClickable(false);
					minimizeButton.setClickable(false);
					backwardButton.setClickable(false);
					forwardButton.setClickable(false);
					playButton.setClickable(false);
					repeatButton.setClickable(false);
					volumeButton.setClickable(false);
					crossButton.setClickable(false);


					fullscreenButton.setAlpha(0.5f);
					appButton.setAlpha(0.5f);
					minimizeButton.setAlpha(0.5f);
					backwardButton.setAlpha(0.5f);
					forwardButton.setAlpha(0.5f);
					playButton.setAlpha(0.5f);
					repeatButton.setAlpha(0.5f);
					volumeButton.setAlpha(0.5f);
					crossButton.setAlpha(0.5f);
					// watching is shared with minimizeMethod, which clears it to end the polling
					// loop.
					watching = true;
					watcherThread = new Thread(new BackgroundWatcher());
					watcherThread.start();

			}
		}

		// Waits until the app is in the foreground, then switches the popup to fullscreen
		class BackgroundWatcher implements Runnable
		{


			/**
			 * Polls every 100 ms on its own thread. The resize is posted to the main looper
			 * because window and view changes must run on the UI thread.
			 */
			@Override
			public void run() {
				while(watching) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Ends after a single resize by clearing watching and breaking out of the
					// loop.
					if(!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
						new Handler(Looper.getMainLooper()).post(new ResizeRunnable());
						watching = false;
						break;
					}
				}
			}
		/**
		 * Applies fullscreen on the UI thread with the same fit-height-then-clamp maths as
		 * onPrepared, starts orientationEnforcer and re-enables the controls.
		 */
		private class ResizeRunnable implements Runnable
		{
			@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void run() {
				// fullscreenMode is set first, so onPrepared, the drag clamp and minimizeMethod
				// all see the new mode.
				fullscreenMode = true;
				orientationEnforcer.start();
                videoFrame.setBackgroundResource(R.color.popup_background_transparent);	// Set background transparent to allow transparent pillarbox/letterbox

                params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.height = screenHeight;
				params.width = (int) (params.height * aspectRatio);

				if(params.width > screenWidth) {
					params.width = screenWidth;
					params.height = (int) (params.width / aspectRatio);
				}

				fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
				wm.updateViewLayout(myView, params);
				videoView.setFixedVideoSize(params.width, params.height);

				fullscreenButton.setClickable(true);
				appButton.setClickable(true);
				minimizeButton.setClickable(true);
				backwardButton.setClickable(true);
				forwardButton.setClickable(true);
				playButton.setClickable(true);
				repeatButton.setClickable(true);
				volumeButton.setClickable(true);
				crossButton.setClickable(true);


				fullscreenButton.setAlpha(1f);
				appButton.setAlpha(1f);
				minimizeButton.setAlpha(1f);
				backwardButton.setAlpha(1f);
				forwardButton.setAlpha(1f);
				playButton.setAlpha(1f);
				repeatButton.setAlpha(1f);
				volumeButton.setAlpha(1f);
				crossButton.setAlpha(1f);

			}
		}
	}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

    public void requestManageOverlayPermission() {
        // A service has no result to wait for, so the settings screen opens as a new task.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
	
	/**
	 * Shows a non-cancelable dialog. The positive button, labelled "Cancel", only dismisses it,
	 * and "Open Settings" calls requestManageOverlayPermission.
	 */
	public void showAlertDialog(Context context, String title, CharSequence message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
	    if (title != null) builder.setTitle(title);

	    builder.setMessage(message);

	    builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  dialog.cancel();
	      }
	    });
	    builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
			  requestManageOverlayPermission();
	      }
	    });
	    builder.setCancelable(false);
	    // A service has no window token; the dialog takes the popup's own overlay window type.
	    AlertDialog dialog = builder.create();
	    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
	    dialog.show();
	}
	
	

	/**
	 * Handles player errors by reloading or skipping, so playback continues with the next file.
	 */
	class ErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			 // Marks that an error has happened; PreviousClickListener reads this to step back an
			 // extra index.
			 errorRetryCount = 2;
			// videoHeight is the static value from the last prepared video. When it equals 1080,
			// the same entry is loaded again once (retriedIndex remembers it);
			// otherwise the next entry is tried without checking its flag.
			if(videoHeight == 1080 && retriedIndex != currentSongIndex){
				// Retry the same video
				retriedIndex = currentSongIndex;
				try {
					itemUrl= GridViewAdapterVideoNew.mGalleryModelList
							.get(currentSongIndex).url;
					Uri video = Uri.parse(itemUrl);
					previous_url_service1 = itemUrl;
					videoView.setVideoURI(video);
					progressBar.setProgress(0);
					progressBar.setMax(100);
					videoView.start();
					updateProgressBar();
				} catch (Exception e) {

				}

			}
			else {
				// On the last item there is nothing to advance to, so the URL is cleared, the
				// service stops and the window is removed.
				if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
						.size() - 1) {

					try {
						itemUrl = GridViewAdapterVideoNew.mGalleryModelList
								.get(currentSongIndex + 1).url;
						currentSongIndex = currentSongIndex + 1;
						Uri video = Uri.parse(itemUrl);
						previous_url_service1 = itemUrl;
						videoView.setVideoURI(video);
						progressBar.setProgress(0);
						progressBar.setMax(100);
						videoView.start();
						updateProgressBar();

					} catch (Exception e) {

					}
				} else {
					previous_url_service1 = null;
					serv.this.stopSelf();
					ConServ = null;
					wm.removeView(myView);
				}
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}

	}

	/**
	 * While start_service1 is 100 only audioPlayer is affected, and only when audio did not fall
	 * back; otherwise the video is paused and its button shows play.
	 */
	class PhoneCallListener extends PhoneStateListener {
		// Set when a call paused playback, so only then does idle start it again.
		boolean pausedByCall;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both pause; idle resumes.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if(start_service1 == 100) {
					if (audioFallback != null && !audioFallback) {
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							pausedByCall = true;
							audioPlayer.pause();
						}
					}
				} else {
					if (videoView != null && videoView.isPlaying()) {
						pausedByCall = true;
						videoView.pause();
						playButton
								.setBackgroundResource(R.drawable.play_1);
					}
				}
			}
			else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
				// Idle resumes only what the call paused, not a player the user paused.
				pausedByCall = false;
				if(start_service1 != 100) {
					videoView.start();
					playButton.setBackgroundResource(R.drawable.pause_1);
				} else if (audioFallback != null && !audioFallback) {
					if (audioPlayer != null) {
						audioPlayer.start();
					}
				}
			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if(start_service1 == 100) {
					if (audioFallback != null && !audioFallback) {
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							pausedByCall = true;
							audioPlayer.pause();
						}
					}
				} else {
					if (videoView != null && videoView.isPlaying()) {
						pausedByCall = true;
						playButton
								.setBackgroundResource(R.drawable
										.play_1);
						videoView.pause();
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Refreshes the time labels and the 0..100 progress on the UI thread every 100 ms.
	 */
	class UpdateTimeTask implements Runnable {
		public void run() {

			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();
			// Displaying Total Duration time
			maxPosText.setText(""
					+ utilities.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			curPosText.setText(""
					+ utilities.milliSecondsToTimer(currentDuration));
			// Updating progress bar
			int progress = utilities.getProgressPercentage(
					currentDuration, totalDuration);
			// Reposting itself keeps the loop going until one of the removeCallbacks calls in the
			// seek-bar callbacks or onDestroy cancels it.
			progressBar.setProgress(progress);
			// Run again after 100 milliseconds
			mHandler.postDelayed(this, 100);

		}
	}

	// Background
	private Handler mHandler = new Handler();
	/**
	 * mHandler drives the progress loop and hideControlsHandler the auto-hide timer. Both are created during
	 * construction on the main thread, so they post to the main looper.
	 */
	private Handler hideControlsHandler = new Handler();
	private Runnable mUpdateTimeTask = new UpdateTimeTask();
	private AudioManager mAudioManager;
	// Display surfaceview
	private View myView;
	private Notification notification;

	// Repeat & suffle
	int displayState = 1;
	/**
	 * Raw player track index, not a list slot; 0 means no embedded track has been selected.
	 */
	int selectedSubtitleTrack = 0;
	/**
	 * When false, onInfo and the timed-text listener are skipped, leaving only the external .srt
	 * view.
	 */
	boolean internalSubtitleEnabled = false;
	boolean subtitleEnabled = false;
	boolean volumeToggleRequested = false;
	/**
	 * Count of the other tracks (audio, video, metadata, ...) before the first timed-text track in
	 * onInfo; the dialog uses it to convert between raw indices and list slots.
	 */
	int tracksBeforeTimedText = 0;
	String mode = "";
	/**
	 * Display labels for the subtitle dialog; slot 0 is always "Disable".
	 */
	ArrayList<String> subtitleTrackNames = new ArrayList<String>();
	/**
	 * Loop flag for BackgroundWatcher, written from both the UI thread and the watcher thread.
	 */
	Boolean watching = true;
	Thread watcherThread;
	private boolean isShuffle = false;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	/**
	 * When user starts moving the progress handler, stop the progress update task
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the pending refresh so the loop does not move the thumb while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
		
	}

	/**
	 * When user stops moving the progress handler, seek to the chosen position and resume the updates
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The bar's max is 100, so the progress is turned into milliseconds using the duration.
		// updateProgressBar then restarts the loop that onStartTrackingTouch stopped.
		videoView.seekTo(utilities.progressToTimer(seekBar.getProgress(), videoView.getDuration()));
		updateProgressBar();
	}
	
	public void updateProgressBar() {
		// The first refresh runs 100 ms later, and the task then reposts itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Only ever hides: if the user has already hidden the bars, togglevisibility would show them
	 * again, so it is skipped.
	 */
	class HideControlsTask implements Runnable
	{
		@Override
		public void run() {
			if(topLayout.isShown() && bottomLayout.isShown())
				togglevisibility();
		}
	}

	/**
	 * In fullscreen it shrinks the window back to the popup width for the video's orientation.
	 * Otherwise it cancels a pending fullscreen request by restoring the controls and stopping
	 * BackgroundWatcher.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod() {
		if (fullscreenMode) {
			fullscreenMode = false;
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
			// Same sizing as the non-fullscreen branches of onPrepared, with x and y reset to 0 so
			// the popup returns to the centre.
			if (videoHeight > videoWidth  ) {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Portrait_Width);
				params.height = (int) (params.width / aspectRatio);

				videoView.setFixedVideoSize(params.width, params.height);
				// updateViewLayout throws IllegalArgumentException when myView is not attached,
				// for example after minimize removed it.
				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}
			} else // HORIZONTAL VIDEO
			{
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Landscape_width);
				params.height = (int) (params.width / aspectRatio);

				videoView.setFixedVideoSize(params.width, params.height);

				try {
					wm.updateViewLayout(myView, params);
				} catch (IllegalArgumentException e) {
				}

			}
		} else {
			// This branch undoes the dimming from FullscreenClickListener when the resize never
			// happened.
			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			repeatButton.setClickable(true);
			volumeButton.setClickable(true);
			crossButton.setClickable(true);

			fullscreenButton.setAlpha(1f);
			appButton.setAlpha(1f);
			minimizeButton.setAlpha(1f);
			backwardButton.setAlpha(1f);
			forwardButton.setAlpha(1f);
			playButton.setAlpha(1f);
			repeatButton.setAlpha(1f);
			volumeButton.setAlpha(1f);
			crossButton.setAlpha(1f);
			if (watcherThread != null && watcherThread.isAlive()) {
				watching = false;
			}
		}
	}
	/**
	 * Pinch resizing of the popup. onScaleBegin takes the video view's current size, and each
	 * onScale multiplies it by the frame's scale factor.
	 */
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
	{
		private int scaledWidth, scaledHeight;
		/**
		 * The scaled size is cumulative, so factors of 1.1 then 1.1 on a 600-pixel width give 660
		 * and then 726. Bounds only gate whether a size is applied; the running values keep
		 * changing.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			//applying the scaling factor to the width/height of the video view
				scaledWidth=  (int) (scaledWidth* detector.getScaleFactor());
				scaledHeight=  (int) (scaledHeight* detector.getScaleFactor());
				bottomLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				if(videoHeight > videoWidth) {
					// A size is applied only while it is wider than the base popup width and
					// shorter than screenWidth, so pinching cannot shrink below the default.
					if (scaledWidth>dpToPx(StaaticVariable.Portrait_Width) &&
						scaledHeight<screenWidth) {
						params.width = scaledWidth;
						params.height = scaledHeight;
						videoView.setFixedVideoSize(params.width, params.height);
						videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width,params.height));
						videoFrame.requestLayout();
						videoFrame.invalidate();
						wm.updateViewLayout(myView, params);
					}
					} else {
					if (scaledWidth>dpToPx(StaaticVariable.Landscape_width) &&
							scaledHeight<screenWidth) {
						params.width = scaledWidth;
						params.height = scaledHeight;
						videoView.setFixedVideoSize(params.width, params.height);
						videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width,params.height));
						videoFrame.requestLayout();
						videoFrame.invalidate();
						wm.updateViewLayout(myView, params);
					}
				}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			// Starts from the view's measured size, so each pinch begins where the last one left
			// off.
			scaledWidth=videoView.getWidth();
			scaledHeight=videoView.getHeight();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}

	}
	/**
	 * Multiplies by display density and adds 0.5 so the int cast rounds to nearest; 300 at density
	 * 2.0 gives 600, and 301 at density 1.5 gives 452.
	 */
	public int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Builds the overlay window once per service instance. It finds the views, chooses saved or
	 * setting-based state, wires every listener, then adds the window last so the window appears
	 * only after its listeners are set up.
	 */
	public void inflateview() {

		// Inflate and store the surfaceview from xml
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.vpp_xml, null);
		mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());

		videoView = (VodView) myView.findViewById(R.id.videoView);
		progressBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		curPosText = (TextView) myView.findViewById(R.id.mplayer_curpos);
		maxPosText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
		volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		playButton = (Button) myView.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		topLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
		forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
		fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
		subtitleView = (Newpop_SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleText = (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		// The seek bar works on a 0..100 scale; UpdateTimeTask and onStopTrackingTouch both rely
		// on this.
		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		appButton = (Button) myView.findViewById(R.id.app);
		
		
		// get maximum position
		long totalDuration = videoView.getDuration();
		// get current position
		long currentDuration = videoView.getCurrentPosition();

		// Displaying time completed playing
		curPosText.setText(""
				+ utilities.milliSecondsToTimer(currentDuration));
		// Displaying Total Duration time
		maxPosText.setText("" + utilities.milliSecondsToTimer(totalDuration));

		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		
		// Created before any start command so onStartCommand and the tap handler can post it.
		hideControlsTask = new HideControlsTask();
		
		// A resume restores the index and subtitle switches saved by minimize; a fresh start takes
		// them from settings and the gallery's current position.
		if (start_service1 == 200) {
			currentSongIndex = savedSongIndex;
			subtitleEnabled = savedSubtitle;
			internalSubtitleEnabled = savedInternalSubtitle;
		} else {
			backgroundPlayback = settings.getbackgroundplayingPopup();

			subtitleEnabled = settings.getSubtitle();
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			internalSubtitleEnabled = settings.getInternalSubtitle();

		}
		if (subtitleEnabled) {
			// Enable subtitle
			subtitleView.setVisibility(View.VISIBLE);
		} else if (internalSubtitleEnabled) {
		}

		// Wiring happens here, once, so later source changes keep the same listeners, except the
		// prepared listener, which onStartCommand and the volume button replace.
		fullscreenButton.setOnClickListener(new FullscreenClickListener());
		videoView.setOnErrorListener(new ErrorListener());
		forwardButton.setOnClickListener(new NextClickListener());
		backwardButton.setOnClickListener(new PreviousClickListener());
		repeatButton.setOnClickListener(new RepeatClickListener());
		subtitleButton.setOnClickListener(new SubtitleClickListener());
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Same list walk as NextClickListener, without toasts: a flagged next entry is
				// skipped, and repeat all wraps to 0.
				if (repeatMode == 2) {
					// Repeat all
					if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
							.size() - 1) {
						Log.e("GridViewAds",
								"flag=="
										+ GridViewAdapterVideoNew.mGalleryModelList.get(
												currentSongIndex + 1).getFlag()
												+ "and position==" +currentSongIndex + "1");
						if (!GridViewAdapterVideoNew.mGalleryModelList.get(
								currentSongIndex + 1).getFlag()) {
							// play next song
							playVideobyItsPosition(currentSongIndex + 1);
						} else {
							if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList
									.size() - 2) {
								// skip the flagged entry
								playVideobyItsPosition(currentSongIndex + 2);
							} else {
								// play first song
								playVideobyItsPosition(0);
							}
						}
					} else {
						// play first song
						playVideobyItsPosition(0);
					}

				} else if (repeatMode == 1) {
					// Repeat one
					playVideobyItsPosition(currentSongIndex);
				} else {
					// repeatMode 0 stops at the end and only shows the play icon.
					playButton.setBackgroundResource(R.drawable.play_1);
				}
			}
		});

		// Opens the gallery from the popup. On API 23 and later this requires the overlay
		// permission, and without it a dialog is shown instead.
		appButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					intent = new Intent(serv.this, GalleryActivityNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag", libraryConfig.get_Videocount_Type());
					intent.putExtra("inputType", libraryConfig.get_Input_Type());
					intent.putExtra("fullscreenmode","popumode");
					startActivity(intent);

				} else {
					// Settings.canDrawOverlays reports whether this app may draw over other apps.
					if (Settings.canDrawOverlays(serv.this)) {
						intent = new Intent(serv.this, GalleryActivityNew.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("flag", libraryConfig.get_Videocount_Type());
						intent.putExtra("inputType", libraryConfig.get_Input_Type());
						intent.putExtra("fullscreenmode","popumode");
						startActivity(intent);
					} else {
						showAlertDialog(serv.this, "Permission needed",
								getString(R.string.System_permission_dialog_message));
					}
				}
			}

		});
		// Mute is toggled by reloading the current source at the same position and applying the
		// new volume once the source is prepared.
		volumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the next onPrepared that this reload came from the button, so the mute
				// state flips only once.
				volumeToggleRequested = true;
				// Reload the video so the new volume is applied in onPrepared
				try{
					int pos = videoView.getCurrentPosition();
					Uri video = Uri.parse(previous_url_service1);
					if(subtitleView!=null)
						subtitleView.setPlayer(null);
					videoView.setVideoURI(video);
					videoView.seekTo(pos);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}catch (Exception e){}
				// Replaces the onStartCommand prepared listener; from now on preparations other than
				// this reload run that listener first, then keep the mute state.
				videoView.setOnPreparedListener(new PopupPreparedListener());
				

			}

			// Reattaches the .srt view to the new player, then applies the volume.
			class PopupPreparedListener implements MediaPlayer.OnPreparedListener {
				public void onPrepared(MediaPlayer mp) {
					if (!volumeToggleRequested) preparedListener.onPrepared(mp);
					if (subtitleEnabled && previous_url_service1 != null) {
						if(StaaticVariable.isFileExist(getSubtitlePath(previous_url_service1))) {
							subtitleView.setVisibility(View.VISIBLE);
							subtitleView.setPlayer(mp);
							try {
								subtitleView.setSubSource(getSubtitlePath(previous_url_service1), "application/x-subrip");
							} catch (Throwable t) {
								t.printStackTrace();
							}
						} else {
							subtitleView.setText("");
							subtitleView.setVisibility(View.GONE);
							subtitleView.setPlayer(mp);
							try {
								subtitleView.setSubSource(null, "application/x-subrip");
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
					// A button reload flips flag_volume and the icon together; any other
					// preparation reapplies the current state without flipping.
					if (volumeToggleRequested) {
						volumeToggleRequested = false;
						if (flag_volume) {
							volumeButton.setBackgroundResource(R.drawable.volume_icon);
							mp.setVolume(100, 100);
							flag_volume = false;
						} else {
							mp.setVolume(0, 0);
							volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
							flag_volume = true;
						}
					}else {
						// Keeps the mute state when later loads, such as next or previous, go
						// through this listener.
						if(flag_volume){
							mp.setVolume(0, 0);
							volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
						}else{
							volumeButton.setBackgroundResource(R.drawable.volume_icon);
							mp.setVolume(100, 100);
						}
					}

				}
			}
		});
		// Switches playback and the icon based on whether the video is playing at the moment of
		// the click.
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					playButton.setBackgroundResource(R.drawable.play_1);
					videoView.pause();

				} else {

					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();

				}
			}
		});
		minimizeButton = (Button) myView.findViewById(R.id.minimize);
		crossButton = (Button) myView.findViewById(R.id.cross);

		// Saves position, index and subtitle switches to statics and sets start_service1 to 100.
		// It then either continues as background audio or posts a reopen notification and stops.
		minimizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideControlsHandler.removeCallbacks(hideControlsTask);
				try {
					if(fullscreenMode){
						orientationEnforcer.stop();
					}
					// Read before the window is removed, because startAudioPlayback seeks the
					// audio player to pos.
					pos = videoView.getCurrentPosition();

					// 100 makes the home watcher skip minimizing and routes the call listener to
					// audioPlayer.
					start_service1 = 100;
					savedSongIndex = currentSongIndex;
					savedSubtitle = subtitleEnabled;
					savedInternalSubtitle = internalSubtitleEnabled;
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					// In audio mode the service stays alive under its foreground notification;
					// otherwise it stops itself.
					if (backgroundPlayback) {
						// Continue as audio only
						wm.removeView(myView);
								startAudioPlayback();
					} else {
						Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
						showNotification(1);
						wm.removeView(myView);
						ConServ = null;
						serv.this.stopSelf();
					}
				} catch (Exception e) {
				}
			}
		});
		// Closes the popup for good. It clears the saved URL, updates the gallery's static
		// counters, removes the window and stops the service.
		crossButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideControlsHandler.removeCallbacks(hideControlsTask);
				try {
					if(fullscreenMode){
						orientationEnforcer.stop();
					}

					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					GalleryActivityNew.servic1 = true;

					// Clearing the URL keeps the subtitle lookup in a later prepare from using the
					// old file.
					previous_url_service1 = null;
					GalleryActivityNew.flag_check_popup2 = 2;

					GalleryActivityNew.counter--;

					wm.removeView(myView);
					ConServ = null;
					serv.this.stopSelf();
				} catch (Exception e) {
				}
			}
		});

		// Sets the gallery activity's static flags each time the window is inflated.
		GalleryActivityNew.servic1 = false;
		GalleryActivityNew.servic2 = true;
		GalleryActivityNew.servic3 = false;
		
		
		// Drag the popup, keeping it within the screen bounds
		myView.setOnTouchListener(new View.OnTouchListener() {

			// Aliases the shared params, so a drag moves the same window that resizing updates.
			WindowManager.LayoutParams paramsT = params;
			double startLayoutX, startLayoutY;
			double downRawX, downRawY;

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {

				// Both gesture detectors see every event before the drag logic, so taps and
				// pinches work along with dragging.
				mScaleGestureDetector.onTouchEvent(motionEvent);
				mGestureDetector.onTouchEvent(motionEvent);


				switch (motionEvent.getAction()) {
				// Records where the window was and where the finger went down; each move is
				// relative to these.
				case MotionEvent.ACTION_DOWN:
					startLayoutX = paramsT.x;
					startLayoutY = paramsT.y;

					downRawX = motionEvent.getRawX();
					downRawY = motionEvent.getRawY();

					return false;
				case MotionEvent.ACTION_MOVE:
					// The new offset is the start offset plus the raw finger movement, so a
					// 50-pixel drag right moves params.x by +50.
					paramsT.x = (int) (startLayoutX + (motionEvent
							.getRawX() - downRawX));
					paramsT.y = (int) (startLayoutY + (motionEvent
							.getRawY() - downRawY));

					// In fullscreen, y stays within ±screenHeight/2 and x within ±screenWidth/2 of
					// the centre.
					if(fullscreenMode){
						if (paramsT.y > screenHeight/2)
						{
							paramsT.y = screenHeight/2;
						}
						
						if (paramsT.y < -(screenHeight/2))
						{
							paramsT.y = -screenHeight/2;
						}
						
						if (paramsT.x > screenWidth/2)
						{
							paramsT.x = screenWidth/2;
						}
						
						if (paramsT.x < -(screenWidth/2))
						{
							paramsT.x = -screenWidth/2;
						}
						
					}else{
						// In popup mode the halves are swapped: y uses screenWidth and x uses
						// screenHeight. With 1920 and 1080, y stays within ±960 and x within ±540.
						if (paramsT.y > screenWidth/2)
						{
							paramsT.y = screenWidth/2;
						}
						
						if (paramsT.y < -(screenWidth/2))
						{
							paramsT.y = -screenWidth/2;
						}
						
						if (paramsT.x > screenHeight/2)
						{
							paramsT.x = screenHeight/2;
						}
						
						if (paramsT.x < -(screenHeight/2))
						{
							paramsT.x = -screenHeight/2;
						}
					}
					wm.updateViewLayout(myView, paramsT);
					break;
				}
				return false;
			}
		});
		// BadTokenException from addView is swallowed, so when the window cannot be added the
		// service keeps running without a visible popup.
		try{
			wm.addView(myView, params);
		}catch (WindowManager.BadTokenException e){}
	}

	/**
	 * isShown is true only for a visible, attached view whose ancestors are also visible. If both
	 * bars are shown they are hidden; any other mix makes both visible.
	 */
	public void togglevisibility(){
	if (topLayout.isShown() && bottomLayout.isShown()){
		topLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}
	else {
		 topLayout.setVisibility(View.VISIBLE);
		 bottomLayout.setVisibility(View.VISIBLE);
		topLayout.invalidate();
		bottomLayout.invalidate();
	}
	}

}
