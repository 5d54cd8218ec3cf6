package com.telsaren.vdplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * "Tap to start" screen between the consent screen and the first screen. It stays below the first
 * screen, whose back returns here with FLAG_ACTIVITY_CLEAR_TOP.
 */
public class TapToStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tap_to_start);

        findViewById(R.id.tap_to_start_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(TapToStartActivity.this, Newpop_FirstScreen.class));
            }
        });
    }
}
