// Stand-in for the ad service's listener (the service can't be had here).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
