/*
 * Keeps one eagerly created, process-wide object holding a single in-memory "never ask again"
 * flag. It starts false, is not persisted, and every caller of getInstance shares it.
 */
package com.video.pplayer;

public class GetterSetterForPermissions {
    private static GetterSetterForPermissions instance = new GetterSetterForPermissions();
    private boolean NeverAskAgain = false;

    private GetterSetterForPermissions() {

    }

    public static GetterSetterForPermissions getInstance() {
        return instance;
    }

    public boolean isNeverAskAgain() {
        return NeverAskAgain;
    }

    public void setNeverAskAgain(boolean neverAskAgain) {
        NeverAskAgain = neverAskAgain;
    }
}
