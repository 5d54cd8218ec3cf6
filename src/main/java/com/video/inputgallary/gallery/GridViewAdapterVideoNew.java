/*
 * Backs the gallery's RecyclerView with one cell per MediaModel in a static list, sizing each
 * thumbnail from the screen width and the host activity's column count and loading it with Glide.
 * A tap on a thumbnail or its button goes through clickOnVideo, which reads the clip's duration,
 * adds it to the activity's running total and, for video input, turns away clips under 1000 ms. A
 * clip that is accepted either joins the activity's multi-select list, which is rebuilt into a
 * DragDropGripAdapterNew, or opens through OpenPopupOrPlayer. That method opens it in a
 * full-screen activity or in one of several popup services. Much of the state lives in static
 * fields of this class and of GalleryActivityNew, so the constructor must run before
 * OpenPopupOrPlayer, which reads the static list it sets.
 */
package com.video.inputgallary.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.video.pplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.player.VideoPopup_MainActivity;
import com.video.service.Defaultserv;
import com.video.service.serv;
import com.video.service.serv2;
import com.video.service.serv3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GridViewAdapterVideoNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so that the static OpenPopupOrPlayer can read it; each new adapter replaces the list
     * for every reader of this field.
     */
    public static List<MediaModel> mGalleryModelList = null;
    private GalleryActivityNew main;
    private int mWidth;
    /**
     * Entries whose flag is true get AD_TYPE and are never bound; all other entries get POST_TYPE.
     */
    private int AD_TYPE = 2;
    int BucketId = 0;
    BucketGridAdapterVideoNew bucketAdapter;
    /**
     * Set by setIndex in the constructor to a value from 1 to min(3, list size); it is left
     * unchanged when the list is empty.
     */
    public static int AD_INDEX = 2;
    LayoutInflater viewInflater;
    private int POST_TYPE = 1;
    /**
     * Gates clickOnVideo: while false, taps are ignored.
     */
    boolean dialogOpenFlag = true;
    int evenOdd = 0;
    int numberofitem = 0;
    private String bucketName;
    private int bucketId;
    int segcounter = 0;
    int showAdNumber = 0;
    /**
     * Position of the entry most recently opened through OpenPopupOrPlayer.
     */
    public static int currentpos;
    private boolean mIsFromVideo;
    public static BucketGridAdapterVideoNew context;
    List<Object> viewObect = new ArrayList<Object>();
    private InterstitialAd mInterstitialAd;
    private GalleryActivityNew mContext;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public int getItemViewType(int position) {
        return (mGalleryModelList.get(position).getFlag()) ? AD_TYPE : POST_TYPE;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both view types inflate the same layout into the same holder; only binding differs
        // between them.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_template_media, parent, false));

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mGalleryModelList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Rows flagged as ads get no sizing, image or click listeners, so they show the layout as
        // inflated.
        if (viewHolder.getItemViewType() != AD_TYPE) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            try {
                RelativeLayout.LayoutParams relativeParamsImage = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                // With two columns each cell is shrunk by 20 dp. For example, at 1080 px wide and
                // density 3, the cell is 1080/2 - 60 = 480 px; with three columns it is 1080/3 =
                // 360 px.
                if (main.gridCol == 2) {
                    relativeParamsImage.width = mWidth / main.gridCol - dpToPx(20);
                    relativeParamsImage.height = mWidth / main.gridCol - dpToPx(20);
                } else {
                    relativeParamsImage.width = mWidth / main.gridCol;
                    relativeParamsImage.height = mWidth / main.gridCol;
                }
                holder.imageView.setLayoutParams(relativeParamsImage);
                // If building the File or formatting its length throws, for example on a null url,
                // the label falls back to "0 byte". A missing file has length 0, and setBytes
                // turns that into "0 Byte".
                try {
                    holder.sizeTextView.setText(new MethodsClass().setBytes(new File(mGalleryModelList.get(position).url).length()));
                } catch (Exception e) {
                    holder.sizeTextView.setText("0 byte");
                }
                // Failures here, including the layout-params cast, are swallowed by the outer
                // catch; the click listeners below are attached anyway.
                Glide.with(main)
                        .load(mGalleryModelList.get(position).url.toString())
                        .placeholder(R.drawable.gallery_backgroundvideo)
                        .error(R.drawable.gallery_backgroundvideo).into(holder.imageView);
            } catch (Exception e) {

            }
            // Both the thumbnail and the button call the same handler with the position captured
            // at bind time.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnVideo(v, position);
                }
            });

            holder.selectButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOnVideo(v, position);
                }
            });
        }
    }

    /**
     * Does nothing while dialogOpenFlag is false. The duration is read first because video input
     * needs it for the one-second check.
     */
    private void clickOnVideo(View v, int position) {
        if (dialogOpenFlag) {
            long timeVideo = 0;
            String url = mGalleryModelList.get(position).url;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url);
                // A file with no duration makes parseLong fail; the catch keeps timeVideo at 0,
                // which for video input leads to the alert dialog.
                timeVideo = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // The running total grows on every successful read, before the length check and
                // before selectMultivideo applies its cap.
                main.TotalTime = main.TotalTime + timeVideo;
            } catch (Exception e) {
            }
            try {
                // Release sits in its own try so that a failure there cannot stop the selection
                // below.
                retriever.release();
            } catch (Exception e) {
            }

            // Image input skips the duration check; any other inputType makes the tap do nothing.
            if (main.inputType.equals("video")) {
                // For example, 950 ms shows the alert, while 1000 ms is accepted.
                if (timeVideo >= 1000) {
                    selectSingleOrMulti(url, position);
                } else {
                    alertDialog();
                }
            } else if (main.inputType.equals("image")) {
                selectSingleOrMulti(url, position);
            }
        }
    }

    private void selectSingleOrMulti(String url, int position) {
        // Only "multy" and "single" are acted on; any other value ignores the tap.
        if ((main.isHalfviewVisibleflag.equals("multy"))) {
            selectMultivideo(url);
        } else if ((main.isHalfviewVisibleflag.equals("single"))) {
            selectOnevideo(position);
        }
    }

    private void selectOnevideo(int position) {
        OpenPopupOrPlayer(position);
    }

    /**
     * Works only from static state: it records the url and position, then picks full screen, the
     * multi-popup services, or Defaultserv.
     */
    static void OpenPopupOrPlayer(int position) {
        GalleryActivityNew.videourl = mGalleryModelList.get(position).url;
        currentpos = position;
        if (GalleryActivityNew.FullScreenMode) {
            // In full-screen mode the url goes to VideoPopup_MainActivity under the "id" extra,
            // and no popup counter is touched.
            Intent i = new Intent(GalleryActivityNew.navigation, VideoPopup_MainActivity.class);
            i.putExtra("id", GalleryActivityNew.videourl);
            GalleryActivityNew.navigation.startActivity(i);
            GalleryActivityNew.navigation.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            if (GalleryActivityNew.settings.getMultipleView()) {
                // A counter of 3 blocks any new popup. In this mode the counter grows only when
                // serv, serv2 or serv3 is started.
                if (GalleryActivityNew.counter == 3) {
                    Toast.makeText(GalleryActivityNew.navigation, "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG).show();
                } else if (GalleryActivityNew.servic1) {
                    if (!GalleryActivityNew.videourl.equals(serv.previous_url_service1)) {
                        GalleryActivityNew.counter++;
                        GalleryActivityNew.flag_check_popup2 = 200;
                        Intent in = new Intent(GalleryActivityNew.navigation, serv.class);
                        in.putExtra("mode", "Popup");
                        GalleryActivityNew.navigation.startService(in);
                        Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    }
                } else if (GalleryActivityNew.servic2) {
                    // In the servic2 branch, a check on serv's video height can block the start.
                    // Otherwise the url must differ from both serv's and serv2's previous urls.
                    if (serv.videoHeight == 1080) {
                        Toast.makeText(GalleryActivityNew.navigation, "Only one Popup allowed ", Toast.LENGTH_SHORT).show();
                    } else if ((!GalleryActivityNew.videourl.equals(serv.previous_url_service1)) && (!GalleryActivityNew.videourl.equals(serv2.previous_url_service2))) {
                        GalleryActivityNew.counter++;
                        GalleryActivityNew.flag_check_popup3 = 300;
                        Intent in = new Intent(GalleryActivityNew.navigation, serv2.class);
                        in.putExtra("mode", "Popup");
                        GalleryActivityNew.navigation.startService(in);
                        Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                    }
                } else if (GalleryActivityNew.servic3) {
                    // serv3 starts only when the url matches none of the three services' previous
                    // urls.
                    if ((!GalleryActivityNew.videourl.equals(serv3.previous_url_service3)) && (!GalleryActivityNew.videourl.equals(serv2.previous_url_service2)) && (!GalleryActivityNew.videourl.equals(serv.previous_url_service1))) {
                        GalleryActivityNew.counter++;
                        GalleryActivityNew.flag_check_popup4 = 400;
                        Intent in = new Intent(GalleryActivityNew.navigation, serv3.class);
                        in.putExtra("mode", "Popup");
                        GalleryActivityNew.navigation.startService(in);
                        Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // When multiple view is off, Defaultserv is used; the counter is checked here but
                // never incremented.
                if (GalleryActivityNew.counter == 3) {
                    Toast.makeText(GalleryActivityNew.navigation, "Maximum limit over", Toast.LENGTH_LONG).show();
                } else if (GalleryActivityNew.videourl.equals(Defaultserv.previous_url_service4)) {
                    Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_SHORT).show();
                } else {
                    GalleryActivityNew.flag_check_popup1 = 100;
                    // The resize hint appears only while Defaultserv.ConDefSer is null.
                    if (Defaultserv.ConDefSer == null) {
                        Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    }
                    Intent in = new Intent(GalleryActivityNew.navigation, Defaultserv.class);
                    in.putExtra("mode", "Popup");
                    GalleryActivityNew.navigation.startService(in);
                    GalleryActivityNew.navigation.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * Caps the selection at 10: with 9 clips the tenth is added, and with 10 a toast is shown
     * instead. dialogOpenFlag ends true on both paths, so later taps still get through.
     */
    void selectMultivideo(String url) {
        dialogOpenFlag = false;
        if (main.selectedVideoPathLocal.size() < 10) {
            dialogOpenFlag = true;

            // The second argument is the current time in milliseconds narrowed to int, so it wraps
            // and can be negative.
            main.selectedVideoPathLocal.add(new CustomListCutInfo(url, (int) System.currentTimeMillis()));
            main.gridAdaptor = null;
            if (main.gridAdaptor != null) {
                main.gridView.setAdapter(main.gridAdaptor);

            } else {
                // The adapter is rebuilt over the whole selection list on each add, and the label
                // then reads, for example, " 3 Clip".
                main.gridAdaptor = new DragDropGripAdapterNew(main, main.selectedVideoPathLocal, main.getResources().getInteger(R.integer.column_count));
                main.gridView.setAdapter(main.gridAdaptor);
                main.gridAdaptor.notifyDataSetChanged();
            }
            main.tv_videoCounter.setText(" " + main.selectedVideoPathLocal.size() + " Clip");
            main.gridAdaptor.notifyDataSetChanged();

        } else {
            dialogOpenFlag = true;
            Toast.makeText(main, main.getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the thumbnail, the size label and the open button of one grid cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView sizeTextView;
        TextView selectButtonView;

        public ViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            sizeTextView = (TextView) convertView.findViewById(R.id.size);
            selectButtonView = (TextView) convertView.findViewById(R.id.btnopen);
            // This writes the adapter's mWidth, which onBindViewHolder reads. Holders are created
            // before they are bound, so the width is set in time. The width/3 size given here is
            // overwritten on bind.
            mWidth = main.getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams relativeParamsImage = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            relativeParamsImage.width = mWidth / 3;
            relativeParamsImage.height = mWidth / 3;
            imageView.setLayoutParams(relativeParamsImage);
        }
    }

    /**
     * Stores the list and the bucket data and sets AD_INDEX. It also reconfigures the activity's
     * imagegrid, so constructing the adapter has side effects on the host screen.
     */
    public GridViewAdapterVideoNew(GalleryActivityNew context, int resourceId, List<MediaModel> items, boolean isFromVideo, BucketGridAdapterVideoNew bucketadapter, String bucketname, int bucketid) {
        GalleryActivityNew.isBucketload = 2;
        this.mGalleryModelList = items;
        main = context;
        mIsFromVideo = isFromVideo;
        this.bucketAdapter = bucketadapter;
        this.bucketName = bucketname;
        bucketId = bucketid;
        viewInflater = LayoutInflater.from(main);
        // The span count comes from main.gridCol, the same value onBindViewHolder uses to size
        // cells.
        main.imagegrid.setLayoutManager(new GridLayoutManager(main, main.gridCol));

        // The guard keeps setIndex from looping forever on an empty list.
        if (mGalleryModelList.size() >= 1) {
            AD_INDEX = setIndex();
        }
        if (main.gridCol == 2) {

            dialogOpenFlag = true;
        } else {
            dialogOpenFlag = true;
        }


    }


    /**
     * The dialog cannot be cancelled; only its Ok button closes it.
     */
    public void alertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main);
        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder.setMessage("Video should be more than 1 second.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 1.5 gives 20 * 1.5 + 0.5 = 30.5, which becomes
     * 30.
     */
    public int dpToPx(int input) {
        final float scale = main.getResources().getDisplayMetrics().density;
        return (int) (input * scale + 0.5f);
    }

    /**
     * Adds space only below each item.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = verticalSpaceHeight;
        }
    }

    /**
     * Adds the space on both sides of each item, so two neighbours end up 2 × the value apart; 8
     * px gives a 16 px gap.
     */
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int horizontalSpaceHeight;

        public HorizontalSpaceItemDecoration(int horizontalSpaceHeight) {
            this.horizontalSpaceHeight = horizontalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = horizontalSpaceHeight;
            outRect.left = horizontalSpaceHeight;
        }
    }

    /**
     * Draws from 1 to 3 and redraws until the value fits the list size. With 2 entries, a draw of
     * 3 is rejected, so the result is 1 or 2.
     */
    public int setIndex() {
        int num;
        do {
            num = new Random().nextInt(3) + 1;
        } while (mGalleryModelList.size() < num);
        return num;
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
