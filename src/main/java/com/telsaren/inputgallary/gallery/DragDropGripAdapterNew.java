/*
 * Grid adapter for reorderable segments. Each cell shows a Glide thumbnail loaded from the segment
 * name and is blue when its position equals the activity's selectedIndex, grey otherwise. A delete
 * icon in each cell calls the activity's deleteMergeSegment with that cell's position.
 */
package com.telsaren.inputgallary.gallery;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.telsaren.inputgallary.dynamicgrid.BaseDynamicGridAdapter;
import com.video.pplayer.R;

import java.util.List;

public class DragDropGripAdapterNew extends BaseDynamicGridAdapter {

	/**
	 * Static: each constructor replaces it, and getView reads names from it, so every instance
	 * uses the most recently passed list.
	 */
	public static List<CustomListCutInfo> listinfo;
	GalleryActivityNew activity;
	private ImageView  image;
	int columnCount = 2;
    public DragDropGripAdapterNew (GalleryActivityNew context, List<CustomListCutInfo> segmentlist, int numColumns) {
        super(context, segmentlist, numColumns);
        listinfo = segmentlist;
        activity = context;
        columnCount  = numColumns;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so the highlight and
        // listener always match the current position.
        View cell = LayoutInflater.from(getContext()).inflate(R.layout.notification_template_part_time, null);

        if(position == activity.selectedIndex){
        	cell.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#4fa2f2"));
        } else {
        	cell.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#cccccc"));
        }
        image = (ImageView) cell.findViewById(R.id.item_img);
        //Fix ImageView Size
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        // The square side is the screen width divided by the column count plus one; for example,
        // 1080 px with 2 columns gives 360 px.
        params.width = (int)((double)width/(columnCount + 1));
        params.height = (int)((double)width/(columnCount + 1));
        image.setLayoutParams(params);
        ImageView imDeleteSeg = (ImageView) cell.findViewById(R.id.imDeleteSeg);
        // The tag stores the position as a string; the click listener uses the captured position
        // instead.
        imDeleteSeg.setTag(""+position);
        imDeleteSeg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                activity.deleteMergeSegment(position);
			}
		});
        
        Glide.with(getContext())
		.load(listinfo.get(position).getSegmentname())
		.placeholder(R.drawable.gallery_backgroundvideo)
		.error(R.drawable.gallery_backgroundvideo)

		.into(image);
        return cell;
    }
}
