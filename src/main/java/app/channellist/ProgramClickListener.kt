package app.channellist

import android.view.View

/** Clicks of a ProgramViewHolder: code 0 the row, 1 the time button; unbound rows ignore them. */
class ProgramClickListener(val holder: ProgramViewHolder, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val program = holder.programItem ?: return
        if (code == 0) holder.itemClickListener(program) else holder.timeClickListener(program)
    }
}
