// Stand-in for the ad SDK's listener (the SDK is not served): the app overrides these callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
