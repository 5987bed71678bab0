/*
 * Lists the saved tasks from the ActiveAndroid database in a RecyclerView, edits them in a dialog,
 * and serves as the adapter's TaskReceiver. Every change is written to the database first; then
 * loadTasks refills rows, the list given to the adapter, and notifies it. A checklist task keeps
 * its lines as separate CheckItem rows linked by taskId, while the editor shows and collects them
 * as newline-separated text. Starting a task passes its set count to the TimeManager singleton.
 */
package com.zennoza.hub.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.activeandroid.query.Select
import com.zennoza.hub.MyApplication
import com.zennoza.hub.R
import com.zennoza.hub.adapters.TasksAdapter
import com.zennoza.hub.interfaces.TaskReceiver
import com.zennoza.hub.pojos.CheckItem
import com.zennoza.hub.pojos.TaskItem
import com.zennoza.hub.utils.TimeManager

/**
 * The tasks page: the saved tasks, an ad row for a non-premium user, and the task editor.
 */
class TasksFragment : BaseFragment(), TaskReceiver {
    /**
     * Holds TaskItem entries, then the string "ad" as a marker row when the user is not premium.
     */
    private val rows = ArrayList<Any>()
    private lateinit var tasksAdapter: TasksAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        trackScreen("Tasks")
        return inflater.inflate(R.layout.fragment_tasks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tasksAdapter = TasksAdapter(requireActivity(), rows, PAGE_TYPE)
        tasksAdapter.setTaskReceiver(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView_tasks)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = tasksAdapter
        view.findViewById<View>(R.id.button_add_task).setOnClickListener { showEditor(false, TaskItem()) }
        loadTasks()
    }

    /**
     * Rebuilds everything from the database after each change instead of patching single rows, so
     * the ad row stays last.
     */
    private fun loadTasks() {
        rows.clear()
        rows.addAll(Select().from(TaskItem::class.java).execute<TaskItem>())
        if (!MyApplication.isPremiumVersion()) rows.add("ad")
        tasksAdapter.notifyDataSetChanged()
    }

    private fun checkItems(task: TaskItem) =
        Select().from(CheckItem::class.java).where("taskId = ?", task.id).execute<CheckItem>()

    /**
     * Saves the task; the editor hands a checklist's lines over in desc, and they become its
     * CheckItems, unticked, in place of any it had.
     */
    override fun addTask(isEdit: Boolean, data: TaskItem, pageType: Int) {
        // Example: desc "Buy milk\n\n Eggs" gives "Buy milk" and " Eggs"; blank lines are dropped
        // but surrounding spaces are kept.
        val lines = if (data.taskType == 1) data.desc.orEmpty().lines().filter { it.isNotBlank() } else emptyList()
        if (data.taskType == 1) data.desc = null
        // Saved before any CheckItem is written so that data.id exists for their taskId, even for
        // a new task.
        data.save()
        // Old lines are deleted only on an edit, because a new task has none.
        if (isEdit) checkItems(data).forEach { it.delete() }
        for (line in lines) {
            val checkItem = CheckItem()
            checkItem.content = line
            checkItem.taskId = data.id
            checkItem.isChecked = 0
            checkItem.save()
        }
        loadTasks()
    }

    override fun editTask(isEdit: Boolean, data: TaskItem, pageType: Int) {
        showEditor(isEdit, data)
    }

    /**
     * The CheckItems go first, while the task's id is still there to find them.
     */
    override fun deleteTask(data: TaskItem, pageType: Int) {
        checkItems(data).forEach { it.delete() }
        data.delete()
        loadTasks()
    }

    /**
     * Tracks the run under the title, or an empty string when there is none, and hands the sets to
     * TimeManager, which resets and starts LOOP.
     */
    override fun startTask(data: TaskItem, pageType: Int) {
        MyApplication.instance.trackTimer(data.title.orEmpty(), "Task")
        TimeManager.instance.startLoop(data.noOfLoops)
    }

    private fun showEditor(isEdit: Boolean, task: TaskItem) {
        val view = layoutInflater.inflate(R.layout.dialog_task, null)
        val title = view.findViewById<AppCompatEditText>(R.id.editText_title)
        val content = view.findViewById<AppCompatEditText>(R.id.editText_content)
        val sets = view.findViewById<AppCompatEditText>(R.id.editText_sets)
        val types = view.findViewById<RadioGroup>(R.id.radioGroup_type)
        val colors = view.findViewById<RadioGroup>(R.id.radioGroup_color)
        // An edit fills the fields from the task, rejoining a checklist's CheckItems one per line;
        // a new task keeps the layout's defaults.
        if (isEdit) {
            title.setText(task.title)
            content.setText(if (task.taskType == 1) checkItems(task).joinToString("\n") { it.content.orEmpty() } else task.desc)
            sets.setText(task.noOfLoops.toString())
            types.check(if (task.taskType == 1) R.id.radioButton_checklist else R.id.radioButton_note)
            (colors.getChildAt(task.colorIndex) as RadioButton).isChecked = true
        }
        // Save writes into the same TaskItem that was passed in, so an edit updates its stored
        // row.
        AlertDialog.Builder(requireActivity()).setView(view)
            .setPositiveButton("Save") { _, _ ->
                task.title = title.text.toString()
                task.desc = content.text.toString()
                task.taskType = if (types.checkedRadioButtonId == R.id.radioButton_checklist) 1 else 0
                // A blank or non-numeric sets field falls back to 1; "x" gives 1 and "3" gives 3.
                task.noOfLoops = sets.text.toString().toIntOrNull() ?: 1
                // The color is stored as the checked button's position among the group's children.
                task.colorIndex = colors.indexOfChild(view.findViewById(colors.checkedRadioButtonId))
                addTask(isEdit, task, PAGE_TYPE)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        /**
         * Passed to the adapter; the handlers here ignore the pageType they receive.
         */
        private const val PAGE_TYPE = 0
    }
}
