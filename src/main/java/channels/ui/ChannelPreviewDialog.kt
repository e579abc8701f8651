/*
 * Shows one channel's icon, name and program list in a dialog whose only button closes it. Its
 * arguments must hold non-null "channelId" and "channelText", or the !! calls throw. The channel
 * id becomes a query on ChannelsViewModel, whose programs LiveData emits a pair of a list and a
 * position. The list goes to the adapter and the position is scrolled to once, with needToScroll
 * kept across recreation so a rebuilt dialog does not jump again.
 */
package channels.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.details.DetailsCallbacks
import app.channels.MainViewModel
import app.main.ProgramCallbacks
import app.ui.adapters.DateHeaderAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class ChannelPreviewDialog : DialogFragment() {

  lateinit var adapter: DateHeaderAdapter
  private val imageViewModel: MainViewModel by activityViewModels()
  private val channelViewModel: ChannelsViewModel by viewModels()
  /**
   * Stays true until the first emission has been scrolled to, so later emissions leave the scroll
   * position alone.
   */
  var needToScroll = true

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("needToScroll", needToScroll)
  }

  @SuppressLint("InflateParams")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val view = layoutInflater.inflate(R.layout.fragment_channel_preview, null)
    val channelId = requireArguments().getString("channelId")!!
    // The query is the id with a "_0" suffix, so "abc" becomes "abc_0".
    channelViewModel.channelQuery.postValue("${channelId}_0")
    val channelIcon = view.findViewById<ImageViewAsync>(R.id.channel_icon)
    imageViewModel.userPrefs.loadChannelIcon(channelIcon, channelId)
    val text = requireArguments().getString("channelText")!!
    view.findViewById<TextView>(R.id.channel_name).text = text
    val rv = view.findViewById<RecyclerView>(R.id.recycler_view)
    adapter =
      DateHeaderAdapter(
        requireContext(),
        DetailsCallbacks(27),
        DetailsCallbacks(28),
        ProgramCallbacks(10),
      )
    rv.adapter = adapter
    rv.setHasFixedSize(true)
    rv.layoutManager = LinearLayoutManager(requireContext())
    adapter.loadPreferences()
    // Only a recreated dialog reads the saved flag; a fresh one keeps true, so its first list is
    // scrolled to.
    if (savedInstanceState != null)
      needToScroll = savedInstanceState.getBoolean("needToScroll", true)
    channelViewModel.programs.observe(this) {
      adapter.submitList(it.first)
      // Posting to the view's message queue runs the scroll after this observer callback has
      // returned.
      rv.post {
        if (needToScroll) {
          (rv.layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(it.second, 0)
          needToScroll = false
        }
      }
    }
    val context = requireContext()
    val builder = MaterialAlertDialogBuilder(context)
    builder.setView(view)
    builder.setPositiveButton(R.string.close, null)
    return builder.create()
  }
}
