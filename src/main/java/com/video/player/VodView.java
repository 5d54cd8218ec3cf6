/*
 * A VideoView whose measured size can be pinned to fixed pixel values. setFixedVideoSize stores
 * the width and height and requests a new layout, and onMeasure then reports them in place of the
 * view's normal measurement.
 */
package com.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView whose size can be forced, so the popup can resize it with its window.
 */
public class VodView extends VideoView {
    private int fixedWidth;
    private int fixedHeight;

    public VodView(Context context) {
        super(context);
    }

    public VodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixedVideoSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The forced size takes effect only when both values are positive. A new view, or
        // setFixedVideoSize(0, 0), falls back to VideoView's own measuring.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
