/*
 * Trampoline activity that starts serv when its static marker equals 100, switches the marker to
 * 200, and finishes immediately.
 */
package com.video.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the marker stays 200, relaunching this activity does not start the service again.
        if (serv.start_service1 == 100) {
            serv.start_service1 = 200;
            startService(new Intent(this, serv.class));
        }
        finish();
    }
}
