/*
 * Lets the user browse device videos or images from the MediaStore, either as one list ordered
 * newest first or grouped into folders, and capture new clips with the camera into a merge list.
 * Intent extras pick the mode: "flag" chooses the single or multi layout, "inputType" chooses
 * video or image queries, and "fullscreenmode" sets the static mode flags. The spinner, the back
 * button and the back key all switch the same RecyclerView between a folder adapter and an item
 * adapter. Captured clips go into the static selectedVideoPathLocal list, which feeds a
 * drag-and-drop grid whose adapter is rebuilt after every add or delete. Interstitial ads can sit
 * in front of some actions; pendingAdAction and pendingSpinnerPosition record the pending action
 * so onAdClosed can finish it.
 */
package com.telsaren.inputgallary.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telsaren.inputgallary.dynamicgrid.DynamicGridView;
import com.telsaren.setting.AppSettings;
import com.telsaren.setting.SettingActivity;
import com.telsaren.vdplayer.Newpop_Const;
import com.video.pplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Much of the state is static so other classes can reach this activity through navigation and read
 * the selection lists; because static values outlive each instance, onCreate clears the lists
 * again, unless the system recreates the instance.
 */
public class GalleryActivityNew extends Activity {

    public GridViewAdapterVideoNew mGridAdapterVideo;
    public BucketGridAdapterVideoNew mBucketAdaptervideo;
    public boolean mIsFromVideo;

    public RecyclerView imagegrid;

    /**
     * Shared by allVideoShow and initVideo; each closes it once its rows are copied.
     */
    public Cursor videoCursor;
    /**
     * Output file URI of the last capture launch; onActivityResult reads the recorded file's path
     * from here, not from the result intent. It is kept in the saved instance state.
     */
    public Uri videoUri;
    public String videoPath, inputType;
    public int pos;
    public int BucketId = 0;
    public DragDropGripAdapterNew gridAdaptor;
    public ArrayList<BucketEntry> mBucketEntryList = new ArrayList<BucketEntry>();
    public Spinner gallerySpinner;
    public Gallery_spinner_adapterNew adapter;
    public List<String> Spinnervalue = new ArrayList<String>();
    /**
     * FullScreenMode and PopupMode are set from the "fullscreenmode" extra in onCreate and both
     * cleared when the activity is left through back.
     */
    public static boolean FullScreenMode = false;
    public static boolean PopupMode = false;
    /**
     * Running sum, in milliseconds, of the durations of captured clips; deleteMergeSegment
     * subtracts a removed clip's duration.
     */
    public long TotalTime = 0;
    public TextView currentPath;
    public Button btnBack;
    public DynamicGridView gridView;
    public static int counter = 0;
    /**
     * Position in selectedVideoPathLocal of the current item; drag, tap and delete all update it.
     */
    int selectedIndex = 0;
    Button btnViewSize, btnDone, btnSetting, btnUpgrade;
    public RelativeLayout myHalfview;
    RelativeLayout relativeContainer;
    LinearLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams lp;
    private Handler mHandler;
    /**
     * Posted five seconds after onCreate and shows the interstitial only if it has finished
     * loading; pendingAdAction is left unchanged, so closing this ad runs whatever action
     * pendingAdAction last recorded, and nothing while it is still 0.
     */
    private final Runnable showInterstitialTask = new Runnable() {
        public void run() {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    };

    /**
     * When it is 1, back leaves the activity; any other value makes back return to the folder list
     * instead. onCreate sets it to 2.
     */
    public static int isBucketload = 2;
    public int gridCol = 2;
    /**
     * The most recently created instance; the static dpToPx needs it, so it is null until
     * onCreate has run.
     */
    public static GalleryActivityNew navigation = null;
    /* Variables for Video Capture activity */
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;

    public String camVideoFile;
    /**
     * Static lists shared across the app; selectedVideoPathLocal holds the captured clips in their
     * merge order and backs the drag grid.
     */
    public static ArrayList<String> selectedVideoPath = new ArrayList<String>();
    int viewSizeState = 0;
    public static ArrayList<CustomListCutInfo> selectedVideoPathLocal = new ArrayList<CustomListCutInfo>();
    public static AppSettings settings;
    public TextView tv_videoCounter;
    public Button videocaptureBtn;
    public File dir;
    public static String videourl;

    public static boolean servic1 = true;
    public static boolean servic2 = false;
    public static boolean servic3 = false;
    public static int flag_check_popup1 = 0;
    public static int flag_check_popup2 = 0;
    public static int flag_check_popup3 = 0;
    public static int flag_check_popup4 = 0;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Pending action for onAdClosed: 1 opens settings, 2 replays the spinner selection, the
     * initial 0 does neither.
     */
    int pendingAdAction;

    public String isHalfviewVisibleflag;
    String fullscreenMode;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Spinner position saved so onAdClosed can look up the same entry in Spinnervalue after the
     * ad.
     */
    int pendingSpinnerPosition;
    GalleryActivityNew galleryActivityNew1;

    /**
     * Loads the next interstitial into mInterstitialAd; isLoaded() stays false until that load
     * completes, so the callers fall back to acting directly.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Lists every video or image at once, newest first, and hands the cursor to setAdapter;
     * bucketName and bucketId pass through unchanged. Any exception is only printed,
     * leaving the grid as it was.
     */
    private void allVideoShow(String bucketName, int bucketId) {
        try {

            String[] projection = { MediaStore.MediaColumns.DATA,
                    BaseColumns._ID };
            Uri queryUri;
            String orderBy = MediaStore.Video.Media.DATE_TAKEN;
            // Any inputType other than "video" queries images.
            if (inputType.equals("video")) {
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            videoCursor = getContentResolver().query(queryUri, projection,
                    null, null, orderBy + " DESC");
            setAdapter(videoCursor, bucketName, bucketId);
            videoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera app for a still photo written to a timestamped .jpg under the recordings
     * folder from resources, creating the folder if needed.
     */
    private void captureImage() {
        dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" +
                getResources().getString(R.string.CamerarecordingsfolderName));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp keeps each file name distinct between captures.
        camVideoFile = dir.getAbsolutePath() + "/" +
                getResources().getString(R.string.CamerarecordingsvideoOrImageName) + System.currentTimeMillis() + ".jpg";
        File file = new File(camVideoFile);
        try {
            Intent intent;
            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // videoUri must be set before the camera starts, because onActivityResult reads the
            // saved path from it.
            videoUri = Uri.fromFile(file);
            // Targets the package found by getCamPackage first.
            intent.setPackage(getCamPackage());
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent;
            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            videoUri = Uri.fromFile(file);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }


    /**
     * Same flow as captureImage but records video into a timestamped .mp4; the result comes back
     * under the same request code.
     */
    private void captureVideo() {
        dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        camVideoFile = dir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName) + System.currentTimeMillis() + ".mp4";
        File file = new File(camVideoFile);
        try {
            Intent intent;
            intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            videoUri = Uri.fromFile(file);
            intent.setPackage(getCamPackage());
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent;
            intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            videoUri = Uri.fromFile(file);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, videoUri);
            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Both "flag" and "inputType" extras are required here, as equals is called on them directly.
     * The folder entry is always added last, which gallarySelectionSpinner relies on when it
     * selects the last index.
     */
    private void changeViewAccordingtoFlags() {
        isHalfviewVisibleflag = getIntent().getStringExtra("flag");
        inputType = getIntent().getStringExtra("inputType");

        if (isHalfviewVisibleflag.equals("multy")) {
            myHalfview.setVisibility(View.VISIBLE);
        } else {
            myHalfview.setVisibility(View.GONE);
            // With the half view hidden, the container's margins are zeroed so it fills the freed
            // space.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            relativeContainer.setLayoutParams(params);
        }
        if(inputType.equals("video")) {
            Spinnervalue.add(getResources().getString(R.string.VideogalleryString));
            Spinnervalue.add(getResources().getString(R.string.FolderString));
        }else {
            Spinnervalue.add(getResources().getString(R.string.ImagegalleryString));
            Spinnervalue.add(getResources().getString(R.string.FolderString));
        }

    }

    private void clearArrayLists() {
        selectedVideoPath.clear();
        selectedVideoPathLocal.clear();
    }

    /**
     * Multiplies by display density and rounds to the nearest pixel; for example 3 at density 1.5
     * gives 4.5 + 0.5 = 5. Needs navigation set, so it only works after onCreate.
     */
    public static int dpToPx(int value) {
        return (int) (value * navigation.getResources().getDisplayMetrics().density + 0.5f);
    }



    /**
     * The grid adapter holds the static selectedVideoPathLocal list, so swaps made by the drag
     * listener change the same list the adapter draws and the merge order.
     */
    private void setUpDynamicGrid() {
        gridAdaptor = new DragDropGripAdapterNew(this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdaptor);
        gridView.setOnDropListener(new GridDropListener(this));

        gridView
                .setOnDragListener(new DynamicGridView.OnDragListener() {

                    /**
                     * Will be called after dragging the dragged item.
                     *
                     * @param originalPosition
                     * @param newPosition
                     */
                    @Override
                    public void onDragPositionsChanged(int originalPosition,
                                                       int newPosition) {
                        // for reordering
                        if (originalPosition != newPosition) {

                            // Moving forward bubbles the item one step at a time; for [A,B,C] from
                            // 0 to 2, swaps (0,1) then (1,2) give [B,C,A], shifting the others
                            // back by one.
                            if (originalPosition < newPosition) {

                                for (int i = originalPosition; i < newPosition; ++i) {
                                    Collections.swap(selectedVideoPathLocal, i, i + 1);
                                }
                            } else {
                                for (int i = originalPosition; i > newPosition; --i) {
                                    Collections.swap(selectedVideoPathLocal, i, i - 1);
                                }
                            }
                        }
                        // The selection follows the dragged item even when it is dropped where it
                        // started.
                        selectedIndex = newPosition;
                    }

                    @Override
                    public void onDragStarted(int position) {

                    }

                });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // A long press enters edit mode so the item can be dragged; returning true
                // consumes the event so no click also fires.
                gridView.startEditMode(position);
                return true;
            }
        });
        // Set list item onclik event
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap only moves the selection; the redraw lets the adapter show the new
                // selected item.
                selectedIndex = position;
                gridAdaptor.notifyDataSetChanged();

            }
        });

    }

    /**
     * Fills the spinner with Spinnervalue and selects the last entry, the folder item, so the
     * folder list is what the listener loads first.
     */
    private void gallarySelectionSpinner() {
        adapter = new Gallery_spinner_adapterNew(GalleryActivityNew.this,
                Spinnervalue, R.layout.select_dialog_item_material);
        adapter.setDropDownViewResource(R.layout.vpp_speener_new_adapter);
        gallerySpinner.setAdapter(adapter);
        gallerySpinner.setSelection(adapter.getCount() - 1);
        gallerySpinner
                .setOnItemSelectedListener(new SpinnerSelectionListener(this));
    }

    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        final GalleryActivityNew activity;

        SpinnerSelectionListener(GalleryActivityNew activity) {
            this.activity = activity;
        }


        /**
         * Records the choice in pendingAdAction and pendingSpinnerPosition before anything else. If
         * an interstitial is ready it is shown and the choice is replayed in onAdClosed; otherwise
         * the choice is acted on at once.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            pendingAdAction = 2;
            pendingSpinnerPosition = position;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }else {


                // Compares against the literal "Folder", so the folder view loads only when that
                // resource string reads exactly "Folder"; every other entry shows the flat list.
                if (activity.Spinnervalue.get(position).equals("Folder")) {
                    activity.initVideo();
                    activity.gallerySpinner.setVisibility(View.VISIBLE);
                    if (activity.isHalfviewVisibleflag.equals("multy")) {
                        activity.currentPath.setText(activity.getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                    } else {
                        activity.currentPath.setText(activity.getResources().getString(R.string.GalleryText));
                    }
                } else {
                    activity.allVideoShow("", 0);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reads bucket id, bucket name and file path for every video (or image), newest first, and
     * shows them through the folder adapter. mBucketEntryList is never cleared here, so repeated
     * calls rely on the contains check below to avoid adding entries twice.
     */
    private void initVideo() {
        String[] proj = new String[] {MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA };
        // Image input reads the image folders; both collections name these columns alike.
        videoCursor = getContentResolver().query(inputType.equals("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (videoCursor != null) {

            while (videoCursor.moveToNext()) {
                BucketEntry bucketEntry = new BucketEntry(
                        videoCursor.getInt(0), videoCursor.getString(1),
                        videoCursor.getString(2), false);
                // contains uses BucketEntry's equals, so entries are dropped as duplicates only as
                // far as that method treats them as equal.
                if (!mBucketEntryList.contains(bucketEntry)) {
                    mBucketEntryList.add(bucketEntry);
                }
            }
            // Closed once all rows are copied into the list; the adapter works from
            // mBucketEntryList, not the cursor.
            videoCursor.close();
            Log.e("count", " "+mBucketEntryList.size());
            mBucketAdaptervideo = new BucketGridAdapterVideoNew(
                    GalleryActivityNew.this,
                    0,
                    mBucketEntryList,true);
            imagegrid.setAdapter(mBucketAdaptervideo);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Divides by the density scale densityDpi/160; for example 100 px at 320 dpi gives 100 / 2 =
     * 50.
     */
    public  float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Override
    public void onBackPressed() {
        // At the top level the static state is reset and the activity closes; otherwise back
        // returns to the folder list and selects the folder entry again.
        if (isBucketload == 1) {

            PopupMode = false;
            FullScreenMode = false;
            // Clearing the static list means the next opening starts with no clips.
            selectedVideoPathLocal.clear();
            super.onBackPressed();
        }else {

            initVideo();
            gallerySpinner.setVisibility(View.VISIBLE);
            gallerySpinner
                    .setSelection(adapter.getCount() - 1);
            if (isHalfviewVisibleflag.equals("multy")) {
                currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
            } else {
                currentPath.setText(getResources().getString(R.string.GalleryText));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a capture result delivered to an instance the system recreated meanwhile.
        outState.putParcelable("videoUri", videoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) videoUri = savedInstanceState.getParcelable("videoUri");
        // Set first so anything calling dpToPx during setup finds this instance.
        navigation = this;
        settings = AppSettings.getSettings(this);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.notification_template_big_media_custom);

        // Created even when ads are off, because the delayed runnable and several listeners call
        // isLoaded on it regardless of the ad setting.
        mInterstitialAd = new InterstitialAd(this);

        mHandler = new Handler();
        // Schedules showInterstitialTask once, five seconds from now, on the main thread.
        mHandler.postDelayed(showInterstitialTask, 5000);
        if(Newpop_Const.isActive_adMob) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Replays the spinner choice saved in pendingSpinnerPosition, using the same
                    // branch as the spinner listener.
                    if (pendingAdAction == 2) {
                        if (Spinnervalue.get(pendingSpinnerPosition).equals("Folder")) {
                            initVideo();
                            gallerySpinner.setVisibility(View.VISIBLE);
                            if (isHalfviewVisibleflag.equals("multy")) {
                                currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                            } else {
                                currentPath.setText(getResources().getString(R.string.GalleryText));
                            }
                        } else {
                            allVideoShow("", 0);
                        }
                    }

                    // Opens settings that were held back by the ad, then loads a fresh
                    // interstitial for the next time.
                    if (pendingAdAction == 1) {
                        startActivity(new Intent(GalleryActivityNew.this, SettingActivity.class));
                        requestNewInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {

                }
            });

            // First interstitial load; until it finishes, every ad check falls through to the
            // direct action.
            requestNewInterstitial();
        }
        // Views must be found before changeViewAccordingtoFlags touches myHalfview and
        // relativeContainer, and Spinnervalue must be filled before the spinner adapter is built.
        setViewIds();
        // Static lists keep values from an earlier instance, so they are emptied before the grid
        // adapter is attached; an instance the system recreates (a rotation) keeps its clips.
        if (savedInstanceState == null) clearArrayLists();
        changeViewAccordingtoFlags();
        isBucketload = 2;

        gallarySelectionSpinner();
        setUpDynamicGrid();
        tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
        try {
            // A missing extra yields null, and the resulting exception is swallowed, leaving both
            // mode flags as they were.
            fullscreenMode  = getIntent().getStringExtra("fullscreenmode");
            if (fullscreenMode.equals("fullscreen")){
                FullScreenMode = true;
            }else {
                PopupMode = true;
            }
        } catch (Exception e) {
        }
        settings = AppSettings.getSettings(this);


        // Each listener keeps a reference to this activity and reads or changes its fields
        // directly.
        btnViewSize.setOnClickListener(new ViewSizeClickListener(this));
        btnDone.setOnClickListener(new MergeClickListener(this));
        videocaptureBtn.setOnClickListener(new CaptureClickListener(this));
        btnSetting.setOnClickListener(new SettingClickListener(this));
        btnUpgrade.setOnClickListener(new UpgradeClickListener(this));
        btnBack.setOnClickListener(new BackClickListener(this));
    }

    class GridDropListener implements DynamicGridView.OnDropListener {
        final GalleryActivityNew activity;

        GridDropListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onActionDrop() {

            // Ends drag mode and reattaches the adapter so the grid redraws in the list's new
            // order; a new adapter is built only if none exists.
            activity.gridView.stopEditMode();
            if (activity.gridAdaptor != null) {

                activity.gridView.setAdapter(activity.gridAdaptor);
                activity.gridAdaptor.notifyDataSetChanged();
            } else {
                activity.gridAdaptor = new DragDropGripAdapterNew(activity,selectedVideoPathLocal, activity.getResources().getInteger(R.integer.column_count));
                activity.gridView.setAdapter(activity.gridAdaptor);
                activity.gridAdaptor.notifyDataSetChanged();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;

        BackClickListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Same branching as onBackPressed, except the top level calls finish() before clearing
            // the list.
            if (isBucketload == 1) {
                PopupMode = false;
                FullScreenMode = false;
                activity.finish();
                selectedVideoPathLocal.clear();
            } else {

                activity.initVideo();
                activity.gallerySpinner.setVisibility(View.VISIBLE);
                activity.gallerySpinner
                        .setSelection(activity.adapter.getCount() - 1);
                if (activity.isHalfviewVisibleflag.equals("multy")) {
                    activity.currentPath.setText(activity.getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                } else {
                    activity.currentPath.setText(activity.getResources().getString(R.string.GalleryText));
                }
            }
        }
    }

    class UpgradeClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;

        UpgradeClickListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
        }
    }

    class SettingClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;

        SettingClickListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // When the ad is shown, opening settings is left to onAdClosed; pendingAdAction is set
            // just after show, which is still before the close callback can arrive.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = 1;
            } else {
                activity.startActivity(new Intent(activity, SettingActivity.class));
            }
        }
    }


    class CaptureClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;

        CaptureClickListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Only "video" and "image" start a capture; any other inputType makes the button do
            // nothing.
            if (activity.inputType.equals("video")) {
                activity.captureVideo();
            }else if(activity.inputType.equals("image")){
                activity.captureImage();
            }
        }
    }

    class MergeClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;

        MergeClickListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            // A merge needs at least two clips; fewer shows a toast and changes nothing.
            if(selectedVideoPathLocal.size()>=2) {
                activity.currentPath.setText(activity.getResources().getString(R.string.MergeVideo).toUpperCase());
                String selectionPath = "";
                for (int i = 0; i < selectedVideoPathLocal.size(); i++) {
                    // Each segment name is followed by "###"; clips a and b give "a###b###".
                    selectionPath = selectionPath
                            + selectedVideoPathLocal.get(i).getSegmentname()
                            + "###";

                }
                // The merge lies with the caller of this input library: it gets the ordered list.
                activity.setResult(RESULT_OK, new Intent().putExtra("selectionPath", selectionPath));
                activity.finish();

            }else
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.gallery_merge_video_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    class ViewSizeClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;

        ViewSizeClickListener(GalleryActivityNew activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Toggles between two heights by adding or removing 300 raw pixels, not scaled by
            // density; viewSizeState and the button icon track which height is current.
            if (activity.viewSizeState == 0) {
                activity.viewSizeState = 1;
                activity.btnViewSize.setBackgroundResource(R.drawable.thumb_output_segment_bg_doun);
                activity.layoutParams = (LinearLayout.LayoutParams) activity.myHalfview.getLayoutParams();
                activity.layoutParams.height = activity.layoutParams.height + 300;
                activity.myHalfview.setLayoutParams(activity.layoutParams);
            } else {
                activity.viewSizeState = 0;
                activity.btnViewSize.setBackgroundResource(R.drawable.thumb_output_segment_bg_up);
                activity.lp = (LinearLayout.LayoutParams) activity.myHalfview.getLayoutParams();
                activity.layoutParams = activity.lp;
                activity.layoutParams.height = activity.layoutParams.height - 300;
                activity.myHalfview.setLayoutParams(activity.lp);
            }
        }
    }

    /**
     * Binds all views from the layout and sets up the RecyclerView that both the folder and item
     * adapters use.
     */
    private void setViewIds() {
        gridCol = getResources().getInteger(R.integer.column_count_outputlist);

        myHalfview=(RelativeLayout)findViewById(R.id.halfview);
        tv_videoCounter = (TextView)findViewById(R.id.tv_videoCounter);
        videocaptureBtn=(Button)findViewById(R.id.cameraBtn);
        btnDone = (Button)findViewById(R.id.doneBtn);
        relativeContainer = (RelativeLayout)findViewById(R.id.relative1);
        btnViewSize=(Button)findViewById(R.id.btnViewSizeChange);
        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        gallerySpinner = (Spinner) findViewById(R.id.gallery_spinner);
        btnSetting = (Button) findViewById(R.id.setting);
        currentPath = (TextView) findViewById(R.id.txt);
        btnBack= (Button) findViewById(R.id.btn);
        btnUpgrade= (Button) findViewById(R.id.btnupgrade);
        // A span count of 1 lays the RecyclerView out as a single column.
        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        imagegrid.setHasFixedSize(true);
    }

    /**
     * Scans installed apps for a system app whose label equals "Camera", ignoring case, and
     * returns its package name; with no match the initial value is returned unchanged.
     */
    public String getCamPackage() {
        PackageManager packageManager = this.getPackageManager();
        String camPackage = "";
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packages.size(); i++) {
            // Only a system app labelled "Camera" is taken
            if ((packages.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 1
                    && packages.get(i).loadLabel(packageManager).toString().equalsIgnoreCase("Camera")) {
                camPackage = packages.get(i).packageName;
                break;
            }
        }
        return camPackage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both photo and video captures return under this one request code.
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Path of the file the camera was told to write, taken from videoUri set before
                // launch.
                String capturedPath = videoUri.getPath();
                videoPath = capturedPath.trim();
                Log.e("GalleryActivity", "u="+capturedPath);
                Log.e("GalleryActivity", "videoPath="+videoPath);

                // Stays 0 unless the duration is read and parsed; every check below treats 0 as
                // shorter than one second.
                long timeInmillisec = 0;
                try {

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    timeInmillisec = Long.parseLong(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    Log.e("GalleryActivity", "timeInmillisec=" + timeInmillisec);
                    // Adds the clip's duration to TotalTime; for example clips of 4000 and 2500 ms
                    // leave 6500.
                    TotalTime = TotalTime + timeInmillisec;


                }catch (Exception e1){
                    // If the duration cannot be read, other input goes to selection because the
                    // duration is still 0; video input is left to the check below, which asks
                    // for another recording.
                    Log.e("GalleryActivity", "exception e1="+e1);
                    if(inputType.equals("video"))
                    {
                    }else if(timeInmillisec>=1000)
                    {
                        alertDialogCamera();
                    }
                    else
                    {
                        selectSingleOrMulti();
                    }
                }

                // Video shorter than 1000 ms asks for a new recording; for example 750 ms opens
                // the dialog, while 1200 ms goes to selection.
                if(inputType.equals("video")) {
                    if (timeInmillisec >= 1000) {
                        selectSingleOrMulti();
                    } else {
                        alertDialogCamera();
                    }
                }else if(!inputType.equals("image"))
                {
                    selectSingleOrMulti();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled capture only shows a toast; no clip is added.
                Toast.makeText(
                        this,
                              this.getResources().getString(R.string.gallery_recording_cancle),
                        Toast.LENGTH_LONG).show();
            } else {
                // Any result other than OK or cancelled shows the failure toast.
                Toast.makeText(
                        this,
                        this.getResources().getString(R.string.gallery_recording_failed),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes a captured clip by the "flag" extra; only "multy" adds it to the merge list.
     */
    private void selectSingleOrMulti() {
        if(isHalfviewVisibleflag.equals("single"))
        {
            selectOnevideo();
        }else if(isHalfviewVisibleflag.equals("multy"))
        {
            selectMultivideo();
        }else if(!isHalfviewVisibleflag.equals(""))
        {
        }
    }

    /**
     * Opens the recorded clip as a tap on it in the grid would: being the newest, it joins the
     * front of the grid's list and opens at that position.
     */
    private void selectOnevideo() {
        if (GridViewAdapterVideoNew.mGalleryModelList == null) {
            GridViewAdapterVideoNew.mGalleryModelList = new ArrayList<MediaModel>();
        }
        GridViewAdapterVideoNew.mGalleryModelList.add(0, new MediaModel(videoPath, false));
        if (mGridAdapterVideo != null) {
            mGridAdapterVideo.notifyDataSetChanged();
        }
        GridViewAdapterVideoNew.OpenPopupOrPlayer(0);
    }

    /**
     * Caps the merge list at 10 clips; at 10 or more a toast is shown and the clip is dropped.
     * Both branches add the clip, build a new adapter, and update the counter text.
     */
    private void selectMultivideo() {
        if (selectedVideoPathLocal.size() >= 10) {
            Toast.makeText(this, getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        } else {
            if (gridAdaptor != null) {
                gridAdaptor = null;
                // The timestamp is cast to int, keeping only its low 32 bits, as the second value
                // of the entry.
                selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));

                gridAdaptor = new DragDropGripAdapterNew(this,selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);
                tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
                gridAdaptor.notifyDataSetChanged();
            }
            else {
                selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));

                gridAdaptor = new DragDropGripAdapterNew(this,selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));

                gridView.setAdapter(gridAdaptor);
                tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
                gridAdaptor.notifyDataSetChanged();
            }
        }
    }




    /**
     * Non-cancelable, so the user must choose; "Yes" starts a new video capture, "No" just closes
     * it.
     */
    public void alertDialogCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("Pl.Record another video. Video should be more than 1 second.");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The retry writes into a fixed folder and file prefix, not the resource
                        // names used by captureVideo, and sends no package, so the system chooses
                        // the capture app.
                        String folderName = "Videditor_CamCapture";
                        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName;
                        dir = new File(folderPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        camVideoFile = dir.getAbsolutePath() + "/" + "Vid_Cam" + System.currentTimeMillis() + ".mp4";
                        File file = new File(camVideoFile);
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // videoUri is updated before launch so onActivityResult reads the new
                        // file.
                        videoUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                        startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setIcon(R.drawable.info);

        alert.show();
    }

    /**
     * Removes the clip at segmentIndex, subtracts its duration from TotalTime when it can be read,
     * rebuilds the grid, and keeps selectedIndex inside the new list. segmentIndex must be a valid
     * index, as the remove comes before the try.
     */
    public void deleteMergeSegment(int segmentIndex) {
        long segmentDuration =0;

        CustomListCutInfo removedSegment = selectedVideoPathLocal
                .remove(segmentIndex);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(removedSegment.getSegmentname());
            segmentDuration = Long
                    .parseLong(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            // If the duration cannot be read, the exception is ignored and TotalTime keeps the
            // removed clip's time.
            TotalTime = TotalTime - segmentDuration;

        }catch (Exception e){}

        gridAdaptor = null;
        // A new adapter on the shortened list makes the grid match the removal.
        gridAdaptor = new DragDropGripAdapterNew(this,selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdaptor);
        tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
        gridAdaptor.notifyDataSetChanged();

        // Keep the selected index valid after the removal
        if (selectedIndex > selectedVideoPathLocal.size()) {
            selectedIndex = 0;
        } else {
            // For example, with selectedIndex 2, deleting position 0 moves it to 1 so it stays on
            // the same clip; deleting position 2 resets it to 0.
            if (segmentIndex < selectedIndex) {
                --selectedIndex;
            } else if (segmentIndex == selectedIndex) {
                selectedIndex = 0;
            }
            if (selectedIndex <= 0) {
                selectedIndex = 0;
            }
        }
        // Also catches an emptied list, where any index is out of range, so the selection falls
        // back to 0.
        if (selectedIndex >= selectedVideoPathLocal.size()) {
            selectedIndex = 0;
        }

        if(selectedVideoPathLocal.size()<=0)
        {
        }
    }





    /**
     * Copies every file path from the cursor into MediaModel entries, skipping paths ending in
     * ".flv", and shows them with a new item adapter; an empty cursor shows a toast and keeps the
     * old adapter.
     */
    private void setAdapter(Cursor cursor, String bucketName, int bucketId) {
        String dataColumn = MediaStore.MediaColumns.DATA;
        if(inputType.equals("video")) {
            dataColumn = MediaStore.Video.Media.DATA;
        }else {
            dataColumn = MediaStore.Images.Media.DATA;
        }
        Log.i("jj", "setAdapter: getCount"+cursor.getCount());
        if (cursor.getCount() > 0) {

            List<MediaModel> items = new ArrayList<>();
            // Rows are read in cursor order, so the list keeps the newest-first order of the
            // query.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                int dataColumnIndex = cursor.getColumnIndex(dataColumn);
                Log.i("jj", "setAdapter: " + cursor.getString(dataColumnIndex).toString());
                if(cursor.getString(dataColumnIndex).toString().endsWith(".flv")){
                }else{
                    items.add(new MediaModel(cursor.getString(dataColumnIndex).toString(), false));
                }
            }
            // Passes the static BucketGridAdapterVideoNew.context along with this activity;
            // bucketName and bucketId come straight from allVideoShow.
            mGridAdapterVideo = new GridViewAdapterVideoNew(GalleryActivityNew.this, 0,items, false, BucketGridAdapterVideoNew.context, bucketName, bucketId);
            imagegrid.setAdapter(mGridAdapterVideo);
        } else {
            Toast.makeText(GalleryActivityNew.this, getResources().getString(R.string.gallery_no_video_toast), Toast.LENGTH_LONG).show();
        }

    }

}
