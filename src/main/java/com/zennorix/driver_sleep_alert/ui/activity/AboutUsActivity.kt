/*
 * Fills the about screen after its views are bound, showing the app name with its version, a
 * developer credit, and the icon and sound credit lists. Each credit list becomes one HTML string:
 * every entry gets a leading line break, and the first break is then cut off so the text does not
 * open with an empty line. All text goes through setHtmlText, which parses it in legacy mode and
 * makes links tappable.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.text.HtmlCompat
import com.zennorix.Logcat
import com.zennorix.app.AbstractActivity
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.viewmodel.BaseViewModel
import com.zennorix.operations.CharSequenceOp
import com.zennorix.operations.getAppVersionName
import kotlinx.android.synthetic.main.activity_about_us.*
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.res.StringRes

@EActivity(
    R.layout.activity_about_us
)
open class AboutUsActivity : AbstractActivity() {
    @StringRes lateinit var app_name:String

    val model: BaseViewModel by viewModels()

    @AfterViews
    override fun init() {
        val version = "v${getAppVersionName()}"

        /**
         * header
         * */
        tv_app.text =
            "$app_name $version"

        /**
         * developer
         * */
        // The made_by string carries a link. setHtmlText renders it and makes it tappable.
        tv_developer.setHtmlText(
            CharSequenceOp.format(
                this,
                R.string.made_by,
                Constants.DEVELOPER_URL,
                Constants.DEVELOPER
            )

        )

        /**
         * attribution for icon api
         * */
        var iconAttribution = ""
        // With three icon entries A, B and C this builds "<br/>A<br/>B<br/>C", which
        // setAttributionText trims to "A<br/>B<br/>C".
        Constants.ICON_ATTRIBUTIONS.forEach {
            iconAttribution +=
                "" +
                        HTML_NEXT_LINE_CHAR +
                        "Icon made by <a href=\'${it.authorLink}\'>${it.author}</a> from <a href=\'https://www.flaticon.com/\'>www.flaticon.com</a>"

        }
        tv_icon_attribution.setAttributionText(iconAttribution)

        /**
         * Attribution for sound api
         * */
        var soundAttribution = ""
        // Sound lines show the work name before the linked author, while icon lines use fixed
        // wording.
        Constants.SOUND_ATTRIBUTIONS.forEach {
            soundAttribution +=
                "" +
                        HTML_NEXT_LINE_CHAR +
                        "${it.name} by <a href=\'${it.authorLink}\'>${it.author}</a>"
        }
        tv_sound_attribution.setAttributionText(soundAttribution)
    }
    private fun TextView.setAttributionText(text: String) {
        // Drops the leading break by cutting its five characters; this relies on the text starting
        // with HTML_NEXT_LINE_CHAR, which holds while the list is non-empty.
        setHtmlText(text.substring(HTML_NEXT_LINE_CHAR.length))
    }
    private fun TextView.setHtmlText(text:String){
        Logcat.i("text", text)
        this.text =
            HtmlCompat.fromHtml(
                text,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        // Without LinkMovementMethod the anchors would render but would not respond to taps.
        this.movementMethod = LinkMovementMethod.getInstance()
    }


    companion object{
        const val HTML_NEXT_LINE_CHAR = "<br/>"
    }
}
