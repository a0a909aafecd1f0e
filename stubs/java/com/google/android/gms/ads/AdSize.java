// Stand-in for Google Play services' com.google.android.gms.ads.AdSize: the two sizes the code asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** 300x250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    /** The screen's width, a banner's height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
