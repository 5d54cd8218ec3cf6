/*
 * Shows SubRip subtitles over a MediaPlayer. setSubSource parses the file into timed cues and
 * setPlayer picks the player to follow. run is posted to the view's own queue, finds the cue
 * covering the current position, and reposts itself every 200 ms. Attaching to a window restarts
 * the loop and detaching stops it, while shownCue keeps the text from being reset when the cue is
 * unchanged.
 */
package com.video.pplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows the cue of an external SubRip (.srt) file matching the set player's
 * position, refreshed every 200 ms while attached.
 */
public class VideoPopup_SubtitleView extends TextView implements Runnable {
    private static final int REFRESH_MS = 200;
    /**
     * Matches timing lines such as 00:01:02,500 --> 00:01:04,000, with a comma or dot before the
     * fraction. Groups 1-4 hold the start time and groups 5-8 the end time.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private final List<Cue> cues = new ArrayList<>();
    private MediaPlayer player;
    /** Index of the cue on screen, -1 for none, -2 to force the next refresh to set the text. */
    private int shownCue = -2;

    public VideoPopup_SubtitleView(Context context) {
        super(context);
    }

    public VideoPopup_SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPopup_SubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows this player's position; null stops following.
     */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        // The -2 forces the next run to set the text. Removing pending callbacks keeps a single
        // refresh loop.
        shownCue = -2;
        removeCallbacks(this);
        if (player != null) {
            post(this);
        }
    }

    /**
     * Reads the cues of the SubRip file at path (mime "application/x-subrip"); a null path
     * clears them.
     */
    public void setSubSource(String path, String mime) throws IOException {
        cues.clear();
        shownCue = -2;
        setText("");
        if (path == null) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            Cue cue = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Strips a byte order mark and surrounding whitespace so timing lines and blank
                // separators are recognised.
                line = line.replace("\uFEFF", "").trim();
                Matcher m = TIMING.matcher(line);
                if (m.find()) {
                    // A timing line opens a cue, and the non-empty lines after it become its text,
                    // joined with <br> for Html.fromHtml. A blank line closes the cue, so lines
                    // that come before any timing line, such as cue numbers, are skipped.
                    cue = new Cue(toMs(m, 1), toMs(m, 5));
                    cues.add(cue);
                } else if (line.isEmpty()) {
                    cue = null;
                } else if (cue != null) {
                    cue.text.append(cue.text.length() > 0 ? "<br>" : "").append(line);
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * For example, 01:02:03,450 gives 3600000 + 120000 + 3000 + 450 = 3723450 ms.
     */
    private static int toMs(Matcher m, int group) {
        return Integer.parseInt(m.group(group)) * 3600000 + Integer.parseInt(m.group(group + 1)) * 60000
                + Integer.parseInt(m.group(group + 2)) * 1000 + Integer.parseInt(m.group(group + 3));
    }

    @Override
    public void run() {
        if (player == null) {
            return;
        }
        int position;
        try {
            position = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            // The player was released; stop following it.
            player = null;
            return;
        }
        // Takes the first cue whose range [start, end) holds the position, so among overlapping
        // cues the earlier one in the file wins. With no match the index stays -1 and the text is
        // cleared.
        int index = -1;
        for (int i = 0; i < cues.size(); i++) {
            if (position >= cues.get(i).start && position < cues.get(i).end) {
                index = i;
                break;
            }
        }
        if (index != shownCue) {
            shownCue = index;
            setText(index < 0 ? "" : Html.fromHtml(cues.get(index).text.toString()));
        }
        postDelayed(this, REFRESH_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(this);
        if (player != null) {
            post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    private static class Cue {
        final int start;
        final int end;
        final StringBuilder text = new StringBuilder();

        Cue(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
