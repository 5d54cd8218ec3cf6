/*
 * Plays a video in a floating window drawn over other apps from a started service, and moves
 * playback between that window, a background audio player and a notification. onCreate records the
 * screen size, builds the overlay window parameters, calls inflateview to look up the controls,
 * attach their listeners and add the window, then starts the Home watcher, the foreground
 * notification and the call-state listener. onStartCommand either loads Appopen.url_app_video as a
 * fresh start or, when start_service7 is 10000, restores a minimized session from static fields.
 * Static fields such as start_service7, pos6 and previous_url_service5 carry state between service
 * instances, and two handlers run the auto-hide and progress-refresh tasks.
 */
package com.video.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.video.Appopen.Appopen;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.player.VideoPopup_MainActivity;
import com.video.player.VideoPopup_ScreenOrientationEnforcer;
import com.video.player.VodView;
import com.video.pplayer.OnHomePressedListener;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_FirstScreen;
import com.video.pplayer.VideoPopup_HomeWatcher;
import com.video.pplayer.VideoPopup_SubtitleView;
import com.video.setting.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppopenService extends Service implements OnInfoListener, OnSeekBarChangeListener {

	/**
	 * Set from the prepared MediaPlayer; their ratio drives every window resize, and height
	 * greater than width selects the portrait popup width.
	 */
	public static int videoHeight, videoWidth;
	/**
	 * Width over height as a float, so 1280x720 gives about 1.78; sizing multiplies or divides by
	 * it to keep the picture's shape.
	 */
	float videoProportion;
	/**
	 * URL of the current video, shared statically so the restore path, the mute reload, background
	 * audio and both notifications reopen the same source; the close button and the error listener
	 * set it to null.
	 */
	public static String previous_url_service5;
	private int currentSongIndex = 0;
	/**
	 * Position in milliseconds saved by the minimize button, used as the background audio's start
	 * point, replaced by the audio position on restore and reset to 0 after the video seeks to it.
	 */
	public static int pos6;
	public static AppSettings settings;
	public static int app_flag1;
	private String itemUrl = null;
	VideoPopup_MainActivity context;
	public boolean Flag_show;
	protected boolean foreground = false;
	/**
	 * Used as both the notification id and the PendingIntent request code in
	 * foregroundNotification.
	 */
	protected int id = 5;
	Notification myNotification;

	VideoPopup_ScreenOrientationEnforcer orientationEnforcer;
	protected boolean cancelNotification = false;

	// Utilities
	Utilities utils;

	boolean flag_fullscreen = false;

	int screenwidth, screenheight;

	private WindowManager.LayoutParams params;

	private WindowManager wm;

	/**
	 * Static handle to the running service, set in onCreate and set to null on each path that
	 * calls stopSelf; passed to StaaticVariable.OpenApp by the fullscreen button.
	 */
	public static Context ConAppopenService;

	private View myView;
	/**
	 * Static mode code: the minimize button sets 9000, onStartCommand treats 10000 as a restore of
	 * a minimized session and then sets 3, and any other value is handled as a fresh start.
	 */
	public static int start_service7;

	private Notification notification;
	Button mini, forward, backward, play, cross, shuffle, sound, app, fullscreen, subtitleButton;

	NotificationManager notificationManager;

	String url;
	VodView video;
	TextView currentTime, totaltime;
	SeekBar seek;

	LinearLayout bottomLayout;
	RelativeLayout up_layout;
	boolean flag_incoming_call = false;
	VideoPopup_HomeWatcher homeWatcher;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private GestureDetector mGestureDetector;

	private ScaleGestureDetector mScaleGestureDetector;
	int width, w, height, h;

	RelativeLayout videoFrame;
	public boolean flag_volume = false;
	
	/**
	 * Runs hideControlsTask 20 seconds after onStartCommand; each confirmed single tap removes and
	 * reposts it, restarting the countdown.
	 */
	Handler hideControlsHandler  = new Handler(); 
     Runnable hideControlsTask ; 

	int errorState = 1;
	int p = 1;

	VideoPopup_SubtitleView subtitlebox;
	/**
	 * Snapshots written by the minimize button so a later instance started with start_service7 at
	 * 10000 restores the same index and subtitle choices.
	 */
	static int currentSongIndexatMinimize = 0;
	static boolean showInternalSubtitleatMinimize = false;
	static boolean showSubtitleatMinimize = false;
	/**
	 * A Boolean object, so each check tests for null before unboxing; true after background audio
	 * failed to start.
	 */
	static Boolean audioFallback = false;

	private boolean isShuffle = false;

	TextView subtitleViewInternal;
	/**
	 * Separate player for the video's audio while the window is removed; created in
	 * playAudioinBackGround and stopped and released by the restore branch of onStartCommand.
	 */
	MediaPlayer audioPlayer;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		utils = new Utilities();
		ConAppopenService = this;
			settings = AppSettings.getSettings(this);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// In landscape the display's width and height are swapped, so both fields hold portrait
		// values: a 1920x1080 landscape display gives screenwidth 1080 and screenheight 1920.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenheight = windowManager.getDefaultDisplay().getWidth();
			screenwidth = windowManager.getDefaultDisplay().getHeight();
		} else {
			screenwidth = windowManager.getDefaultDisplay().getWidth();
			screenheight = windowManager.getDefaultDisplay().getHeight();
		}

		orientationEnforcer = new VideoPopup_ScreenOrientationEnforcer(this);

		// The window starts as WRAP_CONTENT until the prepared listener sizes it; TYPE_PHONE
		// places it above other apps, FLAG_NOT_FOCUSABLE leaves key input to the app behind, and
		// FLAG_LAYOUT_NO_LIMITS lets it be dragged partly off screen.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, // width
				WindowManager.LayoutParams.WRAP_CONTENT, // height
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT
						);
		// With CENTER gravity, params.x and params.y are offsets from the screen centre, which is
		// why the drag limits are plus or minus half the screen size.
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Must run after params and wm are set, because inflateview ends by adding myView to wm
		// with these params.
		inflateview();

		startHomeWatcher();

		mGestureDetector = new GestureDetector(this,
				new MySimpleOnGestureListener());

		// On API 14 and above the service runs in the foreground with notification id 300, which
		// keeps it less likely to be killed while the popup shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification notification = new NotificationCompat.Builder(
					getApplicationContext())
					.setSmallIcon(R.drawable.notification)
					.setContentTitle("Video Popup player").build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(300, notification);
		}

		phoneStateListener = new PhoneStateListener() {
			// Set when a call paused playback, so only then does idle start it again.
			boolean pausedByCall;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both pause whichever player is active. Idle resumes what they
				// paused.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// In audio-only mode (9000) the background player is paused instead of the
					// video; after a failed audio start audioFallback is true and nothing is
					// paused.
					if (start_service7 == 9000) {
						if (audioFallback != null && !audioFallback) {
							if (audioPlayer != null) {
								if (audioPlayer.isPlaying()) {
									audioPlayer.pause();
									pausedByCall = true;
								}
							}
						}

					} else {

						if (video != null) {
							if (video.isPlaying()) {
								video.pause();
								pausedByCall = true;
								play.setBackgroundResource(R.drawable.play_1);
							}
						}
					}

				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
					pausedByCall = false;
					if (start_service7 == 9000) {
						if (audioFallback != null && !audioFallback) {
							if (audioPlayer != null) {
								audioPlayer.start();
							}
						}

					} else {

						// Video mode resumes the VodView and switches the button icon back to
						// pause.
						video.start();
						play.setBackgroundResource(R.drawable.pause_1);
					}

				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (start_service7 == 9000) {
						if (audioFallback != null && !audioFallback) {
							if (audioPlayer != null) {
								if (audioPlayer.isPlaying()) {
									audioPlayer.pause();
									pausedByCall = true;
								}
							}
						}

					} else {

						if (video != null) {
							if (video.isPlaying()) {
								play.setBackgroundResource(R.drawable.play_1);
								video.pause();
								pausedByCall = true;
							}
						}
					}

				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		// Registered only if the telephony service exists; onDestroy unregisters with LISTEN_NONE
		// so the listener no longer fires for a stopped service.
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	public void onDestroy() {
		// Stops the Home watcher, unregisters the call listener and removes both pending handler
		// tasks so none of them run against this instance after it is destroyed; window removal is
		// done by the paths that call stopSelf.
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
		}
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		hideControlsHandler.removeCallbacks(hideControlsTask);
		super.onDestroy();

	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {

		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Inflates the overlay layout, finds the controls, attaches their listeners and adds the
	 * window; it relies on params, wm, utils and settings already being set in onCreate.
	 */
	public void inflateview() {
		myView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.vpp_xml, null);

		mScaleGestureDetector = new ScaleGestureDetector(this,
				new MyScaleGestureListener());
		video = (VodView) myView.findViewById(R.id.videoView);
		seek = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		currentTime = (TextView) myView.findViewById(R.id.mplayer_curpos);
		totaltime = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		shuffle = (Button) myView.findViewById(R.id.suffle_btn);
		sound = (Button) myView.findViewById(R.id.popup_btn);
		play = (Button) myView.findViewById(R.id.play_btn);

		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		up_layout = (RelativeLayout) myView.findViewById(R.id.up_layout);

		forward = (Button) myView.findViewById(R.id.forword_btn);
		backward = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);

		subtitlebox = (VideoPopup_SubtitleView) myView.findViewById(R.id.subs_box);

		subtitleViewInternal = (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		// The skip buttons stay hidden, though the fullscreen button and minimizeMethod still
		// toggle their clickability and alpha with the other controls.
		forward.setVisibility(View.GONE);
		backward.setVisibility(View.GONE);

		seek.setOnSeekBarChangeListener(this);
		seek.setProgress(0);
		// The seek bar works on a 0 to 100 scale; utils converts between that scale and
		// milliseconds in the refresh task and in onStopTrackingTouch.
		seek.setMax(100);
		fullscreen = (Button) myView.findViewById(R.id.fullscreenplayer);

		app = (Button) myView.findViewById(R.id.app);
		// These labels get a first value here; mUpdateTimeTask keeps them current once
		// updateProgressBar has started its loop.
		long totalDuration = video.getDuration();
		currentTime.setText("" + utils.milliSecondsToTimer(video.getCurrentPosition()));
		totaltime.setText("" + utils.milliSecondsToTimer(totalDuration));
		
			// hides the controls if they are still shown
			hideControlsTask = new Runnable() {
			    public void run() {
			       // Hiding only when both bars are visible matters, because togglevisibility on
			       // hidden controls would show them instead.
			       if (up_layout.isShown() && bottomLayout.isShown()) {
			    	   
			    	   togglevisibility();
			            	
			    	}
			    }
			};
			
			
		// A restore takes the values saved by the minimize button; a fresh start reads the
		// preferences and the gallery's current position. On restore backgroundPlay keeps whatever
		// value this instance already holds.
		if (start_service7 == 10000) {
			currentSongIndex = currentSongIndexatMinimize;
			showSubtitle = showSubtitleatMinimize;
			showInternalSubtitle = showInternalSubtitleatMinimize;
		} else {
			backgroundPlay = settings.getbackgroundplayingPopup();

			showSubtitle = settings.getSubtitle();
		
			currentSongIndex = GridViewAdapterVideoNew.currentpos;

			showInternalSubtitle = settings.getInternalSubtitle();
		}

		// The external subtitle box is shown only when external subtitles are on; internal
		// subtitles get their visibility later from onInfo.
		if (showSubtitle) {
			subtitlebox.setVisibility(View.VISIBLE);

		} else if (showInternalSubtitle) {

		}

		// In fullscreen this shrinks the window back; otherwise it opens the app, disables and
		// dims the controls, and starts a thread that waits for the app to reach the foreground
		// before filling the screen.
		fullscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {

				if (flag_fullscreen) {
					minimizeMethod();

				} else {
					StaaticVariable.OpenApp(ConAppopenService);
					fullscreen.setClickable(false);
					app.setClickable(false);
					mini.setClickable(false);
					backward.setClickable(false);
					forward.setClickable(false);
					play.setClickable(false);
					shuffle.setClickable(false);
					sound.setClickable(false);
					cross.setClickable(false);

					fullscreen.setAlpha(0.5f);
					app.setAlpha(0.5f);
					mini.setAlpha(0.5f);
					backward.setAlpha(0.5f);
					forward.setAlpha(0.5f);
					play.setAlpha(0.5f);
					shuffle.setAlpha(0.5f);
					sound.setAlpha(0.5f);
					cross.setAlpha(0.5f);

					// watching must be set before the thread starts, or the loop would exit on its
					// first check.
					watching = true;
					appOpenThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Polls every 100 ms until the app opened above is in the foreground, then
							// fills the screen on the main thread. minimizeMethod clears watching.
							while (watching) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
								if (!isAppIsInBackground(getApplicationContext())) {
									watching = false;
									mHandler.post(new Runnable() {
										public void run() {
											// Not yet fullscreen, so minimizeMethod enables the controls again.
											minimizeMethod();
											flag_fullscreen = true;
											orientationEnforcer.start();
											videoFrame.setBackgroundResource(R.color.popup_background_transparent);
											params.x = 0;
											params.y = 0;
											params.gravity = Gravity.CENTER;
											// The window is sized for landscape: height is the
											// short side and width follows the ratio, capped at
											// the long side. On a 1080x1920 screen a 16:9 video
											// gives 1080 high and 1920 wide; a 2.35:1 video gives
											// 2538, capped to 1920 wide and 817 high.
											params.height = screenwidth;
											params.width = (int) (params.height * videoProportion);
											if (params.width > screenheight) {
												params.width = screenheight;
												params.height = (int) (params.width / videoProportion);
											}
											video.setFixedVideoSize(params.width, params.height);
											fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
											wm.updateViewLayout(myView, params);
										}
									});
								}
							}
						}
					});
					appOpenThread.start();

				}

			}

		});

		// Shows a toast, clears the URL and the static instance, stops the service and removes the
		// window; returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		video.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(), "Video Format Not Supported. Playing Next Video",
						Toast.LENGTH_SHORT).show();
				previous_url_service5 = null;
				ConAppopenService = null;
				stopSelf();
				wm.removeView(myView);
				return true;

			}
		});
		subtitleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SubtitleListMethod();

			}
		});

		// Completion only resets the play icon; playback does not advance to another video here.
		video.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				
				play.setBackgroundResource(R.drawable.play_1);
			}
		});

		// Launches VideoPopup_FirstScreen as a launcher-style main intent only when the app is not
		// already in the foreground; FLAG_ACTIVITY_NEW_TASK is needed because the start comes from
		// a service context, and any exception is ignored.
		app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (isAppIsInBackground(getApplicationContext())) {
					try {
						Intent intent = new Intent(AppopenService.this,
								VideoPopup_FirstScreen.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(intent);

					} catch (Exception e) {
					}
				}

			}
		});

		// Reloads the same URI at the current position and lets the prepared listener flip the
		// mute state; soundButtonClicked tells that listener the prepare came from this button.
		sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				soundButtonClicked = true;

				try {

					int pos = video.getCurrentPosition();

					Uri uri = Uri.parse(previous_url_service5);

					if (subtitlebox != null) {

						// The subtitle box is detached from the old player before the reload and
						// attached to the new one in onPrepared.
						subtitlebox.setPlayer(null);

					}
					video.setVideoURI(uri);
					video.seekTo(pos);
					play.setBackgroundResource(R.drawable.pause_1);
					video.start();

				} catch (Exception e) {

				}

				// Replaces the prepared listener set by onStartCommand until the next
				// onStartCommand sets it again; this one does no window sizing and no
				// internal-subtitle setup.
				video.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {

						if (showSubtitle && previous_url_service5 != null) {

							if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service5))) {
								
								subtitlebox.setVisibility(View.VISIBLE);
								subtitlebox.setPlayer(mp);

								try {
									subtitlebox.setSubSource(getSubtitlePath(previous_url_service5),
											"application/x-subrip");
								} catch (Throwable e) {
									e.printStackTrace();
								}
							} else {
								subtitlebox.setText("");
								
								subtitlebox.setVisibility(View.GONE);

								subtitlebox.setPlayer(mp);

								try {
									subtitlebox.setSubSource(null, "application/x-subrip");
								} catch (Throwable e) {
									e.printStackTrace();
								}

							}

						}

						// flag_volume true means muted, so the first press (flag false) mutes the
						// player, sets the mute icon and sets the flag.
						if (soundButtonClicked) {
							soundButtonClicked = false;

							if (flag_volume) {
								sound.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
								flag_volume = false;

							} else {
								
								mp.setVolume(0, 0);
								sound.setBackgroundResource(R.drawable.mute_blue_60);
								flag_volume = true;
							}
						} else {

							// A prepare not caused by this button reapplies the current mute state
							// instead of toggling it.
							if (flag_volume) {

								mp.setVolume(0, 0);
								sound.setBackgroundResource(R.drawable.mute_blue_60);
							} else {

								sound.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
							}

						}

					}
				});

			}
		});

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (video.isPlaying()) {
					play.setBackgroundResource(R.drawable.play_1);
					video.pause();
				} else {
					play.setBackgroundResource(R.drawable.pause_1);
					video.start();
				}

			}
		});

		mini = (Button) myView.findViewById(R.id.minimize);
		cross = (Button) myView.findViewById(R.id.cross);

		// Saves position, index and subtitle choices to statics, switches to mode 9000, then
		// either removes the window and keeps audio playing in this service, or posts a reopen
		// notification and stops the service; exceptions are ignored.
		mini.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 hideControlsHandler.removeCallbacks(hideControlsTask); 
				
				try {

					if (flag_fullscreen) {
						orientationEnforcer.stop();
					}

					// Read before the window is removed, so background audio or a later restore
					// resumes from this point.
					pos6 = video.getCurrentPosition();
					// While start_service7 is 9000, call-state changes act on audioPlayer and
					// Home presses are ignored.
					start_service7 = 9000;
					currentSongIndexatMinimize = currentSongIndex;
					showSubtitleatMinimize = showSubtitle;
					showInternalSubtitleatMinimize = showInternalSubtitle;

					if (subtitlebox != null) {
						subtitlebox.setPlayer(null);
					}

					if (backgroundPlay) {
						wm.removeView(myView);
						playAudioinBackGround();

					} else {

						Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications",
								Toast.LENGTH_LONG).show();

						foregroundNotification(1);

						wm.removeView(myView);
						ConAppopenService = null;

						stopSelf();

					}

				} catch (Exception e) {
				}
			}
		});

		// Closes the popup fully: the URL is cleared, so the minimize snapshot cannot be reloaded
		// from it, then the window is removed and the service stops.
		cross.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				 hideControlsHandler.removeCallbacks(hideControlsTask); 
				try {

					if (flag_fullscreen) {
						orientationEnforcer.stop();
					}
					previous_url_service5 = null;
					wm.removeView(myView);

					ConAppopenService = null;
					stopSelf();

				} catch (Exception e) {
				}
			}
		});

		myView.setOnTouchListener(new OnTouchListener() {
			// Points at the same object as params, so drags and the sizing code share x, y, width
			// and height.
			WindowManager.LayoutParams updatedParameters = params;
			double x;
			double y;
			double pressedX;
			double pressedY;

			public boolean onTouch(View v, MotionEvent motionEvent) {

				mScaleGestureDetector.onTouchEvent(motionEvent);
				mGestureDetector.onTouchEvent(motionEvent);

				switch (motionEvent.getAction()) {
				// On press the window origin and the finger's screen position are remembered; each
				// move applies the finger's offset since the press to that origin.
				case MotionEvent.ACTION_DOWN: {
					x = updatedParameters.x;
					y = updatedParameters.y;
					pressedX = motionEvent.getRawX();
					pressedY = motionEvent.getRawY();
					break;
				}
				case MotionEvent.ACTION_MOVE: {

					// Example: a window at x 0 pressed at raw x 500 and moved to 620 gets x 120.
					updatedParameters.x = (int) (x + (motionEvent.getRawX() - pressedX));
					updatedParameters.y = (int) (y + (motionEvent.getRawY() - pressedY));

					// Limits keep the centre within half a screen of the middle. On a 1080x1920
					// portrait screen the normal window clamps x to 540 and y to 960; fullscreen,
					// which is landscape, swaps them to 960 for x and 540 for y.
					if (flag_fullscreen) {
						if (updatedParameters.y > screenwidth / 2) {
							updatedParameters.y = screenwidth / 2;
						}
						if (updatedParameters.y < -(screenwidth / 2)) {
							updatedParameters.y = -(screenwidth / 2);
						}
						if (updatedParameters.x > screenheight / 2) {
							updatedParameters.x = screenheight / 2;
						}
						if (updatedParameters.x < -(screenheight / 2)) {
							updatedParameters.x = -(screenheight / 2);
						}
					} else {
						if (updatedParameters.y > screenheight / 2) {
							updatedParameters.y = screenheight / 2;
						}
						if (updatedParameters.y < -(screenheight / 2)) {
							updatedParameters.y = -(screenheight / 2);
						}
						if (updatedParameters.x > screenwidth / 2) {
							updatedParameters.x = screenwidth / 2;
						}
						if (updatedParameters.x < -(screenwidth / 2)) {
							updatedParameters.x = -(screenwidth / 2);
						}
					}
					wm.updateViewLayout(myView, updatedParameters);
					break;

				}
				}

				return false;
			}
		});

		// Adding the overlay can throw BadTokenException or another exception; both are ignored,
		// leaving the service running without a visible window.
		try {
			wm.addView(myView, params);
		} catch (BadTokenException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Created with the service on its main thread; runs the progress loop and carries the
	 * fullscreen thread's result back to the UI.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Update timer on seekbar
	 * */
	
	public void updateProgressBar() {
	     
	    // Starts the 100 ms refresh loop. Each call posts another chain of callbacks, and only the
	    // seek bar handlers and onDestroy remove them.
	    mHandler.postDelayed(mUpdateTimeTask, 100);        
	 
	}   
	
	/**
	 * Reads duration and position, writes both labels, sets the seek bar from utils on its 0 to
	 * 100 scale, then reposts itself 100 ms later until removed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
			    public void run() {
			        long totalDuration = video.getDuration();
			        long currentDuration = video.getCurrentPosition();
			 
			        // Displaying Total Duration time
			        totaltime.setText(""+ utils.milliSecondsToTimer(totalDuration));
			        // Displaying time completed playing
			        currentTime.setText(""+utils.milliSecondsToTimer(currentDuration));
			        
			        // Updating progress bar
			        int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			        seek.setProgress(progress);
			 
			        // Running this thread after 100 milliseconds
			        mHandler.postDelayed(this, 100);
			    }
			 };

	/**
	 * Builds an ongoing notification titled with the file name of the current URL, for example
	 * clip.mp4 from /sdcard/a/clip.mp4, whose tap opens StartServiceAppopenservice; it is posted
	 * through NotificationManager with the id field, not through startForeground.
	 * previous_url_service5 must not be null, since new File(null) throws NullPointerException.
	 */
	protected Notification foregroundNotification(int notificationId) {

		myNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service5).getName()).setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this, id, new Intent(this, StartServiceAppopenservice.class),
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();

		myNotification.flags = myNotification.flags | Notification.FLAG_ONGOING_EVENT;
		// Setting FLAG_AUTO_CANCEL directly on flags makes a tap dismiss the notification,
		// whatever setAutoCancel(false) set in the builder.
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(id, myNotification);

		return myNotification;
	}

	/**
	 * Same content as foregroundNotification, but passed to startForeground with the caller's id
	 * (55 from playAudioinBackGround) so the service stays in the foreground while only audio
	 * plays.
	 */
	protected Notification foregroundBackNotification(int notificationId) {

		Intent myIntent = new Intent(this, StartServiceAppopenservice.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myNotification = new NotificationCompat.Builder(this).setContentTitle("Video Popup Player")
				.setContentText(new File(previous_url_service5).getName()).setTicker("Notification!")
				.setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(this, 5, myIntent, 0))
				.setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();

		startForeground(notificationId, myNotification);

		return myNotification;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try{
		// Schedules the first auto-hide 20 seconds after each start command; any exception is
		// ignored.
		hideControlsHandler.postDelayed(hideControlsTask, 20000); 
		}
		catch(Exception e){}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// onInfo, which builds the internal subtitle track list, is attached only on API 17
			// and above.
			video.setOnInfoListener(this);
		}
		try {

			currentSongIndex = GridViewAdapterVideoNew.currentpos;
		

		} catch (Exception e) {

		}

		if (flag_incoming_call) {
			video.start();
			play.setBackgroundResource(R.drawable.pause_1);
		}

		try {

			// Restore branch: with background play it re-adds the window, takes the audio position
			// as pos6, stops and releases the audio player, resets mute and leaves fullscreen;
			// then the video reloads and seeks to pos6.
			if (start_service7 == 10000) {

				if (backgroundPlay) {

					try {
						wm.addView(myView, params);
					} catch (BadTokenException e) {
					}

					pos6 = audioPlayer.getCurrentPosition();

					audioPlayer.stop();
					audioPlayer.release();
					// The new prepared listener sets full volume and the volume icon, so the mute
					// flag is cleared to match.
					if (flag_volume) {
						sound.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}

					if (flag_fullscreen) {
						minimizeMethod();
					}

				}

				video.setVideoURI(Uri.parse(previous_url_service5));
				video.seekTo(pos6);
				play.setBackgroundResource(R.drawable.pause_1);
				video.start();
				pos6 = 0;
				updateProgressBar();

			} else {
				// Fresh start: the URL from Appopen.url_app_video is kept in previous_url_service5
				// for later reloads, minimize, and notifications.
				url = Appopen.url_app_video;
				previous_url_service5 = url;

				video.setVideoURI(Uri.parse(url));

			}

		} catch (Exception e) {
		}

		try {

			if (start_service7 == 10000) {
				if (audioFallback != null && audioFallback) {
					backgroundPlay = settings.getbackgroundplayingPopup();
					audioFallback = false;
				} 
				// Setting 3 makes the next start command take the fresh-start path.
				start_service7 = 3;

			} else {

				// Fresh start: begins playback and the 100 ms progress loop; sizing waits for the
				// prepared listener.
				video.start();
				seek.setProgress(0);
				seek.setMax(100);
				updateProgressBar();

			}

		} catch (Exception e) {
		}

		// On each prepare: hooks internal subtitles on API 16 and above, loads an .srt beside the
		// video if present, sizes the window to the video's ratio, sets full volume and shows the
		// controls.
		video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				if (showInternalSubtitle) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						
						timedtextListenerMethod(mp);
					}
				}

				if (showSubtitle && previous_url_service5 != null) {

					if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service5))) {
						
						subtitlebox.setVisibility(View.VISIBLE);

						subtitlebox.setPlayer(mp);

						try {
							subtitlebox.setSubSource(getSubtitlePath(previous_url_service5),
									"application/x-subrip");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						subtitlebox.setText("");
						
						subtitlebox.setVisibility(View.GONE);


						subtitlebox.setPlayer(mp);

						try {
							subtitlebox.setSubSource(null, "application/x-subrip");
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}

				}

				videoHeight = mp.getVideoHeight();
				videoWidth = mp.getVideoWidth();

				videoProportion = (float) videoWidth / videoHeight;

				if (flag_fullscreen) {
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;

					// Same landscape sizing as the fullscreen button's thread, used when a video
					// is prepared while already fullscreen.
					params.height = screenwidth;

					params.width = (int) (params.height * videoProportion);
					if (params.width > screenheight) {

						params.width = screenheight;
						params.height = (int) (params.width / (videoProportion));
					}
					video.setFixedVideoSize(params.width, params.height);

					fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				} else {

					// The normal popup has a fixed width in dp chosen by orientation, and the
					// height follows the ratio: a width of 600 px and a 1280x720 video give a
					// height of 337.
					if (videoHeight > videoWidth) {
						params.width = dpToPx(StaaticVariable.Portrait_Width);
						params.height = (int) (params.width / (videoProportion));
						video.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);
					} else {
						params.width = dpToPx(StaaticVariable.Landscape_width);
						params.height = (int) (params.width / (videoProportion));
						video.setFixedVideoSize(params.width, params.height);
						wm.updateViewLayout(myView, params);
					}

				}
				sound.setBackgroundResource(R.drawable.volume_icon);
				mp.setVolume(100, 100);
				bottomLayout.setVisibility(View.VISIBLE);
				up_layout.setVisibility(View.VISIBLE);
			}
		});

		// START_NOT_STICKY tells the system not to recreate the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onProgressChanged(SeekBar Seekbar, int arg1, boolean fromUser) {
		
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {

		// Stops the refresh loop while the thumb is dragged so the task does not move the bar
		// under the finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// Converts the released bar position to milliseconds, seeks there, and restarts the
		// refresh loop.
		mHandler.removeCallbacks(mUpdateTimeTask);
		video.seekTo(utils.progressToTimer(seekbar.getProgress(), video.getDuration()));
		updateProgressBar();
	}

	private class MySimpleOnGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// A confirmed single tap restarts the 20-second hide countdown, then shows or hides
			// the controls.
			hideControlsHandler.removeCallbacks(hideControlsTask); 
			hideControlsHandler.postDelayed(hideControlsTask, 20000); 
			togglevisibility();
			return true;
		}
	}

	/**
	 * Pinch resizing: onScaleBegin starts mW and mH from the window's current size, and each
	 * onScale multiplies them by the scale factor, so 600x337 at factor 1.1 becomes 660x370.
	 */
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		private int mH;
		private int mW;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mW = (int) (mW * detector.getScaleFactor());
			mH = (int) (mH * detector.getScaleFactor());
			bottomLayout.setVisibility(View.GONE);
			up_layout.setVisibility(View.GONE);
			if (videoHeight > videoWidth) {

				// A new size is applied only if it stays wider than the default popup width for
				// the video's orientation and shorter than screenheight; other steps leave the
				// window unchanged.
				if ((mW > dpToPx(StaaticVariable.Portrait_Width)) && (mH < screenheight)) {

					params.width = mW;
					params.height = mH;
					video.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView, params);
				}
			} else {

				if ((mW > dpToPx(StaaticVariable.Landscape_width)) && (mH < screenheight)) {
					params.width = mW;
					params.height = mH;
					video.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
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
			up_layout.setVisibility(View.GONE);
			mW = myView.getWidth();
			mH = myView.getHeight();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	}

	public int dpToPx(int input) {
		// Multiplies by the display density and adds 0.5 before truncating, which rounds to the
		// nearest pixel: 101 dp at density 1.5 is 151.5, giving 152.
		return (int) ((input * getResources().getDisplayMetrics().density) + 0.5f);
	}

	/**
	 * Scans the running services and returns true at the first whose class name equals servicename
	 * exactly, false if none match.
	 */
	public static boolean isMyServiceRunning(Context context, String servicename) {
		boolean isServiceRunning = false;

		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (servicename.equals(service.service.getClassName())) {
				isServiceRunning = true;
				return isServiceRunning;
			}
		}

		return isServiceRunning;

	}

	public void togglevisibility() {

		// isShown also needs the window attached and every ancestor visible; if either bar fails
		// it, all three controls are shown.
		if (up_layout.isShown() && bottomLayout.isShown()) {

			up_layout.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

		} else {

			up_layout.setVisibility(View.VISIBLE);
			play.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			play.invalidate();
			up_layout.invalidate();
			bottomLayout.invalidate();
		}

	}

	private void startHomeWatcher() {
		homeWatcher = new VideoPopup_HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {

				// In audio-only mode the window is already removed, so Home presses are ignored;
				// otherwise minimizeMethod either leaves fullscreen or re-enables the controls.
				if (start_service7 != 9000) {

					minimizeMethod();

				}

			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		homeWatcher.startWatch();

	}

	@SuppressLint("NewApi")
	public void minimizeMethod() {
		if (flag_fullscreen) {

			flag_fullscreen = false;

			// Stops the orientation enforcer started when fullscreen was entered.
			orientationEnforcer.stop();

			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreen.setBackgroundResource(R.drawable.screen_zoomin_popup);

			if (videoHeight > videoWidth) {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;
				params.width = dpToPx(StaaticVariable.Portrait_Width);
				params.height = (int) (params.width / (videoProportion));
				video.setFixedVideoSize(params.width, params.height);
				try {

					// updateViewLayout throws IllegalArgumentException when myView is not attached
					// to the window manager, as after minimize; that case is ignored.
					wm.updateViewLayout(myView, params);

				} catch (IllegalArgumentException e) {
				}

			} else {
				params.x = 0;
				params.y = 0;
				params.gravity = Gravity.CENTER;

				params.width = dpToPx(StaaticVariable.Landscape_width);
				params.height = (int) (params.width / (videoProportion));
				video.setFixedVideoSize(params.width, params.height);
				try {

					wm.updateViewLayout(myView, params);

				} catch (IllegalArgumentException e) {
				}
			}

		} else {

			fullscreen.setClickable(true);
			app.setClickable(true);
			mini.setClickable(true);
			backward.setClickable(true);
			forward.setClickable(true);
			play.setClickable(true);
			shuffle.setClickable(true);
			sound.setClickable(true);
			cross.setClickable(true);

			fullscreen.setAlpha(1.0f);
			app.setAlpha(1.0f);
			mini.setAlpha(1.0f);
			backward.setAlpha(1.0f);
			forward.setAlpha(1.0f);
			play.setAlpha(1.0f);
			shuffle.setAlpha(1.0f);
			sound.setAlpha(1.0f);
			cross.setAlpha(1.0f);

			// watching is cleared only while the thread is still alive.
			if (appOpenThread != null) {
				if (appOpenThread.isAlive()) {
					watching = false;
				}
			}

		}
	}

	private boolean isAppIsInBackground(Context context) {
		// Starts as true and becomes false only when a match is found: above API 20 a
		// foreground-importance process listing this package, on older versions a top activity
		// from this package in the most recent task.
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {

			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}


		}

		return isInBackground;
	}

	Thread appOpenThread;
	Boolean watching = true;

	boolean backgroundPlay = false;

	/**
	 * Creates a new MediaPlayer on the same URL, prepares it synchronously, loops it and starts
	 * from pos6; on success it matches the mute and paused state and goes foreground, otherwise it
	 * sets audioFallback, posts the reopen notification and stops the service.
	 */
	protected void playAudioinBackGround() {

		audioPlayer = new MediaPlayer();

		try {
			audioPlayer.setDataSource(previous_url_service5);
			audioPlayer.prepare();
			audioPlayer.setLooping(true);
			audioPlayer.seekTo(pos6);
			audioPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Looping, seeking and starting are skipped if prepare threw. In that case isPlaying stays
		// false and the else branch reports the error.

		if (audioPlayer.isPlaying()) {

			try {
				if (flag_volume) {
					audioPlayer.setVolume(0, 0);
				}
				// If the video was paused at minimize, the audio starts and is paused at once, so
				// it resumes paused.
				if (!video.isPlaying()) {
					audioPlayer.pause();
				}

			} catch (Exception e) {
			}

			foregroundBackNotification(55);

		} else {
			// This flag makes the call-state handling skip audioPlayer. The next restore re-reads
			// the background-play setting.
			audioFallback = true;
			foregroundNotification(1);
			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
			ConAppopenService = null;
			stopSelf();

		}

		// Shown on both branches, after the failure toast when the audio could not start.
		Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * url must not be null. A dot in a folder name with none in the file name cuts there:
	 * /x.y/clip becomes /x.srt.
	 */
	protected String getSubtitlePath(String url) {

		// The subtitle path swaps everything after the last dot for ".srt", so /a/b.mp4 becomes
		// /a/b.srt. A URL with no dot just gets ".srt" appended.
		int dot = url.lastIndexOf(".");
		return (dot < 0 ? url : url.substring(0, dot)) + ".srt";
	}

	@SuppressLint("NewApi")
	protected void timedtextListenerMethod(MediaPlayer mp) {

		// Each timed-text cue replaces the internal subtitle text; a cue with no text clears it,
		// and a null cue leaves the text unchanged.
		mp.setOnTimedTextListener(new OnTimedTextListener() {

			@Override
			public void onTimedText(MediaPlayer arg0, TimedText arg1) {

				if (arg1 != null) {
					if (arg1.getText() != null) {

						subtitleViewInternal.setText(arg1.getText());
					} else {
						subtitleViewInternal.setText("");
					}
				}

			}
		});

	}

	/**
	 * Count of non-timed-text tracks before the first timed-text track; with selectedTrackNumber
	 * it maps between dialog slots and MediaPlayer track indexes.
	 */
	int tracksBeforeTimedText = 0;
	ArrayList<String> SubtitleList = new ArrayList<String>();
	/**
	 * The player last seen in onInfo; the subtitle dialog selects tracks on it.
	 */
	MediaPlayer mediaplayerGlobalforSubtitle;
	int selectedTrackNumber = 0;
	boolean showInternalSubtitle = false;
	boolean showSubtitle = false;
	boolean soundButtonClicked = false;

	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// When internal subtitles are on, each info event rebuilds the track list from scratch and
		// selects the first timed-text track; the method returns true for all events.
		if (showInternalSubtitle) {

			mediaplayerGlobalforSubtitle = mp;

			TrackInfo[] trackInfo = mp.getTrackInfo();

			if (!SubtitleList.isEmpty()) {
				SubtitleList.clear();
			}
			selectedTrackNumber = 0;
			SubtitleList.add(0, "Disable");
			tracksBeforeTimedText = 0;
			boolean loadtrack = true;

			for (int i = 0; i < trackInfo.length; i++) {

				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					if (loadtrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
					if (loadtrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (loadtrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// Each timed-text track takes the next slot after "Disable" at 0. Only the other
					// tracks before the first one are counted, so with one video and one audio track,
					// slot 1 maps back to track 1 + (2 - 1) = 2.
					SubtitleList.add("Track " + SubtitleList.size() + " - [" + trackInfo[i].getLanguage() + "]");
					if (loadtrack) {
						
						mp.selectTrack(i);
						selectedTrackNumber = i;
						loadtrack = false;
					}

				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
					if (loadtrack) tracksBeforeTimedText++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					if (loadtrack) tracksBeforeTimedText++;
				}

			}

			// Internal subtitle text and the subtitle button are shown only when a timed-text
			// track at a non-zero index was selected.
			if (selectedTrackNumber != 0) {
				subtitleViewInternal.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);

			} else {
				subtitleViewInternal.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}

		}

		return true;

	}

	@SuppressLint("InlinedApi")
	protected void SubtitleListMethod() {

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");

		String[] SubtitleArray = new String[SubtitleList.size()];

		SubtitleList.toArray(SubtitleArray);

		// The checked item reverses the slot-to-track mapping, so the selected track shows as
		// checked.
		builder.setSingleChoiceItems(SubtitleArray, ((selectedTrackNumber - (tracksBeforeTimedText - 1))),
				new DialogInterface.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// With timed-text tracks at indexes 2 and 3 after two other tracks,
						// choosing slot 2 selects track 2 - 1 + 2 = 3.
						selectedTrackNumber = tracksBeforeTimedText - 1 + which;
						// Choosing Disable only hides the text view; the player's selected track
						// is not changed.
						if (which == 0) {

							subtitleViewInternal.setVisibility(View.GONE);
						} else {

							subtitleViewInternal.setVisibility(View.VISIBLE);
							mediaplayerGlobalforSubtitle.selectTrack(tracksBeforeTimedText - 1 + which);
						}

						dialog.dismiss();

					}
				});
		AlertDialog dialog = builder.create();

		// A service has no activity window token, so the dialog window is given the system alert
		// type to appear over other apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

	}
}
