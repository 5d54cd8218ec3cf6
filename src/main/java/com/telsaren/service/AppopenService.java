/*
 * Runs a floating video player as a foreground service that draws a draggable, pinch-resizable
 * TYPE_PHONE overlay window. onCreate measures the screen, builds the shared window params,
 * inflates and adds the layout, starts home-key watching and registers a call-state listener.
 * onStartCommand then loads either Appopen.url_app_video or, when start_service7 is 10000, the
 * saved previous_url_service5 at pos6; its prepared listener sizes the window from the video's
 * aspect ratio. Minimize saves state into static fields and either continues as background audio
 * through audioPlayer or posts a notification and stops. A later start with start_service7 at
 * 10000 reads that saved state back.
 */
package com.telsaren.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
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
import android.media.MediaPlayer.OnInfoListener;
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
import android.view.ScaleGestureDetector.OnScaleGestureListener;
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

import com.telsaren.Appopen.Appopen;
import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.telsaren.player.Newpop_MainActivity;
import com.telsaren.player.Newpop_ScreenOrientationEnforcer;
import com.telsaren.player.VodView;
import com.telsaren.setting.AppSettings;
import com.telsaren.vdplayer.Newpop_FirstScreen;
import com.telsaren.vdplayer.Newpop_HomeWatcher;
import com.telsaren.vdplayer.Newpop_SubtitleView;
import com.telsaren.vdplayer.OnHomePressedListener;
import com.video.pplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnInfoListener so onInfo can list the embedded timed-text tracks, and
 * OnSeekBarChangeListener so dragging the progress bar can pause and restart the progress loop.
 */
public class AppopenService extends Service implements OnInfoListener,
OnSeekBarChangeListener
{
	/**
	 * Set to this service in onCreate and nulled when the popup is closed, fails, or stops after
	 * minimizing; the fullscreen button passes it to StaaticVariable.OpenApp.
	 */
	public static Context ConAppopenService;
	/** up_layout=top ; bottomLayout= bottom layout container;*/
	/**video=videoview; videoFrame=videoframe;*/
	Button backward,forward,mini,fullscreen,app,cross,sound,play,shuffle;
	Button subtitleButton; 
	LinearLayout bottomLayout; RelativeLayout up_layout;
	Utilities utils;
	/**
	 * The player inside the overlay window; its error, completion, prepared and info listeners are
	 * attached in inflateview, in onStartCommand and by the sound button.
	 */
	VodView video;
	RelativeLayout videoFrame;
	Newpop_SubtitleView subtitlebox;
	/**
	 * Started when the window goes fullscreen and stopped when it shrinks back, is minimized or is
	 * closed.
	 */
	Newpop_ScreenOrientationEnforcer orientationEnforcer;
	Newpop_MainActivity context;
	/** audioPlayer= for minimize media player*/
	TextView currentTime,totaltime,subtitleViewInternal;
	SeekBar seek;
	/**
	 * Polling thread started by the fullscreen button; it runs while watching is true.
	 */
	Thread appOpenThread;
	/**
	 * Loop condition for appOpenThread; cleared by the thread itself once the app is in the
	 * foreground, or by minimizeMethod.
	 */
	Boolean watching=true;
	/**
	 * screenwidth and screenheight are filled in onCreate in portrait terms: in landscape the
	 * display's width and height are swapped into them.
	 */
	int height, width,screenwidth, screenheight,h,w;
	/**
	 * id is 5 and serves as the notification id and request code in foregroundNotification.
	 */
	private int currentSongIndex=0; protected int id=5;
	protected boolean foreground=false, cancelNotification=false;
	/**
	 * Read from settings; when true, minimize hands playback to audioPlayer instead of stopping
	 * the service.
	 */
	boolean backgroundPlay=false;
	private View myView;
	Newpop_HomeWatcher homeWatcher;
	/**
	 * Created by playAudioinBackGround on minimize; stopped and released when a start with
	 * start_service7 at 10000 brings the popup back in the same instance.
	 */
	MediaPlayer audioPlayer; 
	int errorState=1;
	public boolean Flag_show;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;	
	/**
	 * True while the window fills the screen; it switches the drag limits and the sizing used in
	 * onPrepared and minimizeMethod.
	 */
	boolean flag_fullscreen=false;
	/**
	 * Set only when a ringing or off-hook state paused playback, so the idle state resumes
	 * playback only in that case.
	 */
	boolean flag_incoming_call=false;
	/** Registered in onCreate for call-state changes and unregistered in onDestroy. */
	PhoneStateListener phoneStateListener;
	/**
	 * True while muted; the sound button flips it in onPrepared after reloading the video.
	 */
	public boolean flag_volume=false;
	/**
	 * Static mode marker shared between service instances: the minimize button sets 9000,
	 * onStartCommand treats 10000 as a restore, and after a restore it is set to 3.
	 */
	public static int start_service7; 
	public static int app_flag1;
	/**
	 * Filled in onPrepared; a height greater than the width selects the portrait popup width.
	 */
	public static int videoWidth,videoHeight;
	/**
	 * Playback position carried from the video to audioPlayer on minimize and back on restore;
	 * cleared to 0 after the video seeks to it.
	 */
	public static int pos6;
	/**
	 * Current video path: set from Appopen.url_app_video on a normal start and reused on restore.
	 * Close and playback errors set it to null. Both notification builders need it to be non-null,
	 * because new File(null) throws.
	 */
	public static String previous_url_service5;
	/**
	 * One params object shared by the drag listener, the scale listener, the fullscreen and
	 * minimize sizing and onPrepared; each mutates it and then calls updateViewLayout.
	 */
	private WindowManager.LayoutParams params;
	private WindowManager wm;
	/**
	 * Set in onPrepared; a 1280x720 video gives about 1.778.
	 */
	float videoProportion; //Width / height
	NotificationManager notificationManager;
	private Notification notification;
	Notification myNotification;
	public static AppSettings settings;
	/**
	 * mHandler runs the progress loop and posts the fullscreen switch onto the main thread;
	 * hideControlsHandler schedules the automatic hiding of the controls.
	 */
	private Handler mHandler = new Handler(); 	 Handler hideControlsHandler = new Handler(); 
	/**
	 * hideControlsTask hides the controls 20 seconds after a start or after the last single tap.
	 */
	private boolean isShuffle=false; Runnable hideControlsTask;
	/**
	 * Repeats every 100 ms while posted; it is removed while the user drags the seek bar and in
	 * onDestroy.
	 */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		@Override
		public void run()
		{
			long totalDuration = video.getDuration();
			long currentDuration = video.getCurrentPosition();
			totaltime.setText(""+utils.milliSecondsToTimer(totalDuration)); 
			currentTime.setText(""+utils.milliSecondsToTimer(currentDuration));
			// seek's maximum is set to 100, so the percentage from utils is used directly as the
			// bar position.
			int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			seek.setProgress(progress);
			// Reposting itself keeps the loop alive; each updateProgressBar call adds another
			// copy, which is why callers remove it first.
			mHandler.postDelayed(this, 100);
		}
	};
	int p=1;
	String url;
	/**
	 * The three fields below are static, so a new instance started with start_service7 at 10000
	 * can restore the index and the subtitle flags saved by the minimize button.
	 */
	static int currentSongIndexatMinimize=0;
	static boolean showInternalSubtitleatMinimize=false;	
	static boolean showSubtitleatMinimize=false;	
	/**
	 * Set to true when background audio fails to start. A restore sets it back to false and reads
	 * backgroundPlay from settings again.
	 */
	static Boolean audioFallback=false;	
	/**
	 * Number of tracks before the first timed-text track, counted in onInfo; it maps dialog rows
	 * to track indices and back.
	 */
	int tracksBeforeTimedText=0;	

	/**
	 * Builds an ongoing notification named after the video file and posts it under id (5) without
	 * making the service foreground. Tapping it launches StartServiceAppopenservice through an
	 * activity PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing intent with that
	 * request code.
	 */
	protected Notification foregroundNotification(int notificationId)
	{
		myNotification = new NotificationCompat.Builder(this)
		.setContentTitle("Video Popup Player")
		.setContentText(new File(previous_url_service5).getName())
		.setTicker("Notification!")
		.setWhen(System.currentTimeMillis())
		.setContentIntent(PendingIntent.getActivity(this, id, new Intent(this,StartServiceAppopenservice.class),PendingIntent.FLAG_UPDATE_CURRENT))
		.setOngoing(true).setAutoCancel(false)
		.setSmallIcon(R.drawable.notification).build();
		myNotification.flags = myNotification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, myNotification);
		return myNotification;
	}
	
	/**
	 * Builds the same content but hands it to startForeground with notificationId, which is 55
	 * from playAudioinBackGround, so the service stays foreground while only audio plays. The
	 * request code is 5.
	 */
	protected Notification foregroundBackNotification(int notificationId)
	{
		Intent myIntent = new Intent(this,StartServiceAppopenservice.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myNotification = new NotificationCompat.Builder(this)
		.setContentTitle("Video Popup Player")		
		.setContentText(new File(previous_url_service5).getName())
		.setTicker("Notification!")	
		.setWhen(System.currentTimeMillis())		
		.setContentIntent(PendingIntent.getActivity(this, 5, myIntent, 0))
		.setOngoing(true)
		.setAutoCancel(false)
		.setSmallIcon(R.drawable.notification).build();		
		startForeground(notificationId, myNotification);
		return myNotification;
	}
	
	/**
	 * Index into getTrackInfo of the selected timed-text track; onInfo resets it to 0 and then
	 * sets it to the first timed-text track it finds.
	 */
	int selectedTrackNumber=0;
	boolean showInternalSubtitle=false,showSubtitle=false, soundButtonClicked=false;
	private String itemUrl=null;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Started-only service; binding is not supported.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		utils=new Utilities(); ConAppopenService=this;
		settings=AppSettings.getSettings(this);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			screenheight = windowManager.getDefaultDisplay().getWidth();
			screenwidth = windowManager.getDefaultDisplay().getHeight();
		}
		else
		{
			screenwidth = windowManager.getDefaultDisplay().getWidth(); 
			screenheight = windowManager.getDefaultDisplay().getHeight();
		}
		orientationEnforcer=new Newpop_ScreenOrientationEnforcer(this);
		// The window is not focusable, so key input goes to whatever is underneath, and
		// FLAG_LAYOUT_NO_LIMITS lets it be dragged partly off screen.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// With center gravity, params.x and params.y are offsets from the screen center, which is
		// why the drag limits are half the screen size.
		params.gravity = Gravity.CENTER;
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// inflateview uses params, wm, utils and settings, so it must run after they are set; it
		// also adds the window.
		inflateview(); 
		startHomeWatcher();
		mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());		
		// On API 14 and later the service becomes foreground under id 300 with a minimal
		// notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{		
			Notification notification=new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.notification).setContentTitle("Video Popup player").build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(300,notification);
		}		
		// Pauses whichever player is active: audioPlayer when start_service7 is 9000, after a
		// minimize into background audio, otherwise the popup video. Ringing and off-hook are
		// handled the same way.
		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				if(state == TelephonyManager.CALL_STATE_RINGING)
				{
					if(start_service7==9000)
					{
						// audioFallback true marks that background audio failed, in which case
						// audioPlayer is not to be touched.
						if(audioFallback!=null)
						if(audioFallback==false)
						if(audioPlayer!=null)
						if(audioPlayer.isPlaying())
						{
							flag_incoming_call=true;
							audioPlayer.pause();
						}						
					}
					else
					{
						if(video != null)
						if(video.isPlaying())
						{
							flag_incoming_call=true;
							video.pause();
							play.setBackgroundResource(R.drawable.play_1);
						}
					}
				}
				else if(state == TelephonyManager.CALL_STATE_IDLE && flag_incoming_call)
				{
					// On call end playback resumes only if the call paused it.
					flag_incoming_call=false;
					if(start_service7!=9000)
					{
						video.start();
						play.setBackgroundResource(R.drawable.pause_1);
					}
					else
					{
						if(audioFallback!=null)
						if(audioFallback==false)
						if(audioPlayer!=null)
						{
							audioPlayer.start();
						}
					}
				}
				else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
				{
					if(start_service7==9000)
					{
						if(audioFallback!=null)
						if(audioFallback==false)
						if(audioPlayer!=null)
						if(audioPlayer.isPlaying())
						{
							flag_incoming_call=true;
							audioPlayer.pause();
						}						
					}
					else
					{
						if(video != null)
						if(video.isPlaying())
						{
							flag_incoming_call=true;
							play.setBackgroundResource(R.drawable.play_1);
							video.pause();
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Registration is undone in onDestroy with LISTEN_NONE.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(telephonyManager != null)
		{
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onDestroy()
	{		
		// Stops home-key watching so the listener cannot call minimizeMethod after destruction.
		if (homeWatcher != null)
		{
			homeWatcher.stopWatch();
		}
		// The progress loop and the call listener must not reach this service once destroyed.
		mHandler.removeCallbacks(mUpdateTimeTask);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(telephonyManager != null)
		{
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();	
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	public void inflateview()
	{
		// Inflates the player layout, finds its views, restores or reads the index and subtitle
		// flags, wires every control, and finally adds the view to the window manager with params.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		myView = inflater.inflate(R.layout.vpp_xml, null);
		mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
		video = (VodView) myView.findViewById(R.id.videoView);
		seek=(SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		currentTime=(TextView) myView.findViewById(R.id.mplayer_curpos);
		totaltime=(TextView) myView.findViewById(R.id.mplayer_maxpos);		
		shuffle=(Button)myView.findViewById(R.id.suffle_btn);
		sound=(Button)myView.findViewById(R.id.popup_btn);
		play=(Button)myView.findViewById(R.id.play_btn);	
		bottomLayout=(LinearLayout) myView.findViewById(R.id.bottom_layout);
		up_layout=(RelativeLayout) myView.findViewById(R.id.up_layout);
		forward=(Button)myView.findViewById(R.id.forword_btn);
		backward=(Button)myView.findViewById(R.id.backword_btn);
		videoFrame=(RelativeLayout) myView.findViewById(R.id.video_frame);
		subtitlebox = (Newpop_SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleViewInternal=(TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton=(Button) myView.findViewById(R.id.subtitle_btn);
		// Skip buttons are hidden and get no click listeners, but minimizeMethod and the
		// fullscreen button still change their state and alpha.
		forward.setVisibility(View.GONE);  backward.setVisibility(View.GONE);		
		seek.setOnSeekBarChangeListener(this);
		seek.setProgress(0);
		// A range of 0 to 100 matches the percentage written by mUpdateTimeTask and read back in
		// onStopTrackingTouch.
		seek.setMax(100);
		fullscreen=(Button) myView.findViewById(R.id.fullscreenplayer);		
		app=(Button) myView.findViewById((R.id.app));		
		// No URI is set yet, so these labels only hold initial values until mUpdateTimeTask
		// refreshes them.
		long totalDuration = video.getDuration();
		currentTime.setText(""+utils.milliSecondsToTimer(video.getCurrentPosition()));
		totaltime.setText(""+utils.milliSecondsToTimer(totalDuration));		
		hideControlsTask=new Runnable()
		{
			@Override
			public void run()
			{
				// Only hides, never shows, so a pending run after the user has already hidden the
				// controls changes nothing.
				if(up_layout.isShown() && bottomLayout.isShown())
				{
					togglevisibility();
				}				
			}
		};		
		// A restore reuses the values saved by the minimize button; otherwise the index comes from
		// the gallery's current position and the flags come from settings.
		if(start_service7==10000)
		{
			currentSongIndex=currentSongIndexatMinimize;
			showSubtitle=showSubtitleatMinimize;
			showInternalSubtitle=showInternalSubtitleatMinimize;
		}
		else
		{
			backgroundPlay=settings.getbackgroundplayingPopup();
			showSubtitle=settings.getSubtitle();
			currentSongIndex=GridViewAdapterVideoNew.currentpos; 
			showInternalSubtitle=settings.getInternalSubtitle();
		}		
		if(showSubtitle)
		{
			subtitlebox.setVisibility(View.VISIBLE); 
		}
		else 
		if(showInternalSubtitle)
		{
		}		
		fullscreen.setOnClickListener
		(
				new OnClickListener(){
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v)
					{
						// When already fullscreen, a tap shrinks the window back. Otherwise it
						// opens the app, greys out every control and waits for the app to reach
						// the foreground.
						if (flag_fullscreen)
						{
							minimizeMethod();
						}
						else
						{
							StaaticVariable.OpenApp(ConAppopenService);	
							// The controls stay disabled until minimizeMethod's non-fullscreen
							// branch re-enables them, either from the posted runnable below or
							// from a Home press.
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
							watching=true;
							appOpenThread=new Thread(new Runnable()
							{								
								@Override
								public void run()
								{
									// Polls every 100 ms until the app opened above is in the
									// foreground, then fills the screen on the main thread.
									// minimizeMethod clears watching.
									while(watching)
									{
										try
										{
											Thread.sleep(100);
										}
										catch (InterruptedException e){}
										if(!isAppIsInBackground(getApplicationContext()))
										{
											watching=false;
											mHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													// Not yet fullscreen, so minimizeMethod enables the controls again.
													minimizeMethod();
													flag_fullscreen=true;
													orientationEnforcer.start();
													videoFrame.setBackgroundResource(R.color.popup_background_transparent);
													params.x=0;
													params.y=0;
													params.gravity=Gravity.CENTER;
													params.height=screenwidth;
													// With screenwidth 1080, screenheight 1920 and a
													// ratio of 2.0, the width becomes 2160, which is
													// over 1920, so it is clamped to 1920 and the height
													// becomes 960.
													params.width=(int)(params.height*videoProportion);
													if(params.width>screenheight)
													{
														params.width=screenheight;
														params.height=(int)(params.width/videoProportion);
													}
													video.setFixedVideoSize(params.width,params.height);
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
				}
		);	
		// On any playback error the popup is torn down: the URL and the context field are cleared,
		// the service stops and the window is removed. Returning true reports the error as
		// handled.
		video.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Toast.makeText(getApplicationContext(), "Video Format Not Supported. Playing Next Video", Toast.LENGTH_SHORT).show();
				previous_url_service5=null; ConAppopenService=null;
						stopSelf();
						wm.removeView(myView);						
						return true;
			}
		});	
		subtitleButton.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				SubtitleListMethod();				
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
					// Completion only swaps the icon; the progress loop keeps running.
					play.setBackgroundResource(R.drawable.play_1);
			}
		});	
		app.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Launches Newpop_FirstScreen as a launcher entry only when none of the
						// app's activities is in the foreground; launch failures are ignored.
						if (isAppIsInBackground(getApplicationContext()))
						{
							try
							{
								Intent intent = new Intent(AppopenService.this,Newpop_FirstScreen.class);								
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								startActivity(intent);
							}
							catch (Exception e){}
						}					
					}
				}
		);
		sound.setOnClickListener
		(
				new OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						// The mute toggle reloads the same URI at the current position so that the
						// new MediaPlayer reaches onPrepared, where the volume can be set. This
						// flag tells that listener the reload came from this button.
						soundButtonClicked=true;
						try
						{
							int pos=video.getCurrentPosition();
							Uri uri=Uri.parse(previous_url_service5);
							if(subtitlebox!=null)
								subtitlebox.setPlayer(null);		
							video.setVideoURI(uri);
							video.seekTo(pos);
							play.setBackgroundResource(R.drawable.pause_1);
							video.start();
						}							
						catch (Exception e)
						{
						}
						// This listener replaces the one set in onStartCommand, so prepares after
						// a mute toggle no longer resize the window.
						video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{
							@Override
							public void onPrepared(MediaPlayer mp)
							{
								if (showSubtitle)
								{
									if(previous_url_service5!=null)
									{
										if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service5)))
										{
											subtitlebox.setVisibility(View.VISIBLE);
											subtitlebox.setPlayer(mp);
											try
											{												
												subtitlebox.setSubSource(getSubtitlePath(previous_url_service5), "application/x-subrip");
											}
											catch (Throwable e)
											{
												e.printStackTrace();
											}													
										}
										else
										{
											subtitlebox.setText("");
											subtitlebox.setVisibility(View.GONE);
											subtitlebox.setPlayer(mp);
											try
											{
												subtitlebox.setSubSource(null, "application/x-subrip");
											}
											catch (Throwable e)
											{
												e.printStackTrace();
											}												
										}
									}
								}								
								// A prepare caused by this button flips flag_volume; any other
								// prepare through this listener reapplies the current state.
								if (soundButtonClicked)
								{
									soundButtonClicked = false;
									if (flag_volume)
									{
										sound.setBackgroundResource(R.drawable.volume_icon);
										mp.setVolume(100.0f, 100.0f);
										flag_volume = false;
									}
									else
									{
										mp.setVolume(0.0f, 0.0f);
										sound.setBackgroundResource(R.drawable.mute_blue_60);
										flag_volume = true;
									}
								}
								else
								{
									if(flag_volume)
									{
										mp.setVolume(0.0f, 0.0f);	
										sound.setBackgroundResource(R.drawable.mute_blue_60);
									}
									else
									{
										sound.setBackgroundResource(R.drawable.volume_icon);
										mp.setVolume(100.0f, 100.0f);
									}
								}
							}
						});					
					}	
				}		
		);
	
		play.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{				
						if(video.isPlaying())
						{
							play.setBackgroundResource(R.drawable.play_1);
							video.pause();
						}
						else
						{
							play.setBackgroundResource(R.drawable.pause_1);
							video.start();
						}
					}
				}
		);
			
		// mini and cross are looked up here, after the fullscreen listener that refers to them;
		// that listener reads them only when clicked.
		mini=(Button)myView.findViewById(R.id.minimize);
		cross=(Button)myView.findViewById(R.id.cross);
		mini.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{		
						// Cancels the pending auto-hide so it cannot touch a window that is being
						// removed.
						hideControlsHandler.removeCallbacks(hideControlsTask);
						try
						{
							if (flag_fullscreen)
							{
								orientationEnforcer.stop();
							}
							// Saves the position, mode, index and subtitle flags into static
							// fields so the next start with start_service7 at 10000 can restore
							// them.
							pos6=video.getCurrentPosition();
							start_service7=9000;
							currentSongIndexatMinimize=currentSongIndex;
							showSubtitleatMinimize=showSubtitle;
							showInternalSubtitleatMinimize=showInternalSubtitle;
							if(subtitlebox!=null)
								subtitlebox.setPlayer(null);	
							// With background play, the window goes away but the service stays
							// alive with audioPlayer; otherwise a notification is posted and the
							// service stops.
							if (backgroundPlay)
							{
								wm.removeView(myView);
								playAudioinBackGround();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();					
								foregroundNotification(1);
								wm.removeView(myView); ConAppopenService=null;
								stopSelf();							
							}									
						}
						catch (Exception e) 
						{
						}					
					}
				}
		);
		cross.setOnClickListener
		(
				new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{		
						// Close clears the URL, unlike minimize, and stops the service.
						hideControlsHandler.removeCallbacks(hideControlsTask);
						try
						{
							if (flag_fullscreen)
							{
								orientationEnforcer.stop();
							}
							previous_url_service5=null;
							wm.removeView(myView); ConAppopenService=null;
							stopSelf();	
						}
						catch (Exception e){}
					}
				}
		);
		myView.setOnTouchListener(new OnTouchListener() 
		{
			// This is the same object as params, so drags, resizing and the fullscreen sizing all
			// move one set of coordinates.
			WindowManager.LayoutParams updatedParameters = params;
			double x;
			double y;
			double pressedX;
			double pressedY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Both detectors see every event before the drag handling, so pinches and single
				// taps work on the same view that is dragged.
				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);				
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN: 
						x = updatedParameters.x;
						y = updatedParameters.y;
						pressedX = event.getRawX();
						pressedY = event.getRawY();						
						break;
					case MotionEvent.ACTION_MOVE: 
						// With a window at x 0 and a press at raw x 500, moving to raw x 560 sets
						// x to 60.
						updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
						updatedParameters.y = (int) (y + (event.getRawY() - pressedY));								
						// In fullscreen the limits swap screenwidth and screenheight, matching the
						// fullscreen sizing that takes its height from screenwidth. With
						// screenwidth 1080, y stays within plus or minus 540.
						if (flag_fullscreen)
						{
							if (updatedParameters.y > (screenwidth/2))
							{
								updatedParameters.y = (screenwidth/2);
							}
							if (updatedParameters.y < -(screenwidth/2))
							{
								updatedParameters.y = -(screenwidth/2);
							}
							if (updatedParameters.x > (screenheight/2))
							{
								updatedParameters.x = (screenheight/2);
							}
							if (updatedParameters.x < -(screenheight/2))
							{
								updatedParameters.x = -(screenheight/2);
							}
						}
						else
						{
							if (updatedParameters.y > (screenheight/2))
							{
								updatedParameters.y = (screenheight/2);
							}
							if (updatedParameters.y < -(screenheight/2))
							{
								updatedParameters.y = -(screenheight/2);
							}
							if (updatedParameters.x > (screenwidth/2))
							{
								updatedParameters.x = (screenwidth/2);
							}
							if (updatedParameters.x < -(screenwidth/2))
							{
								updatedParameters.x = -(screenwidth/2);
							}							
						}
						wm.updateViewLayout(myView, updatedParameters);
						break;
				default:
					break;
				}
				return false;
			}
		});
		// Failures to add the window are swallowed, so the service keeps running even when no
		// popup appears.
		try
		{
			wm.addView(myView, params);
		}
		catch (BadTokenException e){}
		catch (Exception e){}		
	}	

	/**
	 * Starts the 100 ms progress loop; a second call before removeCallbacks would run two copies.
	 */
	public void updateProgressBar()
	{
		mHandler.postDelayed(mUpdateTimeTask,100);
	}

	/**
	 * Schedules the auto-hide, resumes after a call, then either restores a minimized session
	 * (start_service7 at 10000) or loads Appopen.url_app_video. It then installs the prepared
	 * listener that sizes the window. START_NOT_STICKY keeps the system from recreating the
	 * service after it is killed.
	 */
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		try
		{
			  hideControlsHandler.postDelayed(hideControlsTask, 20000);
		}
		catch (Exception e){}
		// The info listener is attached only on API 17 and later, so onInfo and the embedded track
		// list exist only there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			video.setOnInfoListener(this);
		try
		{	
			currentSongIndex=GridViewAdapterVideoNew.currentpos;
		}
		catch (Exception e)
		{
		}
		// Resumes playback that an incoming call paused.
		if(flag_incoming_call)
		{
			video.start();
			play.setBackgroundResource(R.drawable.pause_1);
		}
		try
		{	
			if(start_service7==10000)
			{				
				// If this instance was playing background audio, the window is re-added, the audio
				// position is taken over, audioPlayer is released, and any mute is undone.
				if(backgroundPlay)
				{
					try
					{
						wm.addView(myView, params);	
					}
					catch(WindowManager.BadTokenException e){}
					pos6=audioPlayer.getCurrentPosition();				
					audioPlayer.stop();
					audioPlayer.release();
					if(flag_volume)
					{
						sound.setBackgroundResource(R.drawable.volume_icon);
						flag_volume=false;
					}
					if (flag_fullscreen)
					{
						minimizeMethod();
					}							
				}				
				// Reloads the saved URL, seeks to pos6 and starts playing, then clears pos6 so a
				// later restore does not reuse it.
				video.setVideoURI(Uri.parse(previous_url_service5));
				video.seekTo(pos6);
				play.setBackgroundResource(R.drawable.pause_1);								
				video.start();
				pos6=0;
				updateProgressBar();	
			}			
			else
			{
				url =Appopen.url_app_video;
				previous_url_service5=url;
				video.setVideoURI(Uri.parse(url));
			}
	  }
		catch (Exception e)
		{
		}
		try
		{
			// The second step of a restore marks the session as no longer restoring by setting
			// start_service7 to 3. A new video starts playing here and begins the progress loop.
			if(start_service7==10000)
			{
				if(audioFallback!=null)
				if(audioFallback==true)
				{
					 // In a fresh instance, the 10000 branch of inflateview does not read
					 // backgroundPlay, so it is read here after a failed background play.
					 backgroundPlay=settings.getbackgroundplayingPopup();
					 audioFallback=false;
				}
				start_service7=3;
			}
			else
			{
				video.start();
				seek.setProgress(0);
				seek.setMax(100);
				updateProgressBar();
			}
		}
		catch(Exception e)
		{
		}			

		// Runs for each prepare of the video until the sound button replaces it: it attaches the
		// subtitles, computes the aspect ratio, sizes the window and resets the volume.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{				
				// Show the internal subtitles embedded in the video file when enabled in settings
				if(showInternalSubtitle)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					timedtextListenerMethod(mp);
				}
				if (showSubtitle)
				{
					if (previous_url_service5 != null)
					{
						if (StaaticVariable.isFileExist(getSubtitlePath(previous_url_service5))) 
						{
							subtitlebox.setVisibility(View.VISIBLE);
							subtitlebox.setPlayer(mp);
							try 
							{
								subtitlebox.setSubSource(getSubtitlePath(previous_url_service5), "application/x-subrip");
							}
							catch (Throwable e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							subtitlebox.setText("");
							subtitlebox.setVisibility(View.GONE);
							subtitlebox.setPlayer(mp);
							try
							{
								subtitlebox.setSubSource(null, "application/x-subrip");
							}
							catch (Throwable e)
							{
								e.printStackTrace();
							}
						}
					}
				}				
				videoHeight=mp.getVideoHeight();
				videoWidth=mp.getVideoWidth();
				// A 720x1280 portrait video gives 0.5625, so a popup width of 400 px gets a height
				// of 711 px.
				videoProportion=(float)videoWidth/(float)videoHeight;	
				if(flag_fullscreen)
				{
					params.x=0;
					params.y=0;
					params.gravity=Gravity.CENTER;
					params.height=screenwidth;
					params.width=(int)(params.height*videoProportion);
					if(params.width>screenheight)
					{
						params.width=screenheight;
						params.height=(int)(params.width/videoProportion);
					}	
					video.setFixedVideoSize(params.width,params.height);
					fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				}
				else
				{
					// Portrait and landscape videos start at different default widths,
					// StaaticVariable.Portrait_Width or Landscape_width in dp, and the height
					// follows the ratio.
					if(videoHeight>videoWidth)
					{
						params.width=dpToPx(StaaticVariable.Portrait_Width);		
						params.height=(int)(params.width/videoProportion);
						video.setFixedVideoSize(params.width,params.height);
						wm.updateViewLayout(myView, params);
					}
					else
					{
						params.width=dpToPx(StaaticVariable.Landscape_width);						
						params.height=(int)(params.width/videoProportion);
						video.setFixedVideoSize(params.width,params.height);
						wm.updateViewLayout(myView, params);
					}
				}
				// Each prepare through this listener shows the volume icon and plays at full
				// volume.
				sound.setBackgroundResource(R.drawable.volume_icon);
				mp.setVolume(100.0f,100.0f);
				bottomLayout.setVisibility(View.VISIBLE);
				up_layout.setVisibility(View.VISIBLE);
			}
		});
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Stops the progress loop so it does not move the bar while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Removes any running copy before updateProgressBar posts a new one, so only one loop
		// runs.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = video.getDuration();
		// utils turns the 0 to 100 bar position into a time within the video's duration.
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),totalDuration);
		video.seekTo(currentPosition);
		updateProgressBar();
	}
	
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 101 dp at density 1.5 is 151.5,
     * which becomes 152.
     */
    public int dpToPx(int input)
    {
        return (int) (input * getResources().getDisplayMetrics().density + 0.5f);
    }
	
	/**
	 * Compares the full class name against every running service reported by ActivityManager and
	 * returns false when none matches.
	 */
	public static boolean isMyServiceRunning(Context context,String servicename)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (servicename.equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Hides the top bar, play button and bottom bar when both bars are shown; otherwise shows all
	 * three.
	 */
	public void togglevisibility()
	{
		if (up_layout.isShown() && bottomLayout.isShown())
		{
			up_layout.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		else
		{
			up_layout.setVisibility(View.VISIBLE);
			play.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);							
			play.invalidate();
			up_layout.invalidate();
			bottomLayout.invalidate();						
		}
	}
	
	private void startHomeWatcher() 
	{
		homeWatcher = new Newpop_HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			
			@Override
			public void onHomePressed() {
				// Home is ignored when start_service7 is 9000; otherwise minimizeMethod shrinks a
				// fullscreen window or re-enables the controls greyed out by the fullscreen
				// button.
				if(start_service7!=9000)
				{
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
	 * Has two roles. In fullscreen it shrinks the window back to the default popup size centered
	 * on screen. Otherwise it re-enables and un-dims every control and stops appOpenThread's
	 * polling.
	 */
	@SuppressLint("NewApi")
	public void minimizeMethod() 
	{
		if (flag_fullscreen)
		{
			flag_fullscreen=false;
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreen.setBackgroundResource(R.drawable.screen_zoomin_popup);
			if(videoHeight>videoWidth)
			{
				params.x=0;
				params.y=0;
				params.gravity=Gravity.CENTER;													
				params.width=dpToPx(StaaticVariable.Portrait_Width);					
				params.height=(int)(params.width/videoProportion);
				video.setFixedVideoSize(params.width,params.height);
				try
				{
					// updateViewLayout throws IllegalArgumentException when the view is not
					// attached to the window manager; that case is ignored.
					wm.updateViewLayout(myView, params);
				}
				catch (IllegalArgumentException e){}
			}
			else
			{
				params.x=0;
				params.y=0;
				params.gravity=Gravity.CENTER;													
				params.width=dpToPx(StaaticVariable.Landscape_width);					
				params.height=(int)(params.width/videoProportion);
				video.setFixedVideoSize(params.width,params.height);
				try
				{
					wm.updateViewLayout(myView, params);
				}
				catch (IllegalArgumentException e){}
			}
		}
		else
		{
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
			// Clearing watching ends the polling loop after its current sleep.
			if(appOpenThread!=null)
				if(appOpenThread.isAlive())
				{
					watching=false;
				}
		}
	}
	
	/**
	 * Starts by assuming the app is in the background. Above API 20 it scans running processes for
	 * a foreground one that lists this package; on older versions it checks the package of the top
	 * task's activity.
	 */
	private boolean isAppIsInBackground(Context context) 
	{
		boolean isInBackground = true; ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) 
			{
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					for(String activeProcess : processInfo.pkgList) 
					{
						if (activeProcess.equals(context.getPackageName()))
						{
							isInBackground = false;
						}
					}
				}
			}
		}
		else 
		{
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if(componentInfo.getPackageName().equals(context.getPackageName()))
			{
				isInBackground = false;
			}
		}
		return isInBackground;
	}
	
	/**
	 * Prepares audioPlayer synchronously on the main thread; exceptions are only printed. Success
	 * is judged by isPlaying right after start.
	 */
	protected void playAudioinBackGround()
	{
		audioPlayer=new MediaPlayer();
		try
		{
			audioPlayer.setDataSource(previous_url_service5);
			audioPlayer.prepare();			
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Looping repeats the track, and seeking to pos6 continues from where the video was when
		// it was minimized.
		audioPlayer.setLooping(true);
		audioPlayer.seekTo(pos6);
		audioPlayer.start();
		if(audioPlayer.isPlaying())
		{
			{
				try
				{
					if(flag_volume)
					audioPlayer.setVolume(0.0f, 0.0f);
					// If the video was paused at minimize time, the audio is paused right after
					// starting, so the paused state carries over.
					if(video.isPlaying())
					{
						
					}
					else
					{
						audioPlayer.pause();
					}
				}
				catch (Exception e) {
				}							
			}
			foregroundBackNotification(55);
		}
		else
		{
			// On failure, audioFallback tells the call listener and the next restore that
			// audioPlayer is not usable, and the service stops with a plain notification.
			AppopenService.audioFallback=true;
			foregroundNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
			ConAppopenService=null;
			stopSelf();
		}
		Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();					
	}
	
	protected String getSubtitlePath(String videoUrl) 
	{
		// Subtitle is expected beside the video with the extension replaced by .srt; a path
		// without a dot gets .srt appended.
		int dot=videoUrl.lastIndexOf(".");
		// With "/sdcard/Movies/clip.mp4" the result is "/sdcard/Movies/clip.srt".
		return (dot<0 ? videoUrl : videoUrl.substring(0, dot))+".srt";
	}
	
	@SuppressLint("NewApi")
	protected void timedtextListenerMethod(MediaPlayer mp)
	{
		mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() 
		{											
			@Override
			public void onTimedText(MediaPlayer mp, final TimedText text) 
			{
				// A cue with no text clears the view, while a null cue leaves the previous text
				// visible.
				if (text != null) 
				{
					if (text.getText() != null) 
					{
						subtitleViewInternal.setText(text.getText());
					} 
					else 
					{
						subtitleViewInternal.setText("");
					}
				}
			}
		});
	}
	
	/**
	 * Player saved by onInfo so the dialog can select tracks on it later.
	 */
	MediaPlayer mediaplayerGlobalforSubtitle;
	/**
	 * Rows of the subtitle dialog: "Disable" at 0, then one row per timed-text track in track
	 * order.
	 */
	ArrayList<String> SubtitleList = new ArrayList<String>();
	
	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(final MediaPlayer mp, int what, int extra)
	{
		// Rebuilds the list on every info event while internal subtitles are enabled, selecting
		// the first timed-text track it finds.
		if(showInternalSubtitle)
		{
			mediaplayerGlobalforSubtitle=mp;		
			MediaPlayer.TrackInfo[] trackInfoArray=mp.getTrackInfo();
			if(!SubtitleList.isEmpty())
			{
				SubtitleList.clear();
			}
			selectedTrackNumber=0;
			SubtitleList.add(0,"Disable");
			tracksBeforeTimedText=0;
			// Stays true until the first timed-text track, so only the tracks before it are
			// counted.
			boolean loadtrack=true;
			for (int i=0;i<trackInfoArray.length;i++)
			{
				if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
				{
					if(loadtrack) tracksBeforeTimedText++;
				}
				if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA)
				{
					if(loadtrack) tracksBeforeTimedText++;
				}
				if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
				{
					if(loadtrack) tracksBeforeTimedText++;
				}
				if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
				{
					// Each timed-text track takes the next entry after "Disable" at 0; with one video
					// and one audio track before it, track 2 becomes entry 1, which maps back by the
					// other tracks before the first timed-text track: 1+(2-1)=2.
					SubtitleList.add("Track " + SubtitleList.size() +" - ["+ trackInfoArray[i].getLanguage() +"]");
					if(loadtrack)
					{
						mp.selectTrack(i); selectedTrackNumber=i; 
						loadtrack=false;
					}				
				}					
				if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN)
				{
					if(loadtrack) tracksBeforeTimedText++;
				}
				if(trackInfoArray[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
				{
					if(loadtrack) tracksBeforeTimedText++;
				}
			}
			// A nonzero index shows the subtitle text and the subtitle button; otherwise both are
			// hidden.
			if(selectedTrackNumber!=0)
			{
				subtitleViewInternal.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);  
			}
			else
			{
				subtitleViewInternal.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);  
			}
		}
		return true;		
	}
	
	@SuppressLint("InlinedApi")
	protected void SubtitleListMethod()
	{
		// The dialog runs from a service, which has no activity window, so its window type is set
		// to TYPE_SYSTEM_ALERT before show.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track"); 
		String[] SubtitleArray = new String[SubtitleList.size()];
		SubtitleList.toArray(SubtitleArray);
		// The checked row reverses the mapping: a selected index of 2 with two earlier tracks
		// gives row 2-(2-1)=1.
		builder.setSingleChoiceItems(SubtitleArray,selectedTrackNumber-(tracksBeforeTimedText-1), new DialogInterface.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedTrackNumber=tracksBeforeTimedText-1+which;
				// Choosing "Disable" only hides the text view and sets the index to
				// tracksBeforeTimedText-1; it does not deselect the track.
				if(which==0)
				{
					subtitleViewInternal.setVisibility(View.GONE);
				}
				else
				{
					subtitleViewInternal.setVisibility(View.VISIBLE);
					mediaplayerGlobalforSubtitle.selectTrack(tracksBeforeTimedText-1+which);
				}
				dialog.dismiss();
			}
		 });
		
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);  
		dialog.show();
	}
		
	/**
	 * A confirmed single tap restarts the 20 second auto-hide timer and toggles the controls.
	 */
	private class MySimpleOnGestureListener extends SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			hideControlsHandler.removeCallbacks(hideControlsTask);
			 hideControlsHandler.postDelayed(hideControlsTask, 20000);
			togglevisibility();
			return true;
		}
	}

	/**
	 * onScaleBegin seeds the size from the current view; onScale multiplies it by each step's
	 * factor and applies it only while it stays wider than the default popup width and shorter
	 * than screenheight.
	 */
	private class MyScaleGestureListener implements OnScaleGestureListener
	{
		private int scaledWidth;
		private int scaledHeight;
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Steps compound and truncate: 600x338 with a factor of 1.1 becomes 660x371.
			scaledWidth = (int) (scaledWidth * detector.getScaleFactor());
			scaledHeight = (int) (scaledHeight * detector.getScaleFactor());
			bottomLayout.setVisibility(View.GONE);
			up_layout.setVisibility(View.GONE);			
			if(videoHeight>videoWidth)
			{
				if (scaledWidth > dpToPx(StaaticVariable.Portrait_Width) && scaledHeight < screenheight)
				{
					params.width = scaledWidth;
					params.height = scaledHeight;
					video.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width,params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView, params);
				}
			}
			else
			{
				if (scaledWidth > dpToPx(StaaticVariable.Landscape_width) && scaledHeight < screenheight)
				{
					params.width = scaledWidth;
					params.height = scaledHeight;
					video.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width,params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView, params);
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			up_layout.setVisibility(View.GONE);
			scaledWidth = myView.getWidth();
			scaledHeight = myView.getHeight();
			return true;
		}
	}
}
