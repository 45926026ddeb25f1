/*
 * Stand-in for Fabric, which starts crash reporting kits such as Crashlytics; a service that
 * doesn't run here, so starting it does nothing more.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
