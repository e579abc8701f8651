package app.channellist

import android.view.View

/** Clicks of a SuggestionViewHolder: code 0 the row, 1 the delete button; unbound rows ignore them. */
class SuggestionClickListener(val holder: SuggestionViewHolder, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val text = holder.text ?: return
        if (code == 0) holder.itemClickListener(text) else holder.deleteClickListener(text)
    }
}
