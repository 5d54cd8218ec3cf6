/*
 * Stores two string settings, the input kind and the video-count mode, in a private
 * SharedPreferences file. getSettings hands out one shared instance, built on its first call. Each
 * setter commits at once, so a getter that runs next reads the new value.
 */
package com.video.inputgallary.gallery.config;

import android.content.Context;
import android.content.SharedPreferences;

public class InputLibraryConfig {
    private SharedPreferences.Editor prefsEditor;
    /**
     * The cached instance is built from whichever Context reaches getSettings first; contexts
     * passed on later calls are ignored.
     */
    private static InputLibraryConfig config;
    private SharedPreferences appSharedPrefs;
    private String INPUT_LIBRARY_SETTINGS = "InputLibrarySettings";
    /**
     * These two fields hold preference keys, not values; the getters return "video" and "single"
     * when a key has never been written.
     */
    String input = "video";
    String videoCount = "single";


    public InputLibraryConfig(Context context) {
        appSharedPrefs = context.getSharedPreferences(INPUT_LIBRARY_SETTINGS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }


    public static InputLibraryConfig getSettings(Context ctx) {
        if (config == null) {
            config = new InputLibraryConfig(ctx);
        }
        return config;
    }

    public void set_Input_Type(String inputType) {
        // commit writes synchronously and returns only after the store is updated.
        prefsEditor.putString(input, inputType).commit();
    }

    public String get_Input_Type() {
        return appSharedPrefs.getString(input, "video");
    }

    public void set_Videocount_Type(String inputType) {
        prefsEditor.putString(videoCount, inputType).commit();
    }

    public String get_Videocount_Type() {
        return appSharedPrefs.getString(videoCount, "single");
    }
}
