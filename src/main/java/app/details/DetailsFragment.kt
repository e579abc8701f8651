/*
 * Shows a channel header, with a title and an icon, and embeds a program detail screen for one
 * program, all built from the fragment's arguments. Any missing argument falls back to 0, an empty
 * string or false. Going back asks the parent details screen to close this one.
 */
package app.details

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.permission.AppUtils
import app.permission.BaseViewModelFragment
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class DetailsFragment : BaseViewModelFragment(R.layout.fragment_details_single) {
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val asyncImage = view.findViewById<ImageViewAsync>(R.id.details_title_image)
    val titleView = view.findViewById<TextView>(R.id.details_title)
    val numberFirst = AppUtils.getBooleanPref(requireContext(), "cnlhdnmr", false)
    val channelNumber = arguments?.getInt("channelNumber") ?: 0
    val channelName = arguments?.getString("channelName") ?: ""
    // When the preference is false, channel 5 named "News" is titled "5. News". When it is true,
    // the title is just "News".
    titleView.text = if (!numberFirst) "$channelNumber. $channelName" else channelName
    arguments?.getString("channelId")?.let { channelId ->
      viewModel.imageCache.loadChannelIcon(asyncImage, channelId)
    }
    // A recreated fragment already has its restored child, so the child is added only when there
    // are no child fragments, which avoids a second copy.
    if (childFragmentManager.fragments.isEmpty()) {
      val fragment = with(arguments) {
        ProgramDetailFragment().apply {
          arguments =
            bundleOf(
              "progId" to (this@with?.getString("progId") ?: ""),
              "channelName" to (this@with?.getString("channelName") ?: ""),
              "channelNumber" to (this@with?.getInt("channelNumber") ?: 0),
              "timeshift" to (this@with?.getInt("timeshift") ?: 0),
              "channelUUID" to (this@with?.getString("channelUUID") ?: ""),
              "channelBothId" to (this@with?.getString("channelBothId") ?: ""),
              "hasAlarm" to (this@with?.getBoolean("hasAlarm") ?: false),
              "isInTags" to (this@with?.getBoolean("isInTags") ?: false))
        }
      }
      childFragmentManager.beginTransaction().add(R.id.details_single_container, fragment).commit()
    }
  }

  /**
   * If the parent is not a DetailsMainFragment, nothing happens.
   */
  override fun navigateBack() {
    (this@DetailsFragment.parentFragment as? DetailsMainFragment)?.closeDetails(this)
  }
}
