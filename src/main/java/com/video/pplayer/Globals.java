package com.video.pplayer;

/**
 * App-wide names; Edit_Folder_name is the app's name that starts the share text.
 */
public class Globals {
    public static String Edit_Folder_name = "Video Popup Player";
}
