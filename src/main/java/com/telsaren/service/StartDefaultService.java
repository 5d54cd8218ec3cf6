/*
 * Activity that starts Defaultserv only when that service's static flag shows it has not yet been
 * started from here, and then closes at once.
 */
package com.telsaren.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartDefaultService extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("StartServiceDefault", "StartServiceDefault");
		// The value 1000 means not yet started. Switching it to 2000 before startService makes a
		// later launch skip the start unless the flag is set back.
		if(Defaultserv.start_service6 == 1000)
		{
			Defaultserv.start_service6 = 2000;
			Log.e("StartServiceDefault", "StartService Defaultstart_service6=="+Defaultserv.start_service6);
			startService(new Intent(this,Defaultserv.class)); 
			
		}
		finish();
	}

}
