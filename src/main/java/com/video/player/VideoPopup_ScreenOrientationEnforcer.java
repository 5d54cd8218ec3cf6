package com.video.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds a zero-sized, untouchable overlay window whose requested orientation forces the screen
 * into landscape while it is attached.
 */
public class VideoPopup_ScreenOrientationEnforcer {
    private final WindowManager windows;
    private final View view;

    public VideoPopup_ScreenOrientationEnforcer(Context context) {
        windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
    }

    public void start() {
        try {
            windows.addView(view, generateLayout());
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // The overlay could not be added; orientation is left as it is.
        }
    }

    /**
     * Before KITKAT isAttachedToWindow does not exist, so the view's parent tells whether start
     * added it and no stop has removed it since.
     */
    public void stop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (view.getParent() != null) windows.removeView(view);
        }
        else if(view.isAttachedToWindow()) {
            windows.removeView(view);
        }
    }

    private WindowManager.LayoutParams generateLayout() {
        // Invisible zero-sized overlay that forces landscape orientation.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A toast-type window is used so the overlay can be added without an activity window.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                       WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        params.width = 0;
        params.height = 0;
        params.format = PixelFormat.TRANSPARENT;
        params.alpha = 0.0f;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return params;
    }
}
