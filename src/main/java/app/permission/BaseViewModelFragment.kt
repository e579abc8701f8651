/*
 * A base fragment that gives subclasses the activity-scoped MainViewModel. It sends both the
 * system back press and the toolbar navigation click through navigateBack. Subclasses can override
 * navigateBack, and by default it closes the screen through navigateUp.
 */
package app.permission

import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.channels.MainViewModel
import com.google.android.material.appbar.MaterialToolbar
import app.util.navigateUp as closeScreen
import obvirel.TVGuide.R

abstract class BaseViewModelFragment : Fragment {

    /**
     * activityViewModels returns the one instance held by the host activity, so all fragments on
     * that activity share its state.
     */
    val viewModel: MainViewModel by activityViewModels()

    /** The same activity-scoped MainViewModel, under the name subclasses with their own viewModel use. */
    val mainViewModel: MainViewModel
        get() = viewModel

    constructor() : super()
    constructor(layout: Int) : super(layout)

    /**
     * The method is final, so subclasses cannot skip registering the callback. The callback is
     * tied to this fragment's lifecycle and stops when the fragment is destroyed.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // System back goes the same way as the toolbar navigation button
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Making the root clickable means touches on its empty areas are consumed here rather than
        // passing to views underneath.
        view.setClickable(true)
        // The safe call lets layouts without R.id.toolbar work unchanged.
        view
            .findViewById<MaterialToolbar>(R.id.toolbar)
            ?.setNavigationOnClickListener(OnClickListener { navigateBack() })
    }

    open fun navigateBack() {
        closeScreen(this)
    }
}
