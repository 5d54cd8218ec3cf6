/*
 * Each of the three constructors passes its arguments unchanged to the matching
 * com.video.player.VodView constructor, so this class adds no behaviour of its own.
 */
package com.telsaren.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The resizable VideoView of com.video.player.VodView, under this tree's name.
 */
public class VodView extends com.video.player.VodView {

    public VodView(Context context) {
        super(context);
    }

    public VodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
