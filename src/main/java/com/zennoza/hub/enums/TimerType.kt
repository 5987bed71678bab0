/*
 * Names four timer kinds: pomodoro, short break, long break and loop.
 */
package com.zennoza.hub.enums

enum class TimerType {
    POMODORO, SHORT_BREAK, LONG_BREAK, LOOP
}
