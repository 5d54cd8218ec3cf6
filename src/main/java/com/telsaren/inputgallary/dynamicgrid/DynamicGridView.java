package com.telsaren.inputgallary.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-to-reorder grid of com.video.inputgallary.dynamicgrid.DynamicGridView, under this
 * tree's name; OnDropListener and OnDragListener are inherited.
 */
public class DynamicGridView extends com.video.inputgallary.dynamicgrid.DynamicGridView {

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
