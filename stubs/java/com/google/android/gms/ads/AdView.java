// Stand-in for Google Play services' com.google.android.gms.ads.AdView: an empty view. No ad is ever served
// here, so the unit id and size change nothing, loadAd does nothing and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }
}
