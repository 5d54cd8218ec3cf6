/*
 * Shows a gallery's media entries in a RecyclerView grid and turns a tap on a cell into either a
 * pick for a multi-clip list or playback of one video. The constructor stores the list in a static
 * field, sets the grid's column count from the hosting GalleryActivityNew and picks an ad index.
 * onBindViewHolder then sizes each cell, fills in the file size and thumbnail, and wires both the
 * image and its button to clickOnVideo. clickOnVideo reads the clip's duration, and
 * selectSingleOrMulti routes by the activity's mode string to selectMultivideo or to the static
 * OpenPopupOrPlayer. OpenPopupOrPlayer relies on static state in GalleryActivityNew and the popup
 * services to choose between a full-screen activity and one of several popup services.
 */
package com.telsaren.inputgallary.gallery;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telsaren.player.Newpop_MainActivity;
import com.telsaren.service.Defaultserv;
import com.telsaren.service.serv;
import com.telsaren.service.serv2;
import com.telsaren.service.serv3;
import com.video.pplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GridViewAdapterVideoNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static BucketGridAdapterVideoNew context;
    private GalleryActivityNew mContext;
    private int AD_TYPE = 2;
    int BucketId = 0;
    private int POST_TYPE = 1;
    /**
     * Static so the static OpenPopupOrPlayer can read it; each new adapter replaces the list seen
     * by every caller.
     */
    public static List<MediaModel> mGalleryModelList;
    private InterstitialAd mInterstitialAd;
    /**
     * Static slot chosen by setIndex in the constructor; it starts at 2 and keeps its last value
     * when a new adapter is built over an empty list.
     */
    public static int AD_INDEX = 2;
    /**
     * Gates clickOnVideo; selectMultivideo lowers it and raises it again before returning.
     */
    boolean dialogOpenFlag = true;
    int evenOdd = 0;
    int numberofitem = 0;
    int segcounter = 0;
    int showAdNumber = 0;
    private GalleryActivityNew main;
    private int mWidth;
    private boolean mIsFromVideo;
    BucketGridAdapterVideoNew bucketAdapter;
    private String bucketName;
    private int bucketId;
    LayoutInflater viewInflater;
    List<Object> viewObect = new ArrayList<Object>();
    /**
     * Position of the last item passed to OpenPopupOrPlayer, shared across all instances.
     */
    public static int currentpos;


    public GridViewAdapterVideoNew(GalleryActivityNew context, int resource, List<MediaModel> items, boolean isFromVideo, BucketGridAdapterVideoNew bucketadapter, String bucketname, int bucketid) {
        GalleryActivityNew.isBucketload = 2;
        this.mGalleryModelList = items;
        main = context;
        mIsFromVideo = isFromVideo;
        bucketAdapter = bucketadapter;
        this.bucketName = bucketname;
        this.bucketId = bucketid;
        viewInflater = LayoutInflater.from(main);

        // The span count is taken from the activity at construction, so a later change to gridCol
        // is not picked up by this layout manager.
        main.imagegrid.setLayoutManager(new GridLayoutManager(main, main.gridCol));

        // setIndex loops until its random value fits the list, so it is only called for a
        // non-empty list; on an empty one the loop would never end.
        if (mGalleryModelList.size() >= 1)
            AD_INDEX = setIndex();

        if (main.gridCol == 2)
            dialogOpenFlag = true;
        else
            dialogOpenFlag = true;

    }


    /**
     * Builds an ad request that registers a test-device id and loads it into mInterstitialAd.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();


        mInterstitialAd.loadAd(adRequest);


    }


    @Override
    public int getItemViewType(int position) {

        // Entries whose flag is set report AD_TYPE (2), and the others POST_TYPE (1); both types
        // get the same layout in onCreateViewHolder, and onBindViewHolder leaves ad cells
        // unfilled.
        return (mGalleryModelList.get(position).flag) ? AD_TYPE : POST_TYPE;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_template_media, parent, false));


    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mGalleryModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView sizeTextView;
        ImageView imageView;
        TextView selectButtonView;


        public ViewHolder(View view) {

            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            sizeTextView = (TextView) view.findViewById(R.id.size);
            selectButtonView = (TextView) view.findViewById(R.id.btnopen);

            // mWidth is the screen width in pixels, recorded here; onBindViewHolder reads it,
            // which works because a holder is created before it is bound.
            mWidth = main.getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The initial cell is a third of the screen width square, e.g. 360x360 on a 1080 px
            // screen; onBindViewHolder resizes it per column count.
            imageParams.width = mWidth / 3;

            imageParams.height = mWidth / 3;

            imageView.setLayoutParams(imageParams);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

        // Ad cells are left as inflated: no thumbnail, no size text and no click listeners.
        if (holder1.getItemViewType() == AD_TYPE) {
            return;
        }

        // cast Holder object to the ViewHolder object
        final ViewHolder holder = (ViewHolder) holder1;

        // Any failure while sizing or loading is swallowed, so the click listeners below are still
        // attached.
        try {

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Two-column example: 1080 px wide at density 3 gives 1080/2 - dpToPx(20) = 540 - 60 =
            // 480 px square; with 3 columns there is no margin, so 360 px.
            if (main.gridCol == 2) {
                imageParams.width = mWidth / main.gridCol - dpToPx(20);
                imageParams.height = mWidth / main.gridCol - dpToPx(20);
            } else {
                imageParams.width = mWidth / main.gridCol;
                imageParams.height = mWidth / main.gridCol;
            }
            holder.imageView.setLayoutParams(imageParams);


            try {
                // The label is the file's length formatted by MethodsClass.setBytes, e.g. 1536
                // bytes gives "1.50 KB"; if reading or formatting throws, it falls back to "0
                // byte".
                holder.sizeTextView.setText("" + new MethodsClass().setBytes(new File(mGalleryModelList.get(position).url).length()));
            }catch (Exception e){
                holder.sizeTextView.setText("0 byte");
            }

            // Glide loads the item's path into the cell, with the same video background drawable
            // shown while loading and on failure.
            Glide.with(main).load(mGalleryModelList.get(position).url.toString())
                    .placeholder(R.drawable.gallery_backgroundvideo)
                    .error(R.drawable.gallery_backgroundvideo)
                    .into(holder.imageView);

        }catch (Exception e){}


        // Both listeners capture the position given to this bind, so a click acts on whichever
        // item was at that index when the cell was bound.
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

    private void clickOnVideo(View v, int position) {

        if (dialogOpenFlag) {

            String url = mGalleryModelList.get(position).url;
            long playtime = 0;
            // The duration metadata is in milliseconds; if the path can't be opened or has no
            // duration, the exception is swallowed and playtime stays 0.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url);
                playtime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                // Each successful read adds this clip's length to the activity's running
                // TotalTime.
                main.TotalTime += playtime;

            } catch (Exception e) {
            }
            // Release sits in its own try so it runs whether or not reading the duration
            // succeeded.
            try {
                retriever.release();
            } catch (Exception e) {
            }

            // Video input needs at least 1000 ms, so a 999 ms clip gets the alert; image input
            // skips the length check; any other inputType does nothing.
            if (main.inputType.equals("video")) {
                if (playtime >= 1000) {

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


        // Mode strings are compared exactly; a value other than "multy" or "single" leaves the tap
        // without effect.
        if (main.isHalfviewVisibleflag.equals("multy")) {
            selectMultivideo(url);
        } else if (main.isHalfviewVisibleflag.equals("single")) {
            selectOnevideo(position);
        }
    }

    private void selectOnevideo(int position) {

        OpenPopupOrPlayer(position);


    }static void OpenPopupOrPlayer(int position){

        // Works only from shared static fields: it records the chosen path and position, then
        // either opens Newpop_MainActivity full screen with the path as the "id" extra, or starts
        // a popup service chosen by the multiple-view setting and the service flags.
        GalleryActivityNew.videourl = mGalleryModelList.get(position).url;
        currentpos = position;

        // The full-screen path ignores the popup counter.
        if (GalleryActivityNew.FullScreenMode) {

            final Intent intent = new Intent(GalleryActivityNew.navigation, Newpop_MainActivity.class);
            intent.putExtra("id", GalleryActivityNew.videourl);
            GalleryActivityNew.navigation.startActivity(intent);
            GalleryActivityNew.navigation.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else
            //multiplayer
            if (GalleryActivityNew.settings.getMultipleView()) {
                // In multiple-view mode the service flags are tested in the order servic1,
                // servic2, servic3, and only the first one set is used; counter caps popups at 3
                // and is raised only in this branch, when a service is started.
                if (GalleryActivityNew.counter == 3) {
                    Toast.makeText(GalleryActivityNew.navigation, "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG).show();
                } else if (GalleryActivityNew.servic1 == true) {
                    // A path equal to the one serv last played is ignored silently here, while the
                    // later branches show a toast for a repeat.
                    if (GalleryActivityNew.videourl.equals(serv.previous_url_service1)) {
                    } else {
                        GalleryActivityNew.counter++;
                        GalleryActivityNew.flag_check_popup2 = 200;
                        Intent in = new Intent(GalleryActivityNew.navigation, serv.class);
                        in.putExtra("mode", "Popup");
                        GalleryActivityNew.navigation.startService(in);
                        Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();

                    }
                } else if (GalleryActivityNew.servic2 == true) {
                    // When serv reports a video height of 1080, no further popup is started.
                    if (serv.videoHeight == 1080) {
                        Toast.makeText(GalleryActivityNew.navigation, "Only one Popup allowed ", Toast.LENGTH_SHORT).show();

                    } else {
                        // The new path is compared with the paths of both serv and serv2, so the
                        // same video is not opened twice.
                        if ((GalleryActivityNew.videourl.equals(serv.previous_url_service1)) || (GalleryActivityNew.videourl.equals(serv2.previous_url_service2))) {

                            Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_LONG).show();
                        } else {
                            GalleryActivityNew.counter++;
                            GalleryActivityNew.flag_check_popup3 = 300;
                            Intent in = new Intent(GalleryActivityNew.navigation, serv2.class);
                            in.putExtra("mode", "Popup");
                            GalleryActivityNew.navigation.startService(in);

                            Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (GalleryActivityNew.servic3 == true) {
                    // Here the path is checked against all three services' last paths.
                    if ((GalleryActivityNew.videourl.equals(serv3.previous_url_service3)) || (GalleryActivityNew.videourl.equals(serv2.previous_url_service2)) || (GalleryActivityNew.videourl.equals(serv.previous_url_service1))) {
                        Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_LONG).show();

                    } else {
                        GalleryActivityNew.counter++;
                        GalleryActivityNew.flag_check_popup4 = 400;
                        Intent in = new Intent(GalleryActivityNew.navigation, serv3.class);
                        in.putExtra("mode", "Popup");
                        GalleryActivityNew.navigation.startService(in);
                        Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    }
                }


            } else {

                // Without multiple view a single Defaultserv popup is used; counter is still
                // checked here but not raised in this branch.
                if (GalleryActivityNew.counter == 3) {
                    Toast.makeText(GalleryActivityNew.navigation, "Maximum limit over", Toast.LENGTH_LONG).show();
                } else {
                    if (GalleryActivityNew.videourl.equals(Defaultserv.previous_url_service4)) {
                        Toast.makeText(GalleryActivityNew.navigation, "Video already Playing in Popup", Toast.LENGTH_SHORT).show();

                    } else {
                        GalleryActivityNew.flag_check_popup1 = 100;
                        // The resize hint is shown only while Defaultserv.ConDefSer is null.
                        if (Defaultserv.ConDefSer == null) {
                            Toast.makeText(GalleryActivityNew.navigation, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                        }
                        // Every service start passes "mode" = "Popup" as its extra.
                        Intent in = new Intent(GalleryActivityNew.navigation, Defaultserv.class);
                        in.putExtra("mode", "Popup");
                        GalleryActivityNew.navigation.startService(in);
                        GalleryActivityNew.navigation.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                    }
                }
            }
    }

    void selectMultivideo(String url) {
        dialogOpenFlag = false;
        // The selection is capped at 10: at 9 entries the tenth is added, at 10 the toast is shown
        // instead.
        if (main.selectedVideoPathLocal.size() < 10) {
            dialogOpenFlag = true;
            // The second argument is the current time in milliseconds cast to int, so only its low
            // 32 bits are kept.
            main.selectedVideoPathLocal.add(new CustomListCutInfo(url, (int) System.currentTimeMillis()));


            // Because gridAdaptor is cleared just before the check, the else branch runs on each
            // add, building a new DragDropGripAdapterNew over the whole selection with the column
            // count from resources.
            main.gridAdaptor=null;


            if (main.gridAdaptor != null) {
                main.gridView.setAdapter(main.gridAdaptor);
            } else {
                main.gridAdaptor = new DragDropGripAdapterNew(main, main.selectedVideoPathLocal, main.getResources().getInteger(R.integer.column_count));
                main.gridView.setAdapter(main.gridAdaptor);
                main.gridAdaptor.notifyDataSetChanged();
            }


            // E.g. three picks show " 3 Clip".
            main.tv_videoCounter.setText(" " + main.selectedVideoPathLocal.size()+" Clip");
            main.gridAdaptor.notifyDataSetChanged();


        } else {
            dialogOpenFlag = true;

            Toast.makeText(main, "" + main.getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        }

    }


    public void alertDialog() {

        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only Ok dismisses it.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main);
        alertDialogBuilder.setTitle("Info");
        alertDialogBuilder
                .setMessage("Video should be more than 1 second.")
                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                return;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Adds the given pixel gap below every item, including the last row.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = verticalSpaceHeight;

        }
    }

    /**
     * The gap goes on both sides of each item, so neighbours end up twice the value apart: 10 px
     * gives 20 px between cells and 10 px at each outer edge.
     */
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int horizontalSpaceHeight;

        public HorizontalSpaceItemDecoration(int horizontalSpaceHeight) {
            this.horizontalSpaceHeight = horizontalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.right = horizontalSpaceHeight;
            outRect.left = horizontalSpaceHeight;
        }

    }

    public int dpToPx(int input) {

        // Adding 0.5 before the cast rounds to the nearest pixel: 20 dp at density 2.625 is 52.5 +
        // 0.5 = 53 px.
        return (int) (input * main.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws 1 to 3 and redraws until the value is no larger than the list size; with 2 items only
     * 1 or 2 can come out, with 3 or more any of the three can.
     */
    public int setIndex() {
        int answer;
        do {
            answer = new Random().nextInt(3) + 1;
        } while (!(mGalleryModelList.size() >= (answer)));
        // Repeat until the random number is in the list
        return (answer);
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected; no active network gives
        // false.
        return netInfo != null && netInfo.isConnected();
    }

}
