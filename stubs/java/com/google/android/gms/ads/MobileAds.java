// Stand-in for Google Play services' com.google.android.gms.ads.MobileAds: nothing to set up, no ad is served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
