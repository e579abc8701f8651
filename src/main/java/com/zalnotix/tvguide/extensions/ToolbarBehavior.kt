package com.zalnotix.tvguide.extensions

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

class ToolbarBehavior : HideBottomViewOnScrollBehavior<View> {
    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // Positive deltas go to slideDown and negative ones to slideUp. dyConsumed is checked first, so
        // when both deltas are nonzero its sign decides. When both are zero, nothing is called.
        when {
            dyConsumed > 0 -> slideDown(child)
            dyUnconsumed > 0 -> slideDown(child)
            dyConsumed < 0 -> slideUp(child)
            dyUnconsumed < 0 -> slideUp(child)
        }
    }
}
