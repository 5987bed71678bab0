/* Plain stand-in for the Crashlytics kit of Fabric (see io/fabric/sdk/android/Fabric.java). */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
