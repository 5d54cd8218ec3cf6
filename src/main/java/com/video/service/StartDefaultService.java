/*
 * Trampoline activity that starts Defaultserv at most once while its static marker is 1000, then
 * closes itself at once. It flips the marker to 2000 and logs at error level for tracing.
 */
package com.video.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartDefaultService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("StartServiceDefault", "StartServiceDefault");

        // After the first start the field holds 2000, so later launches skip startService while it
        // keeps that value.
        if (Defaultserv.start_service6 == 1000) {
            Defaultserv.start_service6 = 2000;
            Log.e("StartServiceDefault", "StartService Defaultstart_service6==" + Defaultserv.start_service6);
            startService(new Intent(this, Defaultserv.class));
        }
        finish();
    }
}
