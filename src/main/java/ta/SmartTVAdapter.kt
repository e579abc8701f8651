/*
 * Shows each stored Smart TV as one TextView row with its name, vendor label and host. The list is
 * held by reference, so changes to it show only after the adapter is notified.
 */
package ta

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import common.DeviceInfo
import obvirel.TVGuide.R

/** The user's Smart TVs, one row each (name, vendor and address); a tap on a row offers to remove it. */
class SmartTVAdapter(private val devices: ArrayList<DeviceInfo>, private val onRowClick: View.OnClickListener) :
    RecyclerView.Adapter<SmartTVAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The padding is 16 dp, so at density 2.0 it is 32 px on every side.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            // Every row gets the same listener, which receives only the tapped view and no
            // position.
            setOnClickListener(onRowClick)
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        // A type that is neither LG nor SAMSUNG gives an empty vendor label.
        val vendor = when (device.type) {
            DeviceInfo.LG -> holder.text.context.getString(R.string.smart_tv_lg)
            DeviceInfo.SAMSUNG -> holder.text.context.getString(R.string.smart_tv_samsung)
            else -> ""
        }
        // The row format resource takes three arguments: name, vendor and host.
        holder.text.text = holder.text.context.getString(R.string.smart_tv_row, device.name, vendor, device.host)
    }
}
