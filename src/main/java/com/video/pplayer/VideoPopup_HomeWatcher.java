package com.video.pplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports Home and recent-apps presses, seen as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, to an
 * OnHomePressedListener between startWatch and stopWatch.
 */
public class VideoPopup_HomeWatcher {
    private final Context mContext;
    private OnHomePressedListener mListener;
    private HomeReceiver mReceiver;

    public VideoPopup_HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (mReceiver == null) {
            mReceiver = new HomeReceiver();
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The app itself sends this broadcast without a "reason" to close the notification shade;
     * that case is ignored.
     */
    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
