/*
 * The views of R.layout.activity_alert by id, in place of the Kotlin Android Extensions synthetic
 * accessors that AlertActivity imports.
 */
package kotlinx.android.synthetic.main.activity_alert

import android.app.Activity
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdView
import com.zennorix.driver_sleep_alert.R

val Activity.ad_view: AdView get() = findViewById(R.id.ad_view)
val Activity.tv_interval: TextView get() = findViewById(R.id.tv_interval)
val Activity.animation_view: LottieAnimationView get() = findViewById(R.id.animation_view)
