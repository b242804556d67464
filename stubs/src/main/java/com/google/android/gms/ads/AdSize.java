// Stand-in for Google Mobile Ads' AdSize (not served by any registry).
// A plain stand-in: BANNER is the banner size, width x height in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
