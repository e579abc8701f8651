package com.zalnotix.tvguide

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.lifecycle.lifecycleScope
import app.tagged.TaggedDelegate
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * FIRST FORM of the launcher, in the build only until MainActivity.kt (the full main screen, in
 * not-yet-built.txt) compiles together with its pages; then this file leaves the build.
 * The splash stays until the start-up interstitial is shown or given up on;
 * TaggedDelegate is the ad load listener and calls back into the ad members below.
 */
class MainActivity : AppCompatActivity() {
    lateinit var splash: View
    lateinit var splashLite: View
    lateinit var progressLayout: View

    var isSplashFinished = false
    var adTimeoutJob: Job? = null
    var adRequestTime: Long? = null
    var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        splash = findViewById(R.id.splash)
        splashLite = findViewById(R.id.splashLite)
        progressLayout = findViewById(R.id.progressLayout)
        if (savedInstanceState == null) {
            requestInterstitial()
        } else {
            hideSplash()
            isSplashFinished = true
        }
    }

    private fun requestInterstitial() {
        adRequestTime = System.currentTimeMillis()
        // Neither loaded nor failed within 5 s: the start goes on without the ad.
        adTimeoutJob = lifecycleScope.launch {
            delay(5000L)
            hideSplash()
            proceedWithoutAd()
        }
        val loader = InterstitialAdLoader(this)
        loader.setAdLoadListener(TaggedDelegate(1, this))
        loader.loadAd(AdRequestConfiguration.Builder(getString(R.string.interstitial_ad_unit)).build())
    }

    private fun hideSplash() {
        splash.isGone = true
        splashLite.isGone = true
    }

    /** An ad arrived: the timeout no longer applies, the splash stays until the ad is shown. */
    fun onAdReady() {
        adTimeoutJob?.cancel()
    }

    /** An ad that arrived within 5 s leaves time to open the databases before the guide shows. */
    fun onAdLoadedEarly() {
        (application as TVGuideApplication).calendarSyncManager
    }

    fun proceedWithoutAd() {
        isSplashFinished = true
    }

    fun showAdDelayed(delayMillis: Long) {
        lifecycleScope.launch {
            delay(delayMillis)
            if (!isFinishing && !isDestroyed) showInterstitial(this@MainActivity)
        }
    }

    companion object {
        /** Shows the loaded interstitial once; the splash ends behind it. */
        @JvmStatic
        fun showInterstitial(activity: MainActivity) {
            val ad = activity.interstitialAd ?: return
            activity.interstitialAd = null
            activity.hideSplash()
            activity.isSplashFinished = true
            ad.show(activity)
        }
    }
}
