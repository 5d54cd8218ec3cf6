/*
 * Activity that starts serv2 only when serv2.start_service2 is 300, marks the flag as 400, and
 * finishes straight away.
 */
package com.telsaren.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(serv2.start_service2 == 300)
		{
			// Marking the flag first makes a repeat launch skip startService until the flag
			// returns to 300.
			serv2.start_service2 = 400;
			startService(new Intent(this,serv2.class));
			
		}
		finish();
	}
}
