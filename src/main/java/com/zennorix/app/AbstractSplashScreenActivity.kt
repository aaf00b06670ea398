/*
 * Splash screen that starts the activity from getNextActivityBuilder() only when three conditions
 * hold: the display timeout has passed, the activity is visible, and any background task is done.
 * init() runs the task in a coroutine, bounded by the task's own timeout. onResume() starts the
 * display timer on the main thread. Both paths call next(), which checks every flag and sets
 * isNextCalled, so later calls do nothing.
 */
package com.zennorix.app

import com.zennorix.Logcat
import com.zennorix.operations.runInMainThread
import com.zennorix.operations.startActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.androidannotations.api.builder.ActivityIntentBuilder

abstract class AbstractSplashScreenActivity : AbstractActivity()
{
    protected open val timeout = 1234L
    protected open var backgroundTask: BackgroundTask? = null
    open var isTimeoutPassed = false
    protected open var isActivityVisible = false
    protected open var isNextCalled = false


    /**
     * The task receives a callback to invoke when it finishes; next() reads isDone.
     */
    class BackgroundTask(val timeout: Long, val task: suspend (() -> Unit) -> Unit)
    {
        var isDone = false
    }

    override fun init()
    {
        backgroundTask?.let { task ->
            GlobalScope.launch {
                val onBackgroundTaskDone : (() -> Unit) = {
                    task.isDone = true
                    // next() runs on the main thread, as the timer's does, so only one of them
                    // starts the next activity.
                    runInMainThread { next() }
                }
                try
                {
                    // A task that runs past its timeout or throws is logged and marked done in the
                    // catch, so the splash moves on anyway.
                    withTimeout(task.timeout)
                    {
                        task.task { onBackgroundTaskDone() }
                    }
                }
                catch(th: Throwable)
                {
                    Logcat.e(th)
                    onBackgroundTaskDone()
                }
            }
        }
    }

    override fun onResume()
    {
        super.onResume()
        isActivityVisible = true
        //页面展示一段时间后执行跳转
        val timeout: Long? = this.timeout
        GlobalScope.launch (Dispatchers.Main)
        {
            timeout?.let { delay(it) }
            // Every resume launches another timer, and isNextCalled keeps the extra calls from
            // starting a second activity.
            isTimeoutPassed = true
            next()
        }
    }

    override fun onPause()
    {
        super.onPause()
        isActivityVisible = false
    }

    internal fun next()
    {
        if(isTimeoutPassed && isNextCalled == false && isActivityVisible == true)
        {
            val backgroundTask = this.backgroundTask
            // With no task set, only the timer and visibility gate the jump.
            if(backgroundTask == null || backgroundTask.isDone == true)
            {
                isNextCalled = true
                startActivity(getNextActivityBuilder(), true)
            }
        }
    }

    protected abstract fun getNextActivityBuilder(): ActivityIntentBuilder<*>
}
