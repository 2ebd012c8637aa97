package com.torlerio.whycallkotlin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import com.torlerio.whycallkotlin.view.DialogView

/**
 * Holds each outgoing call and shows the overlay for the number instead. The call that the
 * overlay itself starts goes through.
 */
class OutGoingCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (DialogView.DIALOG_CALLED) {
            DialogView.DIALOG_CALLED = false
            return
        }
        val number = resultData ?: intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER) ?: return
        // cancels the call
        resultData = null

        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, type, 0, PixelFormat.TRANSLUCENT)
        val dialogView = DialogView(context.applicationContext)
        WindowManagerObj.getInstance(context).addView(dialogView, params)
        dialogView.setInfo(number)
    }

    /**
     * The one WindowManager that the overlay is added to and removed from.
     */
    object WindowManagerObj {
        fun getInstance(context: Context): WindowManager =
                context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
}
