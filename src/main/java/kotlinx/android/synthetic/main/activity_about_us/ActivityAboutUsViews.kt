/*
 * The views of R.layout.activity_about_us by id, in place of the Kotlin Android Extensions
 * synthetic accessors that AboutUsActivity imports.
 */
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import com.zennorix.driver_sleep_alert.R

val Activity.tv_app: TextView get() = findViewById(R.id.tv_app)
val Activity.tv_developer: TextView get() = findViewById(R.id.tv_developer)
val Activity.tv_icon_attribution: TextView get() = findViewById(R.id.tv_icon_attribution)
val Activity.tv_sound_attribution: TextView get() = findViewById(R.id.tv_sound_attribution)
