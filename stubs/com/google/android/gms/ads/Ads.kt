// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it has no ad
// server and displays nothing. A load answers later on the main thread, from the device's network.
package com.google.android.gms.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

/** No ad server reads a request here, so it carries nothing. */
class AdRequest private constructor() {
    class Builder {
        fun addTestDevice(deviceId: String) = this

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = this

        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

/** The SDK's error code for a request that failed for want of a network. */
private const val ERROR_CODE_NETWORK_ERROR = 2

/** Answers a load on the main thread, to the listener set by then: loaded when online, else a network error. */
private fun answerLoad(context: Context, listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Online always means loaded here, while the real SDK can also fail a load while online,
        // for instance with no fill.
        if (networkInfo != null && networkInfo.isConnected) listener()?.onAdLoaded()
        else listener()?.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)
    }
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = answerLoad(context) { adListener }

    /** Nothing is displayed, so the ad closes as soon as it opens. */
    fun show() {
        // Runs even when no load succeeded, while the real SDK shows nothing for an interstitial
        // that is not loaded.
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = answerLoad(context) { adListener }
}
