/*
 * Drop-down adapter for the activity's gallery spinner. It shows each string label beside a dot
 * drawable: dot2 for the row matching the spinner's current selection and dot1 for the rest. The
 * selection is read live from activity.gallerySpinner, so that spinner must exist before the
 * drop-down is drawn.
 */
package com.video.inputgallary.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.video.pplayer.R;

import java.util.List;

public class Gallery_spinner_adapterNew extends ArrayAdapter<String> {
    List<String> items;
    int resource;
    LayoutInflater inflater;
    GalleryActivityNew activity ;
    GalleryActivityNew galleryActivityNew;

    public Gallery_spinner_adapterNew(GalleryActivityNew context, List<String> items,
                                      int resource) {
        super(context, resource, items);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.resource = resource;
        this.activity = context ;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    /**
     * A new row view is inflated for every position without reusing convertView, and the label
     * comes from the same list handed to ArrayAdapter, so both must stay the same size.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View v = inflater.inflate(R.layout.vpp_speener_new_adapter, parent,
                false);
        TextView textView = (TextView) v.findViewById(R.id.image);
        if(activity.gallerySpinner.getSelectedItemPosition() == position)
            textView.setBackgroundResource(R.drawable.dot2);
        else
            textView.setBackgroundResource(R.drawable.dot1);
        final TextView labelView = (TextView) v.findViewById(R.id.company);
        labelView.setText(this.items.get(position));

        return v;
    }

}
