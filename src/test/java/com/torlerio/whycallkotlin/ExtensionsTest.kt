package com.torlerio.whycallkotlin

import com.torlerio.wallpaerkotlin.util.dpToPixel
import com.torlerio.wallpaerkotlin.util.netDateFormatToKotlin
import com.torlerio.wallpaerkotlin.util.pixelToDp
import com.torlerio.wallpaerkotlin.util.toList
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "xxhdpi")
    fun dpAndPixelsConvertAtTheScreenDensityAndNegativesPassThrough() {
        assertEquals(30, context.dpToPixel(10))
        assertEquals(33, context.pixelToDp(100))
        assertEquals(-1, context.dpToPixel(-1))
        assertEquals(-2, context.pixelToDp(-2))
    }

    @Test
    fun netDateStringGivesItsMilliseconds() {
        assertEquals(Date(1500000000000L), "/Date(1500000000000)/".netDateFormatToKotlin())
    }

    @Test
    fun jsonArrayElementThatIsNoObjectBecomesNull() {
        val list = JSONArray("[{\"id\":7},\"text\"]").toList()
        assertEquals(2, list.size)
        assertEquals(7, list[0].getInt("id"))
        assertNull(list[1])
    }
}
