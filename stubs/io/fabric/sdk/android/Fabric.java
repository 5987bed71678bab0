/*
 * Plain stand-in for Fabric, the crash-reporting service that the app starts and that can't be
 * had here: with() takes the kits and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
