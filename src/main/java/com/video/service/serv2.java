/*
 * Runs a movable floating video player as a started service. onCreate builds the overlay window
 * parameters, inflates the controller layout and adds it to the WindowManager. onStartCommand then
 * picks the source, starts the VodView and installs the prepared listener that sizes the popup to
 * the video. Playback walks the gallery list in GridViewAdapterVideoNew, skipping items whose flag
 * is true, driven by the next and previous buttons, the completion listeners and the repeat mode.
 * Minimizing saves position, index and subtitle choices into static fields and sets start_service2
 * to 300; a later start with start_service2 equal to 400 restores from those statics, taking over
 * from a background audio player if one was started.
 */
package com.video.service;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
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
import com.video.inputgallary.gallery.GalleryActivityNew;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.inputgallary.gallery.config.InputLibraryConfig;
import com.video.player.VideoPopup_MainActivity;
import com.video.player.VideoPopup_ScreenOrientationEnforcer;
import com.video.player.VodView;
import com.video.pplayer.OnHomePressedListener;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_HomeWatcher;
import com.video.pplayer.VideoPopup_SubtitleView;
import com.video.setting.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements MediaPlayer.OnInfoListener to build the embedded text-track list once the VodView
 * reports info, and SeekBar.OnSeekBarChangeListener so dragging the bar pauses the progress
 * refresh and releasing it seeks.
 */
public class serv2 extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Shared by every instance; inflateview and onStartCommand read the background-playing and
	 * subtitle preferences from it.
	 */
	public static AppSettings settings;
	/**
	 * Lifecycle code kept across service instances: the minimize button sets 300, a value of 400
	 * makes inflateview and onStartCommand restore saved state, and the restore path then sets 3
	 * so later starts are treated as fresh.
	 */
	public static int start_service2 = 0;
	/**
	 * Path of the item now playing; it feeds both notifications, the background audio player and
	 * the .srt lookup, and the close button and the end-of-list error path set it to null.
	 */
	public static String previous_url_service2;
	/**
	 * 0 stops after one item, 1 replays the same item, 2 advances through the list;
	 * changeRepeatCounter cycles it and setRepeatButton mirrors it on the button. Being static, it
	 * outlives a minimize.
	 */
	static int repeatMode = 0;
	/**
	 * Copies of currentSongIndex and the two subtitle switches made by the minimize button and
	 * read back when start_service2 is 400.
	 */
	static int savedSongIndex = 0;
	private static int auxCounter = 0;
	static boolean savedInternalSubtitle = false;
	static boolean savedSubtitle = false;
	/**
	 * Set true when the background MediaPlayer fails to play; the phone listener then leaves the
	 * audio player alone, and the 400 restore path clears it after re-reading the
	 * background-playing setting.
	 */
	static Boolean audioFallback = false;
	/**
	 * Playback position in milliseconds handed between players: minimize stores the video
	 * position, startAudioPlayback seeks to it, and the restore path reads the audio position back
	 * into it before seeking the video.
	 */
	public static int pos1 = 0;
	/**
	 * Set once in onCreate so that screenWidth holds the longer display side and screenHeight the
	 * shorter, whatever the orientation at creation.
	 */
	int screenWidth;
	int screenHeight;
	private View myView;
	private WindowManager wm;
	int videoHeight;
	int videoWidth;
	/**
	 * Video width divided by height, recomputed on each prepare and used by every resize; a
	 * 1920x1080 video gives about 1.78.
	 */
	float videoAspectRatio;
	MediaPlayer audioPlayer;
	Utilities utilities;
	SeekBar seekBar;
	VodView videoView;
	TextView curPositionText;
	TextView maxPositionText;
	Button playButton;
	Button backwardButton;
	Button forwardButton;
	Button repeatButton;
	Button closeButton;
	Button minimizeButton;
	Button volumeButton;
	Button appButton;
	Button fullscreenButton;
	Button subtitleButton;
	Thread backgroundThread;
	Notification popupNotification;
	Runnable hideControlsRunnable;
	LinearLayout bottomLayout;
	public static String url_service2 = "";
	int displayMode = 1;
	/**
	 * Index into the player's getTrackInfo array of the chosen timed-text track, or 0 when none
	 * was chosen; the subtitle dialog turns it into a list row using tracksBeforeTimedText.
	 */
	int selectedTrackIndex = 0;
	private WindowManager.LayoutParams params;
	public boolean Flag_show;
	boolean internalSubtitleEnabled = false;
	boolean subtitleEnabled = false;
	VideoPopup_SubtitleView subtitleView;
	TextView subtitleTextView;
	MediaPlayer subtitleMediaPlayer;
	/** The prepared listener set in onStartCommand, put back after a volume toggle's prepare. */
	MediaPlayer.OnPreparedListener preparedListener;
	public boolean flag_volume;
	boolean volumeToggleRequested = false;
	private int currentSongIndex = 0;

	/**
	 * Count of the other (not timed-text) tracks seen by onInfo before the first timed-text track; it
	 * is the offset between a track's array index and its row in subtitleTrackNames.
	 */
	int tracksBeforeTimedText = 0;
	String modeExtra = "";
	/* this is for subtitlesTracks */
	ArrayList<String> subtitleTrackNames = new ArrayList<String>();
	/**
	 * Loop condition for BackgroundWaitTask; minimizeMethod clears it to cancel the wait, and the
	 * task clears it once it has posted the enlarged layout.
	 */
	Boolean waitingForBackground = true;
	/**
	 * Static handle to the running service, set in onCreate and set to null on every path in this
	 * class that stops the service.
	 */
	public static Context ConServ2;
	public static int app_flag1;
	private boolean isShuffle = false;
	boolean backgroundPlayingEnabled = false;
	/**
	 * mHandler carries only the progress refresh and hideControlsHandler only the auto-hide task, so each
	 * can be cancelled with removeCallbacks without touching the other.
	 */
	private Handler mHandler = new Handler();
	private Handler hideControlsHandler = new Handler();
	private Intent intent;
	private Runnable mUpdateTimeTask = new ProgressUpdateTask(this);
	protected boolean zoomPending = false;
	/**
	 * 1 until the video error listener runs, then 2 until the previous button has stepped the
	 * index back one extra place.
	 */
	int errorRetryMode = 1;
	int retriedIndex = -1; // the list entry an error has reloaded once
	/**
	 * True while the popup is in the enlarged layout started through PopupButtonClickListener; it
	 * changes the drag limits, the prepare sizing, and what minimize and close must undo.
	 */
	boolean popupLayoutExpanded = false;
	RelativeLayout topControls;
	RelativeLayout videoFrame;
	protected boolean scaleEnabled = false;
	
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private String itemUrl = "";
	VideoPopup_HomeWatcher homeWatcher;
	/**
	 * Notification id and PendingIntent request code for buildNotification, so repeated calls
	 * replace the same notification.
	 */
	protected int notificationId = 2;
	VideoPopup_ScreenOrientationEnforcer orientationEnforcer;
	InputLibraryConfig inputConfig;

	private InterstitialAd mInterstitialAd;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private AudioManager mAudioManager;
	private Notification notification;

	/**
	 * Returning null means the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// ConServ2 and settings are set before inflateview runs, because inflateview reads the
		// settings on a fresh start.
		utilities = new Utilities();
		ConServ2 = this;
		settings = AppSettings.getSettings(serv2.this);
		inputConfig = InputLibraryConfig.getSettings(serv2.this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080x1920 portrait display gives screenWidth 1920 and screenHeight 1080; the
		// same device in landscape reports 1920x1080 and ends with the same two values.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			/*
			 * if Screen is in Landscape mode, screenWidth and screenHeight variables are set from default display of wm in Landscape view
			 */
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}
		else
		{
			/*
			 * if Screen is in Portrait mode, screenWidth and screenHeight variables are set from default display of wm in Portrait view
			 */
			screenHeight = windowManager.getDefaultDisplay().getWidth();
			screenWidth = windowManager.getDefaultDisplay().getHeight();
		}

		// Created here but only started by ShowPopupLayoutTask and stopped by minimize, close and
		// minimizeMethod.
		orientationEnforcer = new VideoPopup_ScreenOrientationEnforcer(serv2.this);

		// TYPE_PHONE puts the popup above other apps, FLAG_NOT_FOCUSABLE lets key events reach the
		// app underneath, and FLAG_LAYOUT_NO_LIMITS lets the window be dragged partly off screen.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
		// With CENTER gravity, params.x and params.y are offsets from the screen centre, which is
		// why the drag code clamps them to plus or minus half a screen side.
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		// wm and params must be set before this call, because inflateview reads wm's display and
		// adds myView with params.
		inflateview();
		startHomeWatcher();

		mGestureDetector = new GestureDetector(serv2.this, new MySimpleOnGestureListener(serv2.this));

		// On API 14 and above the service runs in the foreground under id 500 with an ongoing
		// notification while the popup is open.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			@SuppressWarnings("deprecation")
			Notification notification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.notification).setContentTitle("Video Popup player").build();

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(500, notification);
		}
		phoneStateListener = new PhoneCallStateListener(this);
		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null)
		{
			// Registering with LISTEN_CALL_STATE delivers the current call state once straight
			// away, so an idle phone at creation already reaches the idle branch of
			// PhoneCallStateListener.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	
	
	/**
	 * Single tap toggles the controller layouts and restarts the auto-hide timer.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		final serv2 service;

		private MySimpleOnGestureListener(serv2 service)
		{
			this.service = service;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// Any confirmed tap restarts the 20 s auto-hide countdown before toggling, so controls
			// revealed by the tap stay up for the full interval.
			service.hideControlsHandler.removeCallbacks(service.hideControlsRunnable);
			service.hideControlsHandler.postDelayed(service.hideControlsRunnable, 20000);
			service.togglevisibility();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return super.onDoubleTapEvent(e);
		}
	}

	public void requestManageOverlayPermission()
	{
		// A service has no result to wait for, so the settings screen opens as a new task.
		startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// for Manage System Overlay Permission
	public void showAlertDialog(Context context, String title, CharSequence message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		// The positive button, labelled Cancel, only dismisses; the negative button, labelled Open
		// Settings, calls requestManageOverlayPermission.
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				requestManageOverlayPermission();
			}
		});
		// Not cancelable, so back presses do not close it and one of the two buttons must be
		// pressed.
		builder.setCancelable(false);
		builder.show();
	}

	protected String subtitlePathFor(String mediaPath)
	{
		// Swaps the extension for .srt: /sdcard/Movies/clip.mp4 becomes /sdcard/Movies/clip.srt;
		// a path with no dot just gets .srt appended.
		int dot = mediaPath.lastIndexOf(".");
		return (dot < 0 ? mediaPath : mediaPath.substring(0, dot)) + ".srt";
	}

	/**
	 * this method is used for buildNotification.
	 */
	protected Notification buildNotification(int i)
	{
		// File is used only to take the file name; previous_url_service2 must be non-null here or
		// the File constructor throws.
		File file = new File(previous_url_service2);

		// FLAG_UPDATE_CURRENT with the fixed request code reuses and refreshes any existing
		// PendingIntent for StartService2.
		popupNotification = new NotificationCompat.Builder(this).setContentTitle("Video Popup Player").setContentText(file.getName()).setTicker("Notification!")
				.setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(serv2.this, notificationId, new Intent(serv2.this, StartService2.class), PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();
		popupNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, popupNotification);
		return popupNotification;

	}

	/**
	 * Plays the current video's audio in the background from the saved position.
	 */
	protected void startAudioPlayback()
	{
		// A new MediaPlayer is made on each minimize; the restore path in onStartCommand stops and
		// releases it.
		audioPlayer = new MediaPlayer();
	
		// prepare is synchronous, so on success the player is ready for seekTo and start; pos1 was
		// saved from the video just before the overlay was removed, so the audio picks up where
		// the picture stopped. Failures are only logged and skip the start, so the isPlaying check
		// below takes the unsupported branch.
		try
		{
			audioPlayer.setDataSource(previous_url_service2);
			audioPlayer.prepare();
			audioPlayer.seekTo(pos1);
			audioPlayer.start();
		}
		catch (IllegalArgumentException IAE)
		{
			IAE.printStackTrace();
		}
		catch (SecurityException SE)
		{
			SE.printStackTrace();
		}
		catch (IllegalStateException ISE)
		{
			ISE.printStackTrace();
		}
		catch (IOException IOE)
		{
			IOE.printStackTrace();
		}
		if (audioPlayer.isPlaying())
		{
			try
			{
				// Mute and pause carry over: a muted popup gives silent audio, and a paused video
				// leaves the audio prepared at the same spot but paused.
				if (flag_volume == true)
				{
					audioPlayer.setVolume(0, 0);
				}
				if (!videoView.isPlaying())
				{
					audioPlayer.pause();
				}
			}
			catch (Exception e)
			{

			}
			// Puts the service in the foreground under id 22 with a notification naming the file
			// and a tap action back to StartService2.
			startForegroundNotification(22);

			Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
			audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					/*
					 * when the audio completes, repeat mode 2 moves on to the next playable item of the list and repeat mode 1 plays the same item again.
					 */
					if (repeatMode == 2)
					{
						// Example with five items: at index 1 with item 2 flagged, index 3 plays;
						// at index 3 with item 4 flagged, 3 is not below 3, so playback wraps to
						// 0; at index 4 it wraps directly.
						if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1))
						{
							Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
							if (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() == false)
							{
								playAudiobyItsPosition((currentSongIndex + 1));
							}
							else
							{
								if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 2))
								{
									playAudiobyItsPosition(currentSongIndex + 2);
								}
								else
								{
									playAudiobyItsPosition(0);
								}
							}
						}
						else
						{
							playAudiobyItsPosition(0);
						}
					}
					else if (repeatMode == 1)
					{
						playAudiobyItsPosition(currentSongIndex);
					}
				}
			});
		}

		/**
		 * This condition is true if AudioPlayer is not play and it cannot be play
		 */
		else
		{
			// Failure path: record it in audioFallback, leave a notification for reopening the
			// popup, and stop; ConServ2 is cleared because this instance is ending.
			audioFallback = true;
			buildNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
			ConServ2 = null;
			stopSelf();
		}

	}

	/**
	 * Routes embedded timed-text cues to subtitleTextView; a cue with no text clears the line, so
	 * each subtitle disappears when its cue ends. The prepared listener calls it only on API 16
	 * and above.
	 */
	@SuppressLint("NewApi")
	protected void setupTimedText(MediaPlayer mp)
	{
		mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener()
		{
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text)
			{
				if ((text != null))
				{
					if (text.getText() != null)
					{
						subtitleTextView.setText(text.getText());
					}
					else
					{
						subtitleTextView.setText("");
					}
				}
			}
		});
	}

	/**
	 * Builds the same kind of notification as buildNotification but hands it to startForeground
	 * under the given id, so it is tied to the service being in the foreground.
	 */
	protected Notification startForegroundNotification(int id)
	{
		Intent resultIntent = new Intent(serv2.this, StartService2.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(previous_url_service2);
		popupNotification = new NotificationCompat.Builder(this).setContentTitle("Video Popup Player").setContentText(file.getName()).setTicker("Notification!").setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this, 5, resultIntent, 0)).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();
		startForeground(id, popupNotification);
		return popupNotification;
	}

	/**
	 * For Build the AlertDailog dynamically here for showing subtitles if avaliable and select the particular language and all.
	 */
	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(serv2.this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");
		// Row 0 is always Disable, added by onInfo; the following rows are the timed-text tracks
		// in the order found.
		final CharSequence[] trackItems = new CharSequence[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(trackItems);

		// Converts the stored track index to a row. Example: tracks video, audio, timedtext give
		// tracksBeforeTimedText 2 and selectedTrackIndex 2, so the checked row is 2 - (2 - 1) = 1,
		// the first track row.
		builder.setSingleChoiceItems(trackItems, selectedTrackIndex - (tracksBeforeTimedText - 1), new DialogInterface.OnClickListener()
		{
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which)
			{
				// Reverse mapping: row 1 selects track 1 + (2 - 1) = 2. Picking Disable only hides
				// the text view; the player keeps its selected track and selectedTrackIndex
				// becomes tracksBeforeTimedText - 1, which maps back to row 0 next time.
				selectedTrackIndex = (tracksBeforeTimedText - 1) + which;

				if (which == 0)
				{
					subtitleTextView.setVisibility(View.GONE);
				}
				else
				{
					subtitleTextView.setVisibility(View.VISIBLE);
					subtitleMediaPlayer.selectTrack((tracksBeforeTimedText - 1) + which);
				}
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		// A service has no activity window token, so the dialog window is given TYPE_SYSTEM_ALERT
		// to show above other apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// Scale Gesture Listener
	/**
	 * Scale GestureListener used to detect the zoom percentage to change the height and width of the video layout
	 */
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
	{
		final serv2 service;
		/**
		 * Popup size in pixels captured at the start of each pinch and multiplied by every scale
		 * step; the compound int multiplication truncates at each step.
		 */
		private int mW;
		private int mH;

		private MyScaleGestureListener(serv2 service)
		{
			this.service = service;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Both control bars are hidden while pinching so only the video frame changes size.
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			topControls.setVisibility(View.GONE);
			mW = videoView.getWidth();
			mH = videoView.getHeight();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Example: a 600x338 popup pinched by a factor of 1.1 becomes 660x371, since 371.8 is
			// truncated.
			mW *= detector.getScaleFactor();
			mH *= detector.getScaleFactor();

			bottomLayout.setVisibility(View.GONE);
			topControls.setVisibility(View.GONE);

			// A size is applied only within limits: width above the minimum for the video's
			// orientation and height below screenWidth, the longer display side. Outside them the
			// popup keeps its last accepted size while mW and mH keep changing.
			if (videoHeight > videoWidth)
			{
				if ((mW > (dpToPx(StaaticVariable.Portrait_Width))) && (mH < screenWidth))
				{
					service.params.width = mW;
					service.params.height = mH;
					videoView.setFixedVideoSize(service.params.width, service.params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(service.params.width, service.params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					// Window params, video surface and frame all get the same size so the overlay
					// window matches its content.
					wm.updateViewLayout(myView, service.params);

				}
			}
			else
			{
				if ((mW > (dpToPx(StaaticVariable.Landscape_width))) && (mH < screenWidth))
				{
					service.params.width = mW;
					service.params.height = mH;
					videoView.setFixedVideoSize(service.params.width, service.params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(service.params.width, service.params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView, service.params);
				}
			}
			return true;
		}

	}

	/**
	 * Converts a value in dp to pixels.
	 */

	public int dpToPx(int dp)
	{
		// Multiplies by display density and rounds halves up: 201 at density 1.5 is 301.5, plus
		// 0.5 truncates to 302.
		float density = getResources().getDisplayMetrics().density;
		return (int) ((dp * density) + 0.5f);
	}

	/**
	 * inflateview Method used for inflate the layout, get all the controls of the Controller Layout and set their listeners, then add the popup to the window
	 */
	public void inflateview()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent because myView becomes the root of its own overlay window.
		myView = inflater.inflate(R.layout.vpp_xml, null);
		// The scale detector must exist before the touch listener below forwards events to it.
		mScaleGestureDetector = new ScaleGestureDetector(serv2.this, new MyScaleGestureListener(serv2.this));
		videoView = (VodView) myView.findViewById(R.id.videoView);

		seekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		curPositionText = (TextView) myView.findViewById(R.id.mplayer_curpos);
		maxPositionText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
		volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		playButton = (Button) myView.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		topControls = (RelativeLayout) myView.findViewById(R.id.up_layout);
		forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
		subtitleView = (VideoPopup_SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleTextView = (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);

		// The bar runs from 0 to 100, so its progress is a percentage of the duration throughout
		// this class.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(0);
		seekBar.setMax(100);
		appButton = (Button) myView.findViewById(R.id.app);

		long finalTime = videoView.getDuration();

		curPositionText.setText("" + utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
		maxPositionText.setText("" + utilities.milliSecondsToTimer(finalTime));
		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		// Created here and first posted by onStartCommand, which depends on inflateview having run
		// in onCreate.
		hideControlsRunnable = new HideControlsTask(this);
		// A 400 start restores the index and subtitle switches saved by minimize; any other start
		// reads them from settings and the gallery's current position, and only that branch reads
		// backgroundPlayingEnabled.
		if (start_service2 == 400)
		{
			currentSongIndex = savedSongIndex;
			subtitleEnabled = savedSubtitle;
			internalSubtitleEnabled = savedInternalSubtitle;
		}
		else
		{
			backgroundPlayingEnabled = settings.getbackgroundplayingPopup();
			subtitleEnabled = settings.getSubtitle();
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			internalSubtitleEnabled = settings.getInternalSubtitle();

		}

		// The .srt view is shown up front; the prepared listener hides it again when no matching
		// file exists.
		if (subtitleEnabled)
		{
			subtitleView.setVisibility(View.VISIBLE);
		}
		else if (internalSubtitleEnabled)
		{
		}

		fullscreenButton.setOnClickListener(new PopupButtonClickListener(serv2.this));

		appButton.setOnClickListener(new GalleryLaunchClickListener(serv2.this));
		videoView.setOnErrorListener(new VideoErrorListener(this));

		forwardButton.setOnClickListener(new NextVideoClickListener(serv2.this));

		backwardButton.setOnClickListener(new PreviousVideoClickListener(serv2.this));

		repeatButton.setOnClickListener(new RepeatClickListener(serv2.this));
		subtitleButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showSubtitleTrackDialog();

			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer arg0)
			{
				/*
				 * when the video completes, repeat mode 2 moves on to the next playable item of the list, repeat mode 1 plays the same item again and otherwise playback stops.
				 */
				if (repeatMode == 2)
				{
					// Same wrap-around walk as the background audio completion, through
					// playVideobyItsPosition. With three items and the last flagged, finishing
					// index 1 wraps to index 0.
					if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1))
					{
						Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
						if (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() == false)
						{
							playVideobyItsPosition((currentSongIndex + 1));
						}
						else
						{
							if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 2))
							{
								playVideobyItsPosition(currentSongIndex + 2);
							}
							else
							{
								playVideobyItsPosition(0);
							}

						}

					}
					else
					{
						playVideobyItsPosition(0);
					}
				}
				else if (repeatMode == 1)
				{
					playVideobyItsPosition(currentSongIndex);
				}
				else
				{
					// With repeat mode 0 the player is left stopped and the button shows the play
					// icon.
					playButton.setBackgroundResource(R.drawable.play_1);
				}
			}

		});
		volumeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Tells the next prepare to flip the mute state rather than just reapply it.
				volumeToggleRequested = true;
				int currentPosition;
				Uri originalUrl;
				try
				{
					/* the video is reloaded so that mute/unmute is applied in onPrepared */
					currentPosition = videoView.getCurrentPosition();
					originalUrl = Uri.parse(previous_url_service2);
					if (subtitleView != null)
					{
					    subtitleView.setPlayer(null);
					}
					videoView.setVideoURI(originalUrl);
					videoView.seekTo(currentPosition);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}
				catch (Exception E)
				{

				}
				// Installed after the reload, this listener handles that prepare only: it repeats
				// the .srt setup, applies the mute state and puts back the one from
				// onStartCommand, which resizes the popup and sets up timed text for later ones.
				videoView.setOnPreparedListener(new PreparedSubtitleListener());
			}
			class PreparedSubtitleListener implements MediaPlayer.OnPreparedListener {
				public void onPrepared(final MediaPlayer mp) {

				    // Same .srt lookup as in onStartCommand: attach to the new player with the
				    // sibling .srt when it exists, otherwise clear and hide the view while still
				    // passing a null source.
				    if (subtitleEnabled == true){
						if(previous_url_service2 != null) {
							if (StaaticVariable.isFileExist(subtitlePathFor(previous_url_service2))){
								subtitleView.setVisibility(View.VISIBLE);
								subtitleView.setPlayer(mp);
								try {
								    subtitleView.setSubSource(subtitlePathFor(previous_url_service2),
										"application/x-subrip");
								} catch (Throwable f) {
									f.printStackTrace();
								}
							}else {
								subtitleView.setText("");
								subtitleView.setVisibility(View.GONE);
								subtitleView.setPlayer(mp);
								try {
									subtitleView.setSubSource(null,
											"application/x-subrip");
								} catch (Throwable f) {
									f.printStackTrace();
								}
							}
						}
					}

                    // Example: unmuted with flag_volume false, a click mutes and sets it true; a
                    // second click restores volume and sets it false. Prepares not caused by a
                    // click, such as moving to the next item, keep the current state.
                    if (volumeToggleRequested) {
                        volumeToggleRequested = false;
                        if (flag_volume)
                        {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mp.setVolume(100, 100);
                            flag_volume = false;
                        }
                        /* if Audio  is playing than there is need to muted that audio */
                        /* change the volume buttons */
                        else
                        {
                            mp.setVolume(0, 0);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                            flag_volume = true;
                        }
                    }
                    else{
                        if (flag_volume)
                        {
                            mp.setVolume(0, 0);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                        }
                        else
                        {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mp.setVolume(100, 100);
                        }
                    }
                    videoView.setOnPreparedListener(preparedListener);

                }
			}
		});
		playButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// isPlaying decides the direction, and the icon shows the action the next tap will
				// take.
				if (videoView.isPlaying() == true)
				{
					playButton.setBackgroundResource(R.drawable.play_1);
					videoView.pause();
				}
				else
				{
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}
			}
		});
		minimizeButton = (Button) myView.findViewById(R.id.minimize);
		closeButton = (Button) myView.findViewById(R.id.cross);

		minimizeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// The auto-hide timer is cancelled first because the overlay is about to be
				// removed.
				hideControlsHandler.removeCallbacks(hideControlsRunnable);
				try
				{
					if (popupLayoutExpanded == true)
					{
						orientationEnforcer.stop();
					}
					// Everything needed to rebuild the popup goes into statics before the view is
					// removed; 300 marks the minimized state that the home watcher and phone
					// listener check.
					pos1 = videoView.getCurrentPosition();
					start_service2 = 300;
					savedSongIndex = currentSongIndex;
					savedSubtitle = subtitleEnabled;
					savedInternalSubtitle = internalSubtitleEnabled;
					if (subtitleView != null)
					{
					    subtitleView.setPlayer(null);
					}
					// With background playing on, the service stays alive as an audio player;
					// otherwise it leaves a notification and stops. Any exception in this sequence
					// is swallowed, ending it where it occurred.
					if (backgroundPlayingEnabled)
					{

						wm.removeView(myView);
						startAudioPlayback();
					}
					else
					{

						Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
						buildNotification(1);
						wm.removeView(myView);
						ConServ2 = null;
						stopSelf();
					}

				}
				catch (Exception E)
				{

				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hideControlsHandler.removeCallbacks(hideControlsRunnable);
				try
				{
					if (popupLayoutExpanded == true)
					{
						orientationEnforcer.stop();
					}
					if (subtitleView != null)
					{
					    subtitleView.setPlayer(null);
					}
					// Unlike minimize, close clears previous_url_service2 and updates
					// GalleryActivityNew's static flags and counter before removing the view and
					// stopping.
					GalleryActivityNew.servic2 = true;
					previous_url_service2 = null;
					GalleryActivityNew.flag_check_popup3 = 4;
					GalleryActivityNew.counter--;
					wm.removeView(myView);
					ConServ2 = null;
					stopSelf();
				}
				catch (Exception E)
				{

				}
			}
		});
		GalleryActivityNew.servic1 = false;
		GalleryActivityNew.servic2 = false;
		GalleryActivityNew.servic3 = true;

		myView.setOnTouchListener(new View.OnTouchListener()
		{
			WindowManager.LayoutParams layoutParams = params;
			double startParamX;
			double startParamY;
			double startRawX;
			double startRawY;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Each touch first feeds the pinch and tap detectors, then drives dragging;
				// returning false leaves the event unconsumed.
				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:

					// DOWN records where the window and the finger started, so MOVE can add the
					// finger's total travel to the starting offset.
					startParamX = layoutParams.x;

					startParamY = layoutParams.y;

					startRawX = event.getRawX();

					startRawY = event.getRawY();

					break;

				case MotionEvent.ACTION_MOVE:

					// Example: window at x 0, finger down at raw x 300 and moved to 420 puts the
					// window at x 120.
					layoutParams.x = (int) (startParamX + (event.getRawX() - startRawX));

					layoutParams.y = (int) (startParamY + (event.getRawY() - startRawY));
					// Clamps keep the centre offset within half a screen side. Enlarged uses
					// screenHeight for y and screenWidth for x; otherwise the two swap, so on a
					// 1920x1080 device the default popup's y stays within ±960 and x within ±540.
					if (popupLayoutExpanded == true)
					{
						if (layoutParams.y > (screenHeight / 2))
							layoutParams.y = (screenHeight / 2);
						if (layoutParams.y < -(screenHeight / 2))
							layoutParams.y = -(screenHeight / 2);
						if (layoutParams.x > (screenWidth / 2))
							layoutParams.x = (screenWidth / 2);
						if (layoutParams.x < -(screenWidth / 2))
							layoutParams.x = -(screenWidth / 2);
					}
					else
					{
						if (layoutParams.y > (screenWidth / 2))
							layoutParams.y = (screenWidth / 2);
						if (layoutParams.y < -(screenWidth / 2))
							layoutParams.y = -(screenWidth / 2);
						if (layoutParams.x > (screenHeight / 2))
							layoutParams.x = (screenHeight / 2);
						if (layoutParams.x < -(screenHeight / 2))
							layoutParams.x = -(screenHeight / 2);
					}
					wm.updateViewLayout(myView, layoutParams);

					break;
				}
				return false;
			}
		});

		// Any failure adding the overlay is swallowed, leaving the service running with no visible
		// popup.
		try
		{
			wm.addView(myView, params);
		}
		catch (Exception E)
		{
		}

	}

	/**
	 * Auto-hide task posted on hideControlsHandler 20 s after a start or tap; it only ever hides, calling
	 * togglevisibility when both bars are showing and doing nothing otherwise.
	 */
	class HideControlsTask implements Runnable
	{
		final serv2 service;

		HideControlsTask(serv2 service)
		{
			this.service = service;
		}

		public void run()
		{
			if (((topControls.isShown())) && ((bottomLayout.isShown())))
			{
				togglevisibility();
			}

		}
	}

	/**
	 * Advances to the next playable list item, skipping one flagged item, and wraps to index 0
	 * with a toast at the end of the list.
	 */
	class NextVideoClickListener implements View.OnClickListener
	{
		final serv2 service;

		NextVideoClickListener(serv2 service)
		{
			this.service = service;
		}

		public void onClick(View v)
		{
			bottomLayout.setVisibility(View.GONE);
			topControls.setVisibility(View.GONE);
			// The .srt view is detached from the current player before the source changes; the
			// prepared listener attaches it again.
			if (subtitleView != null)
			{
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// Example with four items: index 3 fails the first test and wraps to 0; index 1 with
			// item 2 flagged is below 2, so item 3 plays.
			if ((currentSongIndex) < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1))
			{
				Log.e("GridViewAds", "flag==" + GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
				if (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).getFlag() == false)
				{

					playVideobyItsPosition((currentSongIndex + 1));
				}
				else
				{
					if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 2))
					{
						playVideobyItsPosition(currentSongIndex + 2);
					}
					else
					{
						Toast.makeText(service, "First Video of Folder", Toast.LENGTH_SHORT).show();
						playVideobyItsPosition(0);
					}

				}
			}
			else
			{
				Toast.makeText(service, "First Video of Folder", Toast.LENGTH_SHORT).show();
				playVideobyItsPosition(0);
			}
		}
	}

	

	@Override
	public void onDestroy()
	{
		
		// Stops the home-button watcher, the call listener and the timers started for this
		// service before it is torn down.
		if (homeWatcher != null)
		{
			homeWatcher.stopWatch();
		}
		if (telephonyManager != null)
		{
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		hideControlsHandler.removeCallbacks(hideControlsRunnable);

		super.onDestroy();

	}

	/**
	 * Steps back to the previous playable item, skipping one flagged item, and wraps to the end of
	 * the list with a toast.
	 */
	class PreviousVideoClickListener implements View.OnClickListener
	{
		final serv2 service;

		PreviousVideoClickListener(serv2 service)
		{
			this.service = service;
		}

		public void onClick(View v)
		{
			bottomLayout.setVisibility(View.GONE);
			topControls.setVisibility(View.GONE);
			if (subtitleView != null)
			{
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// In error mode 2 the index is lowered once before the normal step back, so the next
			// press moves two places.
			if (errorRetryMode == 2)
			{
				errorRetryMode = 1;
				currentSongIndex = currentSongIndex - 1;
			}
			// Example with five items: at index 0, a flagged item 4 sends playback to index 3,
			// otherwise to 4. At index 1 with item 0 flagged, 1 is not above 1, so the last item
			// plays without its flag being checked.
			if ((currentSongIndex) <= 0)
			{
				Toast.makeText(service, "Last Video of Folder", Toast.LENGTH_SHORT).show();

				if (GridViewAdapterVideoNew.mGalleryModelList.get(GridViewAdapterVideoNew.mGalleryModelList.size() - 1).getFlag() == true)
				{
					playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 2);
				}
				else
				{
					playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
				}
			}
			else
			{
				if (GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex - 1).getFlag() == false)
				{

					playVideobyItsPosition(currentSongIndex - 1);
				}
				else
				{
					if (currentSongIndex > (1))
					{
						playVideobyItsPosition(currentSongIndex - 2);
					}
					else
					{
						Toast.makeText(service, "Last Video of Folder", Toast.LENGTH_SHORT).show();
						playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size() - 1);
					}

				}
			}

		}
	}

	/**
	 * Progress changes while dragging are ignored; the seek happens once in onStopTrackingTouch.
	 */
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
	{

	}

	/**
	 * Runs on every start. A 400 start rebuilds the popup from the statics saved by minimize,
	 * taking over from the background audio player when one exists; otherwise the source comes
	 * from GalleryActivityNew or VideoPopup_MainActivity by the mode extra. START_NOT_STICKY keeps
	 * the system from recreating the service with a null intent.
	 */
	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		if (subtitleView != null)
		{
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}

		modeExtra = intent.getStringExtra("mode");

		try
		{
			// First auto-hide countdown; hideControlsRunnable already exists because onCreate ran
			// inflateview.
			hideControlsHandler.postDelayed(hideControlsRunnable, 20000);
		}
		catch (Exception E)
		{

		}
		try
		{
			if (start_service2 == 400)
			{
				if (backgroundPlayingEnabled)
				{
					try
					{
						// The overlay was removed when minimizing, so it is added again;
						// BadTokenException is caught and the restore continues.
						wm.addView(myView, params);
					}
					catch (WindowManager.BadTokenException E)
					{
					}
					// The audio position replaces pos1 so the video resumes where the audio
					// reached, and the audio player is released because video takes over.
					pos1 = audioPlayer.getCurrentPosition();

					audioPlayer.stop();
					audioPlayer.release();
					// The restored video is prepared unmuted: the mute flag, which the listener
					// below follows, and the icon are reset.
					if (flag_volume == true)
					{
						volumeButton.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}
					if (popupLayoutExpanded == true)
					{
						minimizeMethod();
					}

				}

				videoView.setVideoURI(Uri.parse(previous_url_service2));
				videoView.seekTo(pos1);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();

				updateProgressBar();
			}
			else
			{
				// Popup mode reads the path from GalleryActivityNew.videourl; any other mode takes
				// VideoPopup_MainActivity.url and the repeat mode sent as repeatCounter,
				// defaulting to 0.
				if (modeExtra.equals("Popup") == true)
				{
					previous_url_service2 = GalleryActivityNew.videourl;
					url_service2 = previous_url_service2;

					videoView.setVideoURI(Uri.parse(previous_url_service2));
				}
				else
				{
					previous_url_service2 = VideoPopup_MainActivity.url;
					url_service2 = previous_url_service2;

					repeatMode = intent.getIntExtra("repeatCounter", 0);

					videoView.setVideoURI(Uri.parse(url_service2));
				}
			}
		}
		catch (Exception E2)
		{

		}
		try
		{
			// Second pass starts playback. A restore already started the video above, so here it
			// only resets the fallback state and sets start_service2 to 3.
			if (start_service2 == 400)
			{
				if (audioFallback != null && audioFallback == true)
				{
					backgroundPlayingEnabled = settings.getbackgroundplayingPopup();
					audioFallback = false;
				}
				start_service2 = 3;
			}
			else
			{
				if (modeExtra.equals("Popup") == true)
				{
					videoView.start();
					seekBar.setProgress(0);
					seekBar.setMax(100);

					updateProgressBar();
				}
				else
				{

					// Playback continues from the position of the main activity's player.
					videoView.seekTo(VideoPopup_MainActivity.mVodView.getCurrentPosition());
					videoView.start();

					seekBar.setProgress(0);
					seekBar.setMax(100);

					updateProgressBar();
				}
			}
		}
		catch (Exception E1)
		{

		}
		// The info listener that builds the subtitle track list is attached only on API 17 and
		// above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			videoView.setOnInfoListener(this);
		}
		// Called on each prepare but a volume toggle's: sets up timed text and .srt subtitles,
		// then sizes the popup from the video's dimensions.
		videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				if ((internalSubtitleEnabled == true) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN))
				{
					setupTimedText(mp);

				}

				if (subtitleEnabled == true)
				{
					if (previous_url_service2 != null)
					{

						if (StaaticVariable.isFileExist(subtitlePathFor(previous_url_service2)))
						{
							subtitleView.setVisibility(View.VISIBLE);
							subtitleView.setPlayer(mp);
							try
							{
								subtitleView.setSubSource(subtitlePathFor(previous_url_service2),
										"application/x-subrip");
							}
							catch (Throwable f)
							{
								f.printStackTrace();
							}
						}
						else
						{
							subtitleView.setText("");
							subtitleView.setVisibility(View.GONE);
							subtitleView.setPlayer(mp);
							try
							{
								subtitleView.setSubSource(null,
										"application/x-subrip");
							}
							catch (Throwable f)
							{
								f.printStackTrace();
							}
						}
					}
				}

				// Example: 1920x1080 gives about 1.78; enlarged on a 1920x1080 display, height
				// 1080 gives width 1920, which fits. 1080x1920 gives 0.5625 and, enlarged, 607 by
				// 1080.
				videoHeight = mp.getVideoHeight();
				videoWidth = mp.getVideoWidth();
				videoAspectRatio = (float) videoWidth / videoHeight;
				if (popupLayoutExpanded == true)
				{

					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = screenHeight;
					params.width = (int) (params.height * videoAspectRatio);
					// If the width derived from full height exceeds the longer side, width is
					// capped and height recomputed, keeping the aspect ratio.
					if (params.width > screenWidth)
					{
						params.width = screenWidth;
						params.height = (int) (params.width / videoAspectRatio);
					}
					videoView.setFixedVideoSize(params.width, params.height);
					fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

					wm.updateViewLayout(myView, params);

				}
				else if (videoHeight > videoWidth)
				{

					// Not enlarged: a portrait video uses Portrait_Width, a landscape or square
					// one Landscape_width, both in dp, with height following the aspect ratio.
					params.width = dpToPx(StaaticVariable.Portrait_Width);
					params.height = (int) (params.width / videoAspectRatio);
					videoView.setFixedVideoSize(params.width, params.height);
					wm.updateViewLayout(myView, params);
				}

				else
				{

					params.width = dpToPx(StaaticVariable.Landscape_width);
					params.height = (int) (params.width / videoAspectRatio);
					videoView.setFixedVideoSize(params.width, params.height);
					wm.updateViewLayout(myView, params);

				}
				// Every prepare through this listener keeps the mute state and brings both control
				// bars back.
				volumeButton.setBackgroundResource(flag_volume ? R.drawable.mute_blue_60 : R.drawable.volume_icon);
				mp.setVolume(flag_volume ? 0 : 100, flag_volume ? 0 : 100);
				bottomLayout.setVisibility(View.VISIBLE);
				topControls.setVisibility(View.VISIBLE);
			}
		});
		setRepeatButton();
		return START_NOT_STICKY;
	}

	/**
	 * Cycles 0 to 1 to 2 and back to 0; any other value is left as it is.
	 */
	private void changeRepeatCounter()
	{

		if (repeatMode == 0)
		{
			repeatMode = 1;
		}
		else if (repeatMode == 1)
		{
			repeatMode = 2;
		}
		else if (repeatMode == 2)
		{
			repeatMode = 0;
		}
		Log.e("DefaultServ", "repeatCounter==" + repeatMode);
	}

	/**
	 * Fullscreen button: collapses when already enlarged; otherwise calls StaaticVariable.OpenApp,
	 * greys out and disables every control, and starts a thread that waits before enlarging the
	 * popup.
	 */
	class PopupButtonClickListener implements View.OnClickListener
	{
		final serv2 service;

		PopupButtonClickListener(serv2 service)
		{
			this.service = service;
		}

		@SuppressLint("NewApi")
		public void onClick(View v)
		{
			if (popupLayoutExpanded == true)
			{
				minimizeMethod();
			}
			else
			{

				StaaticVariable.OpenApp(ConServ2);
				Toast.makeText(serv2.this, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
				fullscreenButton.setClickable(false);
				appButton.setClickable(false);
				minimizeButton.setClickable(false);
				backwardButton.setClickable(false);
				forwardButton.setClickable(false);
				playButton.setClickable(false);
				repeatButton.setClickable(false);
				volumeButton.setClickable(false);
				closeButton.setClickable(false);

				fullscreenButton.setAlpha(0.5f);
				appButton.setAlpha(0.5f);
				minimizeButton.setAlpha(0.5f);
				backwardButton.setAlpha(0.5f);
				forwardButton.setAlpha(0.5f);
				playButton.setAlpha(0.5f);
				repeatButton.setAlpha(0.5f);
				volumeButton.setAlpha(0.5f);
				closeButton.setAlpha(0.5f);

				// The wait runs off the main thread; minimizeMethod can cancel it by clearing
				// waitingForBackground.
				waitingForBackground = true;
				backgroundThread = new Thread(new BackgroundWaitTask(this));
				backgroundThread.start();
			}

		}

		/**
		 * Polls every 100 ms until StaaticVariable.isAppIsInBackground reports false, then posts
		 * the layout change to the main looper, since views may only be changed on the main
		 * thread.
		 */
		class BackgroundWaitTask implements Runnable
		{
			final PopupButtonClickListener outerListener;

			BackgroundWaitTask(PopupButtonClickListener popupClickListener)
			{
				this.outerListener = popupClickListener;
			}

			public void run()
			{
				while (outerListener.service.waitingForBackground == true)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					if (StaaticVariable.isAppIsInBackground(outerListener.service.getApplicationContext()) == false)
					{
						new Handler(Looper.getMainLooper()).post(new ShowPopupLayoutTask(this));

						outerListener.service.waitingForBackground = false;
						break;
					}

				}
			}

			/**
			 * Enlarges the popup on the main thread: centres it, fits it to the display by aspect
			 * ratio, starts the orientation enforcer and re-enables the controls.
			 */
			class ShowPopupLayoutTask implements Runnable
			{
				final BackgroundWaitTask outerTask;

				ShowPopupLayoutTask(BackgroundWaitTask backgroundTask)
				{
					this.outerTask = backgroundTask;
				}

				public void run()
				{
					outerTask.outerListener.service.popupLayoutExpanded = true;

					outerTask.outerListener.service.orientationEnforcer.start();

					outerTask.outerListener.service.videoFrame.setBackgroundResource(R.color.popup_background_transparent);

					outerTask.outerListener.service.params.x = 0;
					outerTask.outerListener.service.params.y = 0;
					outerTask.outerListener.service.params.gravity = Gravity.CENTER;
					// Same fit as the prepared listener: full screenHeight first, then capped by
					// screenWidth.
					outerTask.outerListener.service.params.height = outerTask.outerListener.service.screenHeight;

					outerTask.outerListener.service.params.width = (int) (outerTask.outerListener.service.params.height * outerTask.outerListener.service.videoAspectRatio);

					if (outerTask.outerListener.service.params.width > outerTask.outerListener.service.screenWidth)
					{
						outerTask.outerListener.service.params.width = outerTask.outerListener.service.screenWidth;
						outerTask.outerListener.service.params.height = (int) (outerTask.outerListener.service.params.width / outerTask.outerListener.service.videoAspectRatio);
					}
					outerTask.outerListener.service.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

					outerTask.outerListener.service.wm.updateViewLayout(outerTask.outerListener.service.myView,
							outerTask.outerListener.service.params);
					outerTask.outerListener.service.videoView.setFixedVideoSize(outerTask.outerListener.service.params.width, outerTask.outerListener.service.params.height);

					outerTask.outerListener.service.fullscreenButton.setClickable(true);
					outerTask.outerListener.service.appButton.setClickable(true);
					outerTask.outerListener.service.minimizeButton.setClickable(true);
					outerTask.outerListener.service.backwardButton.setClickable(true);
					outerTask.outerListener.service.forwardButton.setClickable(true);
					outerTask.outerListener.service.playButton.setClickable(true);
					outerTask.outerListener.service.repeatButton.setClickable(true);
					outerTask.outerListener.service.volumeButton.setClickable(true);
					outerTask.outerListener.service.closeButton.setClickable(true);

					outerTask.outerListener.service.fullscreenButton.setAlpha(1f);
					outerTask.outerListener.service.appButton.setAlpha(1f);
					outerTask.outerListener.service.minimizeButton.setAlpha(1f);
					outerTask.outerListener.service.backwardButton.setAlpha(1f);
					outerTask.outerListener.service.forwardButton.setAlpha(1f);
					outerTask.outerListener.service.playButton.setAlpha(1f);
					outerTask.outerListener.service.repeatButton.setAlpha(1f);
					outerTask.outerListener.service.volumeButton.setAlpha(1f);
					outerTask.outerListener.service.closeButton.setAlpha(1f);
				}

			}
		}
	}

	/**
	 * Stops the 100 ms refresh so it does not move the thumb while the user drags it.
	 */
	public void onStartTrackingTouch(SeekBar arg0)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The 0 to 100 position is turned into milliseconds with utilities.progressToTimer against
		// the duration, then the refresh restarts.
		int currentDuration = utilities.progressToTimer(seekBar.getProgress(), videoView.getDuration());
		videoView.seekTo(currentDuration);

		updateProgressBar();
	}

	/**
	 * This method is used for updating the controller for Progressbar of the Video
	 */
	public void updateProgressBar()
	{
		// The task posts itself again on each run, so one call keeps the display updating until
		// mUpdateTimeTask is removed.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Refreshes both time labels and the bar from the VodView's position and duration every 100
	 * ms.
	 */
	class ProgressUpdateTask implements Runnable
	{
		final serv2 service;

		ProgressUpdateTask(serv2 service)
		{
			this.service = service;
		}

		public void run()
		{
			

			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			maxPositionText.setText("" + utilities.milliSecondsToTimer(totalDuration));
			curPositionText.setText("" + utilities.milliSecondsToTimer(currentDuration));

			// getProgressPercentage yields the 0 to 100 value that matches the bar's max.
			int progress = utilities.getProgressPercentage(currentDuration, totalDuration);

			seekBar.setProgress(progress);

			mHandler.postDelayed(this, 100);
		}
	}

	/**
	 * Collects the timed text tracks for the subtitle dialog and selects the first one.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		// Only when embedded subtitles are enabled; the player is kept for the dialog's later
		// selectTrack call.
		if (internalSubtitleEnabled == true)
		{
			subtitleMediaPlayer = mp;

			MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
			// The list is rebuilt on every info event, with Disable at row 0.
			if (!subtitleTrackNames.isEmpty())
			{
				subtitleTrackNames.clear();
			}
			selectedTrackIndex = 0;
			subtitleTrackNames.add(0, "Disable");
			boolean autoSelectTrack = true;
			tracksBeforeTimedText = 0;
			// The tracks before the first timed text raise tracksBeforeTimedText, so index = row +
			// (count - 1). Example: video, audio, timedtext, timedtext gives count 2 and rows 1
			// and 2 for indexes 2 and 3, named Track 1 and Track 2.
			for (int i = 0; i < trackInfo.length; i++)
			{
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
				{
					if (autoSelectTrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA)
				{
					if (autoSelectTrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
				{
					if (autoSelectTrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
				{
					subtitleTrackNames.add("Track " + subtitleTrackNames.size() + " - [" + trackInfo[i].getLanguage() + "]");
					// Only the first timed-text track is selected automatically.
					if (autoSelectTrack)
					{
						mp.selectTrack(i);
						selectedTrackIndex = i;
						autoSelectTrack = false;
					}
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN)
				{
					if (autoSelectTrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
				{
					 if (autoSelectTrack) tracksBeforeTimedText++;
				}
			}
			// With no timed-text track selectedTrackIndex stays 0, and the subtitle text and its
			// button are hidden.
			if(selectedTrackIndex!=0)
			{
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			}
			else
			{
				subtitleTextView.setVisibility(View.GONE);
			
				subtitleButton.setVisibility(View.GONE);
			}
		}
		return true;
	}

	/**
	 * Hides both bars when both are showing, otherwise shows both; isShown also requires the popup
	 * to be attached and visible, so a detached popup always takes the show branch.
	 */
	public void togglevisibility()
	{
		if ((topControls.isShown()) && (bottomLayout.isShown()))
		{

			topControls.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		else
		{
			topControls.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			topControls.invalidate();

			bottomLayout.invalidate();
		}
	}

	/**
	 * Loads the list item at position into the VodView, records it as current and restarts the
	 * bar; position must be within mGalleryModelList, which callers ensure with their wrap-around.
	 */
	private void playVideobyItsPosition(int position)
	{
		itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
		currentSongIndex = position;

		Uri uri = Uri.parse(itemUrl);

		previous_url_service2 = itemUrl;

		videoView.setVideoURI(uri);
		seekBar.setProgress(0);
		seekBar.setMax(100);

		videoView.start();

		updateProgressBar();
		playButton.setBackgroundResource(R.drawable.pause_1);
	}

	/**
	 * Background-audio counterpart of playVideobyItsPosition: reuses audioPlayer for the item and
	 * falls back to a notification and stop when it cannot play.
	 */
	private void playAudiobyItsPosition(int position)
	{
		itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(position).url;
		currentSongIndex = position;

		previous_url_service2 = itemUrl;

		// the player has finished the previous item and must be idle before a new source is set
		audioPlayer.reset();
		try
		{
			audioPlayer.setDataSource(previous_url_service2);
			audioPlayer.prepare();
			audioPlayer.start();
		}
		catch (IllegalArgumentException IAE)
		{
			IAE.printStackTrace();
		}
		catch (SecurityException SE)
		{
			SE.printStackTrace();
		}
		catch (IllegalStateException ISE)
		{
			ISE.printStackTrace();
		}
		catch (IOException IOE)
		{
			IOE.printStackTrace();
		}

		if (audioPlayer.isPlaying())
		{
			try
			{
				if (flag_volume == true)
				{
					audioPlayer.setVolume(0, 0);
				}
			}
			catch (Exception e)
			{

			}
			// Refreshes the foreground notification so it names the new file.
			startForegroundNotification(22);

		}

		/**
		 * This condition is true if AudioPlayer is not play and it cannot be play
		 */
		else
		{
			audioFallback = true;
			buildNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
			ConServ2 = null;
			stopSelf();
		}

	}

	class GalleryLaunchClickListener implements View.OnClickListener
	{
		final serv2 service;

		GalleryLaunchClickListener(serv2 service)
		{
			this.service = service;
		}

		public void onClick(View v)
		{
			// Below API 23 overlay access needs no runtime check; from API 23 the gallery opens
			// only when Settings.canDrawOverlays is true, otherwise the permission dialog is
			// shown. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
			{
				intent = new Intent(serv2.this, GalleryActivityNew.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("flag", (inputConfig.get_Videocount_Type()));
				intent.putExtra("inputType", inputConfig.get_Input_Type());
				intent.putExtra("fullscreenmode", "popumode");
				serv2.this.startActivity(intent);
			}

			else if (Settings.canDrawOverlays(serv2.this))
			{
				intent = new Intent(serv2.this, GalleryActivityNew.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("flag", (inputConfig.get_Videocount_Type()));
				intent.putExtra("inputType", inputConfig.get_Input_Type());
				intent.putExtra("fullscreenmode", "popumode");

				serv2.this.startActivity(intent);

			}
			else
			{

				showAlertDialog(serv2.this, "Permission needed", getString(R.string.System_permission_dialog_message));

			}

		}
	}

	class RepeatClickListener implements View.OnClickListener
	{
		final serv2 service;

		RepeatClickListener(serv2 service)
		{
			this.service = service;
		}

		public void onClick(View v)
		{
			changeRepeatCounter();
			setRepeatButton();
		}
	}

	class VideoErrorListener implements MediaPlayer.OnErrorListener
	{
		final serv2 service;

		VideoErrorListener(serv2 service)
		{
			this.service = service;
		}

		/**
		 * Switches to error mode 2, then retries or skips. Returning true marks the error handled,
		 * so the player does not go on to call the completion listener.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			errorRetryMode = 2;
			// A 1080-high video is reloaded once from the same list item; any other height skips to
			// the next item without checking its flag, and at the last item the popup closes.
			if (videoHeight == 1080 && retriedIndex != currentSongIndex)
			{
				// Remembered so that a second error on the same item moves on instead of retrying.
				retriedIndex = currentSongIndex;
				try
				{

					itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
					Uri uri = Uri.parse(itemUrl);

					previous_url_service2 = itemUrl;
					videoView.setVideoURI(uri);
					seekBar.setProgress(0);
					seekBar.setMax(100);

					videoView.start();

					updateProgressBar();
				}
				catch (Exception E)
				{

				}
			}
			else
			{
				if (currentSongIndex < (GridViewAdapterVideoNew.mGalleryModelList.size() - 1))
				{

					try
					{
						itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex + 1).url;
						currentSongIndex = currentSongIndex + 1;

						Uri uri = Uri.parse(itemUrl);

						previous_url_service2 = itemUrl;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(100);

						videoView.start();

						updateProgressBar();
					}
					catch (Exception E)
					{

					}
				}
				else
				{
					previous_url_service2 = null;
					stopSelf();
					ConServ2 = null;

					wm.removeView(myView);

				}
			}
			return true;
		}
	}

	/**
	 * Collapses an enlarged popup back to the default centred size for the video's orientation.
	 * When not enlarged it instead re-enables the controls greyed out by PopupButtonClickListener
	 * and ends a pending wait loop.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod()
	{
		if (popupLayoutExpanded == true)
		{
			popupLayoutExpanded = false;
			
			orientationEnforcer.stop();

			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
			if (videoHeight > videoWidth)
			{
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;

				params.width = dpToPx(StaaticVariable.Portrait_Width);
				params.height = (int) (params.width / videoAspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);
				// updateViewLayout throws IllegalArgumentException when myView is not attached,
				// for example after minimize removed it; that case is ignored.
				try
				{
					wm.updateViewLayout(myView, params);
				}
				catch (IllegalArgumentException e)
				{
				}
			}
			else
			{
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Landscape_width);
				params.height = (int) (params.width / videoAspectRatio);
				videoView.setFixedVideoSize(params.width, params.height);

				try
				{
					wm.updateViewLayout(myView, params);
				}
				catch (IllegalArgumentException e)
				{
				}

			}

		}
		else
		{
			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			repeatButton.setClickable(true);
			volumeButton.setClickable(true);
			closeButton.setClickable(true);

			fullscreenButton.setAlpha(1f);
			appButton.setAlpha(1f);
			minimizeButton.setAlpha(1f);
			backwardButton.setAlpha(1f);
			forwardButton.setAlpha(1f);
			playButton.setAlpha(1f);
			repeatButton.setAlpha(1f);
			volumeButton.setAlpha(1f);
			closeButton.setAlpha(1f);
			if (backgroundThread != null && backgroundThread.isAlive())
				waitingForBackground = false;
		}
	}

	/**
	 * Maps the repeat mode to its icon; values other than 0, 1 and 2 leave the icon unchanged.
	 */
	private void setRepeatButton()
	{
		if (repeatMode == 0)
		{
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		}
		else if (repeatMode == 1)
		{
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		}

		else if (repeatMode == 2)
		{
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}

	/**
	 * Home presses collapse the enlarged layout unless the popup is minimized with start_service2
	 * at 300; onDestroy stops this watcher.
	 */
	private void startHomeWatcher()
	{
		homeWatcher = new VideoPopup_HomeWatcher(serv2.this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener()
		{

			@Override
			public void onHomePressed()
			{
				if (start_service2 != 300)
				{
					minimizeMethod();
				}

			}
			@Override
			public void onHomeLongPressed()
			{

			}
		});
		homeWatcher.startWatch();
	}

	/**
	 * Pauses the active player while a call rings or is off hook and starts it again when the
	 * state returns to idle. start_service2 300 selects the background audio player, which is
	 * touched only when audioFallback is false.
	 */
	class PhoneCallStateListener extends PhoneStateListener
	{
		final serv2 service;

		// Set when a call paused playback, so only then does idle start it again.
		boolean pausedByCall;

		PhoneCallStateListener(serv2 service)
		{
			this.service = service;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				if (start_service2 != 300)
				{
					if (service.videoView != null)
					{
						if (service.videoView.isPlaying() == true)
						{
							service.videoView.pause();
							pausedByCall = true;
							service.playButton.setBackgroundResource(R.drawable.play_1);
						}
					}
				}
				else
				{
					if (audioFallback != null && audioFallback == false)
					{
						if ((service.audioPlayer != null))
						{
							if (service.audioPlayer.isPlaying() == true)
							{
								service.audioPlayer.pause();
								pausedByCall = true;
							}
						}
					}

				}

			}
			else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall)
			{
				pausedByCall = false;
				if (start_service2 != 300)
				{
					service.videoView.start();
					service.playButton.setBackgroundResource(R.drawable.pause_1);
				}
				else
				{
					if (audioFallback != null && audioFallback == false)
					{
						if ((service.audioPlayer != null))
						{
							service.audioPlayer.start();
						}
					}

				}

			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
			{
				if (start_service2 != 300)
				{
					if (service.videoView != null)
					{
						if (service.videoView.isPlaying() == true)
						{
							service.playButton.setBackgroundResource(R.drawable.play_1);
							service.videoView.pause();
							pausedByCall = true;
						}
					}
				}
				else
				{
					if (audioFallback != null && audioFallback == false)
					{
						if ((service.audioPlayer != null))
						{
							if (service.audioPlayer.isPlaying() == true)
							{
								service.audioPlayer.pause();
								pausedByCall = true;
							}
						}
					}

				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
