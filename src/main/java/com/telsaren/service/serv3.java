/*
 * Runs a floating video popup as a service. A view inflated from a layout is added to the
 * WindowManager as an overlay window and plays one entry of
 * GridViewAdapterVideoNew.mGalleryModelList in a VodView, with seek, play and pause, next and
 * previous, repeat, mute, subtitle, fullscreen, minimize and close controls. onCreate measures the
 * screen, builds the shared window params and calls inflateview, which wires every control and
 * attaches the window; each onStartCommand then loads a file and installs the prepared listener
 * that sizes the window to the video's aspect ratio. Static fields such as start_service3, pos2,
 * previous_url_service3 and the saved index and subtitle flags carry state across service
 * instances, so a restore after minimizing to a notification or to background audio resumes the
 * same file at the same position. Phone call state, the home key and a 20 second auto-hide of the
 * controls also act on the player.
 */
package com.telsaren.service;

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
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.telsaren.inputgallary.gallery.GalleryActivityNew;
import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.telsaren.inputgallary.gallery.config.InputLibraryConfig;
import com.telsaren.player.Newpop_MainActivity;
import com.telsaren.player.Newpop_ScreenOrientationEnforcer;
import com.telsaren.player.VodView;
import com.telsaren.vdplayer.OnHomePressedListener;
import com.video.pplayer.R;
import com.telsaren.vdplayer.Newpop_HomeWatcher;
import com.telsaren.vdplayer.Newpop_SubtitleView;
import com.telsaren.setting.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi") public class serv3  extends Service implements OnInfoListener,OnSeekBarChangeListener{

	/**
	 * Repeat mode, read on each completion: 0 stops and shows the play icon, 1 replays the current
	 * entry, and 2 moves through the list and wraps to entry 0. Being static, it outlives a
	 * stopped service instance; changeRepeatCounter cycles it, and onStartCommand may take it from
	 * the "repeatCounter" extra.
	 */
	static int repeatMode=0;
	/**
	 * Copies of internalSubtitleFlag and subtitleFlag made by the minimize button; inflateview
	 * reads them back instead of the settings when start_service3 is 600.
	 */
	static boolean savedInternalSubtitle = false;
	static boolean savedSubtitle = false;
	/**
	 * Assigned in onCreate before inflateview, which reads the background playback, subtitle and
	 * internal subtitle preferences from it.
	 */
	public static AppSettings settings;
	public boolean Flag_show;
	Newpop_HomeWatcher homeWatcher;
	Button volumeButton,repeatButton,playPauseButton,forwardButton,backwardButton, fullscreenButton,openAppButton, subtitleButton;
	SeekBar seekBar;
	TextView subtitleTextView;
	Newpop_SubtitleView subtitleView;
	LinearLayout bottomLayout;
	RelativeLayout videoFrame,topLayout;
	/**
	 * Built in onCreate after inflateview has already installed the touch listener that feeds it.
	 * This order works because touch events and onCreate both run on the main thread, so no touch
	 * is handled before onCreate returns.
	 */
	private GestureDetector mGestureDetector;
	InputLibraryConfig inputConfig;
	/**
	 * Started when fullscreen is entered and stopped whenever fullscreen ends, including on
	 * minimize and close.
	 */
	Newpop_ScreenOrientationEnforcer orientationEnforcer;
	Button closeButton,minimizeButton;
	boolean subtitleFlag = false;
	/**
	 * Index of the playing entry in GridViewAdapterVideoNew.mGalleryModelList; next, previous,
	 * completion and error handling all step from it.
	 */
	private int currentSongIndex = 0;
	private Intent intent;
	/**
	 * The one set of overlay window params. It is created in onCreate and changed in place by
	 * dragging, the prepared listener, fullscreen, minimizeMethod and pinch scaling, each followed
	 * by wm.updateViewLayout.
	 */
	private WindowManager.LayoutParams params;
	/**
	 * Created while the service is constructed on the main thread, so the progress task posted to
	 * it runs there and may touch the views.
	 */
	private Handler mHandler = new Handler(); 
	@SuppressWarnings("deprecation")
		private Notification notification;
	/**
	 * The thread started for the latest fullscreen request; minimizeMethod checks whether it is
	 * still alive before telling it to stop.
	 */
	Thread waitThread;
	Utilities utilities;
	private View myView;
	/**
	 * The running instance. It is set in onCreate, set to null whenever the popup is removed, and
	 * passed to StaaticVariable.OpenApp as a context.
	 */
	public static Context ConServ3;
	/**
	 * previous_url_service3 holds the file that is playing. The audio player, the notification
	 * text, the subtitle lookup and the restore path all read it, and it becomes null on close or
	 * when an error runs past the end of the list.
	 */
	public static String url_service3="",previous_url_service3;
	VodView videoView;
	private WindowManager wm;
	TextView currentPosText,durationText;
	/**
	 * Playback position in milliseconds. The minimize button hands it from the video view to the
	 * audio player, and the restore path hands it back from the audio player.
	 */
	public static int pos2 = 0;
	@SuppressWarnings("deprecation")
		private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Converts dp to pixels, rounded to the nearest pixel: at density 2.625, 150 dp gives 393.75 +
	 * 0.5 = 394.25, which the cast cuts to 394.
	 */
	@SuppressWarnings("deprecation")
		public int dpToPx(int size)
		{
			final float scale = getResources().getDisplayMetrics().density;
			return (int) (size * scale + 0.5f); 
		}
	public boolean flag_volume;
	/**
	 * start_service3 is 500 after the minimize button and 600 when a start should restore the
	 * saved state; onStartCommand turns 600 into 3 once it has restored.
	 */
	public static int start_service3,app_flag1;
	/**
	 * Posted 20 seconds ahead by onStartCommand and by each single tap; it hides the controls only
	 * when both bars are showing.
	 */
	Runnable hideControlsTask;
	private Handler hideControlsHandler = new Handler(); 
	private InterstitialAd mInterstitialAd;
	/**
	 * audioPlayer plays the file with no window after a minimize with background playback on.
	 * trackPlayer is the player whose tracks onInfo listed, and the subtitle dialog selects tracks
	 * on it.
	 */
	MediaPlayer audioPlayer,trackPlayer;
	/**
	 * Registers a listener that copies each timed text cue into subtitleTextView. A cue with no
	 * text blanks the view, while a null cue leaves the last text shown. The prepared listener
	 * calls this only when internal subtitles are on and the API level is at least 16.
	 */
	protected void setupTimedText(MediaPlayer mediaplayer){
		mediaplayer.setOnTimedTextListener(new OnTimedTextListener()
		{
			public void onTimedText(final MediaPlayer mp, final TimedText text)
			{
				if(text != null)
				{            
					if(text.getText() != null)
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
	 * Builds an ongoing notification titled with the playing file's name and makes the service a
	 * foreground service under the given id, so background audio keeps running; tapping it starts
	 * the StartService3 activity. previous_url_service3 must be set first, since new File(null)
	 * throws NullPointerException.
	 */
	@SuppressWarnings("deprecation")
		protected Notification startForegroundNotification(int id) {
			Intent intent = new Intent(this, StartService3.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification=new NotificationCompat.Builder(this).setContentTitle("Video Popup Player").setContentText(new File(serv3.previous_url_service3).getName())
					.setTicker("Notification!")
					.setWhen(System.currentTimeMillis())
					.setContentIntent(
							PendingIntent.getActivity(this,
									5, intent,
									0)).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();
			startForeground(id, notification);
			return notification;
		}
	/**
	 * trackOffset counts the non-timed-text tracks before the first timed text track, as set by
	 * onInfo. selectedSubtitleTrack is the player's index of the chosen track, which the dialog
	 * converts to and from a row.
	 */
	int trackOffset = 0;
	int selectedSubtitleTrack = 0;
	boolean internalSubtitleFlag = false;
	/**
	 * Lists subtitleTrackNames in a single-choice dialog, converting between rows and track
	 * indexes through trackOffset - 1: with trackOffset 2, track 2 is row 1, and row 1 selects
	 * track 2. Row 0 only hides the subtitle text and sets selectedSubtitleTrack to trackOffset -
	 * 1, which maps back to row 0 when the dialog reopens. onInfo must have set trackPlayer before
	 * any row other than 0 is picked.
	 */
	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");
		final CharSequence[] charSequence = new String[subtitleTrackNames.size()];
		subtitleTrackNames.toArray(charSequence);
		builder.setSingleChoiceItems(charSequence, selectedSubtitleTrack-( trackOffset-1), 
				new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(DialogInterface dialog, int item) {
				selectedSubtitleTrack = trackOffset - 1 + item;
				if(item == 0){
					subtitleTextView.setVisibility(View.GONE);
				}else{
					subtitleTextView.setVisibility(View.VISIBLE);
					trackPlayer.selectTrack(trackOffset - 1 + item);
				}
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// A service has no activity window, so the dialog gets a system alert window type to show
		// over other apps.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	/**
	 * Row 0 is always "Disable"; onInfo rebuilds the other rows on each info event.
	 */
	ArrayList<String> subtitleTrackNames  = new ArrayList<String>() ;
	/**
	 * Builds the popup: inflates the layout, finds each control, chooses where the index and
	 * subtitle flags come from, wires all listeners and then adds the view to the window. It
	 * relies on onCreate having set settings, utilities, inputConfig, params and wm first. The
	 * window is added with params, whose size the prepared listener sets later.
	 */
	@SuppressWarnings("deprecation") @SuppressLint("NewApi")
	public void inflateview(){
		//LAYOUT_INFLATER_SERVICE inflates xml from service
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		//inflates Specified xml
		myView = inflater.inflate(R.layout.vpp_xml, null);//null means no parent viewGroup
		mScaleGestureDetector = new ScaleGestureDetector(this,new MyScaleGestureListener());
		videoView = (VodView) myView.findViewById(R.id.videoView);
		seekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		currentPosText = (TextView) myView.findViewById(R.id.mplayer_curpos);
		durationText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		repeatButton = (Button) myView.findViewById(R.id.suffle_btn); 
		volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		playPauseButton = (Button) myView.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		topLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
		forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
		fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
		subtitleView = (Newpop_SubtitleView) myView.findViewById(R.id.subs_box);
		subtitleTextView = (TextView) myView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		// The seek bar works in percent of the duration, 0 to 100; ProgressUpdateTask and
		// onStopTrackingTouch convert between that and milliseconds.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(0);
		seekBar.setMax(100);
		openAppButton = (Button) myView.findViewById(R.id.app);
		long duration = videoView.getDuration();
		long currentDuration = videoView.getCurrentPosition();
		currentPosText.setText(""+utilities.milliSecondsToTimer(currentDuration));
		durationText.setText(""+utilities.milliSecondsToTimer(duration));
		hideControlsTask = new ControlsHideTask();
		// A value of 600 means a restore, so the state saved by the minimize button is used and
		// backgroundPlayback keeps whatever value the field holds. Any other value reads fresh
		// settings and takes the index the gallery adapter last played.
		if(start_service3==600) {
			currentSongIndex = savedSongIndex;
			subtitleFlag = savedSubtitle;
			internalSubtitleFlag = savedInternalSubtitle;
		}else{
			backgroundPlayback = settings.getbackgroundplayingPopup();
			subtitleFlag = settings.getSubtitle();
			currentSongIndex = GridViewAdapterVideoNew.currentpos;
			internalSubtitleFlag = settings.getInternalSubtitle();
		}
		// Only external .srt subtitles use subtitleView; internal tracks show through
		// subtitleTextView once onInfo finds them.
		if(subtitleFlag){
			subtitleView.setVisibility(View.VISIBLE);
		}else if(internalSubtitleFlag){
		}
		fullscreenButton.setOnClickListener(new FullscreenButtonListener());
		forwardButton.setOnClickListener(new NextButtonListener());
		backwardButton.setOnClickListener(new PreviousButtonListener());
		repeatButton.setOnClickListener(new RepeatButtonListener());
		videoView.setOnErrorListener(new PlaybackErrorListener());
		subtitleButton.setOnClickListener(new SubtitleButtonListener());
		// Entries whose getFlag() is true are stepped over. For example, in repeat mode 2 with 5
		// entries: from index 2 with entry 3 flagged it plays 4, from index 3 with entry 4 flagged
		// it wraps to 0, and from index 4 it wraps to 0. Only one flagged entry in a row is
		// skipped.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(repeatMode==2){
					if(currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size()-1){
						Log.e("GridViewAds", "flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()+"and position=="+currentSongIndex+"1");

						if(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag())
						{	
							if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-2){
								playVideobyItsPosition(currentSongIndex + 2);
							}else{
								playVideobyItsPosition(0);
							}
						}
						else{
							playVideobyItsPosition(currentSongIndex + 1);
						}
					}else{
						playVideobyItsPosition(0);
					}
				}else if(repeatMode==1){
					playVideobyItsPosition(currentSongIndex);
				}
				else
				{
					// Repeat mode 0 leaves playback stopped and only shows the play icon.
					playPauseButton.setBackgroundResource(R.drawable.play_1);
				}

			}
		});

		// Opens the gallery as a new task with the input library settings and "popumode". Below
		// Android M no overlay check is made; from M on, a missing overlay permission shows a
		// dialog that can open the settings screen instead.
		openAppButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					intent = new Intent(serv3.this, GalleryActivityNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag",inputConfig.get_Videocount_Type());
					intent.putExtra("inputType",inputConfig.get_Input_Type());
					intent.putExtra("fullscreenmode","popumode");
					startActivity(intent);
				}
				else if (Settings.canDrawOverlays(serv3.this)) {
					intent = new Intent(serv3.this, GalleryActivityNew.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("flag",inputConfig.get_Videocount_Type());
					intent.putExtra("inputType",inputConfig.get_Input_Type());
					intent.putExtra("fullscreenmode","popumode");
					startActivity(intent);
				}
				else {
					showAlertDialog(serv3.this, "Permission needed", getString(R.string.System_permission_dialog_message));
				}
			}
		});


		volumeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The file is reloaded at the current position so the mute change can be applied
				// in the new player's prepared callback. pendingVolumeToggle makes that callback
				// flip flag_volume exactly once. Later prepares through this listener run
				// onStartCommand's listener first, then reapply the current state, where true
				// means muted.
				pendingVolumeToggle = true;
				try{
					// The position is read before setVideoURI, which loads the source from the
					// start.
					int curpos =  videoView.getCurrentPosition();
					Uri videoUri = Uri.parse(previous_url_service3);
					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					videoView.setVideoURI(videoUri);
					videoView.seekTo(curpos);
					playPauseButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}catch(Exception e){}

				// Replaces onStartCommand's prepared listener on the video view, so every later
				// prepare goes through this one, including those from next, previous and
				// completion.
				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						if (!pendingVolumeToggle) preparedListener.onPrepared(player);
						if(subtitleFlag){
							if(previous_url_service3 != null){
								if(StaaticVariable.isFileExist(subtitlePathFor(previous_url_service3))){
									subtitleView.setVisibility(View.VISIBLE);
									subtitleView.setPlayer(player);
									try {
										subtitleView.setSubSource(subtitlePathFor(previous_url_service3), 
												"application/x-subrip");
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}else{
									subtitleView.setText("");
									subtitleView.setVisibility(View.GONE);
									subtitleView.setPlayer(player);
									try {
										subtitleView.setSubSource(null, 
												"application/x-subrip");
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}
						}
						// Worked through from unmuted (flag_volume false): a press reloads the
						// file, then mutes it, shows the mute icon and sets flag_volume to true;
						// the next press unmutes it again.
						if (pendingVolumeToggle) {
							pendingVolumeToggle = false;
							if (flag_volume) {
								volumeButton.setBackgroundResource(R.drawable.volume_icon);
								player.setVolume(100f, 100f);
								flag_volume =false;
							} else {
								player.setVolume(0f, 0f);
								volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
								flag_volume =true;
							}
						} else if (flag_volume) {
							player.setVolume(0f, 0f);
							volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
						} else {
							volumeButton.setBackgroundResource(R.drawable.volume_icon);
							player.setVolume(100f, 100f);
						}
					}
				});
			}
		});
		// The icon shows the action the button takes next: play_1 while paused, pause_1 while
		// playing.
		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(videoView.isPlaying()){
					playPauseButton.setBackgroundResource(R.drawable.play_1);
					videoView.pause();
				}
				else{
					playPauseButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}

			}
		});

		minimizeButton = (Button) myView.findViewById(R.id.minimize); 
		closeButton = (Button) myView.findViewById(R.id.cross);
		// Saves the position, index and subtitle flags to statics and sets start_service3 to 500.
		// With background playback on, the window is removed and this same service continues the
		// sound through startAudioPlayback. Otherwise a notification is posted and the service
		// stops, so a later restore creates a new instance. Any exception skips the remaining
		// steps without a message.
		minimizeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideControlsHandler.removeCallbacks(hideControlsTask);
				try {
					if(fullscreen)	
					{	
						orientationEnforcer.stop();
					}
					// pos2 is the position that startAudioPlayback and the restore path seek to.
					pos2=videoView.getCurrentPosition() ;
					serv3.start_service3=500;
					savedSongIndex = currentSongIndex;
					savedSubtitle = subtitleFlag;
					savedInternalSubtitle = internalSubtitleFlag;
					
					if(subtitleView != null){
						subtitleView.setPlayer(null);
					}
					
					if(backgroundPlayback) {
						wm.removeView(myView);
						startAudioPlayback();
						
					}else{
						Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications" , Toast.LENGTH_LONG).show();
						showNotification(1);
						wm.removeView(myView);
						ConServ3 = null;
						stopSelf();
					}
				}
				catch (Exception e) {}
			}
		});
		// Forgets the file, updates the gallery's popup statics, removes the window and stops the
		// service; unlike minimize, it saves nothing for a restore.
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideControlsHandler.removeCallbacks(hideControlsTask);
				try {
					if(fullscreen)
					{
						orientationEnforcer.stop();
					}
					if(subtitleView != null){
						subtitleView.setPlayer(null);
					}
					GalleryActivityNew.servic3=true;
					previous_url_service3 = null;
					GalleryActivityNew.flag_check_popup4 = 0;
					GalleryActivityNew.counter--;
					wm.removeView(myView);
					ConServ3 = null;
					stopSelf();
				}
				catch (Exception e) {}
			}

		});

		// These three gallery statics are cleared while the popup is built; the close button sets
		// servic3 back to true.
		GalleryActivityNew.servic1=false;
		GalleryActivityNew.servic2=false;
		GalleryActivityNew.servic3=false;
		// Moves the window by dragging. On down, the window position and the raw touch point are
		// stored; each move sets the position to the stored one plus the finger's travel. For
		// example, window x 0 with a down at raw x 100 and a move to raw x 160 gives x 60. Both
		// gesture detectors see every event first, and returning false leaves each event
		// unconsumed.
		myView.setOnTouchListener(new View.OnTouchListener() {
			double startX;
			double startY;
			double downRawX;
			double downRawY;
			// The same object as params, which onCreate assigns before inflateview, so sizes set
			// elsewhere and positions set here stay in one place.
			WindowManager.LayoutParams layoutParams = params;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleGestureDetector.onTouchEvent(event);
				// Pass the touch events to the gesture detector
				mGestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = layoutParams.x;
					startY = layoutParams.y;
					downRawX = event.getRawX();
					downRawY = event.getRawY();

					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					layoutParams.x = (int) (startX + (event.getRawX() - downRawX));
					layoutParams.y = (int) (startY + (event.getRawY() - downRawY));
					//Update the layout with new X & Y coordinate
					if(fullscreen) {

						// In fullscreen the window may move at most half a screen from the middle
						// in each direction; with screenHeight 1080, y stays within -540 to 540.
						if (layoutParams.y > screenHeight / 2) {
							layoutParams.y = screenHeight / 2;
						}
						if (layoutParams.y < -(screenHeight / 2)) {
							layoutParams.y = -(screenHeight / 2);
						}
						if (layoutParams.x > (screenWidth / 2)) {
							layoutParams.x = (screenWidth / 2);
						}
						if (layoutParams.x < -(screenWidth / 2)) {
							layoutParams.x = -(screenWidth / 2);
						}
					}
					else
					{
						// Outside fullscreen the limits swap, with y bounded by half of
						// screenWidth and x by half of screenHeight. Since onCreate makes
						// screenWidth the longer side, this bounds the vertical offset by half the
						// long side on a portrait screen.
						if (layoutParams.y > screenWidth / 2) {
							layoutParams.y = screenWidth / 2;
						}
						if (layoutParams.y < -(screenWidth / 2)) {
							layoutParams.y = -(screenWidth / 2);
						}
						if (layoutParams.x > (screenHeight/2)) {
							layoutParams.x = (screenHeight/2);
						}
						if (layoutParams.x < -(screenHeight/2)) {
							layoutParams.x = -(screenHeight/2);
						}
					}
					wm.updateViewLayout(myView, layoutParams);
					break;
				default:
					break;
				}
				return false;
			}

		});

		//Add the view to the window.
		try{wm.addView(myView, params);
		}catch(Exception e){}
	}

	/**
	 * Continues the popup's file as sound only: a new MediaPlayer is prepared synchronously from
	 * previous_url_service3, moved to pos2 and started. Whether it is then playing decides the
	 * path. If it plays, the service goes foreground under id 33. If it does not,
	 * audioOnlyFallback is set, the reopen notification is posted and the service stops.
	 */
	protected void startAudioPlayback(){
		audioPlayer = new MediaPlayer();
		try {
			audioPlayer.setDataSource(previous_url_service3);
			audioPlayer.prepare();
		} catch (IllegalArgumentException | SecurityException
					  | IllegalStateException | IOException e) {
			e.printStackTrace();
		}
		audioPlayer.seekTo(pos2);
		audioPlayer.start();
		if(audioPlayer.isPlaying()){
			try{
				// The mute state carries over, and a paused video gives paused audio.
				if (flag_volume) {
					audioPlayer.setVolume(0f, 0f);
				}
				if(!videoView.isPlaying())
					audioPlayer.pause();
			}catch(Exception e){}
			startForegroundNotification(33);
			Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications" , Toast.LENGTH_LONG).show();
			// Only repeat modes 2 and 1 continue; in mode 0 the audio just ends. Flagged entries
			// are stepped over as in the video completion listener.
			audioPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					if(repeatMode==2){
						if(currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size()-1){
							Log.e("GridViewAds", "flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()+"and position=="+currentSongIndex+"1");

							if(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag())
							{	
								if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-2){
									playAudiobyItsPosition(currentSongIndex + 2);
								}else{
									playAudiobyItsPosition(0);
								}
							}
							else{
								playAudiobyItsPosition(currentSongIndex + 1);
							}
						}else{
							playAudiobyItsPosition(0);
						}
					}else if(repeatMode==1){
						playAudiobyItsPosition(currentSongIndex);
					}
				}
			});
		}
		else{
			audioOnlyFallback = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video." , Toast.LENGTH_LONG).show();
			ConServ3 = null;
			stopSelf();
		}
	}

	 /**
	  * Switches the background player to another list entry. reset returns the same MediaPlayer to
	  * idle so it can take the new source, and the index and previous_url_service3 follow so that
	  * a restore reopens this entry. The same playing check as in startAudioPlayback chooses
	  * between going foreground and stopping the service.
	  */
	 private  void playAudiobyItsPosition(int pos) {
		itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(pos).url;
		currentSongIndex = pos;
		previous_url_service3 = itemUrl;
		try {
			audioPlayer.reset();
			audioPlayer.setDataSource(previous_url_service3);
			audioPlayer.prepare();
		} catch (IllegalArgumentException | SecurityException
					  | IllegalStateException | IOException e) {
			e.printStackTrace();
		}
		audioPlayer.start();
		if(audioPlayer.isPlaying()){
			try{
				if (flag_volume) {
					audioPlayer.setVolume(0f, 0f);
				}
			}catch(Exception e){}
			startForegroundNotification(33);
		}
		else{
			audioOnlyFallback = true;
			showNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video." , Toast.LENGTH_LONG).show();
			ConServ3 = null;
			stopSelf();
		}
	}

	/**
	 * Each start clears the external subtitle state, reads the "mode" extra, and then either
	 * restores (start_service3 600) or loads a new file, before installing the prepared listener
	 * that sizes the window. The intent is used without a null check; with START_NOT_STICKY, the
	 * system does not restart a killed service with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(subtitleView != null){
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}
		playMode = intent.getStringExtra("mode");

		try {
			// Each start schedules the controls to hide 20 seconds later.
			hideControlsHandler.postDelayed(hideControlsTask, 20000);
		}catch(Exception e){}
		try{
			if (start_service3==600)
			{
				// When this same service kept playing audio, the window is added back, the audio
				// position becomes pos2 and the audio player is released. The mute flag and icon
				// are reset because the video restarts at full volume, and a fullscreen window
				// shrinks back to popup size.
				if(backgroundPlayback){
					try{
						wm.addView(myView, params);
					}catch(WindowManager.BadTokenException e){}
					pos2 = audioPlayer.getCurrentPosition();
					audioPlayer.stop();
					audioPlayer.release();
					if(flag_volume){
						volumeButton.setBackgroundResource(R.drawable.volume_icon);
						flag_volume = false;
					}
					if(fullscreen){
						minimizeMethod();
					}
				
				}
				// The restore reopens the saved file at pos2, whether that came from the
				// background audio or from the video before a notification minimize.
				videoView.setVideoURI(Uri.parse(previous_url_service3));
				videoView.seekTo(pos2);
				playPauseButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				updateProgressBar();
			}else{
			// "Popup" mode takes the gallery's chosen URL. Any other mode takes the full player's
			// URL and repeat counter, and later seeks to that player's position so playback goes
			// on from there.
			if(playMode.equals("Popup")){
				videoUrl = GalleryActivityNew.videourl;
				previous_url_service3=videoUrl;
				url_service3 = videoUrl;
				videoView.setVideoURI(Uri.parse(videoUrl));

			}else{
				videoUrl = Newpop_MainActivity.url;
				previous_url_service3=videoUrl;
				url_service3 = videoUrl;
				repeatMode = intent.getIntExtra("repeatCounter", 0);
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
			}
		}catch(Exception e){}
		try{
		// After a restore, start_service3 becomes 3 so that later starts load fresh files. If
		// background audio had failed, backgroundPlayback is read from the settings again and
		// audioOnlyFallback is cleared.
		if(start_service3==600){
				if(audioOnlyFallback != null){
					if(audioOnlyFallback){
						backgroundPlayback = settings.getbackgroundplayingPopup();
						audioOnlyFallback = false;
					}
				}
				start_service3=3;
			}else{
			if(playMode.equals("Popup")){
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);
				updateProgressBar();
			}else{
				videoView.seekTo(Newpop_MainActivity.mVodView.getCurrentPosition());
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);
				updateProgressBar();
			}
			}
		}catch(Exception e){}
		// onInfo fills the internal subtitle track list; it is registered only from API 17 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			videoView.setOnInfoListener(this);
		}

		// Kept in preparedListener so the volume button's listener can run it too. On each prepare
		// it wires the subtitles, sizes the window from the video's aspect ratio, and shows the
		// controls at full volume.
		videoView.setOnPreparedListener(preparedListener = new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(internalSubtitleFlag){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						setupTimedText(mp);
					}
				}
				if(subtitleFlag){
					if(previous_url_service3 != null){
						if(StaaticVariable.isFileExist(subtitlePathFor(previous_url_service3))){
							subtitleView.setVisibility(View.VISIBLE);
							subtitleView.setPlayer(mp);
							try {
								subtitleView.setSubSource(subtitlePathFor(previous_url_service3), 
										"application/x-subrip");
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}else{
							subtitleView.setText("");
							subtitleView.setVisibility(View.GONE);
							subtitleView.setPlayer(mp);
							try {
								subtitleView.setSubSource(null, 
										"application/x-subrip");
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				}
				videoHeight = mp.getVideoHeight();
				videoWidth = mp.getVideoWidth();
				// A 1920 by 1080 video gives a ratio of about 1.78; a portrait 1080 by 1920 video
				// gives 0.5625.
				videoAspectRatio = (float)videoWidth/(float)videoHeight;

				// Fills the screen's short side first. With screenHeight 1080 and screenWidth
				// 1920, a 0.5625 video gets 1080 high and 607 wide. A 2.4 video would be 2592
				// wide, which is over 1920, so it becomes 1920 by 800.
				if(fullscreen)
				{
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = screenHeight;
					params.width = (int)(params.height * videoAspectRatio);
					if(params.width > screenWidth)
					{
						params.width = screenWidth;
						params.height = (int)(params.width/videoAspectRatio);
					}
					videoView.setFixedVideoSize(params.width,params.height);
					fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				}
				else{
					// Outside fullscreen the width is fixed by orientation and the height follows
					// the ratio: a portrait 0.5625 video at 300 px wide gets 533 px high.
					if(videoHeight>videoWidth)
					{params.width=dpToPx(StaaticVariable.Portrait_Width);
					params.height=(int)(params.width/videoAspectRatio);	
					videoView.setFixedVideoSize(params.width,params.height);
					wm.updateViewLayout(myView, params);
					}
					else{
						params.width=dpToPx(StaaticVariable.Landscape_width);
						params.height=(int)(params.width/videoAspectRatio);	
						videoView.setFixedVideoSize(params.width,params.height);
						wm.updateViewLayout(myView, params);
					}
				}
				// Every prepare starts unmuted; the volume button's listener applies the mute
				// again afterwards when needed.
				volumeButton.setBackgroundResource(R.drawable.volume_icon);
				mp.setVolume(100f, 100f);
				bottomLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
			}
		});
		// Shows the icon for repeatMode, which may have just come from the intent.
		setRepeatButton();
		return Service.START_NOT_STICKY;

	}

	boolean backgroundPlayback = false;
	/**
	 * Shows both bars unless both are already visible, so a state with only one bar visible turns
	 * into both visible.
	 */
	public void togglevisibility() {
		if(topLayout.isShown() && bottomLayout.isShown()) {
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
	private boolean isShuffle = false;
	/**
	 * The error listener sets this to 2, and the previous button sets it back to 1 after its extra
	 * step back.
	 */
	int errorStage = 1;
	int retriedIndex = -1; // the list entry an error has reloaded once
	/**
	 * True while the window covers the screen; FullscreenEnterTask sets it and minimizeMethod
	 * clears it.
	 */
	boolean fullscreen = false;
	protected boolean wasMinimized = false;
	private String itemUrl="" ;
	/**
	 * Loop flag of the fullscreen wait thread. The thread clears it when the app reaches the
	 * foreground, and minimizeMethod clears it to stop waiting.
	 */
	Boolean keepWaitingForBackground=true;
	/**
	 * Id and request code of the reopen notification that showNotification posts.
	 */
	protected int notificationId = 3;
	/**
	 * Swaps the file extension for .srt: "/sdcard/a/clip.mp4" becomes "/sdcard/a/clip.srt". A path
	 * with no dot gets .srt appended.
	 */
	protected String subtitlePathFor(String url){
		int dot = url.lastIndexOf(".");
		return (dot < 0 ? url : url.substring(0, dot))+".srt";
	}
	/**
	 * Loads and starts an entry. The index and previous_url_service3 are updated first, so the
	 * subtitle lookup, minimize and the notification use the new file; the prepared listener then
	 * resizes the window to the new video.
	 */
	private void playVideobyItsPosition(int pos) {
		itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(pos).url;
		currentSongIndex = pos;
		previous_url_service3 = itemUrl;
		videoView.setVideoURI(Uri.parse(itemUrl));
		seekBar.setProgress(0);
		seekBar.setMax(100);
		videoView.start();
		updateProgressBar();
		playPauseButton.setBackgroundResource(R.drawable.pause_1);
	}
	/**
	 * Posts the ongoing notification that reopens the popup through StartService3.
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, and FLAG_AUTO_CANCEL
	 * lets a tap remove the notification.
	 */
	protected Notification showNotification(int id) {

		notification=new NotificationCompat.Builder(this).setContentTitle("Video Popup Player").setContentText(new File(previous_url_service3).getName())
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(this,
								notificationId, new Intent(this, StartService3.class),PendingIntent.FLAG_UPDATE_CURRENT
								)).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification)
				.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) serv3.this
				.getSystemService(serv3.this.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
		return notification;
	}
	/**
	 * Shows the icon for the current repeatMode; any other value leaves the icon unchanged.
	 */
	private void setRepeatButton() {
		if (repeatMode==0){
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		}
		else if (repeatMode==1){
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		}
		else if (repeatMode==2){
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}



	/**
	 * The index saved at minimize, which inflateview restores when start_service3 is 600.
	 */
	static int savedSongIndex = 0;
	/**
	 * Cycles 0 to 1, 1 to 2 and 2 back to 0; the caller redraws the icon with setRepeatButton.
	 */
	private void changeRepeatCounter() {
		if (repeatMode == 0)
			repeatMode = 1;
		else if (repeatMode == 1)
		{
			repeatMode = 2;

		}
		else if (repeatMode == 2)
		{
			repeatMode = 0;

		}
		Log.e("DefaultServ","repeatCounter=="+repeatMode);

	}

	private String playMode ="";
	String videoUrl;

	class PlaybackErrorListener implements OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// errorStage 2 makes the next previous press step back one extra entry, to account for
			// the skip made here.
			errorStage = 2;
			// A video 1080 pixels high is started again once from the same list entry (retriedIndex
			// remembers it). Any other height moves on to the next entry, and
			// at the end of the list playback stops and the popup is removed. Returning true marks
			// the error as handled.
			if (videoHeight == 1080 && retriedIndex != currentSongIndex) {
				retriedIndex = currentSongIndex;
				try {
					itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex).url;
					Uri videoUri = Uri.parse(itemUrl);
					previous_url_service3 = itemUrl;

					videoView.setVideoURI(videoUri);
					seekBar.setProgress(0);
					seekBar.setMax(100);
					videoView.start();
					updateProgressBar();
				} catch (Exception ignored) {}
			} else {
				// For example, with 5 entries an error at index 2 moves on to index 3, while an
				// error at index 4 stops the service and removes the window. Flagged entries are
				// not skipped here.
				if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1 ) {
					try {
						itemUrl = GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).url;
						currentSongIndex=currentSongIndex+1;
						Uri videoUri = Uri.parse(itemUrl);
						previous_url_service3 = itemUrl;
						videoView.setVideoURI(videoUri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						updateProgressBar();
					} catch (Exception ignored) {}

				}
				else {
					previous_url_service3 = null;
					stopSelf();
					ConServ3 = null;
					wm.removeView(myView);
				}
			}
			return true;

		}
	}
	class SubtitleButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showSubtitleTrackDialog();
		}
	}
	class RepeatButtonListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			changeRepeatCounter();
			setRepeatButton();
		}
	}
	/**
	 * Steps back after hiding the controls and clearing external subtitles. From index 3 it plays
	 * 2, or 1 if entry 2 is flagged. At index 0 or below it wraps to the last entry, or to the one
	 * before it if the last is flagged. At index 1 with entry 0 flagged it also wraps to the last
	 * entry.
	 */
	class PreviousButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			if(subtitleView != null){
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// After an error skipped forward, the extra step back lands on the entry before the
			// one that failed: an error at 2 moved to 3, so this plays 1.
			if(errorStage==2){
				errorStage = 1;
				currentSongIndex = currentSongIndex-1;
			}
			if (currentSongIndex <= 0) {
				Toast.makeText(serv3.this,"Last Video of Folder",Toast.LENGTH_LONG).show();
				if(GridViewAdapterVideoNew.mGalleryModelList.get((GridViewAdapterVideoNew.mGalleryModelList.size())-1).getFlag()==true)
				{	playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size()-2);}
				else{playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size()-1);}
			}	else if(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex-1).getFlag()==false)
			{	
				playVideobyItsPosition(currentSongIndex-1);
			}else if(currentSongIndex>1){
				playVideobyItsPosition(currentSongIndex-2);
			}else{ Toast.makeText(serv3.this,"Last Video of Folder",Toast.LENGTH_LONG).show();
			playVideobyItsPosition(GridViewAdapterVideoNew.mGalleryModelList.size()-1);
			}
		}
	}

	/**
	 * Steps forward after hiding the controls and clearing external subtitles. With 5 entries,
	 * from 1 it plays 2, or 3 if entry 2 is flagged. From 3 with entry 4 flagged, and from 4, it
	 * wraps to 0 with a toast.
	 */
	class NextButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			if(subtitleView != null){
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			if (currentSongIndex < GridViewAdapterVideoNew.mGalleryModelList.size() - 1) {
				Log.e("GridViewAds", "flag=="+GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag()+"and position=="+currentSongIndex+"1");

				if(GridViewAdapterVideoNew.mGalleryModelList.get(currentSongIndex+1).getFlag())
				{	
					if(currentSongIndex<GridViewAdapterVideoNew.mGalleryModelList.size()-2){	
						playVideobyItsPosition(currentSongIndex + 2);
					}else{
						Toast.makeText(serv3.this,"First Video of Folder",Toast.LENGTH_LONG).show();
						playVideobyItsPosition(0);
					}
				}
				else{
					playVideobyItsPosition(currentSongIndex + 1);}
			}else
			{Toast.makeText(serv3.this,"First Video of Folder",Toast.LENGTH_LONG).show();
			playVideobyItsPosition(0);}
		}
	}

	/**
	 * Runs on mHandler and refreshes both time labels and the seek bar from the video view.
	 */
	class ProgressUpdateTask implements Runnable {
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();
			// Displaying Total Duration time
			durationText.setText("" + utilities.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			currentPosText.setText("" + utilities.milliSecondsToTimer(currentDuration));
			// Updating progress bar
			int progress = (utilities.getProgressPercentage(currentDuration, totalDuration));
			// Progress is a percentage against the seek bar's max of 100. The task posts itself
			// again every 100 ms until it is removed (at the latest in onDestroy).
			seekBar.setProgress(progress);
			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	}

	/**
	 * Entering fullscreen is put off until the app is in front. The app is brought forward, every
	 * button is disabled and dimmed, and a thread waits for the app to leave the background before
	 * FullscreenEnterTask resizes the window. A press while in fullscreen shrinks the window back.
	 */
	class FullscreenButtonListener implements OnClickListener {
		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			if(fullscreen)
			{
				minimizeMethod();
			}
			else
			{
				// ConServ3 is this service, used as the context for bringing the app forward.
				StaaticVariable.OpenApp(ConServ3);
				Toast.makeText(serv3.this, serv3.this.getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
				fullscreenButton.setClickable(false);
				openAppButton.setClickable(false);
				minimizeButton.setClickable(false);
				backwardButton.setClickable(false);
				forwardButton.setClickable(false);
				playPauseButton.setClickable(false);
				repeatButton.setClickable(false);
				volumeButton.setClickable(false);
				closeButton.setClickable(false);
				fullscreenButton.setAlpha(0.5f);
				openAppButton.setAlpha(0.5f);
				minimizeButton.setAlpha(0.5f);
				backwardButton.setAlpha(0.5f);
				forwardButton.setAlpha(0.5f);
				playPauseButton.setAlpha(0.5f);
				repeatButton.setAlpha(0.5f);
				volumeButton.setAlpha(0.5f);
				closeButton.setAlpha(0.5f);
				keepWaitingForBackground=true;
				waitThread =new Thread(new FullscreenWaitTask());
				waitThread.start();
			}									
		}
		/**
		 * Polls every 100 ms on its own thread and posts the resize to the main looper, because
		 * the window and views are changed only there. It also ends when keepWaitingForBackground
		 * is cleared from outside.
		 */
		class FullscreenWaitTask implements Runnable {
			public void run() {
				while (keepWaitingForBackground) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!StaaticVariable.isAppIsInBackground(serv3.this.getApplicationContext())) 
					{
						new Handler(Looper.getMainLooper()).post(new FullscreenEnterTask());
						keepWaitingForBackground=false;
						break;
					}
				}
			}
			/**
			 * Centres the window and fits it to the screen at the video's aspect ratio, as the
			 * prepared listener does, then enables the buttons again and restores their full
			 * opacity.
			 */
			class FullscreenEnterTask implements Runnable {
				@Override
				public void run() {
					fullscreen=true;
					orientationEnforcer.start();
					videoFrame.setBackgroundResource(R.color.popup_background_transparent);
					params.x=0;
					params.y=0;
					params.gravity = Gravity.CENTER;
					params.height=screenHeight;
					params.width=(int)(params.height * videoAspectRatio);
					if(params.width > screenWidth)
					{
						params.width = screenWidth;
						params.height = (int)(params.width/videoAspectRatio);
					}
					fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
					videoView.setFixedVideoSize(params.width,params.height);
					fullscreenButton.setClickable(true);
					openAppButton.setClickable(true);
					minimizeButton.setClickable(true);
					backwardButton.setClickable(true);
					forwardButton.setClickable(true);
					playPauseButton.setClickable(true);
					repeatButton.setClickable(true);
					volumeButton.setClickable(true);
					closeButton.setClickable(true);
					fullscreenButton.setAlpha(1f);
					openAppButton.setAlpha(1f);
					minimizeButton.setAlpha(1f);
					backwardButton.setAlpha(1f);
					forwardButton.setAlpha(1f);
					playPauseButton.setAlpha(1f);
					repeatButton.setAlpha(1f);
					volumeButton.setAlpha(1f);
					closeButton.setAlpha(1f);
				}
			}

		}
	}	
	/**
	 * In fullscreen, stops the orientation enforcer and returns the window to the centred popup
	 * size for the video's orientation. Otherwise it only undoes a pending fullscreen request: the
	 * buttons are enabled again and a live wait thread is told to stop.
	 */
	public void minimizeMethod(){
		if(fullscreen)
		{
			fullscreen=false;
			orientationEnforcer.stop();
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
			if(videoHeight>videoWidth)
			{
				params.x=0;
				params.y=0;
				params.gravity = Gravity.CENTER ;
				params.width=dpToPx(StaaticVariable.Portrait_Width);
				params.height=(int)(params.width/videoAspectRatio);	
				videoView.setFixedVideoSize(params.width,params.height);
				// updateViewLayout throws IllegalArgumentException when the view is not attached
				// to the window manager.
				try{
					wm.updateViewLayout(myView, params);
				}catch(IllegalArgumentException e){}
			}
			else
			{
				params.x=0;
				params.y=0;
				params.gravity = Gravity.CENTER ;			        
				params.width=dpToPx(StaaticVariable.Landscape_width);
				params.height=(int)(params.width/videoAspectRatio);	
				videoView.setFixedVideoSize(params.width,params.height);
				try{
					wm.updateViewLayout(myView, params);
				}catch(IllegalArgumentException ignored){}	

			 }
			
		}
		else{
			fullscreenButton.setClickable(true);
			openAppButton.setClickable(true);
			minimizeButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playPauseButton.setClickable(true);
			repeatButton.setClickable(true);
			volumeButton.setClickable(true);
			closeButton.setClickable(true);
			fullscreenButton.setAlpha(1f);
			openAppButton.setAlpha(1f);
			minimizeButton.setAlpha(1f);
			backwardButton.setAlpha(1f);
			forwardButton.setAlpha(1f);
			playPauseButton.setAlpha(1f);
			repeatButton.setAlpha(1f);
			volumeButton.setAlpha(1f);
			closeButton.setAlpha(1f);
			if(waitThread!=null)
			{if(waitThread.isAlive())
			{keepWaitingForBackground =false;	}
			}
		}
	}
	/**
	 * Resizes the window by pinching, starting from the video view's size at the start of the
	 * gesture; the controls stay hidden throughout.
	 */
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		private int scaledWidth,scaledHeight;
		@SuppressLint("NewApi") public boolean onScaleBegin(ScaleGestureDetector detector) {
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			// The gesture starts from the video view's current size in pixels.
			scaledWidth = videoView.getWidth();
			scaledHeight = videoView.getHeight();
			return true;
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// getScaleFactor is relative to the previous event, so scaledWidth and scaledHeight hold the product of
			// all factors since onScaleBegin. For example, 400 px with factors 1.1 and then 1.2
			// gives 440 and then 528.
			scaledWidth = (int) (scaledWidth * detector.getScaleFactor());
			scaledHeight = (int) (scaledHeight * detector.getScaleFactor());
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			if(videoHeight>videoWidth) 
			{
				// A new size is applied only if it is wider than the minimum popup width and
				// shorter than screenWidth. Otherwise scaledWidth and scaledHeight keep changing while the window
				// stays as it is.
				if(scaledWidth > dpToPx(StaaticVariable.Portrait_Width) && scaledHeight<screenWidth)
				{
					params.width = scaledWidth;
					params.height = scaledHeight;
					videoView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView, params);
				}
			}
			else
			{
				if(scaledWidth > dpToPx(StaaticVariable.Landscape_width) && scaledHeight<screenWidth)
				{
					params.width = scaledWidth;
					params.height = scaledHeight;
					videoView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView, params);
				}
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {


		}
	}
	// A single tap toggles the controls and restarts the 20 second auto-hide
	private class MySimpleOnGestureListener extends SimpleOnGestureListener {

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
	 * With internal subtitles on, rebuilds the subtitle list from the player's tracks on each info
	 * event; with them off, nothing changes. For example, tracks [video, audio, timed text, timed
	 * text] give trackOffset 2, rows "Disable", "Track 1" and "Track 2", and track 2 selected.
	 * Returns true for every event.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(internalSubtitleFlag){
			trackPlayer = mp;
			TrackInfo []  trackInfo = mp.getTrackInfo();
			if(!subtitleTrackNames.isEmpty()){
				subtitleTrackNames.clear();
			}
			selectedSubtitleTrack = 0;
			boolean firstTime = true;
			subtitleTrackNames.add(0, "Disable");
			trackOffset = 0;
			// the tracks before the first timed text track shift the track index of each dialog row
			for (int i = 0; i < trackInfo.length; i++) {
				if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
					if(firstTime) trackOffset++;
				}
				if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_METADATA){
					if(firstTime) trackOffset++;
				}
				if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE){
					if(firstTime) trackOffset++;
				}
				if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT){
					// Each timed text track takes the next dialog row. With tracks [video, audio,
					// timed text], the timed text track at i=2 goes into row 1, right after
					// "Disable" in row 0. The dialog turns row 1 back into track 1+(trackOffset-1)
					// = 2, which holds while the timed text tracks come one after another.
					subtitleTrackNames.add("Track " + subtitleTrackNames.size() + 
							" - [" + trackInfo[i].getLanguage() + "]");
					// Only the first timed text track is selected by itself, and it stops
					// trackOffset from growing any further.
					if(firstTime == true){
						mp.selectTrack(i);
						selectedSubtitleTrack = i;
						firstTime = false;
					}
				}
				if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN){
					if(firstTime) trackOffset++;
				}
				if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO){
					if(firstTime) trackOffset++;
				}
			}
			// A non-zero selection shows the subtitle text and the track button; otherwise both
			// are hidden.
			if(selectedSubtitleTrack != 0){
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			}else{
				subtitleTextView.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		return true;
	}
	/**
	 * Hides the bars only when both are visible, so the timer never shows controls that were
	 * hidden.
	 */
	class ControlsHideTask implements Runnable{
		@Override
		public void run() {
			if(topLayout.isShown() && bottomLayout.isShown())
			{togglevisibility();}
		}
	}
	/**
	 * Set by each volume press and cleared by the next prepare through the volume listener, which
	 * applies the toggle.
	 */
	private boolean pendingVolumeToggle = false;
	/**
	 * The service is only started, never bound; onBind returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * True when background audio could not play the file. Being static, the next instance's
	 * onStartCommand sees it and reads backgroundPlayback from the settings again.
	 */
	static Boolean audioOnlyFallback = false;

	/**
	 * utilities, settings, inputConfig, the screen size, params and wm must all exist before
	 * inflateview, which uses them and adds the window.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		utilities = new Utilities();
		ConServ3=this;
		settings = AppSettings.getSettings(serv3.this);
		inputConfig = InputLibraryConfig.getSettings(serv3.this);
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// screenWidth ends up as the longer side and screenHeight as the shorter one in both
		// branches: a 1080 by 1920 display gives screenWidth 1920 and screenHeight 1080 in
		// portrait as well as in landscape.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			screenWidth=mWindowManager.getDefaultDisplay().getWidth();
			screenHeight=mWindowManager.getDefaultDisplay().getHeight();
		}else
		{
			screenHeight=mWindowManager.getDefaultDisplay().getWidth();
			screenWidth=mWindowManager.getDefaultDisplay().getHeight();
		}
		orientationEnforcer=new Newpop_ScreenOrientationEnforcer(serv3.this);

		//set the layout parameters of the widget
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		//center the popup on the screen
		params.gravity = Gravity.CENTER;

		//getSystemService returns a reference to the object with the specified name.Here its the Window Service
		wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		//call inflateview() to initialise the view
		inflateview();
		startHomeWatcher();
		
		mGestureDetector = new GestureDetector(this,new MySimpleOnGestureListener());
		// From API 14 on, the service becomes foreground under id 600 as soon as it is created.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Notification notification = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.notification)
					.setContentTitle("Video Popup player").build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(600, notification);
		}
		// Kept in a field so that onDestroy can unregister the same object.
		callStateListener = new PhoneCallListener();
		// Get the telephony manager
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Start listening for PhoneState changes
		if (telephonyManager != null )telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}



	// Pauses and resumes playback as the phone call state changes
	class PhoneCallListener extends PhoneStateListener {
		// Set when a call paused playback, so only then does idle start it again.
		boolean pausedByCall;

		/**
		 * Ringing and off-hook pause whichever player is active: the audio player after a minimize
		 * (start_service3 500, unless the audio fell back), or the video view otherwise. Idle
		 * restarts a player only if a call paused it.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if(start_service3==500 ){
					if(audioOnlyFallback != null){
						if(!audioOnlyFallback){
							if(audioPlayer != null){
								if(audioPlayer.isPlaying()){
									pausedByCall = true;
									audioPlayer.pause();
								}
							}
						}
					}
				}else{
					if(videoView!=null){
						if (videoView.isPlaying()){
							pausedByCall = true;
							videoView.pause();
							playPauseButton.setBackgroundResource(R.drawable.play_1);
						}
					}
				}
			}
			else if(state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
				// Idle resumes only what the call paused, not a player the user paused.
				pausedByCall = false;
				if(start_service3==500){
					if(audioOnlyFallback != null){
						if(!audioOnlyFallback){
							if(audioPlayer != null){
								audioPlayer.start();
							}
						}
					}
				}else{
					videoView.start();
					playPauseButton.setBackgroundResource(R.drawable.pause_1);
				}
			}
			else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if(start_service3==500){
					if(audioOnlyFallback != null){
						if(!audioOnlyFallback){
							if(audioPlayer != null){
								if(audioPlayer.isPlaying()){
									pausedByCall = true;
									audioPlayer.pause();
								}
							}
						}
					}
				}else{
					if(videoView!=null){
					if(videoView.isPlaying())
					{
						pausedByCall = true;
						playPauseButton.setBackgroundResource(R.drawable.play_1);
						videoView.pause();
					}
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	int videoWidth;
	int videoHeight;
	float videoAspectRatio;
	int screenHeight, screenWidth;
	/** Registered in onCreate for call-state changes and unregistered in onDestroy. */
	PhoneStateListener callStateListener;
	@Override
	public void onDestroy() {
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
		}
		// The progress loop and the call listener must not reach this service once destroyed.
		mHandler.removeCallbacks(mUpdateTimeTask);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	/**
	 * Shown by the gallery button when the overlay permission is missing. It can't be dismissed
	 * without choosing a button, and "Open Settings" leads to the overlay permission screen.
	 */
	public void showAlertDialog(Context context, String title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						R.style.MyAlertDialogStyle));
		// Setting Dialog Title
		if (title != null)
			builder.setTitle(title);
		// Setting Dialog Message
		builder.setMessage(message);
		// Setting "Cancel" Button
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			// on pressing cancel button
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Setting "Open Settings" Button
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
	 * Starts the progress loop 100 ms from now; ProgressUpdateTask then posts itself again.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
	/**
	 * The loop stops while the thumb is held, so it does not pull the thumb back.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the released percentage to milliseconds through utilities.progressToTimer,
		// seeks there and restarts the loop.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration=videoView.getDuration();
		int currentPosition=utilities.progressToTimer(seekBar.getProgress(), totalDuration);
		videoView.seekTo(currentPosition);
		updateProgressBar();
	}
	public void requestManageOverlayPermission(){
		// A service has no result to wait for, so the settings screen opens as a new task.
		startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	/**
	 * A single task instance, so removeCallbacks with it stops the loop.
	 */
	private Runnable mUpdateTimeTask = new ProgressUpdateTask();
	/** onStartCommand's prepared listener; the volume button's listener runs it for new sources. */
	OnPreparedListener preparedListener;


	
	/**
	 * A home press shrinks a fullscreen window or cancels a pending fullscreen request, unless the
	 * popup is minimized (start_service3 500); onDestroy stops the watcher.
	 */
	private void startHomeWatcher(){
		homeWatcher = new  Newpop_HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if(start_service3!=500){
					minimizeMethod();
				}
			}
			@Override
			public void onHomeLongPressed() {
			}
		});
		homeWatcher.startWatch();
	}
}
