// Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry), with the obfuscated
// members AdLoadHelper calls. A plain stand-in: a load with a unit id succeeds, an empty one fails, and
// a shown ad reports its close; every report comes on a later turn of the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import c.g.b.b.b.c_2;
import c.g.b.b.b.e_2;
import c.g.b.b.b.k;

public class InterstitialAd {
    private String unitId;
    private c_2 listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    /** Sets the ad unit id. */
    public void k(String unitId) {
        this.unitId = unitId;
    }

    /** Sets the listener. */
    public void i(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void h(e_2 request) {
        String id = unitId;
        post(() -> {
            if (TextUtils.isEmpty(id)) {
                if (listener != null) listener.h(noUnitId());
            } else {
                loaded = true;
                if (listener != null) listener.k();
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean f() {
        return loaded;
    }

    /** Shows a loaded ad; the user's dismissal is reported through the listener's f(). */
    public void o() {
        if (!loaded) return;
        loaded = false;
        post(() -> {
            if (listener != null) listener.f();
        });
    }

    /** The ad unit id. */
    public String c() {
        return unitId;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static k noUnitId() {
        return new k(1, "Invalid request: missing ad unit id");
    }
}
