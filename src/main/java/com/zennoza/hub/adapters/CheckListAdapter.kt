/*
 * Shows a checklist in which each row has a task text and a checkbox whose tint follows
 * colorIndex. Ticking a box writes 1 or 0 into the item, saves it and rebinds that row. All
 * binding work sits inside a try block that prints and swallows exceptions. If a bind fails
 * partway, the row keeps whatever was set before the failure.
 */
package com.zennoza.hub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zennoza.hub.R
import com.zennoza.hub.pojos.CheckItem

/**
 * Items from checkItems are changed in place and persisted with save() when toggled. colorIndex
 * only picks the checkbox tint.
 */
class CheckListAdapter(
    private val context: Context,
    private val checkItems: MutableList<CheckItem>,
    private var colorIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The tint is applied only during binding, so every row must be rebound for a new index to
     * show.
     */
    fun setColorIndex(colorIndex: Int) {
        this.colorIndex = colorIndex
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_checklist, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val itemVH = holder as ItemViewHolder
            // 0: focus, 1: short break, 2: long break, 3: auto
            when (colorIndex) {
                // Any index outside 0 to 3 falls through to colorPrimary in the else branch.
                0 -> itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).supportButtonTintList =
                        ContextCompat.getColorStateList(context, R.color.focus_color)
                1 -> itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).supportButtonTintList =
                        ContextCompat.getColorStateList(context, R.color.short_color)
                2 -> itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).supportButtonTintList =
                        ContextCompat.getColorStateList(context, R.color.long_color)
                3 -> itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).supportButtonTintList =
                        ContextCompat.getColorStateList(context, R.color.auto_color)
                else -> itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).supportButtonTintList =
                        ContextCompat.getColorStateList(context, R.color.colorPrimary)
            }

            itemVH.itemView.findViewById<AppCompatTextView>(R.id.textView_task).text =
                    checkItems[position].content
            // isChecked is stored as an Int: 1 means checked, and any other value shows as
            // unchecked. A recycled row's old listener is dropped first, so showing this item's
            // state writes nothing to the item the row showed before.
            itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).setOnCheckedChangeListener(null)
            itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task)
                    .isChecked = checkItems[position].isChecked == 1
            // The listener keeps the position captured at bind time and indexes checkItems with
            // it. After any insert or remove in the list, the affected rows must be notified so
            // that a toggle reaches the right item.
            itemVH.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        val item = checkItems[position]
                        item.isChecked = if (isChecked) 1 else 0
                        item.save()
                        checkItems[position] = item
                        // The rebind first clears this listener, then sets isChecked from the
                        // saved value. Because of that order, refreshing the row does not fire
                        // another save.
                        notifyItemChanged(position)
                    }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return checkItems.size
    }

    /**
     * The holder caches no views, so each bind looks up its checkbox and text by id.
     */
    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
