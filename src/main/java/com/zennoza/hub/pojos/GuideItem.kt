/*
 * A mutable holder of two nullable texts and a resource id.
 */
package com.zennoza.hub.pojos

class GuideItem {
    var title: String? = null
    var content: String? = null
    var resourceId: Int = 0
}
