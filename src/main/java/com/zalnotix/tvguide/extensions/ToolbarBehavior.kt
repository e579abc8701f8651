package com.zalnotix.tvguide.extensions

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

class ToolbarBehavior : HideBottomViewOnScrollBehavior<View> {
    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun p(
        dyConsumed: Int,
        dxConsumed: Int,
        dyUnconsumed: Int,
        child: View?,
        target: View,
        coordinatorLayout: CoordinatorLayout?,
        consumed: IntArray
    ) {
        // Positive deltas go to w and negative deltas go to x. dyConsumed is checked first, so
        // when both deltas are nonzero its sign decides. When both are zero, nothing is called.
        when {
            dyConsumed > 0 -> w(child)
            dyUnconsumed > 0 -> w(child)
            dyConsumed < 0 -> x(child)
            dyUnconsumed < 0 -> x(child)
        }
    }
}
