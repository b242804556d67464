// Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry), with the members
// AdLoadHelper calls. A plain stand-in: a load with a unit id succeeds, an empty one fails, and
// a shown ad reports its close; every report comes on a later turn of the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private String unitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    /** Sets the ad unit id. */
    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** Sets the listener. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        String id = unitId;
        post(() -> {
            if (TextUtils.isEmpty(id)) {
                if (listener != null) listener.onAdFailedToLoad(noUnitId());
            } else {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad; the user's dismissal is reported through the listener's onAdClosed(). */
    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }

    /** The ad unit id. */
    public String getAdUnitId() {
        return unitId;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static LoadAdError noUnitId() {
        return new LoadAdError(1, "Invalid request: missing ad unit id");
    }
}
