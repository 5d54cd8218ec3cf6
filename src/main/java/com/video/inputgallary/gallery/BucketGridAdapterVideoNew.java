/*
 * Shows media buckets as a one-column RecyclerView list inside GalleryActivityNew, each row with a
 * Glide thumbnail, the bucket name and the folder holding the thumbnail file. Tapping a row
 * queries MediaStore for that bucket's videos or images, chosen by the activity's inputType,
 * newest first. It then replaces the activity's grid adapter with a GridViewAdapterVideoNew built
 * from the resulting file paths. This class writes shared state straight onto the activity:
 * isBucketload, the grid's layout manager, videoCursor, mGridAdapterVideo, the current-path label
 * and the spinner's visibility. Entries whose flag is true get AD_TYPE and are left unbound.
 */
package com.video.inputgallary.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
    private ArrayList<BucketEntry> mBucketEntryList = null;

    private GalleryActivityNew mContext;
    private int mWidth;
    private boolean mIsFromVideo;
    public  static int AD_FORM=2;

    public static   int AD_INDEX=2;
    private int AD_TYPE = 2;
    int BucketId = 0;
    private int POST_TYPE = 1;
    int evenOdd = 0;
    int showAdNumber = 0;

    LayoutInflater viewInflater;
  public static   BucketGridAdapterVideoNew context;
    List<Object> viewObect = new ArrayList();


    /**
     * AD_INDEX is static, so each new adapter overwrites the value seen by every instance; the
     * layout manager is set here, before the activity attaches this adapter.
     */
    public BucketGridAdapterVideoNew(final GalleryActivityNew context, final int resourceId,
                                     final ArrayList<BucketEntry> categories, final boolean isFromVideo) {
        GalleryActivityNew.isBucketload = 1 ;
        mBucketEntryList = categories;
        mContext = context;
        if (mContext instanceof GalleryActivityNew) {
            mContext.imagegrid.setLayoutManager(new GridLayoutManager(mContext, 1));

        }

        if(mBucketEntryList.size() >=1)
            AD_INDEX = setIndex();

        mIsFromVideo = isFromVideo;
        viewInflater = LayoutInflater.from(mContext);

    }

    /**
     * Returns the display's shorter side in pixels, e.g. 1080 for a 1080x1920 screen, read through
     * the window manager of GalleryActivityNew.navigation.
     */
    @SuppressLint("NewApi")
    private static int getDimension() {
        Display display = GalleryActivityNew.navigation.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        int width;
        int height;
        int shorterSide;
        display.getSize(size);
        width = size.x;
        height = size.y;
        if (width > height) {
            shorterSide = height;
        } else {
            shorterSide = width;
        }
        return shorterSide;
    }


    /**
     * The entry's flag alone decides the type: true gives AD_TYPE (2), false gives POST_TYPE (1).
     */
    public int getItemViewType(int position) {
        boolean isAd = this.mBucketEntryList.get(position).getFlag();
        if (isAd) {
            return this.AD_TYPE;
        }
        return this.POST_TYPE;
    }

    /**
     * Every view type inflates the same row layout, so AD_TYPE rows get a ViewHolder too, but
     * onBindViewHolder leaves them unfilled.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_template_part_chronometer, parent, false));

    }

    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemCount() {
        return mBucketEntryList.size();
    }
    /**
     * Screen width is re-read on every bind, and the thumbnail becomes a square a quarter of that
     * width, e.g. 270x270 px on a 1080 px wide screen.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        if (holder1.getItemViewType() != AD_TYPE) {
            ViewHolder holder = (ViewHolder) holder1;
            // The click listener is attached to the thumbnail's parent, which the cast requires to
            // be a LinearLayout.
            final LinearLayout frame = (LinearLayout) holder.imageView.getParent();
            try {

                LinearLayout.LayoutParams imgparam = (LinearLayout.LayoutParams)  holder.imageView.getLayoutParams();
                imgparam.width = mWidth/4;
                imgparam.height = mWidth/4;
                holder.imageView.setLayoutParams(imgparam);

                // If bucketUrl is null, toString throws, and the catch skips loading, so this bind
                // sets no thumbnail.
                Glide.with(mContext).load(mBucketEntryList.get(position).bucketUrl.toString())
                        .placeholder(R.drawable.gallery_backgroundvideo).error(R.drawable.gallery_backgroundvideo).into(holder.imageView);
            } catch (Exception ex) {
            }

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The bucket name is read back from the row's name view, which holds
                    // bucketName; position is the one captured when this row was bound.
                    TextView nameView = (TextView) view.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
                    initPhoneImages(nameView.getText().toString(),mBucketEntryList.get(position).bucketId);

                    if(mContext instanceof GalleryActivityNew)
                    {
                        mContext.currentPath.setText(nameView.getText().toString());
                    }
                    mContext.gallerySpinner.setVisibility(View.GONE);
                    // BucketId records the tapped bucket only after the grid has already been
                    // switched to its contents.
                    BucketId =mBucketEntryList.get(position).bucketId;
                }


            });
            holder.nameTextView.setText(mBucketEntryList.get(position).bucketName);

            try {
                // Shows the parent folder of the thumbnail file, e.g. /sdcard/DCIM for
                // /sdcard/DCIM/a.mp4; a null bucketUrl throws inside File, and the label keeps its
                // previous text.
                holder.pathTextView.setText(new File(mBucketEntryList.get(position).bucketUrl).getParent());
            }catch (Exception e)
            {

            }
        }

    }

    /**
     * Picks the video or image columns from mContext.inputType and selects rows by both display
     * name and bucket id, ordered by date taken, newest first. Any failure, including a null
     * cursor, is printed, and the grid keeps its previous adapter.
     */
    private void initPhoneImages( String bucketname   , int bucketid ) {

        try {

            Uri contentUri;
            String dataColumn="";
            String bucketNameColumn = "";
            String dateColumn="";
            if (mContext.inputType.equals("video"))
            {
                dataColumn =MediaStore.Video.Media.DATA;

                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                bucketNameColumn=MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
                dateColumn=MediaStore.Video.Media.DATE_TAKEN;

            }
            else
            {
                dataColumn =MediaStore.Images.Media.DATA;

                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                bucketNameColumn=MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
                dateColumn=MediaStore.Images.Media.DATE_TAKEN;

            }

            // Both the name and the id must match, and their values go in as selection arguments
            // rather than being spliced into the SQL text.
            String WHERE_CONDITION = ""+ bucketNameColumn +" = ? And bucket_id = ?";
            final String[] WHERE_ARGS = new String[]{
                    bucketname, String.valueOf(bucketid)
            };
            final String[] PROJECTION = new String[]{
                    dataColumn, BaseColumns._ID
            };
            final String ORDER = dateColumn+" DESC";

            // The cursor is stored on the activity, and closed once setAdapter has read it.
            mContext.videoCursor = mContext.getContentResolver().query(contentUri, PROJECTION, WHERE_CONDITION, WHERE_ARGS, ORDER);
            setAdapter(mContext.videoCursor,bucketname,bucketid);
            mContext.videoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the file-path column of each row in cursor order, drops paths ending in .flv, and
     * installs a new GridViewAdapterVideoNew on the activity's grid. With zero rows nothing
     * changes; if every row is .flv, the new adapter gets an empty list.
     */
    private void setAdapter(Cursor videocursor , String bucketname  , int bucketId) {
        ArrayList<  MediaModel  > mGalleryModelList;

        String dataColumn="";
        if (mContext.inputType.equals("video"))
        {
            dataColumn =MediaStore.Video.Media.DATA;

        }
        else
        {
            dataColumn =MediaStore.Images.Media.DATA;
        }
        if (videocursor.getCount() > 0) {
            mGalleryModelList = new ArrayList<>();
            for (int i = 0; i <  videocursor.getCount(); i++) {
                videocursor.moveToPosition(i);
                int dataColumnIndex = videocursor.getColumnIndex(dataColumn);
                if( !videocursor.getString(dataColumnIndex ).toString().endsWith(".flv"))
                    mGalleryModelList.add(new MediaModel(  videocursor.getString(dataColumnIndex ).toString(), false));
            }

            if (mContext instanceof GalleryActivityNew) {
                mContext.mGridAdapterVideo = new GridViewAdapterVideoNew(mContext, 0, mGalleryModelList, false,BucketGridAdapterVideoNew.this,bucketname,bucketId);
                mContext.imagegrid.setAdapter(mContext.mGridAdapterVideo);

            }
        }
    }




    /**
     * Converts dp to pixels with rounding: 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
     */
    public int dpToPx(int value) {
        return (int) ((value * mContext.getResources().getDisplayMetrics().density) + 0.5f);
    }
















    /**
     * Caches the thumbnail, name and path views that the row layout provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView pathTextView;


        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            pathTextView = (TextView) itemView.findViewById(R.id.nameTextViewBucketPath);


        }
    }

    /**
     * Draws a random value from 1 to 3 until it is no larger than the list size, e.g. with 2
     * entries only 1 or 2 is kept. With an empty list no draw can pass, which is why the
     * constructor calls this only when the list has at least one entry.
     */
    public int setIndex()
    {
        int index;
        do {
            index = new Random().nextInt(3) + 1;
        }while (mBucketEntryList.size() < index  );
        return index ;
    }


    /**
     * True only when an active network exists and reports itself connected; false when none is
     * active.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

}
