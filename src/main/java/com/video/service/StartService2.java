/*
 * Trampoline activity that starts serv2 when its static marker equals 300, sets it to 400, and
 * finishes without showing anything.
 */
package com.video.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The marker change blocks repeat starts for as long as the field remains 400.
        if (serv2.start_service2 == 300) {
            serv2.start_service2 = 400;
            startService(new Intent(this, serv2.class));
        }
        finish();

    }
}
