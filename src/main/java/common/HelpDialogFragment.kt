package common

import androidx.core.os.bundleOf
import obvirel.TVGuide.HelpDialog

/** A screen's help from an XML resource (the M3U import's [HelpDialog]). */
class HelpDialogFragment : HelpDialog() {
    companion object {
        @JvmStatic
        fun newInstance(xmlRes: Int) = HelpDialogFragment().apply { arguments = bundleOf("xml" to xmlRes) }
    }
}
