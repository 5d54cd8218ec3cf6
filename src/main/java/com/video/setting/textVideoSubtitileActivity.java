/*
 * Probes whether the device's player exposes embedded subtitle tracks. A bundled video is copied
 * from raw resources to a hidden folder on external storage if it is absent there, then played in
 * a VodView. The first info event from the player triggers a track scan: the result is stored in
 * AppSettings and SettingActivity is opened once. A tap on the main layout closes the screen. The
 * copy has to finish before the path is handed to the player, which is why onCreate calls it
 * first.
 */
package com.video.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.video.player.VodView;
import com.video.pplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class textVideoSubtitileActivity extends Activity
        implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static textVideoSubtitileActivity contexttextVideoSubtitileActivity;
    LinearLayout mainLayout;
    VodView myVideoview;
    /**
     * Set true in onCreate and cleared after SettingActivity is launched, so repeated info events
     * do not open it again.
     */
    boolean onlyOnetime;
    AppSettings settings;
    String videopath;

    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexttextVideoSubtitileActivity = this;
        setContentView(R.layout.notification_template_big_media_narrow_custom);
        this.settings = AppSettings.getSettings(this);
        this.onlyOnetime = true;
        FromRawTofolder();
        // Same folder and file name that FromRawTofolder writes to.
        this.videopath = Environment.getExternalStorageDirectory() + "/.vedpop/tempvideo1.mkv";
        this.mainLayout = findViewById(R.id.mainLayout);
        this.myVideoview = findViewById(R.id.videoview);
        this.myVideoview.setVideoPath(this.videopath);
        this.myVideoview.setOnPreparedListener(this);
        this.myVideoview.setOnInfoListener(this);
        this.mainLayout.setOnClickListener(this);
        // Playback must start for the player to emit the info events that onInfo handles.
        this.myVideoview.start();
    }

    private void FromRawTofolder() {
        // Each entry is copied to the same fixed file name, so the array works as intended only
        // with one resource.
        final int[] rawVideos = new int[]{R.raw.tempvideo1};
        int i = 0;
        while (i < rawVideos.length) {
            try {
                String path = Environment.getExternalStorageDirectory() + "/.vedpop";
                File dir = new File(path);
                // mkdirs returns false when the folder already exists, so isDirectory covers that
                // case; if neither holds, the entry is skipped without copying.
                if (!(dir.mkdirs() || dir.isDirectory())) {
                    i++;
                } else {
                    String videoName = "tempvideo1.mkv";
                    // An existing file is reused as is, so the copy happens only on the first run
                    // or after the file is removed.
                    if (!new File(path + "/" + videoName).exists()) {
                        CopyRAWtoSDCard(rawVideos[i], path + File.separator + videoName);
                    }
                    i++;
                }
            } catch (IOException e) {
                // An IOException ends the whole loop, and the player is then pointed at a path
                // that may hold no file.
                e.printStackTrace();
                return;
            }
        }
    }

    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        // Both streams are opened before the try block, so they are closed by its finally block on
        // return and on error.
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path);
        // Copies in 1 KB chunks until read() returns -1 at end of stream. The finally block closes
        // both streams even if a write fails; a failed copy is deleted, or the exists-check would
        // keep it.
        byte[] buff = new byte[1024];
        try {
            while (true) {
                int read = in.read(buff);
                if (read > 0) {
                    out.write(buff, 0, read);
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            new File(path).delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint({"NewApi"})
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The code tracks the index of the last timed-text track. If the only such track is at
        // index 0, it is treated as none.
        int selectedTrackNumber = 0;
        // Starts as an empty array, so a failing getTrackInfo leaves zero tracks and the "no
        // internal subtitle" branch is taken.
        MediaPlayer.TrackInfo[] trackInfoArray = new MediaPlayer.TrackInfo[0];
        try {
            trackInfoArray = mp.getTrackInfo();
        } catch (IllegalStateException e) {
        }
        // Example: tracks [video, audio, timed text] leave selectedTrackNumber at 2, so the option
        // is shown; [timed text, video] leaves it at 0, so the option is hidden.
        for (int i = 0; i < trackInfoArray.length; i++) {
            if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            }
            if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) {
            }
            if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
            }
            if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                selectedTrackNumber = i;
            }
            if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {
            }
            if (trackInfoArray[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
            }
        }
        Intent intent = new Intent(this, SettingActivity.class);
        // Both branches set CheckInternalSubtitle to false; only the show-option flag depends on
        // the scan.
        if (selectedTrackNumber == 0) {
            this.settings.setShowInternalSubtitleOptionInDevice(false);
            this.settings.setCheckInternalSubtitle(false);
        } else {
            this.settings.setShowInternalSubtitleOptionInDevice(true);
            this.settings.setCheckInternalSubtitle(false);
        }
        // Settings are rewritten on every info event, but SettingActivity is started only on the
        // first event for this instance.
        if (this.onlyOnetime) {
            startActivity(intent);
            this.onlyOnetime = false;
        }
        // Returning true tells MediaPlayer the info event was handled.
        return true;
    }

    public void onPrepared(MediaPlayer mp) {
    }

    public void onClick(View view) {
        // Only a tap on the main layout closes the screen; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.mainLayout:
                finish();
                return;
            default:
                return;
        }
    }
}
