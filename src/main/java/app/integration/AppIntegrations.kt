/*
 * One class answers many unrelated framework callbacks. It builds billing handlers, answers
 * metrics calls with a log line, rewrites HTTP methods on requests it is registered on, logs
 * profile installer results, pads views for window insets, summarises text preferences and draws
 * tab indicators. It keeps no instance state, and the companion holds two nullable instances plus
 * static helpers.
 */
package app.integration

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.billing.BillingFactory
import app.billing.BillingHandler
import app.billing.BillingParams
import app.billing.impl.BillingHandlerImpl
import app.clock.ElapsedTimeSource
import app.install.InstallCallback
import app.metrics.MetricsStub
import app.scope.InitializerScopeProvider
import app.tabs.ContentSizedView
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ViewUtils
import com.google.android.material.shape.ShapePath
import com.google.android.material.tabs.TabLayout
import com.google.api.client.http.EmptyContent
import com.google.api.client.http.HttpExecuteInterceptor
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import app.urlencoding.UrlEncodedContent
import obvirel.TVGuide.R

open class AppIntegrations() : InitializerScopeProvider, Preference.SummaryProvider<Preference>, BillingFactory,
    HttpExecuteInterceptor, HttpRequestInitializer, ElapsedTimeSource, ViewUtils.OnApplyWindowInsetsListener,
    InstallCallback, MetricsStub {
    /**
     * params must carry a Context and a callback of the cast type, or the casts throw; the name
     * and the two recovery flags pass through unchanged.
     */
    override fun createBillingHandler(params: BillingParams): BillingHandler =
        BillingHandlerImpl(
            params.context as Context,
            params.name,
            params.callback as com.android.billingclient.api.z_2,
            params.useNoBackupDirectory,
            params.allowDataLossOnRecovery
        )


    /**
     * Both metrics methods only log a debug line and ignore their arguments, so nothing is sent.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun initAppMetrica(context: Context, adKey: String) {
        Log.d("AppMetricaStub", "Something went wrong. AppMetrica not found. Please check your dependencies")
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onResponseBytes(bytes: ByteArray) {
        Log.d("AppMetricaStub", "Something went wrong. AppMetrica not found. Please check your dependencies")
    }


    /**
     * Sets this object as the request's single execute interceptor, replacing any earlier one, so
     * intercept sees the request just before it is sent.
     */
    override fun initialize(request: HttpRequest) {
        request.setInterceptor(this)
    }

    override fun getElapsedTime(): Long = SystemClock.elapsedRealtime()


    /**
     * Code 9 and unknown codes map to an empty name. Codes 6 to 8 are logged as errors, and for
     * them data must be a Throwable or null or the cast throws; for example, 7 logs
     * RESULT_IO_EXCEPTION with that throwable.
     */
    override fun onInstallResult(resultCode: Int, data: Any?) {
        val resultCodeName = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (resultCode) {
            6, 7, 8 ->
                Log.e("ProfileInstaller", resultCodeName, data as Throwable?)
            else -> Log.d("ProfileInstaller", resultCodeName)
        }
    }


    @Suppress("OVERRIDE_DEPRECATION")
    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }


    /**
     * Adds the system insets to the padding passed in and applies it, swapping left and right in
     * RTL, while top stays as it was. Example in LTR: start 16, end 16 and bottom 8 with insets
     * left 0, right 48 and bottom 63 give 16, 64 and 71. The insets are returned unconsumed.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
        initialPadding: ViewUtils.RelativePadding
    ): WindowInsetsCompat {
        initialPadding.bottom += insets.systemWindowInsetBottom
        val isRtl = v.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val systemWindowInsetLeft: Int = insets.systemWindowInsetLeft
        val systemWindowInsetRight: Int = insets.systemWindowInsetRight
        initialPadding.start += if (isRtl) systemWindowInsetRight else systemWindowInsetLeft
        initialPadding.end += if (isRtl) systemWindowInsetLeft else systemWindowInsetRight
        v.setPaddingRelative(
            initialPadding.start,
            initialPadding.top,
            initialPadding.end,
            initialPadding.bottom
        )
        return insets
    }

    /**
     * Works only for an EditTextPreference, since the cast throws otherwise; null or empty text
     * shows the not_set string.
     */
    override fun provideSummary(preference: Preference): CharSequence? {
        val editTextPreference = preference as EditTextPreference
        return if (TextUtils.isEmpty(editTextPreference.text)) {
            editTextPreference.context.getString(R.string.not_set)
        } else {
            editTextPreference.text
        }
    }

    /**
     * Switches to POST with an X-HTTP-Method-Override header when the method is not POST and
     * either it is a GET whose built URL is over 2048 characters or the transport lacks the
     * method. Example: a GET with a 3000 character URL becomes a POST that carries GET in the
     * header.
     */
    override fun intercept(request: HttpRequest) {
        val httpMethod: String = request.requestMethod
        val override = httpMethod != "POST" && if (httpMethod == "GET" && request.url.build()
                .length > 2048) true else !request.transport.supportsMethod(httpMethod)
        if (override) {
            // Try full method override
            request.setRequestMethod("POST")
            val originalMethod = httpMethod
            request.headers.set("X-HTTP-Method-Override", originalMethod)
            if (originalMethod == "GET") {
                // Move remaining parameters from URL to HTTP content, to avoid long URL
                val urlEncodedContent = UrlEncodedContent(request.url.clone())
                request.setContent(urlEncodedContent)
                // Runs after the clone, so the body keeps the parameters that the URL drops.
                request.url.clear()
            } else if (request.content == null) {
                request.setContent(EmptyContent())
            }
        }
    }

    /**
     * True only when this object is a MultiSelectIntegrations.
     */
    open fun isMultiSelect() = this is MultiSelectIntegrations

    /**
     * The base version uses neither scale nor vertical padding; it adds a line on helper to
     * (previousHorizontalPadding, 0).
     */
    open fun applyScaledPadding(previousHorizontalPadding: Float, previousVerticalPadding: Float, scale: Float, helper: ShapePath) {
        helper.lineTo(previousHorizontalPadding, 0f)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? =
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures

    /**
     * Interpolates the indicator's left and right between two tabs by t and keeps its top and
     * bottom. Example: start 0..100, end 200..260 and t 0.5 give 100..180. A null tab counts as an
     * empty rectangle at 0.
     */
    open fun drawTabIndicator(tabLayout: TabLayout, startTab: View?, endTab: View?, t: Float, drawable: Drawable) {
        val startBounds: RectF = tabViewBounds(tabLayout, startTab)
        val endBounds: RectF = tabViewBounds(tabLayout, endTab)
        drawable.setBounds(
            AnimationUtils.lerp(
                startBounds.left.toInt(), endBounds.left.toInt(), t
            ),
            drawable.bounds.top,
            AnimationUtils.lerp(
                startBounds.right.toInt(), endBounds.right.toInt(), t
            ),
            drawable.bounds.bottom
        )
    }

    companion object {
        /**
         * Both start null, and readers must handle null until something assigns them.
         */
        @JvmField
        var sharedInstance: AppIntegrations? = null

        @JvmField
        var stubInstance: AppIntegrations? = null

        @JvmStatic
        fun tabViewBounds(tabLayout: TabLayout, view: View?): RectF {
            if (view == null) {
                return RectF()
            }
            if (!tabLayout.isTabIndicatorFullWidth && view is ContentSizedView) {
                val tabViewContentBounds = view as ContentSizedView
                var contentWidth: Int = tabViewContentBounds.getContentWidth()
                val contentHeight: Int = tabViewContentBounds.getContentHeight()
                val minWidth =
                    ViewUtils.dpToPx(view.context, 24).toInt()
                if (contentWidth < minWidth) {
                    contentWidth = minWidth
                }
                val centerX: Int = (view.left + view.right) / 2
                val centerY: Int = (view.top + view.bottom) / 2
                val left: Int = centerX - contentWidth / 2
                val top: Int = centerY - contentHeight / 2
                val right: Int = centerX + contentWidth / 2
                val bottom: Int = centerY + contentHeight / 2
                return RectF(
                    left.toFloat(),
                    top.toFloat(),
                    right.toFloat(),
                    bottom.toFloat()
                )
            } else {
                return RectF(
                    view.left.toFloat(),
                    view.top.toFloat(),
                    view.right.toFloat(),
                    view.bottom.toFloat()
                )
            }
        }

        @JvmStatic
        fun createViewModel(
            viewModelStoreOwner: ViewModelStoreOwner, factory: ViewModelProvider.Factory,
        ): ViewModelProvider {
            val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }

            return ViewModelProvider(viewModelStoreOwner.viewModelStore, factory, defaultCreationExtras = extras)
        }
    }
}
