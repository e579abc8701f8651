/*
 * Handles taps on the linked phrase in both channel-editing dialogs. Kind 0 opens the channels
 * page in the main activity, and any other kind backs out of the fullscreen settings screen. Both
 * paths then dismiss the dialog.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.DialogFragment
import app.settings.FullscreenSettingsFragment
import com.zalnotix.tvguide.MainActivity
import obvirel.TVGuide.R

class LinkSpan2(
	val fragment: DialogFragment,
	val kind: Int
) : ClickableSpan() {

	override fun onClick(widget: View) {
		// Each branch casts the fragment unconditionally, so kind must match the dialog type that
		// created the span, or the tap throws ClassCastException.
		when (kind) {
			0 -> {
				(fragment as ChannelsEditDialog).apply {
					(activity as? MainActivity)?.nav?.selectedItemId = R.id.channels_page
					dismiss()
				}
			}
			else -> {
				(fragment as SimpleChannelsEditDialog).apply {
					// The settings screen sits three fragment levels above this dialog
					(parentFragment?.parentFragment?.parentFragment as? FullscreenSettingsFragment)?.navigateBack()
					dismiss()
				}
			}
		}
	}
}
