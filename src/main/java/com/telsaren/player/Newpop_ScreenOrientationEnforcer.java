/*
 * Forces the screen into landscape by attaching an invisible, zero-size window that asks for
 * landscape orientation, for as long as that window stays attached. start adds the window and stop
 * removes it, and both use the one view created in the constructor. A failure in start is
 * swallowed, which leaves nothing attached.
 */
package com.telsaren.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class Newpop_ScreenOrientationEnforcer {

    private final WindowManager windows;
    private final View view;

    public Newpop_ScreenOrientationEnforcer(Context context) {
        windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The one view that is added and removed; a single instance is attached at most once at a
        // time.
        view = new View(context);
    }

    public void start() {
        try {
            windows.addView(view, generateLayout());
            view.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Could not start screen orientation enforcer
        }
    }

    public void stop() {
        // Below KitKat, isAttachedToWindow is not available. There, a view that start() failed to
        // add, or that an earlier stop() removed, has no parent and is left alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (view.getParent() != null) windows.removeView(view);
        } else {
            if (view.isAttachedToWindow()) {
                windows.removeView(view);
            }
        }
    }

    /**
     * The flags stop the window from taking focus or touches, so input goes to the windows below
     * it. The zero size and zero alpha keep it invisible, and screenOrientation is the only
     * setting that has an effect.
     */
    private WindowManager.LayoutParams generateLayout() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.alpha = 0;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return layoutParams;
    }


}
