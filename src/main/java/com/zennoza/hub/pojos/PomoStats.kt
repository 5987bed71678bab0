package com.zennoza.hub.pojos

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

/**
 * Finished focus sessions under a day key (dd_MMMM_yyyy) or a month key (MMMM_yyyy).
 */
@Table(name = "PomoStats")
class PomoStats : Model() {
    @Column(name = "key")
    var key: String? = null

    @Column(name = "value")
    var value: Float = 0f
}
