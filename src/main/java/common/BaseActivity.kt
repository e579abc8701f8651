package common

import android.os.Bundle
import android.view.View
import obvirel.TVGuide.BaseActivity2
import obvirel.TVGuide.R

/** Base of the older Smart TV screens: an [BaseActivity2] with the layout's own toolbar. */
open class BaseActivity : BaseActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLifecycleObserver()
    }

    /** Where a screen adds its lifecycle observers (the TV remote's bind on start, unbind on stop); called once from onCreate. */
    open fun registerLifecycleObserver() = Unit

    /**
     * Makes the layout's toolbar the action bar with the Up arrow when [showHome]. A [isRoot] screen is
     * opened on its own (no parent screen of this version to go up to), so Up closes it, as on every
     * [BaseActivity2].
     */
    fun setupToolbar(showHome: Boolean, isRoot: Boolean) = setupToolbar(showHome || isRoot)

    fun initToolbar(showHome: Boolean, isRoot: Boolean) = setupToolbar(showHome, isRoot)

    /** The layout's add button (R.id.floating_button_plus) calls [listener]. */
    fun setFloatingButtonListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.floating_button_plus)?.setOnClickListener(listener)
    }
}
