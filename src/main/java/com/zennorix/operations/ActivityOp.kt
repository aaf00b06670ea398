/*
 * Helpers for Android activities: checking activity results, opening email and text-share
 * choosers, hiding the action bar and keyboard, measuring the screen and action bar, swapping
 * fragments in a container, finishing with a result and reading activity meta-data. Both public
 * ActivityOp overloads call one private check and differ only in whether the returned intent must
 * be non-null. The extension functions share no state. Each one acts directly on the receiver's
 * window, package manager or support fragment manager.
 */
package com.zennorix.operations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat

import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.app.AbstractFragment
import com.zennorix.views.PopUp

object ActivityOp {

    @JvmStatic
    fun isActivityResult(correctRequestCode: Int, receivedRequestCode: Int, receivedResultCode: Int,
                         intent: Intent?) =
            isActivityResult(correctRequestCode, receivedRequestCode, receivedResultCode, intent, false)

    @JvmStatic
    fun isActivityResult(correctRequestCode: Int, receivedRequestCode: Int,
                         receivedResultCode: Int) =
            isActivityResult(correctRequestCode, receivedRequestCode, receivedResultCode, null, true)

    /**
     * Matches only when the result code is RESULT_OK and both request codes are equal. The
     * three-argument overload sets isIntentNullable, so the intent is never examined. The
     * four-argument overload also needs intent.ifNullLog() to return false.
     */
    private fun isActivityResult(correctRequestCode: Int, receivedRequestCode: Int,
                                 receivedResultCode: Int, intent: Intent?,
                                 isIntentNullable: Boolean) =
            receivedResultCode == Activity.RESULT_OK && correctRequestCode == receivedRequestCode &&
                    (isIntentNullable || !intent.ifNullLog())
}

fun Activity.sendEmail(
        chooserTitle: Any, subject: Any, content: Any?,
        vararg tos: String
) {
    val subjectT = getCharSequence(subject)
    val contentT = getCharSequence(content)
    val chooserTitleT = getCharSequence(chooserTitle)

    // The mailto: URI with ACTION_SENDTO limits the chooser to apps that handle mailto links. The
    // vararg recipients go into EXTRA_EMAIL as a String array.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, tos)
            .putExtra(Intent.EXTRA_SUBJECT, subjectT)
            .putExtra(Intent.EXTRA_TEXT, contentT)
    startActivity(Intent.createChooser(intent, chooserTitleT))
}

/**@param title:String/Int*/
fun Activity.sendTextToApp(content: Any?, appPackageName: String? = null,
                           appName: Any? = null, title: Any? = null,
                           extraSettings: ((ShareCompat.IntentBuilder).() -> Unit)? = null
): Boolean {
    val contentT = getCharSequence(content)
    val titleT = getCharSequence(title) ?: getText(R.string.title_share_with)
    val builder = ShareCompat.IntentBuilder.from(this)
            .setChooserTitle(titleT)
    contentT?.let { builder.setText(contentT) }
    val intent = builder.intent
    intent.putExtra(Intent.EXTRA_TITLE, titleT)
    // When extraSettings is given it runs on the builder and returns Unit, which is not null, so
    // setType("text/plain") runs only when no lambda is passed.
    extraSettings?.invoke(builder) ?: builder.setType("text/plain")

    //Check whether the app is installed
    if (!isEmpty(appPackageName, appName)) {
        // getPackageInfo throws when the package is absent. The catch shows a toast naming appName
        // and returns false before any chooser starts.
        try {
            packageManager.getPackageInfo(appPackageName!!, PackageManager.GET_META_DATA)
        } catch (e: Throwable) {
            Logcat.e(e)
            val s = getString(R.string.msg_error_app_not_installed, getCharSequence(appName))
            PopUp.showShortToast(this, s)
            return false
        }
        intent.setPackage(appPackageName)
    }

    builder.startChooser()
    return true
}

fun Activity.hideActionBar() {
    // requestFeature has to be called before the window's content is set, or the platform throws.
    window.requestFeature(Window.FEATURE_ACTION_BAR)
    actionBar?.hide()
}

fun Activity.hideSoftInput() {
    // When no view has focus there is no window token to use, so it returns early.
    if (currentFocus.ifNullLog()) return

    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(
                    currentFocus!!.windowToken, 0
            )
}

/**
 * Returns [width, height] in pixels of the default display, for example intArrayOf(1080, 1920).
 */
fun Activity.getScreenSize() = with(DisplayMetrics()) {
    windowManager.defaultDisplay.getMetrics(this)
    intArrayOf(widthPixels, heightPixels)
}

fun Activity.getActionBarHeight(): Int {
    val tv = TypedValue()
    return if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        // Converts the theme's complex dimension to pixels, so 56dp at density 3.0 gives 168.
        // Returns -1 when the attribute does not resolve.
        TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    } else -1
}

/**@see [PopUp.showErrorMsgDialog]*/
fun Activity.ifNullLogShowErrorAndFinish(vararg objects: Any?): Boolean {
    // Stops at the first argument for which ifNullLog() is true, shows a dialog that finishes the
    // activity and returns true. With no such argument, or no arguments at all, it returns false.
    objects.forEach { if (it.ifNullLog()) {
        PopUp.showErrorMsgDialog(this, PopUp.getListenerFinishActivity(this),
                R.string.msg_error_unknown)
        return true
    }}
    return false
}

fun Activity.disableScreenShot() {
    window.setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE)
}

fun AppCompatActivity.replaceFragment(fragment: AbstractFragment,
                                      fragmentCur: AbstractFragment?,
                                      containerResId: Int,
                                      isAddingToBackStack: Boolean) =
        replaceFragment(fragment, null, fragmentCur, containerResId, isAddingToBackStack)

fun AppCompatActivity.replaceFragment(fragment: AbstractFragment,
                                      fragmentTag: String?,
                                      fragmentCur: AbstractFragment?,
                                      containerResId: Int,
                                      isAddingToBackStack: Boolean): AbstractFragment {
    // Passing the instance that is already current does nothing and returns it unchanged.
    if (fragmentCur != null && fragmentCur == fragment)
        return fragment
    val tag = if (fragmentTag.isEmpty()) fragment.javaClass.name else fragmentTag

    /**[tag] won't pop same fragment when it's not in [SupportFragmentManager]*/
    if (isAddingToBackStack && tag != null && supportFragmentManager.findFragmentByTag(tag) != null)
        // When the tagged fragment is already known, the back stack is popped to its entry instead
        // of committing a new transaction. Flag 0 keeps that entry itself on the stack.
        supportFragmentManager.popBackStackImmediate(tag, 0)
    else with(supportFragmentManager.beginTransaction()) {
        // The slide animations are set only when a current fragment is being replaced.
        fragmentCur?.let {
            setCustomAnimations(
                    R.anim.slide_in_from_top,
                    R.anim.slide_out_to_bottom,
                    R.anim.slide_in_from_top,
                    R.anim.slide_out_to_bottom
            )
        }
        // The tag is used for both the fragment and the back stack name only when adding to the
        // back stack.
        if (isAddingToBackStack)
            replace(containerResId, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
        else replace(containerResId, fragment)
                .commit()
    }
    // The activity title is updated on every path except the same-instance early return, including
    // after a pop.
    fragment.getTitle(this)?.let { title = it }
    return fragment
}

fun Activity.setResultAndFinish(intentReturn: Intent) {
    setResult(Activity.RESULT_OK, intentReturn)
    finish()
    // Called after finish() so these animations apply to the closing transition.
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
}

/**@param keyOrItsResId:Int/String*/
fun Activity.getMetaData(keyOrItsResId: Any?): Any? {
    if (keyOrItsResId.ifEmptyLog()) return null
    // Any throwable, such as an unknown component or a missing meta-data bundle, is logged and
    // gives null.
    return try {
        packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
                .metaData[getString(keyOrItsResId)]
    } catch (e: Throwable) {
        Logcat.e(e)
        null
    }
}
