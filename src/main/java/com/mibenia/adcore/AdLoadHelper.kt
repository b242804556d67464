/*
 * Creates Facebook and Google ads (interstitial, native and banner) and keeps every created ad
 * object in one list. It logs each load, failure and show as a Firebase Analytics event carrying
 * the ad id. Each load method appends its ad to adEntityList and starts loading at once. Banners
 * insert themselves into their container when they load, while interstitial and native ads wait
 * for showAd, which walks the list in insertion order. loadFacebookAndGoogleAd chains the two
 * networks through the onError callback, so Google loads only after Facebook reports a failure.
 * onDestroy releases the list's Facebook ads and both kinds of banner, then empties the list.
 */
package com.mibenia.adcore

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 广告加载辅助类（facebook / google）
 */
class AdLoadHelper(
    private var context: Context
) {
    /**
     * Gates the debug Log calls below. Being a constant true, those calls always run, and a few
     * Log calls in the banner loaders sit outside it anyway.
     */
    private val DEBUG = true
    private val TAG = AdLoadHelper::class.java.simpleName
    /**
     * Holds objects of mixed types in creation order: Facebook interstitials, native ads and
     * AdViews, and Google interstitials and AdViews. showAd relies on this order, and onDestroy
     * destroys the entries and clears the list.
     */
    private val adEntityList = mutableListOf<Any>()
    /**
     * Written only by the three dispatch methods, after their id checks pass. Reading it before
     * any of them has run throws UninitializedPropertyAccessException.
     */
    private lateinit var loadModel: LoadModel
    /**
     * Null until setOnAdCloseListener runs. Both listeners call it with a safe call, so a
     * dismissal with no listener does nothing.
     */
    private var onClose: (() -> Unit)? = null

    /**
     * 加载模式
     */
    enum class LoadModel {
        FACEBOOK_ONLY,
        GOOGLE_ONLY,
        FACEBOOK_GOOGLE
    }

    /**
     * 广告类型
     */
    enum class AdType {
        /**
         * One enum covers both networks. loadGoogleAd and loadFacebookAd each act only on their
         * own network's constants and load nothing for the rest.
         */
        NONE,
        FACEBOOK_NATIVE,
        FACEBOOK_INTERSTITIAL,
        FACEBOOK_BANNER,

        /**
         * No branch in loadGoogleAd handles this value, so passing it loads nothing.
         */
        GOOGLE_NATIVE,
        GOOGLE_INTERSTITIAL,
        GOOGLE_BANNER

    }

    /**
     * None of the helper's own methods read these values; they are plain unit-id strings a caller
     * can pass in.
     */
    companion object {
        //测试ID
        val testBannerUnitId = "ca-app-pub-3940256099942544/6300978111"
        val testNativeUnitId = "ca-app-pub-3940256099942544/2247696110"
        val testInterstitialUnitId = "ca-app-pub-3940256099942544/1033173712"

    }

    /**
     * Walks adEntityList in the order ads were added and acts on the first entry that is ready,
     * returning true at once. Banner entries match no branch and are passed over, and native entries
     * are while adContainer is null. An empty list, or one with nothing ready, returns false.
     * adContainer is used only by native entries.
     */
    fun showAd(adContainer: ViewGroup? = null): Boolean {
        for ((index, any) in adEntityList.withIndex()) {
            val name = "" + any.hashCode()
            // A Google interstitial ends the scan whichever way isLoaded answers: it either returns
            // true here or breaks below, so entries added after it are never examined.
            if (any is InterstitialAd) {
                if (any.isLoaded) {
                    any.show()
                    FirebaseAnalytics.getInstance(context).logEvent(
                        "ad_google_interstitial_show",
                        Bundle().apply {
                            putString("ad_id", any.adUnitId)
                        }
                    )
                    return true
                }
                // 谷歌插屏未加载完毕时停止查找
                break
            } else if (any is com.facebook.ads.InterstitialAd) {
                // Unlike the Google case above, a Facebook interstitial that isn't ready does not
                // stop the scan. So after a Facebook failure, a Google fallback appended later can
                // still be reached.
                if (any.isAdLoaded && (!any.isAdInvalidated)) {
                    any.show()
                    FirebaseAnalytics.getInstance(context).logEvent(
                        "ad_facebook_interstitial_show",
                        Bundle().apply {
                            putString("ad_id", any.placementId)
                        }
                    )

                    return true
                }
            } else if (any is NativeAd) {
                if (adContainer != null && any.isAdLoaded && !any.isAdInvalidated) {
                    // render builds a view from the loaded NativeAd. The container is emptied
                    // first so this ad is its only child, and -1, -1 are MATCH_PARENT for width
                    // and height.
                    val adV = NativeAdView.render(context, any)
                    adContainer?.removeAllViews()
                    adContainer?.addView(adV, ViewGroup.LayoutParams(-1, -1))
                    FirebaseAnalytics.getInstance(context).logEvent(
                        "ad_facebook_native_show",
                        Bundle().apply {
                            putString("ad_id", any.placementId)
                        }
                    )
                    return true
                }
            }
        }
        // Reached when the list is empty, when every entry was skipped, or after the break on an
        // unready Google interstitial.
        return false
    }

    /**
     * One listener is shared by every interstitial this helper loads, and a later call replaces
     * the earlier one. It is invoked from onInterstitialDismissed and from the Google listener's
     * onAdClosed().
     */
    fun setOnAdCloseListener(onClose: () -> Unit) {
        this.onClose = onClose
    }

    /**
     * @param onError 加载失败
     */
    fun loadFaceBookInterstitialAd(
        placementId: String,
        onError: (() -> Unit)? = null
    ): Int {
        // Each call creates and appends a new interstitial. Calling twice with the same
        // placementId leaves two entries, and showAd shows the earlier one if it is ready.
        val ia = com.facebook.ads.InterstitialAd(context, placementId)
        adEntityList.add(ia)
        ia.setAdListener(object : InterstitialAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                if (DEBUG) {
                    Log.e(
                        TAG,
                        "Interstitial ad failed to load: " + adError.errorCode + "__" + adError.errorMessage
                    )
                }
                // When called from loadFacebookAndGoogleAd, this callback is what starts the
                // Google fallback. It runs before the failure event is logged.
                onError?.invoke()
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_interstitial_failed",
                    Bundle().apply {
                        putString("ad_id", placementId)
                        putString("error_code", "" + adError.errorCode)
                        putString("error_msg", "" + adError.errorMessage)
                    })
            }


            override fun onAdLoaded(ad: Ad) {
                if (DEBUG) {
                    Log.d(
                        TAG,
                        "Interstitial ad is loaded and ready to be displayed!")
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_interstitial_loaded",
                    Bundle().apply {
                        putString("ad_id", placementId)
                    })
            }

            override fun onAdClicked(ad: Ad) {
                if (DEBUG) {
                    Log.d(TAG, "Interstitial ad clicked!")
                }
            }

            override fun onLoggingImpression(ad: Ad) {
                if (DEBUG) {
                    Log.d(TAG, "Interstitial ad onLoggingImpression")
                }
            }

            override fun onInterstitialDisplayed(ad: Ad) {
                if (DEBUG) {
                    Log.d(TAG, "Interstitial ad displayed.")
                }
            }

            override fun onInterstitialDismissed(ad: Ad) {
                if (DEBUG) {
                    Log.d(TAG, "Interstitial ad dismissed.")
                }
                // The dismissed ad is not loaded again here, unlike the Google interstitial's
                // onAdClosed. It stays in the list until onDestroy.
                onClose?.invoke()
            }
        })
        //加载
        ia.loadAd()
        // The new ad object's hash code is the only handle returned, and no method here takes it
        // back as input.
        return ia.hashCode()
    }


    /**
     * 加载facebook原生广告
     */
    fun loadFaceBookNativeAd(placementId: String, onError: (() -> Unit)? = null): Int {
        // A native ad never renders itself. showAd renders it into a container once isAdLoaded is
        // true.
        val nativeAd = NativeAd(context, placementId)
        adEntityList.add(nativeAd)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {
                if (DEBUG) {
                    Log.i(TAG, "Native ad clicked!")
                }
            }

            override fun onLoggingImpression(ad: Ad?) {
                if (DEBUG) {
                    Log.d(TAG, "Native ad impression logged!")
                }
            }

            override fun onMediaDownloaded(ad: Ad?) {
                if (DEBUG) {
                    Log.i(TAG, "Native ad media download succeeded.")
                }
            }

            override fun onError(ad: Ad?, error: AdError?) {
                onError?.invoke()
                if (DEBUG) {
                    Log.e(TAG, "Native ad failed to load: " + error?.getErrorMessage())
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_native_failed",
                    Bundle().apply {
                        putString("ad_id", placementId)
                        // error is nullable here, and string concatenation with null yields the
                        // text null. So a missing error logs "null" as both the code and the
                        // message.
                        putString("error_code", "" + error?.errorCode)
                        putString("error_msg", "" + error?.errorMessage)
                    })
            }

            override fun onAdLoaded(ad: Ad?) {
                if (DEBUG) {
                    Log.e(TAG, "Native ad is loaded and ready to be displayed!")
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_native_loaded",
                    Bundle().apply {
                        putString("ad_id", placementId)
                    })
            }
        })
        //加载广告
        nativeAd.loadAd()
        return nativeAd.hashCode()
    }

    @SuppressLint("MissingPermission")
    fun loadGoogleInterstitiaAd(
        adUnitId: String,
        onError: (() -> Unit)? = null
    ): Int {
        // The unit id is set below, before the first loadAd call at the end of this method.
        val ia = InterstitialAd(context)
        adEntityList.add(ia)
        adEntityList.forEach { "loadGoogleInterstitiaAd123123: ${it.hashCode()}" }

        ia.setAdUnitId(adUnitId)
        ia.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError?) {
                super.onAdFailedToLoad(adError)
                // onError runs before the debug log and the Firebase failure event, so a fallback
                // started by it begins first.
                onError?.invoke()
                if (DEBUG) {
                    Log.e(
                        TAG,
                        "Interstitial ad failed." + adError?.code + "__" + adError?.message
                    )
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_google_interstitial_failed",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                        putString("error_code", "" + adError?.code)
                        putString("error_msg", "" + adError?.message)
                    })
            }

            /**
             * Code to be executed when an ad finishes loading.
             */
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (DEBUG) {
                    Log.i(TAG, "Interstitial ad load.")
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_google_interstitial_loaded",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                    })
            }

            /**
             * Called when the ad is dismissed.
             */
            override fun onAdClosed() {
                super.onAdClosed()
                if (DEBUG) {
                    Log.i(TAG, "this interstitial ad closed.")
                }
                onClose?.invoke()
                // The same object is reloaded after closing, so it stays in adEntityList and
                // showAd can show it again once the new request loads. Until then, showAd stops
                // its scan at this entry.
                ia.loadAd(AdRequest.Builder().build())
            }
        })
        //加载广告
        ia.loadAd(AdRequest.Builder().build())
        // As with the other loaders, the returned Int is only the object's hash code.
        return ia.hashCode()
    }

    /**
     * 载入google广告
     *
     * @param adType 谷歌广告类型
     * @param adId   谷歌广告id
     */
    fun loadGoogleAd(
        adType: AdType,
        adId: String,
        adContainer: ViewGroup?,
        onError: (() -> Unit)? = null
    ) {
        // An empty adId invokes onError synchronously and returns before loadModel is touched.
        // This is how loadFacebookAndGoogleAd falls straight through to Google when facebookId is
        // empty.
        if (TextUtils.isEmpty(adId)) {
            onError?.invoke()
            return
        }
        loadModel = LoadModel.GOOGLE_ONLY
        // GOOGLE_NATIVE, NONE and every Facebook constant land in the empty else branch: nothing
        // is loaded and onError is never called.
        when (adType) {
            AdType.GOOGLE_INTERSTITIAL -> {
                loadGoogleInterstitiaAd(adId, onError)
            }
            AdType.GOOGLE_BANNER -> {
                loadGoogleBannerAd(adId, adContainer, onError)
            }
            else -> {

            }
        }
    }


    /**
     *  onError 加载失败
     */
    fun loadFacebookAd(
        adType: AdType,
        adId: String,
        adContainer: ViewGroup?,
        onError: (() -> Unit)? = null
    ) {
        // Same empty-id rule as loadGoogleAd: onError fires at once and nothing is appended to
        // adEntityList.
        if (TextUtils.isEmpty(adId)) {
            onError?.invoke()
            return
        }
        loadModel = LoadModel.FACEBOOK_ONLY
        // Only the three Facebook constants load anything. Any other AdType falls to else without
        // calling onError, so a chained Google load never starts.
        when (adType) {
            AdType.FACEBOOK_NATIVE -> {
                loadFaceBookNativeAd(adId, onError)
            }
            AdType.FACEBOOK_INTERSTITIAL -> {
                loadFaceBookInterstitialAd(adId, onError)
            }
            AdType.FACEBOOK_BANNER -> {
                loadFacebookBannerAd(adId, adContainer, onError)
            }
            else -> {

            }
        }
    }

    fun loadFacebookAndGoogleAd(
        facebookAdType: AdType,
        facebookId: String,
        facebookAdContainer: ViewGroup?,
        googleAdType: AdType,
        googleId: String,
        googleAdContainer: ViewGroup?
    ) {
        // This value is overwritten right away: loadFacebookAd sets FACEBOOK_ONLY for a non-empty
        // facebookId, and loadGoogleAd sets GOOGLE_ONLY if the fallback runs.
        loadModel = LoadModel.FACEBOOK_GOOGLE
        // The trailing lambda is Facebook's onError. It runs synchronously for an empty facebookId
        // and later, from the listener, when loading fails. The Google call passes no onError, so
        // a Google failure is only logged.
        loadFacebookAd(facebookAdType, facebookId, facebookAdContainer) {
            loadGoogleAd(googleAdType, googleId, googleAdContainer)
        }
    }


    /**
     * 释放
     */
    fun onDestroy() {
        // Each listener is detached before its ad is destroyed, so the helper's callbacks can no
        // longer fire. Google InterstitialAd entries match none of these checks and are only
        // dropped by clear.
        for (any in adEntityList) {
            if (any is com.facebook.ads.InterstitialAd) {
                any.setAdListener(null)
                any.destroy()
                if (DEBUG) Log.e(TAG, "ia="+any.placementId + "destroy!!")
            }
            if (any is NativeAd) {
                any.setAdListener(null)
                any.destroy()
                if (DEBUG) Log.e(TAG, "ia="+any.placementId + "destroy!!")
            }
            // AdView here is the imported Facebook class; the next check is for Google's AdView of
            // the same simple name.
            if (any is AdView) {
                any.setAdListener(null)
                any.destroy()
            }
            if (any is com.google.android.gms.ads.AdView) {
                any.setAdListener(null)
                any.destroy()
            }

        }
        // After clearing, showAd returns false until another load method appends an ad. Those
        // methods only append, so the helper can be reused.
        adEntityList.clear()
    }


    /**
     * 载入google横幅广告
     */

    fun loadGoogleBannerAd(
        adUnitId: String,
        adContainer: ViewGroup?,
        onError: (() -> Unit)? = null
    ): Int {
        // A banner is appended to adEntityList only so that onDestroy can release it; showAd has
        // no branch for it.
        val adView = com.google.android.gms.ads.AdView(context)
        adEntityList.add(adView)
        // The request is built before the listener is set, but it is passed to adView.loadAd only
        // after the listener is attached, so no callback can be missed.
        val adRequest = AdRequest.Builder().build()
        val widthPixels = context.resources.displayMetrics.widthPixels
        // The size is fixed at BANNER whatever the screen width.
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
        adView.setAdUnitId(adUnitId)
        Log.e("====", "loadGoogleBannerAd: " + adUnitId + "__" + widthPixels)
        adView.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                super.onAdFailedToLoad(loadAdError)
                // onError runs before the Firebase failure event, and adView stays in adEntityList
                // after a failure.
                onError?.invoke()
                if (DEBUG) {
                    Log.e(
                        TAG,
                        "google banner ad faild.${loadAdError?.code}${loadAdError?.message}"
                    )
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_google_banner_failed",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                        putString("error_code", "${loadAdError?.code}")
                        putString("error_msg", "${loadAdError?.message}")
                    })
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                if (DEBUG) {
                    Log.i(TAG, "google banner ad loaded.")
                }
                // Emptying the container first also detaches adView itself if a previous
                // onAdLoaded added it. A later onAdLoaded then re-adds the same view instead of
                // adding a child that already has a parent.
                adContainer?.removeAllViews()
                adContainer?.addView(adView)
                Log.e(TAG, "banner显示")
                // Both the loaded and the show events are logged together, even when adContainer
                // is null and the banner was never attached.
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_google_banner_loaded",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                    })
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_google_banner_show",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                    })
            }
        })
        adView.loadAd(adRequest)
        return adView.hashCode()
    }


    fun loadFacebookBannerAd(
        adUnitId: String,
        adContainer: ViewGroup?,
        onError: (() -> Unit)? = null
    ): Int {
        // The Facebook banner takes its placement id and size in the constructor, unlike Google's
        // AdView, which gets them from setters.
        val adView = AdView(context, adUnitId, AdSize.BANNER_HEIGHT_90)
        adEntityList.add(adView)
        adView.setAdListener(object :AdListener{
            override fun onError(ad: Ad?, adError: AdError?) {
                onError?.invoke()
                if (DEBUG) {
                    Log.e(TAG, "facebook banner ad faild." + adError?.errorCode +"${adError?.errorMessage}")
                }
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_banner_failed",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                        putString("error_code", "${adError?.errorCode}")
                        putString("error_msg", "${adError?.errorMessage}")
                    })
            }

            override fun onAdLoaded(ad: Ad?) {
                if (DEBUG) {
                    Log.e(TAG, "facebook banner ad loaded.")
                }
                // Same container handling as the Google banner: the loaded view replaces whatever
                // the container held.
                adContainer?.removeAllViews()
                adContainer?.addView(adView)
                Log.e(TAG, "banner显示")
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_banner_loaded",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                    })
                FirebaseAnalytics.getInstance(context).logEvent(
                    "ad_facebook_banner_show",
                    Bundle().apply {
                        putString("ad_id", adUnitId)
                    })
            }

            // Left empty because AdListener is an interface here (it is used without a constructor
            // call), so every callback must be overridden.
            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }
        })
        adView.loadAd()
        return adView.hashCode()
    }

}
