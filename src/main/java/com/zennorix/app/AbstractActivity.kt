/*
 * Base activity that records whether it is in the foreground between onResume and onPause. It
 * finishes itself when launched with the brought-to-front flag. It also runs the subclass's init()
 * on the first resume only, after the Up arrow is set up. Local broadcasts go through
 * LocalBroadcastManager, and a string action is wrapped in an Intent first.
 */
package com.zennorix.app

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zennorix.operations.ifNullLog

abstract class AbstractActivity : AppCompatActivity()
{
    open var isForeground: Boolean = false
        protected set
    protected open var isFirstTime: Boolean = true

    protected open fun sendLocalBroadcast(action: String)
    {
        sendLocalBroadcast(Intent(action))
    }

    protected open fun sendLocalBroadcast(intent: Intent?)
    {
        if (ifNullLog(intent) == false)
        {
            LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(intent!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        // A launch that only brought an existing task forward closes this extra instance right
        // away.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0)
        {
            finish()
        }
    }

    override fun onResume()
    {
        isForeground = true
        super.onResume()
        // isFirstTime is cleared before init(), so later resumes skip both the Up-arrow setup and
        // init().
        if (isFirstTime)
        {
            isFirstTime = false
            // The Up arrow shows when the activity is not the task's root, or when a subclass
            // forces it.
            if (!isTaskRoot || isForcingDisplayHomeAsUpEnabled())
            {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }

            init()
        }
    }

    override fun onPause()
    {
        isForeground = false
        super.onPause()
    }

    protected abstract fun init()

    protected open fun isForcingDisplayHomeAsUpEnabled(): Boolean
    {
        return false
    }

    /**
     * Defaults to the same action as the Back button.
     */
    protected open fun onHomePressed(menuItem: MenuItem?)
    {
        onBackPressed()
    }
}
