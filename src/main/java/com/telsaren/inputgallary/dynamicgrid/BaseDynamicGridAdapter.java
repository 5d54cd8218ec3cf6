package com.telsaren.inputgallary.dynamicgrid;

import android.content.Context;

import java.util.List;

/**
 * The base adapter of com.video.inputgallary.dynamicgrid.BaseDynamicGridAdapter, also typed as
 * this tree's DynamicGridAdapterInterface.
 */
public abstract class BaseDynamicGridAdapter extends com.video.inputgallary.dynamicgrid.BaseDynamicGridAdapter
        implements DynamicGridAdapterInterface {

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }
}
