/*
 * Robolectric tests for the tasks page: adding, editing, deleting and starting note and checklist
 * tasks, keeping checklist ticks across rebinding and reloads, and choosing a ringtone. Before
 * each test openTasks launches the main screen and switches to the tasks tab. Helpers fill and
 * save the latest task dialog and read rows after the list has settled. Results are checked both
 * on screen and in the TaskItem and CheckItem tables, read with ActiveAndroid's Select.
 * MediaProvider answers the ringtone dialog's media queries with two internal tones.
 */
package com.zennoza.hub

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.activeandroid.query.Select
import com.zennoza.hub.enums.TimerState
import com.zennoza.hub.enums.TimerType
import com.zennoza.hub.main.MainActivity
import com.zennoza.hub.pojos.CheckItem
import com.zennoza.hub.pojos.TaskItem
import com.zennoza.hub.utils.SPHelper
import com.zennoza.hub.utils.TimeManager
import com.zennoza.hub.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    /**
     * Set by openTasks; each call replaces it with a newly launched main screen.
     */
    private lateinit var activity: MainActivity

    @Before
    fun openTasks() {
        activity = Launcher.launch().get()
        activity.findViewById<View>(R.id.button_tab_tasks).performClick()
        // The tab switch needs 1.5 seconds of idling before the tasks list is usable.
        Launcher.idleFor(1)
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.recyclerView_tasks)

    /**
     * Idles 1.5 seconds first so a pending list update has been laid out. The !! fails the test
     * when that position has no view holder on screen.
     */
    private fun row(position: Int): View {
        Launcher.idleFor(1)
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<AppCompatTextView>(id).text.toString()

    /**
     * Fills the most recent AlertDialog, which must be the task editor, with the title, the
     * content, the sets and the note or checklist type. It also checks the color radio at index
     * color in radioGroup_color, then presses save and idles so the list updates.
     */
    private fun save(title: String, content: String, sets: String, checklist: Boolean = false, color: Int = 0) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<AppCompatEditText>(R.id.editText_title)!!.setText(title)
        dialog.findViewById<AppCompatEditText>(R.id.editText_content)!!.setText(content)
        dialog.findViewById<AppCompatEditText>(R.id.editText_sets)!!.setText(sets)
        dialog.findViewById<RadioButton>(if (checklist) R.id.radioButton_checklist else R.id.radioButton_note)!!.isChecked = true
        (dialog.findViewById<RadioGroup>(R.id.radioGroup_color)!!.getChildAt(color) as RadioButton).isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Launcher.idle()
    }

    /**
     * Adds a note called Read with 2 sets, then a checklist called Shop with 3 sets and color
     * index 2, whose content has a blank line between milk and bread.
     */
    private fun addTasks() {
        activity.findViewById<View>(R.id.button_add_task).performClick()
        save("Read", "Chapter 3", "2")
        activity.findViewById<View>(R.id.button_add_task).performClick()
        save("Shop", "milk\n\nbread", "3", checklist = true, color = 2)
    }

    /**
     * All CheckItem rows, in the order the query returns them.
     */
    private fun checkItems() = Select().from(CheckItem::class.java).execute<CheckItem>()

    @Test
    fun addedNoteAndChecklistTasksAreListedWithAnAdRow() {
        addTasks()
        // Two tasks plus one extra row at position 2, whose view type differs from a task row's.
        assertEquals(3, list().adapter!!.itemCount)
        val note = row(0)
        assertEquals("Read", text(note, R.id.textView_title))
        assertEquals("Chapter 3", text(note, R.id.textView_note))
        assertEquals("2 Sets", text(note, R.id.textView_loops))
        val checklist = row(1)
        assertEquals("3 Sets", text(checklist, R.id.textView_loops))
        assertEquals(View.GONE, checklist.findViewById<View>(R.id.textView_note).visibility)
        val lines = checklist.findViewById<RecyclerView>(R.id.recyclerView_checkList)
        assertEquals(2, lines.adapter!!.itemCount)
        val shop = Select().from(TaskItem::class.java).where("title = ?", "Shop").executeSingle<TaskItem>()
        assertEquals(2, shop.colorIndex)
        // The blank line is dropped, leaving two check items. Both are linked to the Shop task's
        // id and start unticked.
        assertEquals(listOf("milk", "bread"), checkItems().map { it.content })
        assertTrue(checkItems().all { it.taskId == shop.id && it.isChecked == 0 })
        val adapter = list().adapter!!
        assertTrue(adapter.getItemViewType(2) != adapter.getItemViewType(0))
    }

    @Test
    fun editUpdatesATaskInPlaceAndDeleteRemovesItsCheckItems() {
        addTasks()
        row(1).findViewById<View>(R.id.imageView_edit).performClick()
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        // The editor shows the check items joined by a single newline, without the blank line.
        assertEquals("milk\nbread", editor.findViewById<AppCompatEditText>(R.id.editText_content)!!.text.toString())
        save("Shopping", "eggs", "4", checklist = true)
        // Still two tasks, so saving updated Shop in place rather than adding one. Its old check
        // items are replaced by the single new one.
        assertEquals(2, Select().from(TaskItem::class.java).execute<TaskItem>().size)
        assertEquals("Shopping", text(row(1), R.id.textView_title))
        assertEquals(listOf("eggs"), checkItems().map { it.content })

        // Delete removes the task together with its check items. The list drops to the remaining
        // task plus the extra row.
        row(1).findViewById<View>(R.id.imageView_delete).performClick()
        assertEquals(listOf("Read"), Select().from(TaskItem::class.java).execute<TaskItem>().map { it.title })
        assertTrue(checkItems().isEmpty())
        assertEquals(2, list().adapter!!.itemCount)
    }

    @Test
    fun startedTaskRunsItsLoop() {
        addTasks()
        // Starting a task must switch the shared timer to a running LOOP.
        row(1).findViewById<View>(R.id.textView_start).performClick()
        assertEquals(TimerType.LOOP, TimeManager.instance.currentType)
        assertEquals(TimerState.RUNNING, TimeManager.instance.currentState)
    }

    @Test
    fun tickedCheckItemStaysTickedAfterTheListReloads() {
        addTasks()
        val lines = row(1).findViewById<RecyclerView>(R.id.recyclerView_checkList)
        // Ticks the second line, bread; the stored ticks become 0 for milk and 1 for bread.
        lines.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).performClick()
        assertEquals(listOf(0, 1), checkItems().map { it.isChecked })

        // The ticked row is recycled for the unticked line: neither line's tick changes.
        lines.adapter!!.bindViewHolder(lines.findViewHolderForAdapterPosition(1)!!, 0)
        assertEquals(listOf(0, 1), checkItems().map { it.isChecked })

        // A new launch reloads the list from storage, and the bread box must come back ticked.
        openTasks()
        val reloaded = row(1).findViewById<RecyclerView>(R.id.recyclerView_checkList)
        Launcher.idleFor(1)
        assertTrue(reloaded.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<AppCompatCheckBox>(R.id.checkBox_task).isChecked)
    }

    @Test
    fun choosingARingtoneStoresAndMarksIt() {
        // Registered under the media authority before the ringtone dialog queries it.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        activity.findViewById<View>(R.id.button_ringtone).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        Launcher.idleFor(1)
        // The ringtone list has no id that the test reads, so it is found by searching the
        // dialog's view tree.
        val ringtones = find(dialog.window!!.decorView)!!
        // Two rows, one for each internal tone. Picking the second must store a uri ending in its
        // id, 2, and check that row's radio button.
        assertEquals(2, ringtones.adapter!!.itemCount)
        ringtones.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Launcher.idleFor(1)
        assertTrue(SPHelper.getStringData(Utils.KEY_RINGTONE_URI, null)!!.endsWith("/2"))
        assertTrue(ringtones.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<AppCompatRadioButton>(R.id.checkBox_ringtone).isChecked)
    }

    /**
     * Depth-first search. It returns the view itself if it is a RecyclerView, otherwise the first
     * match among the children in order, or null when there is none.
     */
    private fun find(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /** The device's notification sounds: two of them. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only uris whose first path segment is internal get rows, with ids 1 and 2; any other
         * volume gets an empty cursor with the same columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            for (id in if (uri.pathSegments[0] == "internal") 1..2 else IntRange.EMPTY) {
                // Column 0 gets the id. A projection entry written as a quoted literal comes back
                // as its text without the quotes, the way a database returns a constant column.
                // Every other column gets Tone and the id.
                cursor.addRow(projection!!.mapIndexed { index, column ->
                    when {
                        index == 0 -> id
                        column.startsWith("\"") -> column.trim('"')
                        else -> "Tone $id"
                    }
                })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
