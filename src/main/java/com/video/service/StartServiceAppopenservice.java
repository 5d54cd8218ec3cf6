/*
 * Trampoline activity that starts AppopenService when its static marker is 9000, sets the marker
 * to 10000, and finishes immediately.
 */
package com.video.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartServiceAppopenservice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once the field is 10000, further launches finish without starting the service.
        if (AppopenService.start_service7 == 9000) {
            AppopenService.start_service7 = 10000;
            startService(new Intent(this, AppopenService.class));
        }

        finish();
    }
}
