/*
 * Starts the Defaultserv service and then finishes at once, so opening this activity only triggers
 * that service and shows no screen.
 */
package com.video.floatingplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.video.service.Defaultserv;

public class stopservice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, Defaultserv.class));
        finish();

    }
}
