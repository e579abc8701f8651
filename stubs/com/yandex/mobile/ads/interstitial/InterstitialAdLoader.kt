// Stand-in for the Yandex Mobile Ads SDK: no ad network is reached from here, so every load fails
// (on the main thread, after the call returns, as the SDK reports it) and the program goes on
// without an ad. See README, "Stand-ins".
package com.yandex.mobile.ads.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

class InterstitialAdLoader(context: Context) {
    private var listener: InterstitialAdLoadListener? = null

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdFailedToLoad(AdRequestError(NO_FILL, "no ad for ${configuration.adUnitId}"))
        }
    }

    companion object {
        const val NO_FILL = 4
    }
}
