package app.tagged

import android.content.ClipData
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.SystemClock
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.widget.v2_2
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.e1_2
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.common.Feature
import com.google.android.gms.internal.play_billing.r_2
import com.google.android.gms.location.LocationAvailability
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.datepicker.l_2
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.legacy.rdb.Database
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.impl.z22
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener

import java.io.InputStream
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * One class serves many callback roles. `kind` records which role an instance was built for, and
 * `target` holds the object that role acts on. Each method casts `target` to its own expected
 * type, so calling a method meant for another kind fails with ClassCastException.
 */
open class TaggedDelegate :
    m0.h_2,
    n0.s_2,
    m.i,
    d4.h_2,
    d4.j_2,
    j5.d_2,
    j5.c_2,
    j5.a_2,
    InterstitialAdLoadListener,
    v2_2,
    m0.c_2,
    m0.s_2,
    n9.a_2 {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            // kind 19 waits on a single task result
            19 -> CountDownLatch(1)
            else -> null
        }
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(source: a1.a_2) {
        kind = 6
        target = source.c as r_2
    }

    constructor(data: ClipData, flags: Int) {
        kind = 22
        target = z22.f(data, flags)
    }

    constructor(context: Context) {
        kind = 0
        val builder: t1.v_2 = r4.a_2.L(context, Database::class.java, "reminds.db")
        builder.a(RemindsMigration)
        builder.i = true
        target = (builder.b() as Database).remindDao()
    }

    constructor(group: ViewGroup) {
        kind = 8
        target = group.overlay
    }

    constructor(text: EditText) {
        kind = 10
        target = a4.i(text)
    }

    constructor(stream: InputStream) {
        kind = 27
        target = pb.i(stream, Charsets.UTF_8)
    }

    constructor(target: Any?, kind: Int, extra: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Only `offerTags` is kept in `target`; every other field is read and dropped. A nested object
     * that is present but lacks a key read with get* throws JSONException, as do maximumQuantity,
     * preorder times, rentalPeriod and autoPay type.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        kind = 5
        json.optString("formattedPrice")
        json.optLong("priceAmountMicros")
        json.optString("priceCurrencyCode")
        json.optString("offerIdToken")
        json.optString("offerId")
        json.optString("purchaseOptionId")
        json.optInt("offerType")
        val tags = json.optJSONArray("offerTags")
        val offerTags = ArrayList<String>()
        target = offerTags
        // A missing "offerTags" array leaves `target` as an empty list, never null.
        if (tags != null) {
            for (index in 0 until tags.length()) {
                offerTags.add(tags.getString(index))
            }
        }
        if (json.has("fullPriceMicros")) {
            json.optLong("fullPriceMicros")
        }
        val discountInfo = json.optJSONObject("discountDisplayInfo")
        if (discountInfo != null) {
            if (discountInfo.has("percentageDiscount")) {
                discountInfo.optInt("percentageDiscount")
            }
            val discountAmount = discountInfo.optJSONObject("discountAmount")
            if (discountAmount != null) {
                discountAmount.optString("formattedDiscountAmount")
                discountAmount.optLong("discountAmountMicros")
                discountAmount.optString("discountAmountCurrencyCode")
            }
        }
        val timeWindow = json.optJSONObject("validTimeWindow")
        if (timeWindow != null) {
            if (timeWindow.has("startTimeMillis")) {
                timeWindow.optLong("startTimeMillis")
            }
            if (timeWindow.has("endTimeMillis")) {
                timeWindow.optLong("endTimeMillis")
            }
        }
        val quantityInfo = json.optJSONObject("limitedQuantityInfo")
        if (quantityInfo != null) {
            quantityInfo.getInt("maximumQuantity")
            quantityInfo.getInt("remainingQuantity")
        }
        json.optString("serializedDocid")
        val preorder = json.optJSONObject("preorderDetails")
        if (preorder != null) {
            preorder.getLong("preorderReleaseTimeMillis")
            preorder.getLong("preorderPresaleEndTimeMillis")
        }
        val rental = json.optJSONObject("rentalDetails")
        if (rental != null) {
            rental.getString("rentalPeriod")
            rental.optString("rentalExpirationPeriod")
        }
        val autoPay = json.optJSONObject("autoPayDetails")
        if (autoPay != null) {
            autoPay.getString("type")
        }
        val phases = json.optJSONArray("pricingPhases")
        if (phases != null) {
            val phaseList = ArrayList<x2.e_2>()
            // Non-object entries in "pricingPhases" are skipped rather than failing the parse.
            for (index in 0 until phases.length()) {
                val phase = phases.optJSONObject(index)
                if (phase != null) {
                    phaseList.add(x2.e_2(phase))
                }
            }
        }
    }

    /**
     * Finds the closed menu's position in `popup.i`. If the menu is not listed, nothing is posted,
     * though all pending callbacks were already cleared.
     */
    override fun a(menu: m.k_2?, item: m.m_2?) {
        val popup = target as m.e_2
        val handler: Handler = popup.g
        handler.removeCallbacksAndMessages(null)
        val infos = popup.i
        val size = infos.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos.get(index) as m.d_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val next = if (index < infos.size) infos.get(index) as m.d_2 else null
        // Runs 200 ms later. It is posted with `menu` as the token, so e() can cancel exactly this
        // callback via removeCallbacksAndMessages(menu).
        handler.postAtTime(m.c_2(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Scans the client's features for the required one. A null feature array counts as zero
     * features and takes the tagless path.
     */
    override fun accept(client: Any?, completion: Any?) {
        val request: c4.h_2 = target as f5.a_2
        val locationClient = client as d5.h_2
        val source = completion as j5.g
        val tag = request.b
        val host: e1_2 = locationClient.A
        val features: Array<Feature>? = locationClient.j()
        val required = f5.c_2.b
        val count = features?.size ?: 0
        var index = 0
        while (index < count && !f4.j_2.j(features!![index], required)) {
            index++
        }
        val binder = host.b as a1.a_2
        (binder.c as d5.h_2).n()
        val service: a5.a_2 = binder.y()
        val data = Parcel.obtain()
        data.writeInterfaceToken(service.g)
        val reply: Parcel
        // index < count means the loop stopped on a match before the end.
        if (index < count) {
            // the service supports the required feature, so the tag goes along
            data.writeString(tag)
            reply = service.n(data, 80)
        } else {
            reply = service.n(data, 7)
        }
        val location = d5.n_2.a(reply, Location.CREATOR) as Location?
        reply.recycle()
        source.a(location)
    }

    override fun b(view: View): Boolean {
        when (kind) {
            // Advances one page with smooth scrolling only while `targetPager.s` holds, but
            // reports the event handled either way.
            3 -> {
                val pager = view as ViewPager2
                val host = target as e1_2
                val nextItem = pager.currentItem + 1
                val targetPager = host.e as ViewPager2
                if (targetPager.s) {
                    targetPager.e(nextItem, true)
                }
                return true
            }
            else -> {
                val behavior = target as SwipeDismissBehavior<*>
                if (!behavior.w(view)) {
                    return false
                }
                // 1 is View.LAYOUT_DIRECTION_RTL. Direction 0 in RTL or direction 1 in LTR pushes
                // the view a full width left; any other case pushes it right.
                val isRtl = view.layoutDirection == 1
                val direction = behavior.e
                view.offsetLeftAndRight(
                    if (direction == 0 && isRtl || direction == 1 && !isRtl) -view.width else view.width
                )
                view.alpha = 0.0f
                return true
            }
        }
    }

    override fun build(): m0.f_2 = m0.f_2(a1.a_2((target as ContentInfo.Builder).build()))

    override fun c(menu: m.k_2?) {}

    override fun d(listener: Any?) {
        (listener as f5.b_2).onLocationAvailability(target as LocationAvailability)
    }

    override fun e(menu: m.k_2?, item: MenuItem?) {
        (target as m.e_2).g.removeCallbacksAndMessages(menu)
    }

    override fun f(uri: Uri?) {
        z22.q(target as ContentInfo.Builder, uri)
    }

    override fun g(flags: Int) {
        z22.p(target as ContentInfo.Builder, flags)
    }

    override fun h(menu: m.k_2?, item: MenuItem?): Boolean = false

    override fun i(bytes: ByteArray?) {}

    override fun j() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Zero velocity is refused without touching a running animation. Otherwise the current scroll
     * is aborted before the new fling. The float is truncated, so 0.9f flings with 0.
     */
    override fun k(velocity: Float): Boolean {
        if (velocity == 0.0f) {
            return false
        }
        p()
        (target as NestedScrollView).k(velocity.toInt())
        return true
    }

    override fun l(context: Context?, value: String?) {}

    override fun m(view: View?, insets: m0.x1_2?): m0.x1_2? {
        val appBar = target as AppBarLayout
        // Insets are stored only when the app bar fits system windows; otherwise null is stored.
        val newInsets = if (appBar.fitsSystemWindows) insets else null
        // Layout is requested only on a change. The incoming insets are returned as received.
        if (appBar.h != newInsets) {
            appBar.h = newInsets
            appBar.setWillNotDraw(!(appBar.v != null && appBar.topInset > 0))
            appBar.requestLayout()
        }
        return insets
    }

    override fun n(): Float = -(target as NestedScrollView).verticalScrollFactorCompat

    override fun o(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * cancel is skipped when no timeout job exists.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        val activity = target as MainActivity
        activity.adTimeoutJob?.cancel(null)
        com.google.android.gms.internal.auth.f_2.x(activity.splash)
        com.google.android.gms.internal.auth.f_2.x(activity.splashLite)
        activity.proceedWithoutAd()
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val activity = target as MainActivity
        activity.onAdReady()
        activity.interstitialAd = interstitialAd
        activity.adTimeoutJob?.cancel(null)
        val currentTimeMillis = System.currentTimeMillis()
        // A null request time gives elapsed 0, which counts as early and delays the ad the full
        // 2000 ms.
        val elapsed = currentTimeMillis - (activity.adRequestTime ?: currentTimeMillis)
        if (elapsed < 5000L) {
            // onAdLoadedEarly runs off the main thread, only for ads that arrive within 5 s.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                activity.onAdLoadedEarly()
            }
        }
        if (!activity.splashFinished && androidx.appcompat.app.a_2.A(activity)) {
            // keep the splash visible for at least two seconds before the ad
            if (elapsed < 2000L) {
                // For example, a load after 800 ms delays the ad by 1200 ms. At 2000 ms or later
                // it is shown at once.
                activity.showAdDelayed(2000 - elapsed)
                return
            }
            MainActivity.showInterstitial(activity)
        }
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun p() {
        (target as NestedScrollView).e.abortAnimation()
    }

    /**
     * A null target does nothing. "input_method" is Context.INPUT_METHOD_SERVICE.
     */
    fun hideSoftInput() {
        val view = target as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * A null result throws. CompletableDeferred keeps only its first completion, so later results
     * are ignored.
     */
    fun deliverBillingResult(result: com.android.billingclient.api.g?) {
        @Suppress("UNCHECKED_CAST")
        val deferred = target as CompletableDeferred<com.android.billingclient.api.g>
        deferred.complete(result!!)
    }

    /**
     * A view that is not a text editor (outside edit mode) defers to whatever already has focus in
     * its hierarchy. The content root is the fallback.
     */
    fun focusAndShowKeyboard() {
        val view = target as View?
        if (view != null) {
            var focused: View?
            if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
                focused = view.rootView.findFocus()
            } else {
                view.requestFocus()
                focused = view
            }
            if (focused == null) {
                focused = view.rootView.findViewById<View>(android.R.id.content)
            }
            // Posts only while the window has focus; otherwise the keyboard is not requested.
            if (focused != null && focused.hasWindowFocus()) {
                focused.post(l_2(focused, 2))
            }
        }
    }

    override fun setExtras(extras: Bundle?) {
        z22.r(target as ContentInfo.Builder, extras)
    }

    companion object {
        @JvmField
        var instance: TaggedDelegate? = null
    }
}
