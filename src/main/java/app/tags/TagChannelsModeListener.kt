package app.tags

import android.view.View
import android.widget.AdapterView
import androidx.core.view.isVisible

/**
 * The channels spinner of the tag editor: the channel choice button is offered only for "on the
 * selected channels" (channelsType 1).
 */
class TagChannelsModeListener(private val fragment: TagEditorFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.selectChannelsButton.isVisible = position != 0
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
