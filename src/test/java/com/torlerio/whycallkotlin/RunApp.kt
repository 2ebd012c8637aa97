package com.torlerio.whycallkotlin

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlerio.whycallkotlin.activity.StartActivity
import com.torlerio.whycallkotlin.view.DialogView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

/**
 * The app's start on Robolectric, its host here; not a test (mvn test leaves it out). The README's
 * start command runs it: mvn -B -q test -Dtest=RunApp -Dnumber=0212345678
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("Started ${app.javaClass.name}")
        // the user taps Allow on each permission request and on the overlay setting
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)
        ShadowSettings.setCanDrawOverlays(true)

        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        println("Launcher screen, splash: ${texts(activity.findViewById(R.id.splash))}")
        waitUntil { activity.findViewById<View>(R.id.splash) == null }
        println("Launcher screen: ${texts(activity.findViewById(R.id.container))}")

        val number = System.getProperty("number", "0212345678")
        var result: String? = number
        app.sendOrderedBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                result = resultData
            }
        }, null, Activity.RESULT_OK, number, null)
        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
        waitUntil { windowManager.views.any { it is DialogView && it.visibility == View.VISIBLE } }
        println("Dialled $number: the call is ${if (result == null) "held" else "going through"}")
        windowManager.views.filter { it is DialogView }.forEach { println("Overlay: ${texts(it)}") }
    }

    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE || view.alpha == 0f || view.scaleY == 0f -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
