package app.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import obvirel.TVGuide.R

/**
 * Opens the new-channel-set screen over the main screen (in fullscreen_container, like the other
 * overlay screens), its name field prefilled with [name]. A second call while it is open does
 * nothing.
 */
fun openChannelSetAdd(activity: FragmentActivity, name: String) {
    val fm = activity.supportFragmentManager
    if (fm.findFragmentByTag("ChannelSetAddFragment") == null && !fm.isStateSaved) {
        fm.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(
                R.id.fullscreen_container,
                ChannelSetAddFragment().apply { arguments = bundleOf("name" to name) },
                "ChannelSetAddFragment"
            )
            .commit()
    }
}
