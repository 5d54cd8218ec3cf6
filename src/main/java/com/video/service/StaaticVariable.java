package com.video.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.video.pplayer.Main_Privacy;

import java.io.File;
import java.util.List;

/**
 * Values and helpers shared by the popup services and the first screen.
 */
public class StaaticVariable {

    public static boolean firstActivitybuttonClicked = false;

    /**
     * Popup width in dp for portrait videos, also the smallest width a pinch can resize it to.
     */
    public static int Portrait_Width = 200;

    /**
     * Popup width in dp for landscape and square videos, also their smallest pinch width.
     */
    public static int Landscape_width = 300;

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 on, getRunningTasks no longer reports other apps, so the process importance
        // list is checked instead.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /**
     * Brings this variant's app to the front from a service, through its own launcher activity
     * (the package has one launcher per variant), so the popup can go fullscreen once the app is
     * in the foreground.
     */
    public static void OpenApp(Context context) {
        OpenApp(context, Main_Privacy.class);
    }

    protected static void OpenApp(Context context, Class<?> launcher) {
        Intent intent = Intent.makeMainActivity(new ComponentName(context, launcher));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
