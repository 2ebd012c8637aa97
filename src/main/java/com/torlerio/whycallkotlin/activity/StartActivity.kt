/*
 * Runs a splash screen and a two-option picker for a dialog type. In onCreate it parks two splash
 * texts off-screen, wires the option cards, and chains the runtime-permission request with an
 * overlay-permission check. An emitted 2 starts splashAnimation, which slides the texts in, fades
 * and removes the splash, then highlights the stored type. A negative value finishes the activity.
 * If the overlay settings screen had to be opened, isSettingStart makes onResume choose between
 * the splash and finish(). The preferences file "whyCallDefault1" holds "dialog_type" (0 or 1) and
 * "pwd". Option 1 is only applied after passwordDialog succeeds.
 */
package com.torlerio.whycallkotlin.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.elmargomez.typer.Typer
import com.flyco.labelview.LabelView
import com.jakewharton.rxbinding2.view.RxView
import com.rengwuxian.materialedittext.MaterialEditText
import com.torlerio.wallpaerkotlin.util.windowSize
import com.torlerio.whycallkotlin.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

class StartActivity : PermissionsActivity() {

    /**
     * Set only when the overlay settings screen is launched from windowManagerPermission, so that
     * onResume knows to check the result.
     */
    var isSettingStart=false
    private lateinit var sharedPrefer: SharedPreferences
    /**
     * Runtime permissions handed to the inherited requestPermissionsObservable, which runs before
     * the overlay check.
     */
    private var permissions = arrayOf(Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // One preferences file serves both labelCtr ("dialog_type") and passwordDialog ("pwd").
        sharedPrefer = getSharedPreferences("whyCallDefault1", Context.MODE_PRIVATE)

        Log.d("khd","prefer : contains :  "+sharedPrefer.contains("dialog_type")+"  ,   "+sharedPrefer.getInt("dialog_type",0))
        // Read once here; both layout listeners below capture its x to compute their off-screen
        // offsets.
        val screenSize= windowManager.windowSize()
        findViewById<TextView>(R.id.splashTv1).run {
            viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The listener can fire before measurement, when width and height are
                            // still 0; removing it after the first real layout means the offset is
                            // applied exactly once.
                            if (width != 0 || height != 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                } else {
                                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                                }
                                // For a horizontally centred view this puts its right edge at the
                                // left screen edge, e.g. x 1080 and width 400 give -(540+200) =
                                // -740.
                                translationX=
                                        -(screenSize.x/2f+width/2f)
                            }
                        }
                    })
        }
        findViewById<TextView>(R.id.splashTv2).run {
            viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (width != 0 || height != 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                } else {
                                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                                }
                                    // Mirror of splashTv1: with x 1080 and width 400 it shifts
                                    // +740, just past the right edge.
                                    translationX=
                                            screenSize.x/2f+width/2f
                            }
                        }
                    })
        }
        findViewById<TextView>(R.id.splashTv1).typeface =Typer.set(this).getFont("Roboto-Bold.ttf");
        findViewById<TextView>(R.id.splashTv2).typeface =Typer.set(this).getFont("RobotoCondensed-Bold.ttf");

        setUI()
        // concat subscribes to the overlay check only after the permission observable completes,
        // so overlay is asked last. Values other than negatives and 2 are ignored.
        val disposable= Observable.concat(requestPermissionsObservable(permissions),windowManagerPermission())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    Log.d("khd","onnext -- "+it)
                    if(it<0){
                        finish()
                    }else if(it==2){
                        splashAnimation()
                    }
                })
        disposables.add(disposable)
    }


    @SuppressLint("NewApi")
    private fun windowManagerPermission(): Observable<Int> {
        // Emits 2 at once below API 23 or when overlay drawing is already allowed. Otherwise it
        // emits nothing here, and the outcome is decided in onResume.
        return Observable.create<Int> { emitter ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                emitter.onNext(2)
            } else {
                // overlay permission is granted on the system settings screen
                isSettingStart = true
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)))
            }
        }
    }

    private fun splashAnimation(){
        // delay suspends on the UI dispatcher rather than blocking, giving this timeline: wait 600
        // ms, slide text 1 in over 500 ms, wait 600 ms, bounce text 2 in over 700 ms, hold 2000
        // ms, then fade the splash.
        val job= launch(UI){
            delay(600L)
            ViewCompat.animate(findViewById(R.id.splashTv1)).translationX(0F).setDuration(500)
                    .setInterpolator(OvershootInterpolator()).start()
            delay(600)
            ViewCompat.animate(findViewById(R.id.splashTv2)).translationX(0F).setDuration(700)
                    .setInterpolator(BounceInterpolator()).start()
            delay(2000L)

            ViewCompat.animate(findViewById(R.id.splash)).alpha(0f).setDuration(500).start()
            // 550 ms outlasts the 500 ms fade, so the splash is removed only after it is
            // invisible.
            delay(550)
            findViewById<RelativeLayout>(R.id.container).removeView(findViewById<RelativeLayout>(R.id.splash))
            // readOnly is true so restoring the stored type does not write it back; with nothing
            // stored the default 0 highlights item1.
            labelCtr(sharedPrefer.getInt("dialog_type",0),
                    true)
        }
        // Kept in the inherited jobs collection alongside the Rx disposables.
        jobs+=job
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        // isSettingStart is never reset, so once the settings screen has been opened, every later
        // resume checks the overlay op again. The activity finishes unless the op is MODE_ALLOWED;
        // when it is, the splash plays (once it has been removed, only the stored type is shown again).
        if(isSettingStart){
            val opsMgr:AppOpsManager =getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode:Int = opsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), packageName)
            if(mode==AppOpsManager.MODE_ALLOWED){
                splashAnimation()
            }else{
                finish()
            }
        }
    }

    private fun setUI() {

        // Both cards reuse the same child ids, so each lookup inside apply is scoped to that
        // card's own view.
        findViewById<View>(R.id.item1).apply {
            findViewById<TextView>(R.id.title).text = "Normal"
        }
        findViewById<View>(R.id.item2).apply {
            findViewById<TextView>(R.id.title).text = "Password"
        }
        // A click on item1 maps to type 0, which is highlighted and saved immediately.
        var disposable= RxView.clicks(findViewById(R.id.item1))
                .map { 0 }
                .subscribe(object : Consumer<Int> {
                    override fun accept(type: Int) {
                        labelCtr(type, false)
                    }
                })
        disposables.add(disposable)

        // Type 1 is applied only when the dialog emits true. False emissions from short or
        // mismatched input leave the selection as it was. Each click opens a new dialog with its
        // own subscription.
        disposable= RxView.clicks(findViewById(R.id.item2))
                .map { 1 }
                .subscribe { type ->
                    disposables.add(passwordDialog().subscribe { if (it) labelCtr(type) })
                }
        disposables.add(disposable)

        findViewById<View>(R.id.item1).apply {
            findViewById<ImageView>(R.id.previewImage).setImageResource(
                    R.drawable.type1
            )
        }
        findViewById<View>(R.id.item2).apply {
            findViewById<ImageView>(R.id.previewImage).setImageResource(
                    R.drawable.type2
            )
        }

        findViewById<View>(R.id.item1).apply {
            findViewById<TextView>(R.id.description).text=getString(R.string.type1_description)
        }
        findViewById<View>(R.id.item2).apply {
            findViewById<TextView>(R.id.description).text=getString(R.string.type2_description)
        }
    }

    /**
     * showPwd goes straight into visibility, so callers must pass a View visibility constant such
     * as View.GONE; the copy is half size and centred in the given parent.
     */
    private fun addPreview(view: ViewGroup,showPwd:Int){
        val preView=layoutInflater.inflate(R.layout.dialog,null,false)
        preView.scaleX=.5f
        preView.scaleY=.5f
        preView.findViewById<TextView>(R.id.password).visibility=showPwd
        preView.findViewById<TextView>(R.id.password).isEnabled=false
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        view.addView(preView,lp)
    }

    /**
     * A type other than 0 or 1 changes no views, yet it is still saved when readOnly is false.
     */
    private fun labelCtr(type: Int,readOnly:Boolean= false) {
        when (type) {
            0 -> changeUI(findViewById(R.id.item1), findViewById(R.id.item2))
            1 -> changeUI(findViewById(R.id.item2), findViewById(R.id.item1))
        }

        // apply() writes asynchronously, so the in-memory value updates at once while the disk
        // write happens later.
        if(!readOnly)sharedPrefer.edit().putInt("dialog_type", type).apply()
    }

    //dialog type 0 : 일반 다이얼로그 , 1 : 비밀번호 필요한 경우
    fun passwordDialog(): Observable<Boolean> {
        // Inflated once per passwordDialog call; the builder inside create runs, and shows the
        // dialog, only when subscribed.
        val inputView: View =layoutInflater.inflate(R.layout.password_dialog,null,false)
        return Observable.create<Boolean> { emitter ->
            MaterialDialog.Builder(this)
                    .customView(inputView, false)
                    .positiveText(android.R.string.ok)
                    .autoDismiss(false)
                    .onPositive { dialog, _ ->
                        val val1= inputView.findViewById<MaterialEditText>(R.id.et1).text.toString()
                        val val2= inputView.findViewById<MaterialEditText>(R.id.et2).text.toString()
                        // autoDismiss(false) keeps the dialog open after a failure so the user can
                        // retry. For example, "12" fails the length rule, "1234"/"1243" fails the
                        // match, and "1234"/"1234" passes.
                        if(val1.length<4){
                            emitter.onNext(false)
                            Toast.makeText(applicationContext, R.string.pwd_length_msg, Toast.LENGTH_SHORT).show()
                        }else if(val1==val2){
                            dialog.dismiss()
                            Toast.makeText(applicationContext, R.string.completed, Toast.LENGTH_SHORT).show()
                            // Saved before emitting true, so "pwd" is already in preferences when
                            // the subscriber calls labelCtr.
                            sharedPrefer.edit().putString("pwd", val1).apply()
                            emitter.onNext(true)
                        }else {
                            Toast.makeText(applicationContext, R.string.pwd_not_same, Toast.LENGTH_SHORT).show()
                            emitter.onNext(false)
                        }
                    }
                    .show()
        }
    }

    /**
     * inView is highlighted (label shown, dark title, full scale) while outView is dimmed (label
     * hidden, light title, 0.9 scale). All animations last 300 ms, so they play together.
     */
    private fun changeUI(inView:View, outView:View){
        ViewCompat.animate(inView.findViewById<LabelView>(R.id.label)).alpha(1F)
                .setDuration(300L).start()
        ViewCompat.animate(outView.findViewById<LabelView>(R.id.label)).alpha(0F)
                .setDuration(300L).start()

        inView.findViewById<TextView>(R.id.title).setBackgroundColor(
                ContextCompat.getColor(applicationContext,R.color.primaryDarkColor))
        outView.findViewById<TextView>(R.id.title).setBackgroundColor(
                ContextCompat.getColor(applicationContext,R.color.primaryLightColor))

        ViewCompat.animate(inView).scaleX(1F).scaleY(1F).setInterpolator(LinearInterpolator())
                .setDuration(300L).start()
        ViewCompat.animate(outView).scaleX(0.9F).scaleY(0.9F).setInterpolator(LinearInterpolator())
                .setDuration(300L).start()
    }

}
