/*
 * A pass-through activity that posts the notification panel again, reads the "DO" extra and
 * closes. Each recognised value has an empty branch, so the refreshed notification is the only
 * visible effect. On its first launch in a process, it copies the gallery's currentpos into the
 * static currentSongIndex.
 */
package com.video.player;

import android.app.Activity;
import android.os.Bundle;

import com.video.pplayer.R;
import com.video.inputgallary.gallery.GridViewAdapterVideoNew;

public class VideoPopup_NotificationReturnSlot extends Activity {

    String action;
    VideoPopup_NotificationPanel nPanel;
    public static String url3;
    public static int currentSongIndex;

    public static int flag_open_video = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_simple_spinner_dropdown_item);
        // The static counter becomes 2 after the first launch, so later launches keep the index
        // already stored.
        if (flag_open_video == 1) {           // initial value

            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            flag_open_video = flag_open_video + 1;
        }

        try {
            nPanel = new VideoPopup_NotificationPanel(this);
            // If the intent has no extras, the call throws, the catch ignores it, and action stays
            // null.
            action = (String) getIntent().getExtras().get("DO");
        } catch (Exception ex) {

        }


        // A null action finishes at once, as does every other path, since finish is also called
        // below.
        if (action == null) {

            finish();

        } else if (action.equals("playpause")) {
        } else if (action.equals("stop")) {
        } else if (action.equals("next")) {
        } else if (action.equals("openvideo")) {

        }

        finish();
    }


}
