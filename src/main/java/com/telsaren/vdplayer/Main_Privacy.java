/*
 * Shows a consent screen whose checkbox state is kept in the default shared preferences under
 * "checked", and the Accept button is enabled only while the box is ticked. Accepting opens
 * TapToStartActivity, and Decline ends the process only while the box is unticked. A separate
 * "cntSP" preferences file marks whether the screen has run before. On any launch after the first,
 * a restored ticked box skips the screen and goes straight to TapToStartActivity.
 */
package com.telsaren.vdplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Main_Privacy extends AppCompatActivity {
    ImageView Accept, Deccine;
    TextView Privarcy_Policy;
    CheckBox Check;


    /**
     * Launch marker read from the "cntSP" file; it only ever holds 0 or 1, because the code writes
     * it once, on the first run.
     */
    public int count = 0;
    int tempInt = 0;
    private boolean isCheckedValue = true;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_privacy);


        Deccine = findViewById(R.id.btn_deccine);

        Accept = findViewById(R.id.btn_accept);
        Check = findViewById(R.id.btn_check);


        Privarcy_Policy = findViewById(R.id.ttprivacy);

        /*------------TextviewSetonClick-----------*/
        Privarcy_Policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                startActivity(intent);

            }
        });



        // A single editor is shared by every toggle of the checkbox; apply writes in the
        // background, so the value may not be on disk yet when the listener returns.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        // The saved value is restored before the change listener is attached, so restoring it does
        // not run the listener below.
        Check.setChecked(preferences.getBoolean("checked", false));
        // Each toggle saves the new state and switches Accept's image and enabled flag; Accept's
        // click handler is only attached here, when the box becomes ticked.
        Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckedValue = isChecked;
                editor.putBoolean("checked", isChecked);
                editor.apply();
                if (isChecked) {

                    Accept.setImageResource(R.drawable.acc_enbal);

                    Accept.setEnabled(true);

                    Accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Intent intent = new Intent(getApplicationContext(), TapToStartActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                } else {

                    Accept.setImageResource(R.drawable.acc_disebal);

                    Accept.setEnabled(false);


                }
            }
        });

        Deccine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining while consent is ticked only shows a toast, so the user must untick
                // before declining.
                if (Check.isChecked())
                {
                    Toast.makeText(getApplicationContext(), "Please Checkbox UnCheck",Toast.LENGTH_SHORT).show();
                }

                else
                {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            }
        });


        // A missing key reads as 0, so the first run writes 1 and stays on the screen; for
        // example, the second launch reads 1 and takes the else branch.
        count = readSharedPreferenceInt("cntSP", "cntKey");
        if (count == 0) {
            count++;
            writeSharedPreference(count, "cntSP", "cntKey");



        } else {
            if (Check.isChecked())
                {
                    Intent intent = new Intent();
                    intent.setClass(Main_Privacy.this, TapToStartActivity.class);
                    startActivity(intent);
                    finish();

                }
            }

        }




    /**
     * Reads an int from the named private preferences file, defaulting to 0, and also leaves the
     * value in tempInt.
     */
    public int readSharedPreferenceInt(String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        tempInt = sharedPreferences.getInt(key, 0);
        return tempInt;
    }

    /**
     * commit writes synchronously, unlike the apply used for the checkbox, so the marker is stored
     * before onCreate goes on.
     */
    public void writeSharedPreference(int ammount, String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, ammount);
        editor.commit();
    }
}
