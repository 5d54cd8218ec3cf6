/*
 * Makes VideoPopup_SubtitleView available under this package. Each constructor only passes its
 * arguments to the matching superclass constructor, so all subtitle behaviour comes from that
 * class.
 */
package com.telsaren.vdplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.video.pplayer.VideoPopup_SubtitleView;

/**
 * The .srt subtitle TextView of com.video.pplayer.VideoPopup_SubtitleView, under this tree's name.
 */
public class Newpop_SubtitleView extends VideoPopup_SubtitleView {

    public Newpop_SubtitleView(Context context) {
        super(context);
    }

    public Newpop_SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument form also passes a default style attribute through to the superclass.
     */
    public Newpop_SubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
