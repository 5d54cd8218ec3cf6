/*
 * Spinner adapter over strings whose drop-down rows show the label next to a dot: dot2 for the
 * spinner's current selection, read from the activity's gallerySpinner, and dot1 for the others.
 */
package com.telsaren.inputgallary.gallery;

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
	int layoutResource;
	LayoutInflater inflater;
	GalleryActivityNew galleryActivityNew;
	GalleryActivityNew activity; 
	public Gallery_spinner_adapterNew(GalleryActivityNew context, List<String> list, int resource) {

	      super(context, resource, list);
	      this.items = list;
	      this.layoutResource = resource;
	      activity = context;
	      
	      inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	  }

	  @Override
	  public int getCount() {
	     return super.getCount();
	  }

	  @Override
	  public View getDropDownView(int position, View convertView, ViewGroup parent) {

	      // Inflates a fresh row on every call and ignores convertView, so each dot reflects the
	      // selection at the moment the list opens.
	      convertView = inflater.inflate(R.layout.vpp_speener_new_adapter, parent, false);

	      TextView image = (TextView) convertView.findViewById(R.id.image);
	      
	     // The selected row is compared against the activity's spinner rather than an index stored
	     // in this adapter.
	     if(activity.gallerySpinner.getSelectedItemPosition() == position) {
	    	 image.setBackgroundResource(R.drawable.dot2);
	     } else {
	    	 image.setBackgroundResource(R.drawable.dot1);
	     }
	     TextView labelView = (TextView) convertView.findViewById(R.id.company);
	     
	     labelView.setText(items.get(position));

	      
	     return convertView;
	 }
}
