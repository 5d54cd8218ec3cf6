package com.video.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.video.pplayer.R;

/**
 * Settings screen: one switch per AppSettings flag the players and popups read. Each change is
 * stored at once.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    AppSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppSettings.getSettings(this);

        // Until the device has been probed once, the probe runs first: it stores its result, clears
        // the check flag and opens this screen again.
        if (settings.getCheckInternalSubtitle()) {
            startActivity(new Intent(this, textVideoSubtitileActivity.class));
            finish();
            return;
        }
        // The probe does not finish itself; close it so back from here does not return to it.
        if (textVideoSubtitileActivity.contexttextVideoSubtitileActivity != null) {
            textVideoSubtitileActivity.contexttextVideoSubtitileActivity.finish();
            textVideoSubtitileActivity.contexttextVideoSubtitileActivity = null;
        }

        setContentView(R.layout.activity_setting);
        initSwitch(R.id.switch_multiple_view, settings.getMultipleView());
        initSwitch(R.id.switch_background_playing, settings.getbackgroundplaying());
        initSwitch(R.id.switch_background_playing_popup, settings.getbackgroundplayingPopup());
        initSwitch(R.id.switch_subtitle, settings.getSubtitle());
        Switch internalSubtitle = initSwitch(R.id.switch_internal_subtitle, settings.getInternalSubtitle());
        initSwitch(R.id.switch_lockscreen, settings.getlockscreen());

        // Internal subtitles are offered only where the probe found a timed-text track.
        if (!settings.getShowInternalSubtitleOptionInDevice()) {
            internalSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored value; the listener is attached afterwards so restoring it stores nothing.
     */
    private Switch initSwitch(int id, boolean value) {
        Switch s = findViewById(id);
        s.setChecked(value);
        s.setOnCheckedChangeListener(this);
        return s;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_multiple_view:
                settings.setMultipleView(isChecked);
                return;
            case R.id.switch_background_playing:
                settings.setbackgroundplaying(isChecked);
                return;
            case R.id.switch_background_playing_popup:
                settings.setbackgroundplayingPopup(isChecked);
                return;
            case R.id.switch_subtitle:
                settings.setSubtitle(isChecked);
                return;
            case R.id.switch_internal_subtitle:
                settings.setInternalSubtitle(isChecked);
                return;
            case R.id.switch_lockscreen:
                settings.setlockscreen(isChecked);
                return;
            default:
                return;
        }
    }
}
