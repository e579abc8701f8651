/*
 * Shows a list of strings in SuggestionViewHolder rows, diffed as plain strings by
 * ProgramDiffCallback(1), and passes both listeners to every holder.
 */
package app.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.channellist.SuggestionViewHolder

class StringListAdapter(
    val primaryListener: Function1<Any?, Unit>,
    val secondaryListener: Function1<Any?, Unit>
) : ListAdapter<Any, RecyclerView.ViewHolder>(ProgramDiffCallback(1)) {
    override fun getItemCount(): Int = currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SuggestionViewHolder(parent, primaryListener, secondaryListener)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any non-string item throws here. The holder stores the string in its text field as well
        // as displaying it.
        val holder = holder as SuggestionViewHolder
        val text = currentList[position] as String
        holder.suggestionText.text = text
        holder.text = text
    }
}
