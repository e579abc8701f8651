/*
 * Collectors on the settings view model: data reapplies the preview, programsFlow toggles the
 * section-divider preference, and channelsFlow sets the text color.
 */
package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalnotix.tvguide.views.settings.InterfaceSettingsPref

// Even kinds collect one settings flow; odd kinds run the preceding kind while the view is started.
suspend fun prefCollectJob(settings: InterfaceSettingsPref, kind: Int) {
    when (kind) {
        0 -> settings.asGuideViewModel.data.collect(SettingsFlowCollector(settings, 0))
        // repeatOnLifecycle cancels the collection when the view drops below STARTED and restarts
        // it when the view is started again. The call returns only once the view lifecycle is
        // destroyed.
        1 -> settings.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            prefCollectJob(settings, 0)
        }

        2 -> settings.asGuideViewModel.programsFlow.collect(SettingsFlowCollector(settings, 1))
        3 -> settings.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            prefCollectJob(settings, 2)
        }

        4 -> settings.asGuideViewModel.channelsFlow.collect(SettingsFlowCollector(settings, 2))
        else -> settings.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            prefCollectJob(settings, 4)
        }
    }
}
