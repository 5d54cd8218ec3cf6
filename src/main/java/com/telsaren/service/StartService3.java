/*
 * Activity that starts serv3 only when serv3.start_service3 is 500, marks the flag as 600, logs
 * each step, and finishes straight away.
 */
package com.telsaren.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartService3 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("StartService3", "StartService3");
		
		if(serv3.start_service3 == 500)
		{
			// This line is logged only when the start branch is taken. The 600 mark makes later
			// launches skip the start until the flag returns to 500.
			Log.e("StartService3", "StartService3 flag");
			serv3.start_service3 = 600;
			startService(new Intent(this,serv3.class));
			
		}
		finish();
	}
	
}
