/*
 * Activity that starts serv only when serv.start_service1 is 100, marks the flag as 200, and
 * finishes straight away.
 */
package com.telsaren.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(serv.start_service1 == 100)
		{
			// Marking the flag first makes a repeat launch skip startService until the flag
			// returns to 100.
			serv.start_service1 = 200;
			startService(new Intent(this,serv.class)); 
			
		}
		finish();
	}

}
