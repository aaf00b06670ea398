/*
 * Runs a block on the main, IO, default or a caller-given coroutine dispatcher through
 * GlobalScope, optionally after a delay in milliseconds. Each launch is tied to no lifecycle, so
 * it keeps running until the block returns. The one-argument overloads just forward a null delay.
 */
package com.zennorix.operations

import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun runInMainThread(
    delayInMillis: Long? = null,
    block: () -> Unit
) {
    // With no delay and the caller already on the main looper, the block runs inline and at once;
    // any delay, or a call from another thread, posts it to Dispatchers.Main instead.
    if (delayInMillis == null && Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        GlobalScope.launch(Dispatchers.Main) {
            delayInMillis?.let {
                delay(it)
            }

            block()
        }
    }
}

/**
 * Returns the launched Job, so a caller can cancel or join it; runInMainThread returns nothing.
 */
fun runInIoThread(
    delayInMillis: Long? = null,
    block: () -> Unit
) = GlobalScope.launch(Dispatchers.IO) {
    delayInMillis?.let {
        delay(it)
    }

    block()
}

fun runInDefaultThread(
    delayInMillis: Long? = null,
    block: () -> Unit
) = GlobalScope.launch(Dispatchers.Default) {
    delayInMillis?.let {
        delay(it)
    }

    block()
}

fun runInThread(
    couroutineContext: CoroutineContext,
    delayInMillis: Long? = null,
    block: () -> Unit
) = GlobalScope.launch(context = couroutineContext) {
    delayInMillis?.let {
        delay(it)
    }

    block()
}

fun runInDefaultThread(function: () -> Unit) = runInDefaultThread(null, function)


fun runInIoThread(function: () -> Unit) = runInIoThread(null, function)

fun runInMainThread(function: () -> Unit) {
    runInMainThread(null, function)
}
