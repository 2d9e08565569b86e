package com.example

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, giving Room's background work time to land. */
fun waitUntil(condition: () -> Boolean) {
    // Up to 300 rounds of 10 ms, about 3 seconds, before failing.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}
