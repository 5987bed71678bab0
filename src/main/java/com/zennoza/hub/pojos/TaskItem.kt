package com.zennoza.hub.pojos

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

/**
 * A task: taskType 0 is a note (desc), 1 a checklist (its CheckItems); it runs noOfLoops sets.
 */
@Table(name = "TaskItem")
class TaskItem : Model() {
    @Column(name = "title")
    var title: String? = null

    @Column(name = "description")
    var desc: String? = null

    @Column(name = "taskType")
    var taskType: Int = 0

    @Column(name = "colorIndex")
    var colorIndex: Int = 0

    @Column(name = "noOfLoops")
    var noOfLoops: Int = 1
}
