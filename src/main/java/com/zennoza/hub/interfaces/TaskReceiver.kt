/*
 * Declares callbacks for adding, editing, deleting or starting a task item, each tagged with a
 * page type.
 */
package com.zennoza.hub.interfaces

import com.zennoza.hub.pojos.TaskItem

interface TaskReceiver {
    fun addTask(isEdit: Boolean, data: TaskItem, pageType: Int)
    fun editTask(isEdit: Boolean, data: TaskItem, pageType: Int)
    fun deleteTask(data: TaskItem, pageType: Int)
    fun startTask(data: TaskItem, pageType: Int)
}
