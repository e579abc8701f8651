/*
 * Bundles unrelated callbacks into one class whose behaviour depends on what the untyped target
 * holds, chosen by the constructor used. The task listeners release a one-count latch, the ad
 * listeners drive a MainActivity splash-and-interstitial flow, and the keyboard helpers act on a
 * View. The Context constructor opens reminds.db and keeps its reminder DAO, and the companion
 * shares one such instance. Each method casts target to the type it expects, so calling it on an
 * instance built with a different target throws.
 */
package app.tagged

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.view.menu.MenuBuilder
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import app.channels.ProgramMigration

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import androidx.core.view.isGone
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.legacy.rdb.Database
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class TaggedDelegate :
    MenuBuilder.Callback,
    OnSuccessListener<Any?>,
    OnFailureListener,
    OnCanceledListener,
    InterstitialAdLoadListener {

    /**
     * Only the single-Int constructor reads this, to pick the target; the other constructors just
     * store it.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped payload; every callback casts it, so a null or mismatched value makes the cast
     * throw.
     */
    @JvmField
    var target: Any? = null

    /**
     * Kind 19 gets a latch of count 1, so the first success, failure or cancel releases any
     * waiter; every other kind starts with no target.
     */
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

    /**
     * The flag is ignored and target stays null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Main-thread queries are allowed, so DAO calls made from the UI thread don't throw.
     */
    constructor(context: Context) {
        kind = 0
        val builder = Room.databaseBuilder(context, Database::class.java, "reminds.db")
        builder.addMigrations(ProgramMigration(1, 2, 3))
        builder.allowMainThreadQueries()
        target = (builder.build() as Database).reminderDao()
    }

    constructor(group: ViewGroup) {
        kind = 8
        target = group.overlay
    }

    /**
     * The extra argument is not kept.
     */
    constructor(target: Any?, kind: Int, extra: Any?) {
        this.kind = kind
        this.target = target
    }

    override fun onMenuModeChange(menu: MenuBuilder) {}

    /**
     * Returning false leaves the item selection unhandled.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean = false

    /**
     * Cancel, failure and success all count down; after the first, the count is zero and further
     * calls change nothing.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        val activity = target as MainActivity
        activity.adTimeoutJob?.cancel(null)
        activity.splash.isGone = true
        activity.splashLite.isGone = true
        activity.proceedWithoutAd()
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val activity = target as MainActivity
        activity.onAdReady()
        activity.interstitialAd = interstitialAd
        activity.adTimeoutJob?.cancel(null)
        val currentTimeMillis = System.currentTimeMillis()
        // A missing request time gives elapsed 0. For example, a load 1500 ms after the request
        // launches the early hook and schedules the ad 500 ms later. A load after 3000 ms skips
        // both and shows the ad at once.
        val elapsed = currentTimeMillis - (activity.adRequestTime ?: currentTimeMillis)
        if (elapsed < 5000L) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                activity.onAdLoadedEarly()
            }
        }
        // The ad is shown only while the splash is still up and the activity is alive.
        if (!activity.isSplashFinished && !activity.isFinishing && !activity.isDestroyed) {
            // keep the splash visible for at least two seconds before the ad
            if (elapsed < 2000L) {
                activity.showAdDelayed(2000 - elapsed)
                return
            }
            MainActivity.showInterstitial(activity)
        }
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    fun hideSoftInput() {
        val view = target as View?
        if (view != null) {
            (view.context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun deliverBillingResult(result: com.android.billingclient.api.BillingResult?) {
        @Suppress("UNCHECKED_CAST")
        val deferred = target as CompletableDeferred<com.android.billingclient.api.BillingResult>
        // A null result throws before completing; if the deferred is already complete, the first
        // value stays.
        deferred.complete(result!!)
    }

    fun focusAndShowKeyboard() {
        val view = target as View?
        if (view != null) {
            // A non-editor view defers to whatever already has focus in its window, while an
            // editor takes focus itself; the content root is the last fallback.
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
            if (focused != null && focused.hasWindowFocus()) {
                val editor: View = focused
                // Posting runs the request after the current focus change is handled.
                editor.post {
                    (editor.context.getSystemService("input_method") as InputMethodManager).showSoftInput(editor, 0)
                }
            }
        }
    }

    /** The legacy reminds.db rows; kind 0 only. */
    fun loadTags(): List<LegacyReminder> = (target as LegacyDao).loadTags()

    companion object {
        @JvmField
        var instance: TaggedDelegate? = null

        /** The one kind-0 instance; reminds.db is opened on first use. */
        @JvmStatic
        @Synchronized
        fun getDbInstance(context: Context): TaggedDelegate =
            instance ?: TaggedDelegate(context.applicationContext).also { instance = it }
    }
}
