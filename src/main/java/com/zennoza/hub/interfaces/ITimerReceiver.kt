/*
 * Declares callbacks for receiving a timer's remaining milliseconds and its running state.
 */
package com.zennoza.hub.interfaces

interface ITimerReceiver {
    fun onRemainingTimeReceive(remainingTimeInMilliseconds: Long)
    fun onTimerPause(isTimerRunning : Boolean)
}
