package setup

import android.view.View
import app.ui.WelcomeFragment

/**
 * The welcome screen's status line after a failed channel-catalogue sync (ActionSuspendLambda 10
 * sets it with kind 2): a tap runs the sync again.
 */
class WelcomeRetryListener(private val fragment: WelcomeFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.viewModel.syncChannels()
    }
}
