// Stand-in for the ad service's banner view (the service can't be had here): an empty view
// placed in the layouts. No ad ever loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing, unlike the real view.
     */
    public void loadAd(AdRequest request) {
    }
}
