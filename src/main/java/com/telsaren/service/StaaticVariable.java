package com.telsaren.service;

/**
 * The shared popup values and helpers of com.video.service.StaaticVariable, under this tree's name.
 */
public class StaaticVariable extends com.video.service.StaaticVariable {
}
