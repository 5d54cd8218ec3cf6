/*
 * Consent screen shown before the app's start screen. A link opens the policy screen. The checkbox
 * state is stored in the default preferences under "checked", and Accept is enabled only while the
 * box is ticked. Decline exits the process only while the box is unticked. A counter in the
 * private "cntSP" file marks the first launch. On any later launch, a restored tick sends the user
 * straight to TapToStartActivity.
 */
package com.video.pplayer;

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

    ImageView Deccine, Accept;
    CheckBox Check;
    TextView Privarcy_Policy;
    /**
     * Launch marker read from "cntSP"/"cntKey"; only the difference between 0 and nonzero matters.
     */
    public int count = 0;
    /**
     * Receives the last value read by readSharedPreferenceInt.
     */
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

        // Pp Click    --------------------------------------------------------------------------
        Privarcy_Policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The consent screen is not finished here, so Back returns to it.
                Intent intent = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                startActivity(intent);
            }
        });

        // Checkbox   --------------------------------------------------------------------------
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This editor is shared by the checkbox listener below; apply there writes asynchronously.
        final SharedPreferences.Editor editor = preferences.edit();

        // retrieve the value using the key used before
        Check.setChecked(preferences.getBoolean("checked", false));

        // Registered after the saved state is restored, so the restore fires no callback; only
        // later toggles are persisted and change Accept.
        Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                isCheckedValue = isChecked;
                // set the checked value using custom key
                editor.putBoolean("checked", isChecked);
                // save the data
                editor.apply();

                // Each tick attaches a new click listener, which replaces the one attached on an
                // earlier tick.
                if (isChecked) {
                    Accept.setImageResource(R.drawable.acc_enbal);
                    // enable button
                    Accept.setEnabled(true);

                    // Accept BTN  --------------------------------------------------------------------------

                    Accept.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), TapToStartActivity.class);
                            startActivity(intent);
                            // Finishing removes the consent screen from the back stack, so Back
                            // from the next screen does not return here.
                            finish();
                        }
                    });
                } else {
                    // While unticked, Accept shows its disabled image and ignores taps.
                    Accept.setImageResource(R.drawable.acc_disebal);
                    // disable button
                    Accept.setEnabled(false);
                }
            }
        });

        // Deccine BTN  -------------------------------------------------------------------------

        Deccine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decline ends the whole process only when the box is unticked; a ticked box shows
                // a toast instead.
                if (Check.isChecked() == false) {
                    System.exit(0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Checkbox UnCheck", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // After the first run, skip this screen if the checkbox was already ticked
        count = readSharedPreferenceInt("cntSP", "cntKey");
        // Example: a fresh install reads 0, writes 1 and stays on this screen; the next launch
        // reads 1 and takes the else branch. The stored value never passes 1, because it is only
        // written when 0 was read.
        if (count == 0) {
            count++;
            writeSharedPreference(count, "cntSP", "cntKey");
        } else {
            if (Check.isChecked()) {
                Intent intent = new Intent();
                // The target activity is named explicitly, so the start does not depend on intent
                // filters.
                intent.setClass(this, TapToStartActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Reads from a private named file rather than the default preferences, returning 0 when the
     * key is absent; the value is also kept in tempInt.
     */
    public int readSharedPreferenceInt(String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        return tempInt = sharedPreferences.getInt(key, 0);
    }

    public void writeSharedPreference(int ammount, String spName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, ammount);
        // commit writes synchronously, so the marker is on disk before onCreate goes on to decide
        // anything else.
        editor.commit();
    }
}
