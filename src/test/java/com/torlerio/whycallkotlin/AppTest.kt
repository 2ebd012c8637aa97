package com.torlerio.whycallkotlin

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun theManifestStartsApp() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
    }
}
