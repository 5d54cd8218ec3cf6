/*
 * Activity that rebuilds and reposts the notification panel each time it is created, reads a "DO"
 * string extra, and then finishes. Every action branch is empty, so each action only refreshes the
 * notification. On the first creation only, it copies the gallery's current position into the
 * static index, with flag_open_video acting as a one-time latch.
 */
package com.telsaren.player;

import android.app.Activity;
import android.os.Bundle;

import com.telsaren.inputgallary.gallery.GridViewAdapterVideoNew;
import com.video.pplayer.R;

public class Newpop_NotificationReturnSlot extends Activity {
    Newpop_NotificationPanel nPanel;
    String action;
    public static int flag_open_video = 1;
    public static int currentSongIndex;
    public static String url3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_simple_spinner_dropdown_item);
        if(flag_open_video == 1){
            currentSongIndex = GridViewAdapterVideoNew.currentpos;
            flag_open_video++;
        }
        try {

            nPanel = new Newpop_NotificationPanel(this);
            // With no extras, getExtras returns null and the call throws; the exception is caught
            // and action stays null.
            action = (String) this.getIntent().getExtras().get("DO");
        } catch (Exception e) {

        }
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
