package com.telsaren.vdplayer;

/**
 * The app-wide names of com.video.pplayer.Globals, under this tree's name.
 */
public class Globals extends com.video.pplayer.Globals {
}
