/*
 * Extension helpers used across the app: a one-shot layout callback for views, date parsing,
 * dp/pixel conversion, JSONArray flattening, display size and form POST requests. The helpers
 * share no state. Only the request helpers leave the calling thread, by running a blocking request
 * inside a coroutine.
 */
package com.torlerio.wallpaerkotlin.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANResponse
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Calls f once, on the first layout pass unless width and height are both 0. The listener removes
 * itself before calling f, so later layouts never call it again.
 */
inline fun <T: View> T.afterMeasured(crossinline f: T.(Int, Int) -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            if(width==0 && height==0) return

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
                viewTreeObserver.removeGlobalOnLayoutListener(this)
            }

            f(width, height)
        }
    })
}

/**
 * Keeps only the digits and reads them as milliseconds since the epoch, so "/Date(1500000000000)/"
 * gives Date(1500000000000).
 */
fun String.netDateFormatToKotlin(): Date? {
    var digits = this.replace("[^0-9]".toRegex(), "")

    return if (digits != null) Date(digits.toLong()) else null
}

fun Context.wallPrefer(): SharedPreferences = getSharedPreferences("wallDefaultPrefer", Context.MODE_PRIVATE)

/**
 * Resolves the receiver as a string resource id to get the URL, then posts param as form fields on
 * CommonPool. A JSONObject type uses the JSON executor; any other type is parsed by Gson through
 * its TypeToken. The Deferred yields null if the request fails or has no result.
 */
suspend private fun <T> Int.http(type: Class<T>, context: Context, param:HashMap<String, String>? = HashMap()): Deferred<T?> {
    val url = context.getString(this)
    return async(CommonPool){
        val response: ANResponse<T> = if(type == JSONObject::class.java) {
            AndroidNetworking.post(url)
                    .addBodyParameter(param)
                    .build()
                    .executeForJSONObject() as ANResponse<T>
        }else {
            AndroidNetworking.post(url)
                    .addBodyParameter(param)
                    .build()
                    .executeForParsed<T>(TypeToken.get(type))
        }

        return@async if (response.isSuccess && response.result != null) response.result else null
    }
}

/**
 * Same request flow as the resource-id variant, except that the receiver is the URL itself.
 */
private suspend fun <T> String.http(type: Class<T>, context: Context, param:HashMap<String, String>? = HashMap()): Deferred<T?> {
    val url = this
    return async(CommonPool){
        val response: ANResponse<T> = if(type == JSONObject::class.java) {
            AndroidNetworking.post(url)
                    .addBodyParameter(param)
                    .build()
                    .executeForJSONObject() as ANResponse<T>
        }else {
            AndroidNetworking.post(url)
                    .addBodyParameter(param)
                    .build()
                    .executeForParsed<T>(TypeToken.get(type))
        }

        return@async if (response.isSuccess && response.result != null) response.result else null
    }
}

/**
 * Divides by screen density and rounds, so 75 px at density 2.0 gives 37.5, rounded to 38.
 * Negative values are returned unchanged.
 */
fun Context.pixelToDp(pixel: Int): Int {
    var displayMetrics = resources.displayMetrics

    if (pixel >= 0) {
        return Math.round(pixel / displayMetrics.density)
    } else {
        return pixel
    }
}

/**
 * Multiplies by density and rounds, so 16 dp at density 1.5 gives 24 px. Negative values pass
 * through unchanged.
 */
fun Context.dpToPixel(dp:Int): Int {
    var displayMetrics = resources.displayMetrics

    if(dp >= 0){
        return Math.round(dp * displayMetrics.density)
    } else {
        return dp
    }
}

/**
 * An empty array gives an empty list, since 0..-1 has no steps. Elements that are not objects are
 * added as null by optJSONObject.
 */
fun JSONArray.toList(): ArrayList<JSONObject> {
    val list = arrayListOf<JSONObject>()
    for (i in 0..(this.length() - 1)) {
        list.add(this.optJSONObject(i))
    }

    return list
}

fun WindowManager.windowSize(): Point {
    val size = Point()
    defaultDisplay.getSize(size)

    return size
}
