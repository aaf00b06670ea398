/*
 * Extension functions on Context that wrap common platform chores: turning text or resource ids
 * into strings, resolving theme attributes, starting activities with a slide animation, checking
 * permissions, storage, location and foreground state, and reading device or package details. Each
 * function stands alone, and they share no state beyond the Context they are called on. Many of
 * them catch failures, pass them to Logcat and return null, false, an empty string or -1 instead
 * of throwing. waitAndRun is the only function that runs work later: it polls a Condition off the
 * main thread, then returns to the main thread to run the callback.
 */
package com.zennorix.operations

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zennorix.Condition
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.views.PopUp

import java.security.MessageDigest
import java.util.Locale

import kotlin.system.exitProcess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.androidannotations.api.builder.ActivityIntentBuilder

/**
 * An Int is read through getText, so styled spans in the resource are kept. Any type other than
 * null, CharSequence or Int throws UnsupportedOperationException.
 */
fun Context.getCharSequence(text: Any?): CharSequence? {
    return when (text) {
        null -> null
        is CharSequence -> text
        is String -> text
        is Int -> getText(text)
        else -> throw UnsupportedOperationException()
    }
}

/**
 * Uses the same dispatch as getCharSequence but flattens the result to a plain String. In the Int
 * branch, the framework member getString(Int) is called rather than this extension, because
 * members win over extensions.
 */
fun Context.getString(text: Any?): String? {
    return when (text) {
        null -> null
        is CharSequence -> text.toString()
        is String -> text
        is Int -> getString(text)
        else -> throw UnsupportedOperationException()
    }
}

/**
 * Resolves with resolveRefs true, so an attribute that points to a color resource yields the final
 * ARGB value. The result of resolveAttribute is ignored, so an attribute missing from the theme
 * gives whatever the untouched TypedValue holds.
 */
fun Context.getColorFromAttribute(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

/**
 * Returns the whole TypedValue, so callers can read its type, resourceId or dimension data instead
 * of only data.
 */
fun Context.getTypeValueFromAttribute(@AttrRes attr: Int): TypedValue {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue
}

fun Context.getDrawableFromAttribute(@AttrRes attr: Int): Drawable? {
    val styledAttributes = obtainStyledAttributes(
        intArrayOf(attr)
    )
    // Index 0 matches the single attribute passed in. recycle must come after getDrawable, because
    // the TypedArray cannot be read once it is recycled.
    val drawable = styledAttributes.getDrawable(0)
    styledAttributes.recycle()
    return drawable
}

fun Context.getAppLink(): String {
    // Puts the package name into the store URL. For package com.example.app, the result ends with
    // ?id=com.example.app.
    return CharSequenceOp.format("https://play.google.com/store/apps/details?id=%s", packageName)!!
}

fun Context.getSharedPreferencesEditor(name: String): SharedPreferences.Editor? {
    // Opens the named private preferences file and returns an editor. Callers still need apply or
    // commit for changes to persist.
    return getSharedPreferences(name, Context.MODE_PRIVATE).notNull()?.edit()
}

fun Context.sendHeartBeat() {
    // Both broadcasts are sent with no extras and no receiver permission.
    this.sendBroadcast(Intent("com.google.android.intent.action.GTALK_HEARTBEAT"))
    this.sendBroadcast(Intent("com.google.android.intent.action.MCS_HEARTBEAT"))
}

fun Context.isInternalStorageSizeLow(thresholdInBytes: Long): Boolean {
    // Compares the free bytes on the volume that holds filesDir. With a threshold of 50000000 and
    // 40000000 bytes free, the result is true.
    return filesDir.freeSpace < thresholdInBytes
}

/**
 * Starts the activity built by [nextActivityIntentBuilder] with a slide animation and,
 * if this is an [Activity] and [isFinishingCurActivity] is set, finishes it.
 */
fun Context.startActivity(nextActivityIntentBuilder: ActivityIntentBuilder<*>, isFinishingCurActivity: Boolean = true) {
    // When ifNullLog() reports true, nothing is started and the current activity is not finished
    // either.
    if (nextActivityIntentBuilder.ifNullLog()) return
    nextActivityIntentBuilder.start()
        .withAnimation(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    if (this is Activity && isFinishingCurActivity) finish()
}

fun Context.startActivityForResult(nextActivityIntentBuilder: ActivityIntentBuilder<*>, requestCode: Int) {
    // Unlike startActivity, this never finishes the current screen, since the result must be
    // delivered back to it.
    nextActivityIntentBuilder.startForResult(requestCode).withAnimation(
        R.anim.slide_in_from_right,
        R.anim.slide_out_to_left
    )
}

/**
 * Logs the Base64 encoded SHA hash of each signature of this app.
 */
fun Context.logHashKey() {
    try {
        val info = packageManager.getPackageInfo(
            applicationContext.packageName,
            PackageManager.GET_SIGNATURES
        )
        for (signature in info.signatures) {
            // A fresh digest is made for each signature, so each logged hash covers one signature
            // alone.
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            val hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT)
            Logcat.i(hashKey)
        }
    } catch (e: Throwable) {
        Logcat.e(e)
    }
}

fun Context.isAllPermissionsGranted(vararg permissions: String): Boolean {
    // Before M, permissions are granted at install time, so true is returned. True is also
    // returned when ifEmptyLog reports the vararg as empty.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    if (ifEmptyLog(*permissions)) return true
    // Stops at the first denied permission. For CAMERA and RECORD_AUDIO with only CAMERA granted,
    // the loop returns false on the second entry.
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            return false
    }
    return true
}

/**
 * Wraps the action in an Intent and posts it inside this process through LocalBroadcastManager,
 * only when notEmpty hands it to the lambda.
 */
fun Context.sendLocalBroadcast(action: String) =
    action.notEmpty { LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(it)) }

fun Context.waitAndRun(
    progressDialogMsgOrItsResId: Any?, condition: Condition,
    runnable: () -> Unit
) {
    if (ifNullLog(condition, runnable)) return
    // When the condition already holds, runnable runs at once on the caller's thread and no dialog
    // is shown.
    if (condition.isTrue()) {
        runnable()
    } else {
        // A dialog is shown only when a message or resource id is given. Otherwise pd stays null
        // and the dismiss call is skipped.
        val pd = progressDialogMsgOrItsResId?.let {
            PopUp.showProgressingDialog(this, progressDialogMsgOrItsResId)
        }
        GlobalScope.launch {
            // Polls every 222 ms on the default background dispatcher. If the condition never
            // becomes true, the loop keeps running and the dialog stays open.
            while (!condition.isTrue()) {
                delay(222)
            }
            // Switches to the main thread so that runnable may touch views. The dialog is
            // dismissed only after runnable returns.
            withContext(Dispatchers.Main) {
                runnable()
                pd?.dismiss()
            }
        }
    }
}

@Suppress("DEPRECATION")
fun Context.getPathFromUri(uri: Uri): String? {
    if (uri.ifNullLog()) return null
    val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
    val cursor = CursorLoader(this, uri, projection, null, null, null).loadInBackground()
    // When no cursor is returned, the raw path of the URI is used instead of a media-store path.
    // The cursor is closed even when the column lookup throws; a cursor with no row gives null.
    return if (cursor != null) cursor.use {
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
        if (cursor.moveToFirst()) cursor.getString(column_index) else null
    } else {
        uri.path
    }
}

fun Context.getAddressFromLatLng(lat: Double, lng: Double): String? {
    var addressText: String? = null
    val geocoder = Geocoder(this, Locale.getDefault())
    val addresses = try {
        // Asks for at most one address.
        geocoder.getFromLocation(lat, lng, 1)
    } catch (e: Throwable) { // Catch network and other errors.
        Logcat.e(e)
        return null
    }
    if (addresses.ifEmptyLog()) return null
    try {
        // Only the first line of the first address is used. A failure here leaves addressText
        // null.
        addressText = addresses[0].getAddressLine(0)
    } catch (e: Throwable) {
        Logcat.e(e)
    }
    return addressText
}

fun Context.getAppVersionName(): String? {
    return try {
        // On NameNotFoundException an empty string is returned, not null.
        packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        Logcat.e(e)
        ""
    }
}

fun Context.getCountryISO(): String? {
    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Returns the SIM country code as the platform reports it, with no fallback to the network or
    // locale country.
    return tm.simCountryIso
}

@SuppressLint(
    "PrivateApi",
    "HardwareIds"
)
fun Context.getDeviceId(): String? {
    var deviceId: String? = null
    try {
        @Suppress("DEPRECATION")
        deviceId = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
    } catch (e: Throwable) {
        Logcat.e(e)
    }
    if (deviceId == null) {
        try {
            deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Throwable) {
            Logcat.e(e)
        }
    }
    return deviceId
}

fun Context.getPx(dp: Float): Int {
    // The result is truncated, not rounded: 10 dp at density 2.75 gives 27.5, returned as 27.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
}

fun Context.getDp(px: Int): Float {
    // The inverse of getPx, without rounding: 27 px at density 2.75 gives about 9.82 dp.
    return px / resources.displayMetrics.density
}

fun Context.isAnyLocationServiceProviderEnabled(): Boolean {
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // True if either the network or the GPS provider is enabled; no other provider is checked.
    return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(
        LocationManager.GPS_PROVIDER
    )
}

/**
 * Returns true only if the top activity of the first task belongs to this package; the package
 * names are compared case-insensitively. From M on, the tasks listed are this app's own, so the
 * process must also be in the foreground.
 */
fun Context.isAppForeground(): Boolean {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    if (am.ifNullLog()) return false
    val cn = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        @Suppress("DEPRECATION")
        val rs = am.getRunningTasks(Int.MAX_VALUE)
        if (rs.ifEmptyLog()) return false
        val topTask = rs[0]
        if (topTask.ifNullLog()) return false
        topTask.topActivity
    } else {
        // getMyMemoryState fills the passed-in info with this process's importance. Anything other
        // than IMPORTANCE_FOREGROUND returns false before any task is read.
        val process = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return false
        val tasks = am.appTasks
        if (tasks.ifEmptyLog()) return false
        val topTask = tasks[0]
        if (topTask.ifNullLog()) return false
        val taskInfo = topTask.taskInfo
        if (taskInfo.ifNullLog()) return false
        taskInfo.topActivity
    }
    if (cn.ifNullLog()) return false
    // The !! cannot fail here, because the previous check returned on a null cn.
    return cn!!.packageName.notEmptyOrLog().equals(applicationContext.packageName, true)
}

fun Context.openAppInfo(namePackage: String) {
    if (namePackage.ifNullLog()) return
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // For com.example.app, the data becomes package:com.example.app, the URI form that the app
    // details screen takes.
    val uri = Uri.parse("package:" + namePackage)
    intent.data = uri
    this.startActivity(intent)
}

/**
 * Opens this app's page in the market app.
 */
fun Context.launchMarket(): Boolean {
    return launchMarket(applicationContext.packageName)
}

fun Context.launchMarket(namePackage: String): Boolean {
    if (namePackage.ifEmptyLog()) return false
    // Returns false, after logging, when no app handles the market URI. True means only that the
    // activity was started.
    val uri = Uri.parse("market://details?id=$namePackage")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        Logcat.e(e)
        return false
    }
    return true
}

fun Context.phoneCall(num: String, errorMsgOrItsId: Any?, isCallingDirectly: Boolean) {
    if (num.isEmpty()) {
        // An empty number starts nothing and shows a toast with errorMsgOrItsId, or the default
        // error string when that is empty.
        PopUp.showShortToast(this, if (errorMsgOrItsId.isEmpty()) R.string.msg_error_unable_to_call else errorMsgOrItsId)
        return
    }
    this.startActivity(
        Intent(
            if (isCallingDirectly) Intent.ACTION_CALL else Intent.ACTION_DIAL,
            Uri.parse("tel:$num")
        )
    )
}

fun Context.getAppVersion(): Int {
    return try {
        // versionCode is read as an Int, and -1 is returned on any failure.
        packageManager.getPackageInfo(applicationContext.packageName, 0).versionCode
    } catch (e: Throwable) {
        Logcat.e(e)
        -1
    }
}

fun Context.restartApplication() {
    val intent = packageManager.getLaunchIntentForPackage(applicationContext.packageName)
    if (intent.ifNullLog()) return
    // CLEAR_TOP removes any activities above the launcher activity from the stack. exitProcess(0)
    // then ends this process right after the start request.
    intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    exitProcess(0)
}
