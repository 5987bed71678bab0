/*
 * Shows a mixed list in a RecyclerView. String entries become rows that request and show a native
 * ad. Every other entry is cast to TaskItem and shown with its title, set count, a color swatch,
 * and either a note or a nested checklist. getItemViewType picks the row type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the task rows. Delete, edit and start
 * clicks go to the TaskReceiver given through setTaskReceiver, along with pageType.
 */
package com.zennoza.hub.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.activeandroid.query.Select
import com.zennoza.hub.R
import com.zennoza.hub.admob.NativeTemplateStyle
import com.zennoza.hub.admob.TemplateView
import com.zennoza.hub.interfaces.TaskReceiver
import com.zennoza.hub.pojos.CheckItem
import com.zennoza.hub.pojos.TaskItem
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * Each entry of items is either a String, shown as an ad row, or a TaskItem, shown as a task
 * row. pageType is passed back unchanged to every TaskReceiver callback.
 */
class TasksAdapter(private val context: Context, private val items: List<Any>, private val pageType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setTaskReceiver runs. The click lambdas read this field when they fire, not
     * when the row is bound, so a receiver set after binding is still used.
     */
    private var taskReceiver: TaskReceiver? = null

    /**
     * Any String gets TAG_EMPTY (3) and anything else gets TAG_ITEM (1), even a non-TaskItem
     * object. For example, listOf("ad", task) yields 3, then 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return when (item) {
            is String -> {
                TAG_EMPTY
            }

            else -> {
                TAG_ITEM
            }
        }
    }


    fun setTaskReceiver(taskReceiver: TaskReceiver) {
        this.taskReceiver = taskReceiver
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than TAG_EMPTY is given the task layout.
        if (viewType == TAG_EMPTY) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_item_ad, parent, false)
            return EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_item_task, parent, false)
            return ItemViewHolder(view)
        }
    }


    /**
     * Only ItemViewHolder rows are filled here, because ad rows do their work in their holder's
     * init. If any step throws, such as the TaskItem cast on an unexpected entry, the trace is
     * printed and the remaining steps for that row are skipped.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if (holder is ItemViewHolder) {
                val taskItem = items[position] as TaskItem
                holder.itemView.findViewById<AppCompatTextView>(R.id.textView_title).text = taskItem.title
                holder.itemView.findViewById<AppCompatTextView>(R.id.textView_loops).text = taskItem.noOfLoops.toString() + " Sets"
                setColor(taskItem.colorIndex, holder.itemView
                        .findViewById<AppCompatImageView>(R.id.imageView_color))
                // taskType 0 shows the note and hides the checklist, and 1 does the reverse. Any
                // other value leaves both views as the recycled holder last had them.
                if (taskItem.taskType == 0) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.textView_note).visibility = View.VISIBLE
                    holder.itemView.findViewById<RecyclerView>(R.id.recyclerView_checkList).visibility = View.GONE
                    holder.itemView.findViewById<AppCompatTextView>(R.id.textView_note).text = taskItem.desc
                } else if (taskItem.taskType == 1) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.textView_note).visibility = View.GONE
                    holder.itemView.findViewById<RecyclerView>(R.id.recyclerView_checkList).visibility = View.VISIBLE
                    // Queries the database on every bind of a checklist task for the CheckItem
                    // rows whose taskId equals this task's id.
                    val checkItems = Select().from(CheckItem::class.java).where("taskId = '" + taskItem.id + "'").execute<CheckItem>()
                    // Each bind creates a new CheckListAdapter that replaces the one the recycled
                    // holder held, so the nested list matches the current task.
                    holder.checkListAdapter = CheckListAdapter(context, checkItems, taskItem.colorIndex)
                    holder.itemView.findViewById<RecyclerView>(R.id.recyclerView_checkList).layoutManager = LinearLayoutManager(context)
                    holder.itemView.findViewById<RecyclerView>(R.id.recyclerView_checkList).adapter = holder.checkListAdapter
                }
                // The listeners read items[position] when clicked, using the position
                // captured at bind time. taskReceiver must be set before any click, or the !!
                // throws.
                holder.itemView.findViewById<AppCompatImageView>(R.id.imageView_delete).setOnClickListener { taskReceiver!!.deleteTask(items[position] as TaskItem, pageType) }
                holder.itemView.findViewById<AppCompatImageView>(R.id.imageView_edit).setOnClickListener { taskReceiver!!.editTask(true, items[position] as TaskItem, pageType) }
                holder.itemView.findViewById<AppCompatTextView>(R.id.textView_start).setOnClickListener { taskReceiver!!.startTask(items[position] as TaskItem, pageType) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Maps colorIndex 0 to 4 onto a color resource for the swatch. Any other index sets nothing,
     * so a recycled view keeps its earlier color.
     */
    private fun setColor(index: Int, imageView: ImageView) {
        when (index) {
            0 -> try {
                imageView.setImageResource(R.color.focus_color)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            1 -> try {
                imageView.setImageResource(R.color.short_color)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            2 -> try {
                imageView.setImageResource(R.color.long_color)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            3 -> try {
                imageView.setImageResource(R.color.auto_color)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            4 -> try {
                imageView.setImageResource(R.color.white)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the nested list's adapter on the row that uses it, and it is replaced on each
         * checklist bind.
         */
        var checkListAdapter: CheckListAdapter? = null
    }

    /**
     * init runs only when RecyclerView creates a new holder, so one ad is requested per created ad
     * row. A recycled holder that is rebound to another String keeps the ad it already shows.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val builder = AdLoader.Builder(context, context.getString(R.string.admob_test_native_id))
                .forUnifiedNativeAd(fun(unifiedNativeAd: UnifiedNativeAd) {
                // OnUnifiedNativeAdLoadedListener implementation.
                val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build()
                // This lookup runs inside the load callback, after the ad arrives, and uses this
                // holder's itemView.
                val template = itemView.findViewById<TemplateView>(R.id.layout_ad_item)
                template.setStyles(styles)
                template.setNativeAd(unifiedNativeAd)

                }).build()


            // The request is sent as soon as the holder is built. The callback above runs only if
            // an ad actually loads.
            val adRequest = AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build()
            builder.loadAd(adRequest)
        }
    }

    companion object {
        /**
         * These values are returned by getItemViewType and compared in onCreateViewHolder to
         * choose the layout and holder.
         */
        private var TAG_ITEM = 1
        private const val TAG_AD = 2
        private var TAG_EMPTY = 3
    }
}
