// Stand-in for Google Play services' com.google.android.gms.ads.AdListener (never called here: no ad is served).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
