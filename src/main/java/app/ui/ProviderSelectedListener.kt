package app.ui

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.viewModelScope
import app.model.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The provider spinner of the new-set screen: picking a provider lists the catalogue channels
 * it carries, with its numbers, all selected (StatusViewModel.loadChannels on the IO
 * dispatcher, the work ActionSuspendLambda 7 does); the first row ("choose manually", empty id)
 * lists every channel unselected.
 */
class ProviderSelectedListener(private val fragment: ChannelSetAddFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val provider = fragment.adapter.items.getOrNull(position) as? Provider ?: return
        val viewModel = fragment.statusViewModel
        viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.loadChannels(provider.id) }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
