/*
 * Runs a suspend block on a background coroutine context, optionally shows a progress dialog
 * meanwhile, then returns to the main thread to dismiss the dialog, show an error message on
 * failure and call the completion callback. Calling run and then after starts the operation, and
 * start can also be called directly. isStartRunning stops a second start, and startTime sets how
 * long the dialog must stay visible.
 */
package com.zennorix.operations

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.delayAtLeast
import com.zennorix.exceptions.UserReadableException
import com.zennorix.views.PopUp
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Async Operation
 */
open class AsyncOp<T>(
  val context: Context,
  val progressingMsg: Any? = defaultProgressingMsg,
  val defaultErrorMsg: Any? = defaultDefaultErrorMsg,
  val asyncBlockContext: CoroutineContext = Dispatchers.IO,
  val minProgressDialogDisplayDuration: Long = defaultMinProgressDialogDisplayDuration,
  val minTextLenForErrorLongToast: Int = defaultMinTextLenForErrorLongToast,
  val minTextLenForErrorPopUp: Int = defaultMinTextLenForErrorPopUp
) {

  /**
   * These are mutable and are read only when constructor defaults are evaluated, so changing them
   * affects instances created afterwards, not existing ones.
   */
  companion object Default {
    var defaultMinProgressDialogDisplayDuration: Long = 999
    var defaultMinTextLenForErrorLongToast: Int = 44
    var defaultMinTextLenForErrorPopUp: Int = 99
    var defaultDefaultErrorMsg: Int = R.string.msg_error_unknown
    var defaultProgressingMsg: Int = R.string.msg_processing
  }

  private var asyncBlock : (suspend () -> T)? = null
  private var after: ((isSuccessful: Boolean, result: T?, error: Throwable?) -> Unit)? = null
  private var progressDialog : PopUp? = null
  /**
   * Never reset, so each instance can be started only once.
   */
  private var isStartRunning : Boolean = false
  private var startTime : Long = 0

  //Setting
  fun run(block: suspend () -> T): AsyncOp<T> {
    asyncBlock = block
    return this
  }

  /**
   * Starts the operation only if run was already called; if after comes first, start must be
   * called explicitly.
   */
  fun after(after: (isSuccessful: Boolean, result: T?, error: Throwable?) -> Unit): AsyncOp<T> {
    throwIfAlreadyStarted()
    this.after = after
    if (asyncBlock != null) {
      start()
    }
    return this
  }

  protected fun throwIfAlreadyStarted() {
    if(isStartRunning) throw Exception(ERROR_ALREADY_START)
  }

  fun start() {
    throwIfAlreadyStarted()
    isStartRunning = true
    startTime = SystemClock.elapsedRealtime()
    showProgressDialog()
    // Any Throwable from the block is logged and reported as a failure. Calling start without run
    // makes the !! throw inside this try, so it is also reported as a failure.
    GlobalScope.launch(asyncBlockContext) {
      var result : T? = null
      try {
        result = asyncBlock!!.invoke()
      } catch (e: Throwable) {
        Logcat.e(e)
        return@launch showResult(false, null, e)
      }
      showResult(true, result, null)
    }
  }

  protected suspend fun showResult(
    isSuccessful: Boolean,
    result: T?,
    error: Throwable?
  ) {
    // Holds back the result until the dialog has been visible for at least
    // minProgressDialogDisplayDuration since startTime.
    waitIfNeeded()
    val delay : Long? = null
    // UI work must run on the main thread. With the default IO context this is reached off it, so
    // the work is posted to Dispatchers.Main.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      dismissProgressDialog()
      // A null defaultErrorMsg hides all error UI, but after still receives the error.
      if (!isSuccessful && defaultErrorMsg != null) {
        showError(error)
      }
      after?.invoke(isSuccessful, result, error)
    } else {
      GlobalScope.launch(Dispatchers.Main) {
        if (delay != null) delay(delay)
        dismissProgressDialog()
        if (!isSuccessful && defaultErrorMsg != null) {
          showError(error)
        }
        after?.invoke(isSuccessful, result, error)
      }
    }
  }

  protected fun showError(error: Throwable?) {
    // Only a UserReadableException supplies its own message; for any other error null is passed,
    // and defaultErrorMsg is used when that yields no text.
    var msg = context.getCharSequence(if(error is UserReadableException) error.message else null)
    if(msg == null) msg = context.getCharSequence(defaultErrorMsg!!)
    msg?.let{ txt ->
      if(txt.length >= minTextLenForErrorPopUp) {
        PopUp.showMsgDialog(context, null, R.string.title_error, txt)
      } else if(txt.length >= minTextLenForErrorLongToast) {
        PopUp.showLongToast(context, txt)
      } else {
        PopUp.showShortToast(context, txt)
      }
    }
  }

  /**
   * A null progressingMsg shows no dialog and returns null, so waitIfNeeded adds no delay.
   */
  protected fun showProgressDialog (): Unit? = progressingMsg?.let { msg ->
    val delay : Long? = null
    if (Looper.myLooper() == Looper.getMainLooper()) {
      progressDialog = PopUp.showProgressingDialog(context, msg)
    } else {
      GlobalScope.launch(Dispatchers.Main) {
        if (delay != null) delay(delay)
        progressDialog = PopUp.showProgressingDialog(context, msg)
      }
    }
    Unit
  }

  fun dismissProgressDialog(): Unit? =
    if(isProgressDialogShowing()) {
      progressDialog!!.dismiss()
    } else null

  fun isProgressDialogShowing() : Boolean = progressDialog?.isShowing ?: false

  suspend fun waitIfNeeded (): Unit? {
    if(!isProgressDialogShowing()) return null
    return delayAtLeast(minProgressDialogDisplayDuration, startTime)
  }

}

/**
 * Message of the exception thrown when start or after is called on an operation that has already
 * started.
 */
const val ERROR_ALREADY_START = "Async already started."
