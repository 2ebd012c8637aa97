/*
 * Overlay shown for an outgoing call that displays the caller's contact name and number, asks for
 * a password when configured, and shows a native ad. Construction hides the view, builds a
 * twelve-key number pad, reads the dialog mode and password from preferences, and starts loading
 * the ad. setInfo must be called next: it stores the number, looks up the contact in the
 * background, and only then fills the labels, attaches the button listeners and fades the view in.
 * call() checks the password and then removes the overlay before dialing, and detaching cancels
 * the ad's pulse animation.
 */
package com.torlerio.whycallkotlin.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v4.view.ViewCompat
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.elmargomez.typer.Typer
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.NativeAd
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flaviofaria.kenburnsview.RandomTransitionGenerator
import com.google.android.flexbox.FlexboxLayout
import com.torlerio.wallpaerkotlin.util.dpToPixel
import com.torlerio.whycallkotlin.R
import com.torlerio.whycallkotlin.receiver.OutGoingCallReceiver
import java.util.Locale
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class DialogView(context: Context?) : RelativeLayout(context) {

    /**
     * Empty until setInfo assigns it, and call() dials whatever is here.
     */
    private var phoneNumber = ""
    /**
     * Columns requested by the contact query in getDisplayName.
     */
    private val projection: Array<String> = arrayOf(
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    )
    /**
     * Assigned once in init; null only when the constructor got a null context.
     */
    private var prefer: SharedPreferences? = null

    /**
     * Any non-zero value shows the password field, but only 1 makes call() compare the typed text
     * with pwd.
     */
    private var showType = 0 //0 is normal, 1 is pwd confirm
    /**
     * Defaults to "" when the preferences hold no "pwd" entry, and is compared as plain text with
     * the password field.
     */
    private var pwd:String? = null
    private var numberPad :View? = null

    /**
     * Replaced by a new list on each +=; onDetachedFromWindow cancels every job in it.
     */
    private var jobs = listOf<Job>()

    // keys 0..9 append a digit, 10 deletes the last one, 11 confirms
    private val keyClick = object: OnClickListener {
        override fun onClick(view: View?) {
            // Reads the key index 0..11 that init stored as the tag.
            var type = view?.tag as Int
            if(type in 0..9){
                var preValue = findViewById<TextView>(R.id.password).text.toString()
                findViewById<TextView>(R.id.password).text = preValue + type.toString()
            } else if(type ==10){
                var preValue = findViewById<TextView>(R.id.password).text.toString()
                // The length check makes Del on an empty field do nothing.
                if(preValue.length>0)findViewById<TextView>(R.id.password).text =preValue.substring(0,preValue.length - 1)
            } else if(type == 11){
                // Done runs the same password check as the call button.
                call()
            }
        }

    }

    init{
        val mInflater = LayoutInflater.from(context)
        mInflater.inflate(R.layout.dialog, this, true)
        // Stays hidden until the contact lookup started by setInfo completes and fades the view
        // in.
        visibility = View.INVISIBLE

        findViewById<TextView>(R.id.textView).typeface = Typer.set(context).getFont("RobotoCondensed-Bold.ttf")
        findViewById<TextView>(R.id.textView2).typeface = Typer.set(context).getFont("RobotoCondensed-Regular.ttf")
        findViewById<TextView>(R.id.textView3).typeface = Typer.set(context).getFont("RobotoCondensed-Light.ttf")
        findViewById<Button>(R.id.button).typeface = Typer.set(context).getFont("RobotoCondensed-Regular.ttf")
        findViewById<Button>(R.id.button2).typeface = Typer.set(context).getFont("RobotoCondensed-Regular.ttf")

        (0 until 12).forEach { i ->
            val key :View = mInflater.inflate(R.layout.key_number, null,false)
            var size = context?.dpToPixel(50)

            val lp = FlexboxLayout.LayoutParams(size!!,size)
            key.findViewById<TextView>(R.id.numberText).tag = i
            key.setOnClickListener(keyClick)

            lp.leftMargin = context!!.dpToPixel(1)
            lp.rightMargin = context.dpToPixel(1)

            when (i) {
                10 -> key.findViewById<TextView>(R.id.numberText).text = "Del"
                11 -> {
                    lp.width = context.dpToPixel(75)
                    key.findViewById<TextView>(R.id.numberText).text = "Done"
                }
                else -> key.findViewById<TextView>(R.id.numberText).text = i.toString()
            }

            findViewById<FlexboxLayout>(R.id.flexBox).addView(key, lp)
        }

        prefer = context?.getSharedPreferences("whyCallDefault1", Context.MODE_PRIVATE)
        // The !! throws when prefer is null, which happens when context is null.
        showType = prefer?.getInt("dialog_type",0)!!
        pwd= prefer?.getString("pwd","")

        // Mode 0 hides the password field; any other mode shows it and lets a tap on it reveal the
        // keypad.
        if(showType==0){
            findViewById<TextView>(R.id.password).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.password).visibility = View.VISIBLE
            findViewById<TextView>(R.id.password).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Only acts while the pad is hidden: scale is reset to 0 so the pad grows to
                    // full size over 300 ms.
                    if(findViewById<FlexboxLayout>(R.id.flexBox).visibility!=View.VISIBLE){
                        findViewById<FlexboxLayout>(R.id.flexBox).scaleX =0f
                        findViewById<FlexboxLayout>(R.id.flexBox).scaleY =0f
                        findViewById<FlexboxLayout>(R.id.flexBox).visibility = View.VISIBLE
                        ViewCompat.animate(findViewById<FlexboxLayout>(R.id.flexBox)).scaleX(1f).scaleY(1f).setDuration(300).start()
                    }
                }
            })
        }

        val nativeAd = NativeAd(context, "YOUR_FB_PLACEMENT_ID")
        nativeAd.setAdListener(object : AdListener{
            // A click on the ad closes the overlay.
            override fun onAdClicked(p0: Ad?) {
                if (context != null) {
                    Log.d("khd","remove onAdClicked")
                    OutGoingCallReceiver.WindowManagerObj.getInstance(context).removeView(this@DialogView)
                }
            }

            override fun onError(p0: Ad?, p1: AdError?) {
                Log.d("khd","fb ad load fail")
            }

            override fun onAdLoaded(p0: Ad?) {
                // Binds the ad to the action button, with the container listed as clickable.
                nativeAd.registerViewForInteraction( findViewById<Button>(R.id.actionBtn), listOf<View>(findViewById<RelativeLayout>(R.id.adContainer)))
                findViewById<TextView>(R.id.adTitle).text =  nativeAd.adTitle
                findViewById<TextView>(R.id.adDescription).text = nativeAd.adBody

                // The call-to-action and the animations wait until the cover image has loaded into
                // the KenBurnsView.
                Glide.with(context).load(nativeAd.adCoverImage.url).into(object : ViewTarget<ImageView, Drawable>(findViewById<KenBurnsView>(R.id.kenBurnsView)) {
                    override fun onResourceReady(drawable: Drawable?, transition: Transition<in Drawable>?) {
                        findViewById<Button>(R.id.actionBtn).visibility = View.VISIBLE
                        findViewById<Button>(R.id.actionBtn).text = nativeAd.adCallToAction
                        // Waits 2100 ms (1500 + 600), then loops forever: it scales the button to
                        // 1.1 and back, with each 550 ms animation inside a 600 ms step, so one
                        // pulse takes 1200 ms.
                        val job = launch(UI) {
                            delay(1500)
                            delay(600)
                            while (true) {
                                ViewCompat.animate(findViewById<Button>(R.id.actionBtn)).scaleY(1.1f).scaleX(1.1f).setDuration(550).start()
                                delay(600)
                                ViewCompat.animate(findViewById<Button>(R.id.actionBtn)).scaleY(1f).scaleX(1f).setDuration(550).start()
                                delay(600)
                            }
                        }

                        // Kept so the endless loop can be cancelled when the view leaves the
                        // window.
                        jobs += job

                        findViewById<KenBurnsView>(R.id.kenBurnsView).setImageDrawable(drawable)
                        // Pans the image with random 1500 ms linear transitions.
                        findViewById<KenBurnsView>(R.id.kenBurnsView).setTransitionGenerator(RandomTransitionGenerator(1500, LinearInterpolator()))

                        // Scales the ad container vertically to full size with an overshoot.
                        ViewCompat.animate(findViewById<RelativeLayout>(R.id.adContainer)).scaleY(1f).setDuration(400).setInterpolator(OvershootInterpolator()).start()
                        findViewById<RelativeLayout>(R.id.adContainer).addView(AdChoicesView(context, nativeAd, true))
                    }
                })

                // The ad icon is circle-cropped.
                Glide.with(context).load(nativeAd.adIcon.url).apply(RequestOptions.circleCropTransform()).into(findViewById<ImageView>(R.id.adIcon))
            }

            override fun onLoggingImpression(p0: Ad?) {
            }
        } )

        nativeAd.loadAd()
    }

    /**
     * Only the display work waits for the callback, which runs after the asynchronous contact
     * lookup; this.phoneNumber is set at once.
     */
    @SuppressLint("MissingPermission")
    fun setInfo(phoneNumber: String) {
        this.phoneNumber = phoneNumber

        getDisplayName { displayName, formatPhoneNumber ->
            if (displayName != "") {
                findViewById<TextView>(R.id.textView2).text = displayName
                findViewById<TextView>(R.id.textView3).text = formatPhoneNumber
            } else {
                findViewById<TextView>(R.id.textView2).text = formatPhoneNumber
                findViewById<TextView>(R.id.textView3).text = formatPhoneNumber
            }

            // The listeners are attached only inside the callback, so the buttons do nothing until
            // the lookup finishes.
            findViewById<Button>(R.id.button).setOnClickListener(object :OnClickListener{
                override fun onClick(p0: View?) {
                    if (context != null) {
                        Log.d("khd","remove button click")
                        OutGoingCallReceiver.WindowManagerObj.getInstance(context).removeView(this@DialogView)
                    }
                }
            })
            findViewById<Button>(R.id.button2).setOnClickListener(object :OnClickListener{
                override fun onClick(p0: View?) {
                    call()
                }
            })

            // Fades the view from transparent to opaque over 500 ms.
            alpha = 0f
            visibility = View.VISIBLE
            ViewCompat.animate(this).alpha(1f).setDuration(500).start()
        }
    }

    @SuppressLint("MissingPermission")
    fun call() {
        // In mode 1 a wrong entry shows a toast, clears the field and keeps the overlay open; for
        // example, pwd "1234" with "123" typed is rejected.
        if(showType==1&& pwd != findViewById<TextView>(R.id.password).text.toString()){
            Toast.makeText(context,"wrong",Toast.LENGTH_SHORT).show()
            findViewById<TextView>(R.id.password).text=""
        } else {
            if (context != null) {
                // Companion flag recording that this dialog placed the call.
                DIALOG_CALLED = true
                Log.d("khd","remove call")
                // The overlay is removed before the call intent starts.
                OutGoingCallReceiver.WindowManagerObj.getInstance(context).removeView(this)

                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel:$phoneNumber")
                // NEW_TASK lets the call activity start from a context that may not be an
                // Activity.
                callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(callIntent)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d("khd","onDetachedFromWindow")
        // The jobs list itself is not cleared.
        jobs.forEach {
            it.cancel()
        }
    }

    /**
     * Formats the number for the default locale's country on API 21 and above. It then queries
     * phone rows whose NUMBER equals either the raw or the formatted form. The callback receives
     * the first row's display name, or "" if none, along with the formatted number; for example,
     * "5551234567" matches a contact saved as either that or its formatted form.
     */
    private fun getDisplayName(callback: (contactName: String, phoneNumber: String) -> Unit) {
        var phoneNumberFormatted = phoneNumber

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneNumberFormatted = PhoneNumberUtils.formatNumber(phoneNumberFormatted, Locale.getDefault().country)
        }

        var displayName = ""
        val loader = CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                "${ContactsContract.CommonDataKinds.Phone.NUMBER} = ? or ${ContactsContract.CommonDataKinds.Phone.NUMBER} = ?", arrayOf(phoneNumber, phoneNumberFormatted), null)
        // Runs on load completion and closes the cursor. The callback is invoked even when the
        // cursor is null or empty, in which case the name stays "".
        loader.registerListener(0, Loader.OnLoadCompleteListener<Cursor> { _, cursor ->
            cursor?.run {
                if (moveToFirst()) {
                    displayName = getString(getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY))
                }

                close()
            }

            callback.invoke(displayName, phoneNumberFormatted)
        })
        // Loading is asynchronous, so this returns before the callback runs.
        loader.startLoading()
    }

    companion object {
        /**
         * Static so it can be read from Java as a plain field.
         */
        @JvmStatic
        var DIALOG_CALLED = false
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            // Every back-key event, down or up, removes the overlay, and the event is still passed
            // on to super.
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                Log.d("khd","remove dispatchKeyEvent")
                OutGoingCallReceiver.WindowManagerObj.getInstance(context).removeView(this)
            }
        }

        return super.dispatchKeyEvent(event)
    }

}
