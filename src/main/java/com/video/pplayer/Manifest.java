/*
 * Holds the app-defined C2D_MESSAGE permission name as a constant.
 */
package com.video.pplayer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.video.pplayer.permission.C2D_MESSAGE";
    }
}
