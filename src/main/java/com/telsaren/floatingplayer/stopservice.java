/*
 * Invisible activity that starts Defaultserv and finishes at once, without showing any layout.
 */
package com.telsaren.floatingplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsaren.service.Defaultserv;

public class stopservice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(stopservice.this,Defaultserv.class));
		finish();
	}
}
