package app.drag

import androidx.fragment.app.Fragment
import com.zalnotix.tvguide.MainActivity

/**
 * Long click on a channel row (kind 3: the new-channels panel, 4: a day page's channel header):
 * the key is the channel's uuid, and the row's channel opens, as a click on its header does.
 */
class ItemDragHelper(val kind: Int, val fragment: Fragment) : (Any, Any?) -> Unit {
    override fun invoke(view: Any, key: Any?) {
        val uuid = key as? String ?: return
        (fragment.activity as? MainActivity)?.openChannel(uuid)
    }
}
