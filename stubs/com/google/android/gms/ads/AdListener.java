package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener: told when an ad has loaded, which here never happens.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
