/*
 * Holds the package's own custom permission name as a string constant.
 */
package com.telsaren.vdplayer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telsaren.vdplayer.permission.C2D_MESSAGE";
    }
}
