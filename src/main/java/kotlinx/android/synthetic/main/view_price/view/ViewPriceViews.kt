/*
 * The views of R.layout.view_price by id, looked up under a View, in place of the Kotlin Android
 * Extensions synthetic accessors that PremiumCardView imports.
 */
package kotlinx.android.synthetic.main.view_price.view

import android.view.View
import android.widget.TextView
import com.zennorix.driver_sleep_alert.R
import com.zennorix.views.AdvancedImageView

val View.iv: AdvancedImageView get() = findViewById(R.id.iv)
val View.tv_title: TextView get() = findViewById(R.id.tv_title)
val View.tv_desc: TextView get() = findViewById(R.id.tv_desc)
