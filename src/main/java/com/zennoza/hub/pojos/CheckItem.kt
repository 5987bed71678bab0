package com.zennoza.hub.pojos

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

/**
 * One line of a checklist task; isChecked is 1 when ticked.
 */
@Table(name = "CheckItem")
class CheckItem : Model() {
    @Column(name = "content")
    var content: String? = null

    @Column(name = "isChecked")
    var isChecked: Int = 0

    @Column(name = "taskId")
    var taskId: Long? = null
}
