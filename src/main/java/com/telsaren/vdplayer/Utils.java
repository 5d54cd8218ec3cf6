package com.telsaren.vdplayer;

/**
 * The network check of com.video.pplayer.Utils, under this tree's name.
 */
public class Utils extends com.video.pplayer.Utils {
}
