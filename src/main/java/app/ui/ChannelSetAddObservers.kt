package app.ui

import android.os.Bundle
import app.model.Provider
import app.program.Channel
import obvirel.TVGuide.R

/**
 * The new-set screen's providers observer (the body DispatchingLambda 14 holds for it): fills the
 * spinner with a "choose manually" row and the providers; on the first fill it selects the
 * first provider, or the row saved in [savedState].
 */
class ProvidersObserver(private val fragment: ChannelSetAddFragment, private val savedState: Bundle?) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val providers = input as List<Provider>
        val items = fragment.adapter.items
        val isEmpty = items.isEmpty()
        items.clear()
        items.add(Provider(0, "", fragment.getString(R.string.choose_channels_manually), "0"))
        items.addAll(providers)
        fragment.adapter.notifyDataSetChanged()
        if (isEmpty) {
            fragment.spinner.setSelection(savedState?.getInt("selected") ?: minOf(1, items.size - 1))
        }
        return Unit
    }
}

/**
 * The new-set screen's channels observer (the body DispatchLambda2 10 holds for it): the select
 * button shows how many channels are selected.
 */
class SelectedChannelsObserver(private val fragment: ChannelSetAddFragment) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val channels = input as List<Channel>
        val format = fragment.getString(R.string.channels_selected_format)
        fragment.channelsButton.text = String.format(format, channels.count { it.hidden })
        return Unit
    }
}
