package com.telsaren.vdplayer;

/**
 * This singleton class allows to globally know whether to ask the user for permissions again.
 * If the user has checked the "Never ask again" option, this should become true.
 */
public class GetterSetterForPermissions {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static GetterSetterForPermissions instance = new GetterSetterForPermissions();

    private boolean NeverAskAgain;

    private GetterSetterForPermissions() {
        NeverAskAgain = false;
    }

    public static GetterSetterForPermissions getInstance() {

        return instance;
    }


    public boolean isNeverAskAgain() {
        return NeverAskAgain;
    }

    /**
     * Nothing resets the flag, so once set it stays true for the rest of the process.
     */
    public void setNeverAskAgain(boolean neverAskAgain) {
        NeverAskAgain = neverAskAgain;
    }


}
