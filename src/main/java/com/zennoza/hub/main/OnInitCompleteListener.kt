/*
 * Supplies one shared listener for SDK initialization whose completion callback ignores the
 * reported initialization status.
 */
package com.zennoza.hub.main

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * A [OnInitializationCompleteListener] called by SDK initialization.
 */
internal object OnInitCompleteListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {}
}
