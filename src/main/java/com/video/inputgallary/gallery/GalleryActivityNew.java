/*
 * Lets the user browse device videos or images from MediaStore, either as a flat newest-first list
 * or grouped by folder, record new clips with the camera, and build an ordered list of up to 10
 * clips for merging. onCreate reads the "flag" and "inputType" extras, which pick single or
 * "multy" mode and video or image input. It then fills the spinner and sets up the drag-and-drop
 * grid over the static selectedVideoPathLocal list. Spinner picks, back presses and the
 * interstitial's close all end in initVideo (folders) or allVideoShow (flat list). Camera results
 * return through onActivityResult, which reads the clip duration, updates TotalTime and hands the
 * clip to selectSingleOrMulti.
 */
package com.video.inputgallary.gallery;

import android.annotation.SuppressLint;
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
import com.video.inputgallary.dynamicgrid.DynamicGridView;
import com.video.pplayer.R;
import com.video.pplayer.VideoPopup_Const;
import com.video.setting.AppSettings;
import com.video.setting.SettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryActivityNew extends Activity {

    /**
     * Passed to startActivityForResult by captureImage, captureVideo and the retry dialog;
     * onActivityResult only handles results carrying this code.
     */
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;
    /**
     * Set from the "fullscreenmode" extra in onCreate; both are reset to false when back leaves
     * the screen.
     */
    public static boolean FullScreenMode = false, PopupMode = false;
    public static int counter = 0;

    // 1: back closes the screen, otherwise back reloads the folder list
    public static int isBucketload = 2;
    /**
     * Holds the most recently created instance; dpToPx reads its resources, so it throws
     * NullPointerException if called before any onCreate.
     */
    public static GalleryActivityNew navigation = null;
    // keeps paths
    public static ArrayList<String> selectedVideoPath = new ArrayList<String>();
    /**
     * Ordered merge list shared with DragDropGripAdapterNew. Dragging reorders it in place,
     * selectMultivideo appends, deleteMergeSegment removes, and it is cleared on a fresh create
     * and when leaving the screen.
     */
    public static ArrayList<CustomListCutInfo> selectedVideoPathLocal = new ArrayList<CustomListCutInfo>();
    public static String videourl;
    public static AppSettings settings;
    public static boolean servic1 = true, servic2 = false, servic3 = false;
    public static int flag_check_popup1, flag_check_popup2, flag_check_popup3, flag_check_popup4;
    /**
     * pendingAdAction tells the ad-close listener which action the ad interrupted: 1 opens
     * settings, 2 replays a spinner pick whose position is kept in pendingSpinnerPosition.
     */
    int pendingSpinnerPosition, pendingAdAction;
    String fullScreenExtra;
    GalleryActivityNew galleryActivity;
    LinearLayout.LayoutParams layoutParams;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAdMob;
    private AdView mAdView;
    private android.widget.LinearLayout.LayoutParams lp;
    private Handler mHandler;

    /**
     * Returns pixels for a dp value, adding 0.5 so the int cast rounds to nearest: at density 1.5,
     * 7 dp gives 10.5 + 0.5 = 11.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * navigation.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Loads a fresh interstitial; an ad can be shown only once, so this runs at setup and again
     * after the settings path closes the ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * Posted once from onCreate with a 5000 ms delay; if the ad has not loaded by then nothing is
     * shown and the runnable is not posted again.
     */
    private final Runnable showInterstitialTask = new Runnable() {
        public void run(){
            if(mInterstitialAd.isLoaded())
                mInterstitialAd.show();
        }
    };

    public RecyclerView imagegrid;
    public int BucketId = 0;
    public BucketGridAdapterVideoNew mBucketAdaptervideo;
    /**
     * Shared by initVideo and allVideoShow, each of which replaces it with a new query and closes
     * it once read.
     */
    public Cursor videoCursor;
    public File dir;
    public GridViewAdapterVideoNew mGridAdapterVideo;
    public TextView currentPath;
    public List<String> Spinnervalue = new ArrayList<String>();
    public Spinner gallerySpinner;
    public Gallery_spinner_adapterNew adapter;
    // total duration of the selected clips in milliseconds
    public long TotalTime = 0;
    public DragDropGripAdapterNew gridAdaptor;
    // index of the currently selected clip in the merge grid
    int selectedClipIndex = 0;
    public String videoPath;
    public Uri videoUri;
    public String camVideoFile;
    /**
     * Accumulates folder entries across initVideo calls; duplicates are filtered with contains, so
     * whether two rows for one folder collapse depends on BucketEntry's equals.
     */
    public ArrayList<BucketEntry> mBucketEntryList = new ArrayList<BucketEntry>();
    public RelativeLayout myHalfview;
    RelativeLayout bottomRelativeLayout;
    Button resizeBtn, doneBtn, settingBtn, upgradeBtn;
    public Button videocaptureBtn, btnBack;
    public TextView tv_videoCounter;
    /**
     * "multy" or "single" from the intent extra; a missing extra leaves it null and the equals
     * call in changeViewAccordingtoFlags throws.
     */
    public String isHalfviewVisibleflag;
    /**
     * "video" selects the video collection everywhere; any other value is treated as images, and
     * capture only reacts to "video" or "image".
     */
    public String inputType;
    public int gridCol = 2;
    /**
     * Toggles between 0 and 1 so ResizeClickListener alternates between growing and shrinking the
     * merge panel.
     */
    int halfviewExpanded = 0;
    public boolean mIsFromVideo;
    public int pos;

    public DynamicGridView gridView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a capture result delivered to an instance the system recreated meanwhile.
        outState.putParcelable("videoUri", videoUri);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The window feature must be requested before setContentView, and
        // setViewIds needs the inflated layout. changeViewAccordingtoFlags uses those views and
        // fills Spinnervalue, which gallarySelectionSpinner then wraps in its adapter.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) videoUri = savedInstanceState.getParcelable("videoUri");
        navigation = this;
        settings = AppSettings.getSettings(GalleryActivityNew.this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.notification_template_big_media_custom);
        // Created even when the ad branch is skipped, because showInterstitialTask and the click
        // listeners call isLoaded on it; only the branch sets its unit id and loads it.
        mInterstitialAd = new InterstitialAd(this);
        mHandler = new Handler();
        mHandler.postDelayed(showInterstitialTask, 5000);
        if (VideoPopup_Const.isActive_adMob) {
            // AdMob banner and interstitial

            mAdView = (AdView) findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // Settings path: open settings once the ad is dismissed, then load the next
                    // ad.
                    if (pendingAdAction == 1) {
                        startActivity(new Intent(GalleryActivityNew.this,
                                SettingActivity.class));

                        requestNewInterstitial();
                    }
                    // Spinner path: repeats what SpinnerSelectionListener would have done for
                    // position pendingSpinnerPosition, since showing the ad deferred that action.
                    if (pendingAdAction == 2) {
                        // Matches the spinner label against the literal "Folder", so this branch
                        // depends on the text of the FolderString resource.
                        if (Spinnervalue.get(pendingSpinnerPosition).equals("Folder")) {
                            initVideo();
                            gallerySpinner.setVisibility(View.VISIBLE);
                            if (isHalfviewVisibleflag.equals("multy")) {
                                currentPath.setText(getResources().getString(
                                        R.string.GalleryTextMerge).toUpperCase());

                            } else {
                                currentPath.setText(getResources().getString(
                                        R.string.GalleryText));
                            }

                        } else {
                            allVideoShow("", 0);

                        }
                    }

                }

                @Override
                public void onAdLoaded() {
                }

            });
            requestNewInterstitial();
        }
        setViewIds();
        // A recreated instance (a rotation) keeps the clips already in the static list.
        if (savedInstanceState == null) clearArrayLists();
        changeViewAccordingtoFlags();
        // Reset on every creation because the static value survives from earlier instances; 2
        // makes the first back reload the folder list.
        isBucketload = 2;
        gallarySelectionSpinner();
        setUpDynamicGrid();
        tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
        // A missing extra makes getStringExtra return null, equals throws, and the empty catch
        // leaves both mode flags unchanged.
        try {
            fullScreenExtra = getIntent().getStringExtra("fullscreenmode");
            if (fullScreenExtra.equals("fullscreen")) {
                FullScreenMode = true;
            } else {
                GalleryActivityNew.PopupMode = true;
            }
        } catch (Exception e) {

        }
        settings = AppSettings.getSettings(this);
        resizeBtn.setOnClickListener(new ResizeClickListener());
        doneBtn.setOnClickListener(new MergeClickListener());
        videocaptureBtn.setOnClickListener(new CaptureClickListener());
        settingBtn.setOnClickListener(new SettingClickListener());
        upgradeBtn.setOnClickListener(new UpgradeClickListener());
        btnBack.setOnClickListener(new BackButtonClickListener());


    }

    /**
     * Queries the path (DATA) and _ID columns of the video or image collection, newest first by
     * DATE_TAKEN, and passes the cursor and both arguments to setAdapter. Any exception, including
     * a null cursor reaching setAdapter, is printed and swallowed, leaving the grid as it was.
     */
    private void allVideoShow(String bucketName, int bucketId) {
        try {

            String dataColumn, dateColumn;
            Uri uri;
            if (inputType.equals("video")) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                dataColumn = MediaStore.Video.Media.DATA;
                dateColumn = MediaStore.Video.Media.DATE_TAKEN;

            }
            else
            {
                dataColumn = MediaStore.Images.Media.DATA;
                uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                dateColumn = MediaStore.Images.Media.DATE_TAKEN;
            }


            // Video._ID is reused for images; both resolve to the shared "_id" column.
            final String[] columns = {dataColumn, MediaStore.Video.Media._ID}, orderBy = {dateColumn};
            videoCursor = getContentResolver().query(uri, columns, null, null,
                    orderBy[0] + " DESC");
            setAdapter(videoCursor, bucketName, bucketId);
            videoCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a timestamped .jpg path in the recordings folder on external storage, creating the
     * folder if needed. It first targets the camera package found by getCamPackage; if that launch
     * throws, it retries with a plain implicit capture intent.
     */
    private void captureImage() {
        dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        camVideoFile = dir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName)
                + System.currentTimeMillis() + ".jpg";
        File file;
        file = new File(camVideoFile);
        try {
            // prefer the system camera app
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Kept in a field because onActivityResult takes the output path from videoUri, not
            // from the returned Intent.
            videoUri = Uri.fromFile(file);
            intent.setPackage(getCamPackage());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            GalleryActivityNew.this.startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            videoUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            GalleryActivityNew.this.startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }

    }

    /**
     * Same flow as captureImage, but uses the video capture action and a .mp4 file name.
     */
    private void captureVideo() {

        dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        camVideoFile = dir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName)
                + System.currentTimeMillis() + ".mp4";
        File file;
        file = new File(camVideoFile);
        try {
            // prefer the system camera app
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoUri = Uri.fromFile(file);
            intent.setPackage(getCamPackage());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            GalleryActivityNew.this.startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            videoUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            GalleryActivityNew.this.startActivityForResult(intent,
                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }

    private void changeViewAccordingtoFlags() {

        isHalfviewVisibleflag = getIntent().getStringExtra("flag");
        inputType = getIntent().getStringExtra("inputType");

        // Single mode hides the merge panel and zeroes the bottom container's margins so the
        // gallery fills the space; the cast requires that container's parent to be a LinearLayout.
        if (isHalfviewVisibleflag.equals("multy")) {
            myHalfview.setVisibility(View.VISIBLE);
        } else {//single
            myHalfview.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomRelativeLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.setMargins(0, 0,0,0);
            bottomRelativeLayout.setLayoutParams(layoutParams);
    }
        // Gallery label first, folder label second; gallarySelectionSpinner selects the last
        // entry, so the folder view is the default.
        if (inputType.equals("video")) {
            Spinnervalue.add(getResources().getString(R.string.VideogalleryString));
            Spinnervalue.add(getResources().getString(R.string.FolderString));
        } else {
            Spinnervalue.add(getResources().getString(R.string.ImagegalleryString));
            Spinnervalue.add(getResources().getString(R.string.FolderString));
        }

    }

    private void clearArrayLists() {
        selectedVideoPath.clear();
        selectedVideoPathLocal.clear();
    }

    // converting pixels to dp
    public float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    private void setUpDynamicGrid() {


        // The adapter wraps the same static list that the drag callbacks reorder, so the list
        // order is the merge order.
        gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdaptor);

        gridView.setOnDropListener(new GridDropListener());

        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {

                // Mirrors the visual move in the data list with adjacent swaps, shifting the clips
                // in between by one. Moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
                if (oldPosition != newPosition) {
                    if (oldPosition < newPosition) {
                        for (int i = oldPosition; i < newPosition; i++) {
                            Collections.swap(selectedVideoPathLocal, i, i + 1);
                        }
                    } else {
                        for (int i = oldPosition; i > newPosition; i--) {
                            Collections.swap(selectedVideoPathLocal, i, i - 1);
                        }
                    }

                }
                // The selection follows the dragged clip to its new slot.
                selectedClipIndex=newPosition;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
                // A long press starts drag mode; GridDropListener ends it on drop.
                gridView.startEditMode(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                selectedClipIndex=position;
                gridAdaptor.notifyDataSetChanged();

            }
        });


    }


    /**
     * Builds the spinner from Spinnervalue and selects its last item. Spinner reports its initial
     * selection to the listener once laid out, which is how the first list gets loaded.
     */
    private void gallarySelectionSpinner() {
        adapter = new Gallery_spinner_adapterNew(
                GalleryActivityNew.this,
                Spinnervalue, R.layout.select_dialog_item_material);

        adapter.setDropDownViewResource(R.layout.vpp_speener_new_adapter);
        gallerySpinner.setAdapter(adapter);
        gallerySpinner.setSelection(adapter.getCount() - 1);
        gallerySpinner
                .setOnItemSelectedListener(new SpinnerSelectionListener());

    }

    // loads one entry per video (or image) folder
    private void initVideo() {
        // Returns one row per video, not per folder, newest first. Each row becomes a BucketEntry
        // of bucket id, folder name and file path, and contains keeps the list free of equal
        // entries. A null cursor leaves the grid unchanged; otherwise the cursor is closed and a
        // new adapter is set over the whole accumulated list.
        // Image input reads the image folders; both collections name these columns alike.
        videoCursor = getContentResolver()
                .query(inputType.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.BUCKET_ID,
                                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Video.Media.DATA}, null, null,
                        android.provider.MediaStore.Video.Media.DATE_TAKEN
                                + " DESC");
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                BucketEntry entry = new BucketEntry(videoCursor.getInt(0),
                        videoCursor.getString(1), videoCursor.getString(2), false);
                if (!mBucketEntryList.contains(entry)) {
                    mBucketEntryList.add(entry);
                }
            }
            videoCursor.close();
            Log.e("count", " " + mBucketEntryList.size());
            mBucketAdaptervideo = new BucketGridAdapterVideoNew(
                    GalleryActivityNew.this, 0, mBucketEntryList, true);
            imagegrid.setAdapter(mBucketAdaptervideo);
        }
    }

    /**
     * True only when an active network exists and reports connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    // adds the recorded clip to the merge list, at most 10 clips
    private void selectMultivideo() {
        // The check runs before the append, so a list of 9 accepts one more and the limit is 10.
        // Otherwise the toast is shown and the list is untouched.
        if (selectedVideoPathLocal.size() < 10) {

            // Both branches append the clip and rebuild the adapter over the list. The clip id is
            // the current time cast to int, so only its low 32 bits are kept and it can be
            // negative.
            if (gridAdaptor != null) {
                gridAdaptor = null;
                selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
                gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);

                // Counter text is " N Clip", e.g. " 3 Clip".
                tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
                gridAdaptor.notifyDataSetChanged();
            } else {
                selectedVideoPathLocal.add(new CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
                gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);

                tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
                gridAdaptor.notifyDataSetChanged();
            }


        } else {
            Toast.makeText(
                    GalleryActivityNew.this,
                    getResources().getString(
                            R.string.merge_max_video_alert),
                    Toast.LENGTH_LONG).show();
        }



    }

    // Opens the recorded clip as a tap on it in the grid would: being the newest, it joins the
    // front of the grid's list and opens at that position.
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
     * Dispatches by mode; an empty flag does nothing, and a null flag throws at equals.
     */
    private void selectSingleOrMulti() {
        if (isHalfviewVisibleflag.equals("single")) {
            selectOnevideo();
        } else if (isHalfviewVisibleflag.equals("multy")) {
            selectMultivideo();
        } else if (isHalfviewVisibleflag.equals(""))
        {

        }
    }




    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Records the pick before showing the ad so onAdClosed can replay it with
            // pendingSpinnerPosition; without a loaded ad the pick is handled at once.
            pendingAdAction = 2;
            pendingSpinnerPosition = position;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                if (Spinnervalue.get(position).equals("Folder")) {
                    initVideo();
                    gallerySpinner.setVisibility(View.VISIBLE);
                    if (isHalfviewVisibleflag.equals("multy")) {
                        currentPath.setText(getResources().getString(
                                R.string.GalleryTextMerge).toUpperCase());

                    } else {
                        currentPath.setText(getResources().getString(R.string.GalleryText));
                    }
                } else {
                    allVideoShow("", 0);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Copies each row's file path into a MediaModel list, skipping paths ending in ".flv" (a
     * case-sensitive test, so ".FLV" is kept). It then sets a GridViewAdapterVideoNew built with
     * the static BucketGridAdapterVideoNew.context and the caller's bucket name and id. An empty
     * cursor only shows a toast and leaves the grid as it was.
     */
    private void setAdapter(Cursor cursor, String bucketName,
                            int bucketId) {

        String dataColumn;
        if (inputType.equals("video")) {
            dataColumn = MediaStore.Video.Media.DATA;

        } else {
            dataColumn = MediaStore.Images.Media.DATA;
        }
        Log.i("jj", "setAdapter: getCount" + cursor.getCount());
        if (cursor.getCount() > 0) {
            List<MediaModel> tempList = new ArrayList<>();

            for (int i = 0; i < cursor
                    .getCount(); i++) {
                // Every row is read by absolute position, so the cursor's starting position does
                // not matter.
                cursor.moveToPosition(i);
                int videoColumnIndex = cursor
                        .getColumnIndex(dataColumn);
                Log.i("jj", "setAdapter: " + cursor.getString(videoColumnIndex).toString());
                if (!cursor.getString(videoColumnIndex)
                        .toString().endsWith(".flv")) {
                    tempList.add(new MediaModel(cursor.getString(videoColumnIndex).toString(), false));
                }

            }
            mGridAdapterVideo = new GridViewAdapterVideoNew(
                    GalleryActivityNew.this, 0, tempList,
                    false, BucketGridAdapterVideoNew.context, bucketName, bucketId);
            imagegrid.setAdapter(mGridAdapterVideo);

        } else {
            Toast.makeText(GalleryActivityNew.this, getResources().getString(R.string.gallery_no_video_toast),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Must run after setContentView; every cast assumes the layout's view types. gridCol is read
     * from resources, but imagegrid gets a one-column layout manager here.
     */
    private void setViewIds() {
        gridCol = getResources().getInteger(R.integer.column_count_outputlist);
        myHalfview = (RelativeLayout) findViewById(R.id.halfview);
        tv_videoCounter = (TextView) findViewById(R.id.tv_videoCounter);
        videocaptureBtn = (Button) findViewById(R.id.cameraBtn);
        doneBtn = (Button) findViewById(R.id.doneBtn);
        bottomRelativeLayout=(RelativeLayout)findViewById(R.id.relative1);
        resizeBtn = (Button) findViewById(R.id.btnViewSizeChange);
        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        // for spinner gallery and camera
        gallerySpinner = (Spinner) findViewById(R.id.gallery_spinner);
        settingBtn = (Button) findViewById(R.id.setting);
        currentPath = (TextView) findViewById(R.id.txt);
        btnBack = (Button) findViewById(R.id.btn);
        upgradeBtn = (Button) findViewById(R.id.btnupgrade);
        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        imagegrid.setHasFixedSize(true);
    }

    /**
     * Offered when a recorded clip is shorter than 1000 ms. Yes records again into a fixed folder
     * and file prefix, not the resource-named ones, without preferring a camera package, and the
     * result comes back under the same request code.
     */
    public void alertDialogCamera() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                GalleryActivityNew.this);
        builder.setTitle("Info");
        builder
                .setMessage("Pl.Record another video. Video should be more than 1 second.");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Videditor_CamCapture";
                dir = new File(folderPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                camVideoFile = dir.getAbsolutePath() + "/Vid_Cam"
                        + System.currentTimeMillis() + ".mp4";
                File file;
                file = new File(camVideoFile);
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                GalleryActivityNew.this.startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

                dialog.cancel();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.setIcon(R.drawable.info);
        alert.show();

    }

    /**
     * Removes the clip, subtracts its duration from TotalTime, rebuilds the adapter and keeps
     * selectedClipIndex pointing at the same clip where possible. An index outside the list throws
     * from remove before anything changes.
     */
    public void deleteMergeSegment(int segmentIndex)
    {
        CustomListCutInfo removedSegment = selectedVideoPathLocal.remove(segmentIndex);
        long segmentDuration = 0;
        // If the file cannot be read or has no duration, the exception is swallowed and TotalTime
        // keeps its old value.
        try { // subtract the removed clip's duration from the total
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(removedSegment.getSegmentname());
            segmentDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            TotalTime = TotalTime - segmentDuration;
        } catch (Exception e) {

        }
        gridAdaptor = null;
        gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdaptor);
        tv_videoCounter.setText(" " + selectedVideoPathLocal.size() + " Clip");
        gridAdaptor.notifyDataSetChanged();
        // Example with 4 clips and selection 2: deleting 0 moves it to 1, deleting 2 resets it to
        // 0, and deleting 3 keeps 2, which the size check below still allows because 2 < 3.
        if(selectedClipIndex<=selectedVideoPathLocal.size()) {
            if (segmentIndex < selectedClipIndex) {
                selectedClipIndex--;
            }
            else if (segmentIndex == selectedClipIndex)
            {
                selectedClipIndex = 0;
            }
            if (selectedClipIndex <= 0) {
                selectedClipIndex = 0;
            }


        }else
        {
            selectedClipIndex=0;
        }
        // Final clamp so the index is never at or past the end; an empty list also yields 0.
        if(selectedClipIndex>=selectedVideoPathLocal.size())
        {
            selectedClipIndex=0;
        }
        if (selectedVideoPathLocal.size() > 0) {

        } else {

         }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scans installed apps for a system app whose label is "Camera", ignoring case, and returns
     * the first one's package name, or an empty string if none matches. FLAG_SYSTEM is bit value
     * 1, so the masked result equals 1 exactly when that bit is set.
     */
    public String getCamPackage() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        String camPackage = "";
        for (int k = 0; k < packages.size(); k++) {
            if ((packages.get(k).flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                String camName = packages.get(k).loadLabel(pm).toString();
                if (camName.equalsIgnoreCase("Camera")) {
                    camPackage = packages.get(k).packageName;
                    break;
                }
            }
        }
        return camPackage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The path comes from the videoUri field set before launch (or restored from the
                // saved instance state), so this relies on the launching code having stored it.
                Uri u = videoUri;
                videoPath = u.getPath().trim();
                Log.e("GalleryActivity", "u=" + u.getPath());
                Log.e("GalleryActivity", "videoPath=" + videoPath);
                long clipDuration = 0;
                // On success the clip's duration in milliseconds is added to TotalTime; for a file
                // without a readable duration, parsing throws and the outer catch runs.
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    clipDuration = Long.parseLong(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    try {
                        Log.e("GalleryActivity", "timeInmillisec=" + clipDuration);
                        TotalTime += clipDuration;
                    } catch (Exception e) {
                        Log.e("GalleryActivity", "exception e1=" + e);
                        if (inputType.equals("video")) {
                            if (clipDuration >= 1000) {// video recording time
                                // more than
                                // 1sec
                                selectSingleOrMulti();

                            } else {
                                alertDialogCamera();
                            }
                        } else {
                            if (!inputType.equals("image")) {// checking not
                                // image input
                                // type

                                selectSingleOrMulti();
                            }
                        }
                    }

                } catch (Exception e1) {
                    Log.e("GalleryActivity", "exception e1=" + e1);
                    // A video without a readable duration is left to the check below, which asks
                    // for another recording.
                    if (!inputType.equals("video")) {
                        if (clipDuration >= 1000) {
                            alertDialogCamera();
                        } else {
                            selectSingleOrMulti();
                        }
                    }
                }
                // video recording time more than 1sec
                if (inputType.equals("video")) {
                    if (clipDuration >= 1000) {// video recording time more than
                        // 1sec
                        selectSingleOrMulti();
                    } else {
                        alertDialogCamera();
                    }
                } else {
                    if (!inputType.equals("image")) {// checking not image
                        // input type

                        selectSingleOrMulti();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(GalleryActivityNew.this, getResources().getString(R.string.gallery_recording_cancle),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(GalleryActivityNew.this, getResources().getString(R.string.gallery_recording_failed),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Value 1 leaves the screen and resets the static mode flags. Any other value returns to
        // the folder list and selects the folder entry in the spinner.
        if (isBucketload == 1) {
            GalleryActivityNew.PopupMode = false;
            GalleryActivityNew.FullScreenMode = false;
            // Cleared because the list is static and would otherwise still hold clips the next
            // time this screen is used.
            selectedVideoPathLocal.clear();
            super.onBackPressed();

        } else {
            // initVideo adds to mBucketEntryList, which keeps earlier entries, and sets a new
            // adapter.
            initVideo();
            gallerySpinner.setVisibility(View.VISIBLE);
            gallerySpinner.setSelection(adapter.getCount() - 1);
            if (isHalfviewVisibleflag.equals("multy")) {
                currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());

            } else {
                currentPath.setText(getResources().getString(R.string.GalleryText));
            }
        }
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
    protected void onStart() {
        super.onStart();
    }


    class UpgradeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When an ad is ready it is shown first; pendingAdAction=1 has the close listener open
            // settings.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                pendingAdAction = 1;
            } else {
                startActivity(new Intent(GalleryActivityNew.this, SettingActivity.class));
            }
        }
    }

    class CaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Input types other than "video" and "image" make the camera button do nothing.
            if (inputType.equals("video")) {
                captureVideo();
            } else {
                if (inputType.equals("image")) {
                    captureImage();
                }
            }
        }
    }

    class MergeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Merging needs at least two clips. Each path is followed by "###", so clips a.mp4 and
            // b.mp4 give "a.mp4###b.mp4###".
            if (selectedVideoPathLocal.size() >= 2) {
                currentPath.setText(getResources().getString(R.string.MergeVideo).toUpperCase());
                String selectionPath = "";
                for (int countVideoPathForMerge = 0; countVideoPathForMerge < selectedVideoPathLocal.size(); countVideoPathForMerge++) {
                    selectionPath = selectionPath + selectedVideoPathLocal.get(countVideoPathForMerge).getSegmentname() + "###";
                }
                // The merge lies with the caller of this input library: it gets the ordered list.
                setResult(RESULT_OK, new Intent().putExtra("selectionPath", selectionPath));
                finish();
            } else {
                Toast.makeText(GalleryActivityNew.this, getResources().getString(R.string.gallery_merge_video_toast), Toast.LENGTH_LONG).show();

            }
        }
    }

    class ResizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Changes the merge panel's height by 300 raw pixels, up on one tap and back down on
            // the next, swapping the button icon. lp and layoutParams are the same object.
            if (halfviewExpanded == 0) {
                halfviewExpanded = 1;
                resizeBtn.setBackgroundResource(R.drawable.thumb_output_segment_bg_doun);
                layoutParams = (LinearLayout.LayoutParams) myHalfview.getLayoutParams();
                layoutParams.height += 300;
                myHalfview.setLayoutParams(layoutParams);

            } else {
                halfviewExpanded = 0;
                resizeBtn.setBackgroundResource(R.drawable.thumb_output_segment_bg_up);
                lp = (LinearLayout.LayoutParams) myHalfview.getLayoutParams();
                layoutParams = lp;
                layoutParams.height -= 300;
                myHalfview.setLayoutParams(lp);
            }
        }
    }

    class GridDropListener implements DynamicGridView.OnDropListener {

        @Override
        public void onActionDrop() {
            gridView.stopEditMode();
            if (gridAdaptor != null) {
                gridView.setAdapter(gridAdaptor);
                gridAdaptor.notifyDataSetChanged();
            } else
            {
                gridAdaptor = new DragDropGripAdapterNew(GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdaptor);
                gridAdaptor.notifyDataSetChanged();
            }
        }
    }

    class BackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same two outcomes as onBackPressed, but closes with finish() and clears the shared
            // list after it.
            if (isBucketload == 1) {
                GalleryActivityNew.PopupMode = false;
                GalleryActivityNew.FullScreenMode = false;
                finish();
                selectedVideoPathLocal.clear();

            } else {
                initVideo();
                gallerySpinner.setVisibility(View.VISIBLE);
                gallerySpinner.setSelection(adapter.getCount() - 1);
                if (isHalfviewVisibleflag.equals("multy")) {
                    currentPath.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                } else {
                    currentPath.setText(getResources().getString(R.string.GalleryText));
                }
            }
        }
    }


}
