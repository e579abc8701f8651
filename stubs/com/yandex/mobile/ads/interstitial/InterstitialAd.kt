// Stand-in for the Yandex Mobile Ads SDK: a loaded interstitial. The stand-in loader never loads
// one, so nothing implements it here. See README.
package com.yandex.mobile.ads.interstitial

import android.app.Activity

interface InterstitialAd {
    fun show(activity: Activity)
}
