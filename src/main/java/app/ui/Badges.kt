package app.ui

import androidx.appcompat.widget.Toolbar
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.badge.ExperimentalBadgeUtils

/** Attaches [badge] to the toolbar menu item whose id is this Int (the filter badge of the pages). */
@androidx.annotation.OptIn(ExperimentalBadgeUtils::class)
fun Int.attachBadge(toolbar: Toolbar, badge: BadgeDrawable) = BadgeUtils.attachBadgeDrawable(badge, toolbar, this)
