/*
 * Shows the channels of one set in a tabbed view pager. The set's name and id come from intent
 * extras and go through ChannelsViewModelFactory into ChannelsViewModel. Observers then keep the
 * second tab's label, the fragments adapter's count and the title in step with the view model.
 */
package obvirel.TVGuide

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import viewmodel.ChannelsViewModel
import viewmodel.ChannelsViewModelFactory
import databinding.ActivityChannelsBinding

open class ActivityChannels : ActivityChannelsBase() {
    private lateinit var binding: ActivityChannelsBinding

    private fun updateChannelCounts(list: List<*>) {
        // With 12 channels the second tab reads "Мои (12)", and the FragmentsAdapter receives the
        // same count.
        binding.tabLayout.getTabAt(1)?.text = "Мои (${list.size})"
        val adapter = (binding.viewPager.adapter as FragmentsAdapter)
        adapter.setChannelCount(list.size)
    }

    private fun updateTitle(s: String) {
        title = s
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChannelsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(withElevation = false)

        // Both places in ActivityChannelSets that launch this activity pass this extra; if it is
        // missing, the !! throws.
        val set_name = intent.getStringExtra("set_name_extra")!!
        title = set_name
        binding.viewPager.adapter = FragmentsAdapter(supportFragmentManager)
        // Defaults to 0 when the extra is absent.
        val setId = intent.getIntExtra("set_id_extra", 0)
        val vMFactory = ChannelsViewModelFactory(application, set_name, setId)
        viewModel = ViewModelProvider(this, vMFactory)[ChannelsViewModel::class.java]
        viewModel.channelList.observe(this) {
            updateChannelCounts(it)
        }
        viewModel.title.observe(this) {
            updateTitle(it)
        }
        // This runs only on first creation, so after a configuration change the pager keeps its
        // restored page.
        if (savedInstanceState == null && intent.hasExtra("show_my_extra")) {
            binding.viewPager.currentItem = 1
        }
    }
}
