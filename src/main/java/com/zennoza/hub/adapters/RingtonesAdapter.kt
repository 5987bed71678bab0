/*
 * Lists ringtones as rows, each with a title and a radio button that mirrors the item's isSelected
 * flag. Tapping a row is reported through an AdapterView.OnItemClickListener, with a null parent
 * view and the row's adapter position. The adapter never changes selection itself; the caller must
 * update isSelected and notify the adapter before the radio buttons change.
 */
package com.zennoza.hub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zennoza.hub.R
import com.zennoza.hub.pojos.RingtoneItem

class RingtonesAdapter(private val context: Context, private val ringtoneItems: List<RingtoneItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This must be set before any row can be tapped, because onClick dereferences it with !!.
     */
    private var onItemClickListener: AdapterView.OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_ringtone, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemVH = holder as ItemViewHolder
        itemVH.itemView.findViewById<AppCompatTextView>(R.id.textView_ringtone).text =
                ringtoneItems[position].title
        // The radio button only displays state; taps are handled by the click listener on the
        // whole row.
        itemVH.itemView.findViewById<AppCompatRadioButton>(R.id.checkBox_ringtone).isChecked = ringtoneItems[position].isSelected
    }


    override fun getItemCount(): Int {
        return ringtoneItems.size
    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while a row is being removed. Since
            // getItemId is not overridden, itemId is RecyclerView.NO_ID.
            onItemClickListener!!.onItemClick(null, v, adapterPosition, itemId)
        }
    }
}
