package app.channellist

import android.view.View

/** Clicks of a TagViewHolder: code 0 the row, 1 the activate switch; unbound rows ignore them. */
class TagClickListener(val holder: TagViewHolder, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val tag = holder.tagItem ?: return
        if (code == 0) holder.onItemClickListener(tag) else holder.onActivateClickListener(tag)
    }
}
