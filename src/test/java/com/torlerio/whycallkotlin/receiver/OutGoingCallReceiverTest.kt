package com.torlerio.whycallkotlin.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlerio.whycallkotlin.R
import com.torlerio.whycallkotlin.view.DialogView
import com.torlerio.whycallkotlin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OutGoingCallReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val number = "0212345678"
    private val formatted = "(021) 234-5678"

    /** What the phone gets back from the ordered broadcast: the number to call, or null. */
    private var result: String? = null

    @Before
    fun noCallFromTheOverlayYet() {
        DialogView.DIALOG_CALLED = false
    }

    private fun overlay() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
            .views.filterIsInstance<DialogView>().singleOrNull()

    private fun dial(): DialogView? {
        result = "not delivered"
        app.sendOrderedBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                result = resultData
            }
        }, null, Activity.RESULT_OK, number, null)
        waitUntil { result != "not delivered" && overlay()?.visibility != View.INVISIBLE }
        return overlay()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun callIsHeldAndTheOverlayShowsTheNumberWithNoAdFilled() {
        val overlay = dial()!!
        assertNull(result)
        assertEquals(formatted, overlay.text(R.id.textView2))
        assertEquals(formatted, overlay.text(R.id.textView3))
        assertEquals(View.GONE, overlay.findViewById<View>(R.id.password).visibility)
        assertEquals(0f, overlay.findViewById<View>(R.id.adContainer).scaleY)
        assertEquals(View.GONE, overlay.findViewById<View>(R.id.actionBtn).visibility)
    }

    @Test
    fun contactWithTheNumberGivesItsName() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val overlay = dial()!!
        assertEquals("Alice", overlay.text(R.id.textView2))
        assertEquals(formatted, overlay.text(R.id.textView3))
    }

    @Test
    fun cancelAndBackRemoveTheOverlayAndCallNobody() {
        dial()!!.findViewById<View>(R.id.button).performClick()
        assertNull(overlay())
        dial()!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertNull(overlay())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun callButtonCallsAndThatCallGoesThroughOnce() {
        dial()!!.findViewById<View>(R.id.button2).performClick()
        assertNull(overlay())
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:$number", call.dataString)

        // the phone now places the call that the overlay started
        assertNull(dial())
        assertEquals(number, result)
        assertFalse(DialogView.DIALOG_CALLED)
        dial()!!
        assertNull(result)
    }

    @Test
    fun passwordTypeCallsOnlyWithTheStoredPin() {
        app.getSharedPreferences("whyCallDefault1", Context.MODE_PRIVATE).edit()
                .putInt("dialog_type", 1).putString("pwd", "1234").commit()
        val overlay = dial()!!
        val keypad = overlay.findViewById<ViewGroup>(R.id.flexBox)
        assertEquals(View.GONE, keypad.visibility)
        overlay.findViewById<View>(R.id.password).performClick()
        assertEquals(View.VISIBLE, keypad.visibility)
        fun press(vararg keys: Int) = keys.forEach { keypad.getChildAt(it).performClick() }

        press(1, 2, 3, 5, 10, 9)
        assertEquals("1239", overlay.text(R.id.password))
        press(11)
        assertEquals("wrong", ShadowToast.getTextOfLatestToast())
        assertEquals("", overlay.text(R.id.password))
        assertNull(shadowOf(app).nextStartedActivity)

        press(1, 2, 3, 4, 11)
        assertNull(overlay())
        assertEquals("tel:$number", shadowOf(app).nextStartedActivity.dataString)
    }

    /** The contacts that the phone holds: one, Alice, with the dialled number. */
    class Contacts : ContentProvider() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                           sortOrder: String?): Cursor {
            val cursor = MatrixCursor(projection)
            if (selectionArgs!!.contains("0212345678")) cursor.addRow(arrayOf("Alice", "0212345678"))
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
