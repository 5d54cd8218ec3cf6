package com.telsaren.service;

import android.content.Context;

import com.telsaren.vdplayer.Main_Privacy;

/**
 * The shared popup values and helpers of com.video.service.StaaticVariable, under this tree's name.
 */
public class StaaticVariable extends com.video.service.StaaticVariable {

    /** Brings the com.telsaren app, not the com.video one, to the front. */
    public static void OpenApp(Context context) {
        OpenApp(context, Main_Privacy.class);
    }
}
