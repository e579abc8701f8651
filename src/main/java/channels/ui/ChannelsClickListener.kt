/*
 * Click listener on Channels where caseIndex 0 opens the new-channels panel and any other index
 * starts adding a channel set named with the default string resource.
 */
package channels.ui

import android.view.View
import com.zalnotix.tvguide.bookmarks.main.channels.Channels
import obvirel.TVGuide.R

class ChannelsClickListener(val channels: Channels, val caseIndex: Int) :
  View.OnClickListener {

  override fun onClick(view: View?) {
    when (caseIndex) {
      0 -> {
        val actCtx = channels.requireActivity()
        // The tag check stops a second click from adding another panel while one is already in the
        // activity.
        if (actCtx.supportFragmentManager.findFragmentByTag("NewChannelsPanel") == null) {
          actCtx.supportFragmentManager.beginTransaction().apply {
            setTransition(4097)
            add(
              R.id.fullscreen_container,
              NewChannelsFragment(),
              "NewChannelsPanel",
            )
            commit()
          }
        }
      }
      else -> {
        app.ui.openChannelSetAdd(
          channels.requireActivity(),
          channels.getString(R.string.channel_set_default_name),
        )
      }
    }
  }
}
