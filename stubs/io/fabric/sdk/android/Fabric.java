// Stand-in for the Fabric SDK (not served here): crash reporting is a service that is not rebuilt.
// It starts no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
