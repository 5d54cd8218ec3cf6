/*
 * Shared static values: an ad network app id, a store link for sharing, a policy HTML anchor, and
 * an ad toggle; none is final.
 */
package com.video.pplayer;

public class VideoPopup_Const {
    
    public static String StartApp_id=  "YOUR_STARTAPP_APP_ID";

    

    public static String SHARE_APP=
           "https://play.google.com/store/apps/developer?id=sample+studio";

    public static String PRIVACY_POLICY = "<a href='http://policy.example/privacy-policy.html'> ( User Protocol )</a>";

    public static boolean isActive_adMob = true;
}
