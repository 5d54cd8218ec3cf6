/*
 * Callback contract with separate methods for short and long home-key presses.
 */
package com.video.pplayer;

public interface OnHomePressedListener {
   void onHomePressed();

   void onHomeLongPressed();
}
