package com.video.testing;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

/** The device's decoder for tests: it prepares what a VideoView was given as a video of a size. */
public class Decoder {

    /** Prepares the view's current video as width x height and hands it to its prepared listener. */
    public static MediaPlayer prepare(VideoView view, final int width, final int height) throws Exception {
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
        player.setDataSource(shadowOf(view).getVideoURIString());
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }
}
