/*
 * Builds each cell of a dynamic grid of clip segments. A cell has a square Glide thumbnail of the
 * segment name, a blue background when its position equals the activity's selectedClipIndex and
 * grey otherwise, and a delete button that calls GalleryActivityNew.deleteMergeSegment with that
 * position. The item list is also stored in the static listinfo, and getView reads from listinfo,
 * so every instance shows the list of the most recently constructed adapter.
 */
package com.video.inputgallary.gallery;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.video.pplayer.R;
import com.video.inputgallary.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class DragDropGripAdapterNew extends BaseDynamicGridAdapter {
     GalleryActivityNew activity ;
     public static List<CustomListCutInfo> listinfo;
    private ImageView image;
    int columnCount =2 ;

    public DragDropGripAdapterNew(GalleryActivityNew context, List<CustomListCutInfo> items,
                                  int columnCount) {
        super(context, items, columnCount);
        listinfo=items;
        activity = context ;
        this.columnCount = columnCount ;

    }

    /**
     * A fresh layout is inflated on every call and the recycled view is ignored, so each call
     * recomputes the highlight and the delete button's position from current state.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.notification_template_part_time , null);

       if (  position==activity.selectedClipIndex )
        layout.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#4fa2f2"));
       else
           layout.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#cccccc"));
        image= (ImageView) layout.findViewById(R.id.item_img);
        int width  = activity.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams imgparam = (LinearLayout.LayoutParams) image.getLayoutParams();
        // Thumbnails are square with side width/(columnCount+1), e.g. 1080/3 = 360 px for two
        // columns.
        imgparam.width = width/(columnCount+1);
        imgparam.height = width/(columnCount+1);
        image.setLayoutParams(imgparam);


        ImageView delete =(ImageView) layout.findViewById(R.id.imDeleteSeg);
        delete.setTag("" + position);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The captured position is this row's when the view was built, so the view must
                // be rebuilt after any reorder.
                activity.deleteMergeSegment(position);

            }});
        Glide.with(getContext()).load(listinfo.get(position).getSegmentname())
                .placeholder(R.drawable.gallery_backgroundvideo).error(R.drawable.gallery_backgroundvideo)
                .into(image);

        return layout;
    }

}
