/*
 * Shared static settings: an app id, a share link, privacy-policy markup for a link, and an ad
 * on/off flag.
 */
package com.telsaren.vdplayer;

public class Newpop_Const {
    public static String StartApp_id = "YOUR_STARTAPP_APP_ID";

    //Share App
    public static String SHARE_APP = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    //AboutUS
    public static String PRIVACY_POLICY = "<a" + " href='" + "https://policy.example/privacy-policy.html'> ( User Protocol )</a>";

    public static boolean isActive_adMob = true;

}
