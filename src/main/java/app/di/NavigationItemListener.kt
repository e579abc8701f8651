package app.di

import android.view.MenuItem
import m1.y_2

class NavigationItemListener(private val navController: y_2, private val kind: Int) :
    com.google.android.material.navigation.m_2 {

    override fun a(item: MenuItem): Boolean {
        // Kind 0 reports every item as handled; other kinds return X's own result.
        return when (kind) {
            0 -> {
                r4.a_2.X(item, navController)
                true
            }
            else -> r4.a_2.X(item, navController)
        }
    }
}
