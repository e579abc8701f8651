/*
 * First-launch screen. Continue clears the first-launch flag and navigates to the main screen.
 * When the availability check allows it, the backup button opens authentication, and its result
 * either finishes the same way after a successful restore or reveals the status line. Three
 * coroutines tied to the view lifecycle drive that status line from the view model's flows:
 * visibility from active downloads, a red cancel icon for invalid ones, and the catalogue state
 * handled by ActionSuspendLambda.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.clearFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.auth.AuthChecker
import app.auth.AuthConstants
import app.channels.ActionSuspendLambda
import app.channels.MainViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

class WelcomeFragment : Fragment(R.layout.fragment_welcome) {

    val viewModel: MainViewModel by activityViewModels()

    lateinit var continueButton: Button
    lateinit var backupButton: Button
    private lateinit var welcomeDownloadStatus: TextView

    /** The download status line (the name the download-state observer uses). */
    val statusTextView: TextView
        get() = welcomeDownloadStatus

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        continueButton = view.findViewById(R.id.continue_button)
        continueButton.setOnClickListener {
            viewModel.setFirstLaunch(false)
            findNavController().navigate(WelcomeFragmentDirections.welcomeToMain())
        }
        backupButton = view.findViewById(R.id.backup_button)
        val googleSignInStatus = AuthChecker().checkAvailability(requireContext(), AuthConstants.DRIVE_SCOPE)
        // 0 means the backup service can be used on this device
        if (googleSignInStatus == 0) {
            backupButton.show()
            backupButton.setOnClickListener {
                // The result listener is registered on each click before navigating, so the
                // authentication dialog's answer arrives here, and the result is cleared after
                // handling.
                setFragmentResultListener(AuthenticationDialogFragment.GMAIL_RESULT) { _, bundle ->
                    if (bundle.getBoolean(AuthenticationDialogFragment.RESTORE_STATUS, false)) {
                        viewModel.setFirstLaunch(false)
                        findNavController().navigate(WelcomeFragmentDirections.welcomeToMain())
                    } else {
                        // welcomeDownloadStatus is assigned later in onViewCreated, but before any
                        // click can reach this line.
                        welcomeDownloadStatus.show()
                    }
                    clearFragmentResult(AuthenticationDialogFragment.GMAIL_RESULT)
                }
                findNavController().navigate(WelcomeFragmentDirections.actionGlobalAuthentication())
            }
        }
        welcomeDownloadStatus = view.findViewById(R.id.welcome_download_status)
        viewLifecycleOwner.lifecycleScope.launch {
            // combine re-emits when either flow changes, but only areActive is kept, so a count
            // change just reapplies the same visibility.
            viewModel.areFlavorDownloadsActive.combine(viewModel.flavorDownloadCount) { areActive, _ -> areActive }.collect {
                welcomeDownloadStatus.isVisible = it
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.hasInvalidFlavorDownloads.collect {
                // The icon is only ever set, so a later false leaves the red icon in place.
                if (it) {
                    with (welcomeDownloadStatus) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_cancel_white_24dp, 0, 0, 0)
                        compoundDrawableTintList = ColorStateList.valueOf(Color.RED)
                    }
                }
            }
        }
        // The catalogue download's state sets the status line (loading; error, tap to retry) and
        // enables Continue and backup once it is done (ActionSuspendLambda 10).
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels the handler's previous run whenever a new state arrives.
            viewModel.sourceFlow.collectLatest(ActionSuspendLambda(this@WelcomeFragment, null, 10) as suspend (Any) -> Unit)
        }
    }
}
