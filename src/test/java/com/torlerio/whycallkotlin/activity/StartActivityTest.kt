package com.torlerio.whycallkotlin.activity

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.torlerio.whycallkotlin.R
import com.torlerio.whycallkotlin.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("whyCallDefault1", Context.MODE_PRIVATE)
    private val permissions = arrayOf(Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)

    private fun start(): StartActivity {
        shadowOf(app).grantPermissions(*permissions)
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.splash) == null }
        return activity
    }

    private fun titleColor(item: View) =
            (item.findViewById<TextView>(R.id.title).background as ColorDrawable).color

    @Test
    fun refusedPermissionClosesTheScreen() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        waitUntil { activity.isFinishing }
    }

    @Test
    fun overlayNotAllowedOpensItsSettingAndClosesTheScreenWhenStillNotAllowed() {
        shadowOf(app).grantPermissions(*permissions)
        val controller = Robolectric.buildActivity(StartActivity::class.java).setup()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
        assertFalse(controller.get().isFinishing)

        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        controller.pause().resume()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun overlayAllowedInItsSettingThenSplashPlaysOnReturn() {
        shadowOf(app).grantPermissions(*permissions)
        val controller = Robolectric.buildActivity(StartActivity::class.java).setup()
        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        controller.pause().resume()
        waitUntil { controller.get().findViewById<View>(R.id.splash) == null }
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun grantedOnRequestThenSplashPlaysAndShowsTheStoredType() {
        prefs.edit().putInt("dialog_type", 1).commit()
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(activity.findViewById<View>(R.id.splash) != null)
        waitUntil { activity.findViewById<View>(R.id.splash) == null }

        val item2 = activity.findViewById<View>(R.id.item2)
        assertEquals(app.resources.getColor(R.color.primaryDarkColor), titleColor(item2))
        assertEquals(app.resources.getColor(R.color.primaryLightColor), titleColor(activity.findViewById(R.id.item1)))
        waitUntil { item2.findViewById<View>(R.id.label).alpha == 1f }
    }

    @Test
    fun item1StoresTheNormalType() {
        prefs.edit().putInt("dialog_type", 1).commit()
        val activity = start()
        activity.findViewById<View>(R.id.item1).performClick()
        assertEquals(0, prefs.getInt("dialog_type", -1))
        assertEquals(app.resources.getColor(R.color.primaryDarkColor), titleColor(activity.findViewById(R.id.item1)))
    }

    @Test
    fun item2StoresThePasswordTypeOnlyForTwoEqualEntriesOfFourOrMore() {
        val activity = start()
        activity.findViewById<View>(R.id.item2).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        fun enter(first: String, second: String) {
            dialog.customView!!.findViewById<TextView>(R.id.et1).text = first
            dialog.customView!!.findViewById<TextView>(R.id.et2).text = second
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
        }

        enter("123", "123")
        assertEquals(app.getString(R.string.pwd_length_msg), ShadowToast.getTextOfLatestToast())
        enter("1234", "1243")
        assertEquals(app.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertNull(prefs.getString("pwd", null))
        assertFalse(prefs.contains("dialog_type"))

        enter("1234", "1234")
        assertFalse(dialog.isShowing)
        assertEquals("1234", prefs.getString("pwd", null))
        assertEquals(1, prefs.getInt("dialog_type", -1))
    }
}
