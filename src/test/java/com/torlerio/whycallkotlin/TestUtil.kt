package com.torlerio.whycallkotlin

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, 100 ms of its clock at a time, until the condition holds: the app's work
 * also runs on other threads (the permission stream's subscriber, the contacts loader).
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(300) {
        if (condition()) return
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    throw AssertionError("timed out")
}
