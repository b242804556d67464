// Stand-in for Google Mobile Ads' banner AdView (not served by any registry), with the obfuscated
// members AdLoadHelper calls. A plain stand-in: a load with a unit id succeeds, an empty one fails,
// reported on a later turn of the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import c.g.b.b.b.c_2;
import c.g.b.b.b.e_2;
import c.g.b.b.b.f_2;

public class AdView extends FrameLayout {
    private f_2 size;
    private String unitId;
    private c_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(f_2 size) {
        this.size = size;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Releases the ad: a load still under way reports to no listener. */
    public void destroy() {
        listener = null;
    }

    /** Loads an ad. */
    public void c(e_2 request) {
        String id = unitId;
        InterstitialAd.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(id)) listener.h(InterstitialAd.noUnitId());
            else listener.k();
        });
    }
}
