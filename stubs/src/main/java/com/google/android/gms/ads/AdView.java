// Stand-in for Google Mobile Ads' banner AdView (not served by any registry), with the members
// AdLoadHelper calls. A plain stand-in: a load with a unit id succeeds, an empty one fails,
// reported on a later turn of the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize size;
    private String unitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Releases the ad: a load still under way reports to no listener. */
    public void destroy() {
        listener = null;
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        String id = unitId;
        InterstitialAd.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(id)) listener.onAdFailedToLoad(InterstitialAd.noUnitId());
            else listener.onAdLoaded();
        });
    }
}
