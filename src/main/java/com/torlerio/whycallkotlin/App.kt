/*
 * Application class that starts Crashlytics crash reporting through Fabric when the process is
 * created.
 */
package com.torlerio.whycallkotlin

import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

/**
* Application create
*/
class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())
    }
}
