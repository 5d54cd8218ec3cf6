/*
 * Activity that starts AppopenService only when its static flag is 9000, marks the flag as 10000,
 * and finishes straight away.
 */
package com.telsaren.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartServiceAppopenservice extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(AppopenService.start_service7 == 9000)
		{
			// Marking the flag first makes a repeat launch skip startService until something sets
			// the flag back to 9000.
			AppopenService.start_service7 = 10000;
			startService(new Intent(this,AppopenService.class)); 
			
		}
		finish();
	}

}
