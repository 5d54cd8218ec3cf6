package com.telsaren.service;

/**
 * The time label and seek bar conversions of com.video.service.Utilities, under this tree's name.
 */
public class Utilities extends com.video.service.Utilities {
}
