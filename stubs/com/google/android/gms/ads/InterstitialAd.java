// Stand-in for the ad service's full-screen ad (the service can't be had here): no ad ever
// loads, so isLoaded() is false, show() does nothing and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Fixed at false; the real one is true once loaded.
        return false;
    }

    public void show() {
    }
}
