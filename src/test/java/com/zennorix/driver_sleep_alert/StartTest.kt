package com.zennorix.driver_sleep_alert

import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.driver_sleep_alert.ui.activity.HomeActivity_
import com.zennorix.driver_sleep_alert.ui.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the launcher activity runs the premium check through Billing, then opens Home. Also
 * the README's start command: it writes a picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class StartTest {
    @Test
    fun launcherGoesThroughThePremiumCheckToHome() {
        val splash = AppRunner.launch().get()
        assertEquals(SplashScreenActivity::class.java, splash.javaClass)
        AppRunner.screenshot(splash, "1-splash")

        val next = AppRunner.nextStartedActivity()
        assertEquals(HomeActivity_::class.java.name, next.component!!.className)
        // the store holds no purchase: a normal account
        assertEquals(Constants.ACC_TYPE_NORMAL, Prefs_(AppRunner.app).accType().get())

        val home = AppRunner.start(next).get()
        AppRunner.screenshot(home, "2-home")
    }
}
