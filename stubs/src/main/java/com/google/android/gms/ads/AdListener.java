// Stand-in for Google Mobile Ads' AdListener (not served by any registry).
// A plain stand-in: the ad reports a failed load, a load and a close through it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}

    public void onAdClosed() {}
}
