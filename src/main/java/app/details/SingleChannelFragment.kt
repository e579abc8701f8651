/*
 * Shows one channel's header (number and name, icon) above its programs grouped by date. The
 * arguments come from the bundle built when the channel page opens. The list is fed by a
 * ChannelsViewModel query on the channel's both-id, and back navigation goes through the parent
 * details fragment when there is one.
 */
package app.details

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.ProgramCallbacks
import app.ui.adapters.DateHeaderAdapter
import channels.ui.ChannelsViewModel
import android.view.View
import android.widget.TextView
import app.permission.AppUtils
import app.permission.BaseViewModelFragment
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

class SingleChannelFragment : BaseViewModelFragment(R.layout.fragment_single_channel) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val start = requireArguments()
        val hideNumber = AppUtils.getBooleanPref(requireContext(), "cnlhdnmr", false)
        // getInt yields 0 for a missing key, giving a title like "0. Name" unless numbers are
        // hidden.
        val number = arguments?.getInt("channelNumber") ?: 0
        val name = arguments?.getString("channelName") ?: ""
        view.findViewById<TextView>(R.id.channel_title_name).text = if (!hideNumber) "$number. $name" else name
        val icon = view.findViewById<ImageViewAsync>(R.id.channel_title_icon)
        // A missing channelId throws here.
        val id = start.getString("channelId")!!
        viewModel.imageCache.loadChannelIcon(icon, id)
        // The channel's week below its header: its programs by day, loaded by its both-id (id and
        // time shift) as the channel preview loads them.
        val week: ChannelsViewModel by viewModels()
        // Without channelBothId the query falls back to the id with shift 0, e.g. "15" gives
        // "15_0".
        week.channelQuery.value = start.getString("channelBothId") ?: "${id}_0"
        val adapter = DateHeaderAdapter(requireContext(), DetailsCallbacks(27), DetailsCallbacks(28), ProgramCallbacks(10))
        view.findViewById<RecyclerView>(R.id.recycler_view).let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(requireContext())
        }
        adapter.loadPreferences()
        week.programs.observe(viewLifecycleOwner) { adapter.submitList(it.first) }
    }

    /**
     * Closes through DetailsMainFragment when that is the parent; otherwise the base back
     * behaviour runs.
     */
    override fun navigateBack() {
        (parentFragment as? DetailsMainFragment)?.closeDetails(this) ?: super.navigateBack()
    }
}
