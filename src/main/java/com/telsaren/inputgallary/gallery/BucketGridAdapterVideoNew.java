/*
 * RecyclerView adapter that lists media folders in a one-column grid on the activity's imagegrid.
 * Each unflagged row shows a Glide thumbnail, the folder name and the parent directory. Tapping a
 * row queries MediaStore for that folder's videos or images, chosen by the activity's inputType,
 * and copies their paths into MediaModel items, skipping .flv files. It then replaces the
 * activity's adapter with a GridViewAdapterVideoNew. Flagged entries report AD_TYPE and are left
 * unbound.
 */
package com.telsaren.inputgallary.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.video.pplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BucketGridAdapterVideoNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Reference to the List _data
	private ArrayList<BucketEntry> mBucketEntryList;
	// Reference to the Context
	private GalleryActivityNew mContext;
	private boolean mIsFromVideo;
	/**
	 * Refreshed from the display metrics on every bind.
	 */
	private int mWidth;
	/**
	 * View type for flagged entries; POST_TYPE (1) covers the rest.
	 */
	private int AD_TYPE = 2;

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView nameTextView;
		TextView pathTextView;
		ImageView imageView;

		public ViewHolder(View view) {
			super(view);
			imageView = (ImageView) view.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
			nameTextView = (TextView) view.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
			pathTextView = (TextView) view.findViewById(R.id.nameTextViewBucketPath);
		}
	}

	/**
	 * Id of the folder last tapped; it is set after the new grid adapter is installed.
	 */
	int BucketId = 0;

	public BucketGridAdapterVideoNew(GalleryActivityNew context, int resource, ArrayList<BucketEntry> list, boolean isFromVideo) {
		// Static flag on the activity, marking that the folder list is loaded; the constructor
		// also switches the grid to one column.
		GalleryActivityNew.isBucketload = 1;
		mBucketEntryList = list;
		mContext = context;
		if (mContext instanceof GalleryActivityNew) {
			mContext.imagegrid.setLayoutManager(new GridLayoutManager(mContext, 1));
		}
		// With an empty list no choice in {1,2,3} is at most the size, so setIndex would loop
		// forever; this guard skips it.
		if (mBucketEntryList.size() >= 1) {
			AD_INDEX = setIndex();
		}
		mIsFromVideo = isFromVideo;
		viewInflater = LayoutInflater.from(mContext);
	}

	// Returns the smaller side of the screen in pixels.
	@SuppressLint("NewApi")
	private static int getDimension() {
		// Reads the display of the static GalleryActivityNew.navigation, which must be set first.
		// Example: a 1080x1920 screen gives 1080 in either orientation.
		Display display = GalleryActivityNew.navigation.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		int chosenDimension = screenWidth;
		if (screenWidth > screenHeight) {
			chosenDimension = screenHeight;
		}
		return chosenDimension;
	}

	int evenOdd = 0;
	int showAdNumber = 0;
	List<Object> viewObect = new ArrayList<Object>();
	private int POST_TYPE = 1;

	@Override
	public int getItemViewType(int position) {

		return mBucketEntryList.get(position).getFlag() ? AD_TYPE : POST_TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Both view types inflate the same row layout into the same ViewHolder; only unflagged
		// rows get filled.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_template_part_chronometer, parent, false));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getItemCount() {
		return mBucketEntryList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		if (holder.getItemViewType() != AD_TYPE) {
			final ViewHolder holder1 = (ViewHolder) holder;

			//Fix ImageView Size
			LinearLayout frame = (LinearLayout) holder1.imageView.getParent();
			try {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder1.imageView.getLayoutParams();
				// The thumbnail is a square a quarter of the screen width, for example 1080 / 4 =
				// 270 px.
				params.width = mWidth / 4;
				params.height = mWidth / 4;
				holder1.imageView.setLayoutParams(params);

				// A null bucketUrl, or layout params that are not LinearLayout.LayoutParams, throw
				// inside this try; the exception is swallowed and no image is loaded.
				Glide.with(mContext).load(mBucketEntryList.get(position).bucketUrl.toString())
						.placeholder(R.drawable.gallery_backgroundvideo)
						.error(R.drawable.gallery_backgroundvideo)
						.into(holder1.imageView);
			} catch (Exception e) {
			}
			//Add OnClickListener
			//The containing ViewGroup of the ImageView and the TextView sends the information as on tap the ImageView
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The folder name comes from the tapped row's TextView, and the id comes from
					// the list at the position captured at bind time; both go into the query.
					final TextView nameView = (TextView) v.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
					initPhoneImages(nameView.getText().toString(), mBucketEntryList.get(position).bucketId);

					if (mContext instanceof GalleryActivityNew) {
						mContext.currentPath.setText(nameView.getText().toString());
					}
					// The spinner is hidden once the user is inside a folder.
					mContext.gallerySpinner.setVisibility(View.GONE);
					BucketId = mBucketEntryList.get(position).bucketId;
				}
			});

			//Set bucket name and folder path
			holder1.nameTextView.setText(mBucketEntryList.get(position).bucketName);
			try {
				// Shows the directory of the thumbnail file, for example /sdcard/DCIM/Camera/a.mp4
				// gives /sdcard/DCIM/Camera. A null url throws and leaves the text unset.
				holder1.pathTextView.setText(new File(mBucketEntryList.get(position).bucketUrl).getParent());
			} catch (Exception e) {
			}
		}
	}

	//This method fetches all the videos or images present in the selected bucket.
	private void initPhoneImages(String bucket_display_name, int bucketId) {

		try {
			String dataColumn;
			Uri selectUri;
			String selectOrder;
			// Only the exact string "video" selects the Video table; any other value uses Images.
			if (mContext.inputType.equals("video")) {
				dataColumn = MediaStore.Video.Media.DATA;
				selectUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				selectOrder = MediaStore.Video.Media.DATE_TAKEN;

			} else {
				dataColumn = MediaStore.Images.Media.DATA;
				selectUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selectOrder = MediaStore.Images.Media.DATE_TAKEN;
			}

			// The name is bound through the ? argument, while the integer id is concatenated
			// directly; with id 123 this reads "<BUCKET_DISPLAY_NAME> = ? And <BUCKET_ID> = 123".
			StringBuilder selection = new StringBuilder(MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? And " + MediaStore.Video.Media.BUCKET_ID + " = " + bucketId);
			String[] selectionArgs = new String[]{bucket_display_name};
			String[] projection = new String[]{dataColumn, MediaStore.Video.Media._ID};
			// Newest first by DATE_TAKEN. The cursor is kept on the activity and closed once read.
			mContext.videoCursor = mContext.getContentResolver().query(selectUri, projection, selection.toString(), selectionArgs, selectOrder + " DESC");

			// setAdapter copies every path into a list before the cursor is closed, so the new
			// adapter holds no cursor. A null cursor throws inside setAdapter, is caught below,
			// and leaves the folder list in place.
			setAdapter(mContext.videoCursor,bucket_display_name,bucketId);
			mContext.videoCursor.close();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * With zero rows nothing changes and the folder list stays. Otherwise each row's path becomes
	 * one MediaModel; for example, rows a.mp4, b.flv and c.mkv give two models.
	 */
	private void setAdapter(Cursor videocursor, String bucket_display_name, int bucketId)
	{
		String dataColumn;
		if (mContext.inputType.equals("video")) {
			dataColumn = MediaStore.Video.Media.DATA;

		} else {
			dataColumn = MediaStore.Images.Media.DATA;
		}
		if (videocursor.getCount() > 0) {
			ArrayList<MediaModel> mGalleryModelList = new ArrayList<MediaModel>();

			for (int i = 0; i < videocursor.getCount(); i++) {
				videocursor.moveToPosition(i);
				int dataColumnIndex = videocursor.getColumnIndex(dataColumn);
				// endsWith is case-sensitive, so a path ending in ".FLV" is kept.
				if (!videocursor.getString(dataColumnIndex).toString().endsWith(".flv")) {
					mGalleryModelList.add(new MediaModel(videocursor.getString(dataColumnIndex).toString(), false));
				}
			}

			if (mContext instanceof GalleryActivityNew) {
				mContext.mGridAdapterVideo = new GridViewAdapterVideoNew(mContext, 0, mGalleryModelList, false,this,bucket_display_name,bucketId);
				mContext.imagegrid.setAdapter(mContext.mGridAdapterVideo);
			}
		}
	}

	//Convert integer to DP.
	public int dpToPx(int value) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (value * metrics.density + 0.5f);
	}

	/**
	 * Static, so every constructor called with a non-empty list overwrites it for all instances.
	 */
	public static int AD_INDEX = 2;
	public static BucketGridAdapterVideoNew context;
	LayoutInflater viewInflater;
	public static int AD_FORM = 2;

	/**
	 * Draws 1, 2 or 3 at random and redraws while the draw exceeds the list size; for example, a
	 * list of 2 retries every 3 and returns 1 or 2.
	 */
	public int setIndex() {
		int[] choices = {1, 2, 3};
		int answer = -1;
		do {
			Random r = new Random();
			answer = choices[r.nextInt(choices.length)];
		} while (mBucketEntryList.size() < answer);
		return answer;
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True only when there is an active network that reports itself connected.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
