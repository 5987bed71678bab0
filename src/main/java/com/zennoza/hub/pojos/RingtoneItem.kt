/*
 * One ringtone row; only isSelected changes after construction.
 */
package com.zennoza.hub.pojos

class RingtoneItem(val title: String, val uri: String, var isSelected: Boolean)
