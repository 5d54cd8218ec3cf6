/*
 * Callback for presses and long presses of the Home button.
 */
package com.telsaren.vdplayer;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
