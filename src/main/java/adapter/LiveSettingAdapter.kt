/*
 * Binds a fixed list of LiveSettingItem rows into a RecyclerView and reports taps and switch flips
 * to an optional Listener. Each bind sets every view's visibility again from the item, because a
 * recycled holder still shows the previous row's state. A switch flip is written back into the
 * item's withCheck, so the list stays the source of truth when rows are bound again.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.dranevia.android.production.R
import live.video.LiveSettingItem

/**
 * Rows of LiveSettingActivity. Each row shows its title, the current value, an arrow, a switch
 * (withSwitch true; withCheck is its state) or a check mark (withCheck), as its item asks.
 */
class LiveSettingAdapter(private val items: List<LiveSettingItem>) : RecyclerView.Adapter<LiveSettingAdapter.ViewHolder>() {

    interface Listener {
        fun onItemClick(view: View?, position: Int, item: LiveSettingItem)
        fun onSwitchChanged(switchView: Switch, position: Int, item: LiveSettingItem)
    }

    var listener: Listener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(R.id.setting_title)!!
        val value: TextView = view.findViewById<TextView>(R.id.setting_value)!!
        val arrow: View = view.findViewById<View>(R.id.setting_arrow)!!
        val switchView: Switch = view.findViewById<Switch>(R.id.setting_switch)!!
        val check: View = view.findViewById<View>(R.id.setting_check)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_setting_row, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // withSwitch is compared with true, so a null value means the row has no switch.
        val hasSwitch = item.withSwitch == true
        holder.title.text = item.title
        holder.value.text = item.currentValue
        holder.value.visibility = if (item.currentValue != null) View.VISIBLE else View.GONE
        holder.arrow.visibility = if (item.withArrow) View.VISIBLE else View.GONE
        // A row with a switch never shows the check mark, even when withCheck is true, because
        // withCheck then drives the switch instead.
        holder.check.visibility = if (!hasSwitch && item.withCheck) View.VISIBLE else View.GONE
        // The old listener is removed first, so setting isChecked for this row cannot fire the
        // callback left over from the previous row.
        holder.switchView.setOnCheckedChangeListener(null)
        holder.switchView.visibility = if (hasSwitch) View.VISIBLE else View.GONE
        holder.switchView.isChecked = hasSwitch && item.withCheck
        holder.switchView.setOnCheckedChangeListener { view, isChecked ->
            item.withCheck = isChecked
            listener?.onSwitchChanged(view as Switch, holder.adapterPosition, item)
        }
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, not when the row is bound, so rows
            // inserted or moved after binding still find the right item. A row that is being
            // removed reports NO_POSITION and is ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener?.onItemClick(it, pos, items[pos])
        }
    }
}
