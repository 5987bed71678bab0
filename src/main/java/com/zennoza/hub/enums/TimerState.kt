/*
 * Defines three timer states: stopped, running and paused.
 */
package com.zennoza.hub.enums

enum class TimerState {
    STOPPED, RUNNING, PAUSE
}
