/*
 * Stores two string settings, the input type and the video count type, in a private
 * SharedPreferences file. getSettings builds one shared instance on its first call and returns
 * that same instance afterwards. Each setter writes through the one editor and commits at once,
 * and the getters fall back to "video" and "single" when nothing is stored.
 */
package com.telsaren.inputgallary.gallery.config;

import android.content.Context;
import android.content.SharedPreferences;

public class InputLibraryConfig {
    private String INPUT_LIBRARY_SETTINGS = "InputLibrarySettings";
    private static InputLibraryConfig config;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The values of these two fields are used as the preference keys, not as stored values.
     */
    String        input                  = "video";
    String        videoCount             = "single";

    public InputLibraryConfig(Context context){
        appSharedPrefs = context.getSharedPreferences ( INPUT_LIBRARY_SETTINGS , Context.MODE_PRIVATE );
        prefsEditor = appSharedPrefs.edit ();
    }
    public static InputLibraryConfig getSettings(Context ctx) {

        // Only the first call's context opens the preferences; contexts passed on later calls are
        // ignored.
        if (config == null)
            config = new InputLibraryConfig(ctx);
        return config;
    }





    public void set_Input_Type(String inputType) {
        prefsEditor.putString(input, inputType).commit();
    }

    public String get_Input_Type() {
        return appSharedPrefs.getString(input, "video");
    }

    public void set_Videocount_Type(String inputType) {
        prefsEditor.putString( videoCount , inputType ).commit ();
    }

    public String get_Videocount_Type() {
        return appSharedPrefs.getString(videoCount, "single");
    }

}
