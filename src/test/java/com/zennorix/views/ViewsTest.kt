/*
 * Drives the image views, the full-screen photo dialog, ImageOp and the coordinator layout's app
 * bar inside a Robolectric activity that draws with native graphics, so bitmaps hold real pixels.
 * Each image test starts from one 4x2 red bitmap, or from the PNG of it written into the
 * activity's cache folder, and hands it to the code in each form that code accepts. Loads that
 * finish later are awaited by handing AppRunner.runUntil the condition the next assert relies on.
 * Blocking ImageOp loads go through offMain on a worker thread.
 */
package com.zennorix.views

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.exifinterface.media.ExifInterface
import com.google.android.material.appbar.AppBarLayout
import com.bumptech.glide.Glide
import com.zennorix.R
import com.zennorix.behaviors.ToggleExpansionBehavior
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ImageOp
import com.zennorix.operations.ImageOp.getRoundedDrawable
import com.zennorix.operations.ImageOp.resize
import com.zennorix.operations.ImageOp.toBase64String
import com.zennorix.operations.ImageOp.toBitmap
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/** L7 AdvancedImageView, ComplexImageView, FullScreenPhotoDialog and ImageOp on images the test makes; L18 the
 * app bar with a toolbar as action bar, an extra view, and a bar that toggles. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The width is twice the height (4 == 2 * 2), so each shown copy can be checked for its shape
     * and its red first pixel, and a turned copy reads 2x4.
     */
    private val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    /**
     * Quality 90 matters only for JPEG, since PNG is lossless and ignores it.
     */
    private fun write(name: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG) =
        File(activity.cacheDir, name).apply { outputStream().use { bitmap.compress(format, 90, it) } }
    private val png = write("red.png")
    private fun Bitmap?.size() = this?.let { "${it.width}x${it.height}" }

    @After
    fun forgetGlide() = Glide.tearDown() // its engine outlives the test's app otherwise

    /**
     * Puts the view in a fresh 100x100 frame as the activity's whole content, replacing what an
     * earlier call showed, and returns the view for chaining.
     */
    private fun <T : View> shown(view: T) = view.also {
        activity.setContentView(FrameLayout(activity).apply { addView(it, FrameLayout.LayoutParams(100, 100)) })
    }

    @Test
    fun anImageViewShowsEachFormAndReportsIt() {
        val events = mutableListOf<String>()
        val view = shown(AdvancedImageView(activity)).setImageLoadingListener(object : AdvancedImageView.ImageLoadingListener {
            override fun onLoading() { events += "loading" }
            override fun onLoaded() { events += "loaded" }
            override fun onFailure() { events += "failure" }
        })
        val base64 = Base64.encodeToString(png.readBytes(), Base64.DEFAULT)
        // The same picture in four inputs: the bitmap itself, its PNG bytes in Base64, the PNG
        // file, and a file Uri of it.
        for (form in listOf<(AdvancedImageView) -> Any>({ it.setImage(bitmap) }, { it.setImage(base64) }, { it.setImage(png) }, { it.setImage(Uri.fromFile(png)) })) {
            form(view)
            // The file and Uri forms are waited for only if "loading" is recorded before setImage
            // returns, since the form before them already left "loaded" last.
            AppRunner.runUntil { events.last() == "loaded" }
            assertTrue((view.drawable as BitmapDrawable).bitmap.run { width == 2 * height && getPixel(0, 0) == Color.RED })
        }
        // The bitmap and Base64 forms report only "loaded", while the file and Uri forms report
        // "loading" first.
        assertEquals(listOf("loaded", "loaded", "loading", "loaded", "loading", "loaded"), events)
        assertTrue(view.setImage(Iconify.IconValue.fa_star).drawable is IconDrawable)
        // No wait follows these two calls, so the failure for the unreadable string and the
        // "loaded" for null are both reported before setImage returns; null also clears the
        // drawable.
        view.setImage("not an image")
        view.setImage(null as String?)
        assertEquals(listOf("loaded", "failure", "loaded"), events.takeLast(3))
        assertNull(view.drawable)
    }

    @Test
    fun aComplexImageViewShowsTheStateItsAttributesAskFor() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.civ_is_showing_error_text, "true").addAttribute(R.attr.civ_error_text, "No photo")
            .addAttribute(R.attr.civ_is_showing_empty_image, "true").addAttribute(R.attr.civ_empty_icon_value, "fa_star")
            .build()
        val view = shown(ComplexImageView(activity, attrs))
        // single throws unless exactly one child is visible, so each check below also proves that
        // the other states are hidden.
        fun visible() = (0 until view.childCount).map { view.getChildAt(it) }.single { it.visibility == View.VISIBLE }

        // The path names no file, so the progress wheel shows first and then the error text that
        // the attributes set.
        view.setImage(png.path + ".gone")
        assertTrue(visible() is ProgressWheel)
        AppRunner.runUntil { visible() is TextView }
        assertEquals("No photo", (visible() as TextView).text)
        // Null shows the empty image, which is the fa_star icon from the attributes.
        view.setImage(null as String?)
        assertTrue((visible() as ImageView).drawable is IconDrawable)
        view.setImage(bitmap)
        assertEquals(bitmap, ((visible() as ImageView).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun aTappedImageOpensFullScreenAndCloses() {
        val view = shown(AdvancedImageView(activity)).setImage(bitmap).setViewingFullScreenOnClick(true)
        view.performClick()
        // The cast fails unless the click opened a FullScreenPhotoDialog.
        val dialog = ShadowDialog.getLatestDialog() as FullScreenPhotoDialog
        // a landscape picture is turned upright
        assertEquals("2x4", (dialog.findViewById<ImageView>(R.id.fspd_image_view).drawable as BitmapDrawable).bitmap.size())
        dialog.findViewById<View>(R.id.fspd_button_close).performClick()
        // Dismissal may finish after the click returns, so the test waits for it.
        AppRunner.runUntil { !dialog.isShowing }

        // an empty image has nothing to show full screen
        view.setImage(null as String?)
        view.performClick()
        // The latest dialog is still the closed one, so this holds only if the click on an empty
        // view opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** Glide's blocking loads run off the main thread, as a caller must run them. */
    private fun <T> offMain(block: () -> T): T {
        // The worker fills this with the value or the exception, and getOrThrow then rethrows any
        // exception on the test's thread.
        var result: Result<T>? = null
        thread { result = runCatching(block) }
        AppRunner.runUntil { result != null }
        return result!!.getOrThrow()
    }

    @Test
    fun imageOpEncodesResizesRoundsLoadsAndReadsExif() {
        val big = Bitmap.createScaledBitmap(bitmap, 400, 200, false)
        assertEquals(Color.RED, big.toBase64String()!!.toBitmap()!!.getPixel(10, 10))
        // resize(100) makes the 400x200 bitmap 100 wide and 50 high, resize(0) leaves it at
        // 400x200, and the rounded drawable is a square of the short side, 200x200.
        assertEquals(listOf("100x50", "400x200", "200x200"), listOf(big.resize(100).size(), big.resize(0).size(), big.getRoundedDrawable(activity).bitmap.size()))

        val url = Uri.fromFile(png).toString()
        // Loaded from a file URL, the 4x2 PNG is scaled to a width of 100 with its 2:1 shape kept,
        // giving 100x50; its rounded drawable below is 2x2, a square of the short side.
        assertEquals("100x50", offMain { ImageOp.toBitmap(activity, url, 100) }.size())
        assertEquals("2x2", offMain { ImageOp.getRoundedDrawable(activity, url) }!!.bitmap.size())
        // A missing file yields null rather than an exception, which offMain would rethrow.
        assertNull(offMain { ImageOp.toDrawable(activity, "$url.gone") })

        val jpeg = write("red.jpg", Bitmap.CompressFormat.JPEG)
        // Marks the JPEG as turned a quarter, which getOrientation reads back as 90 degrees.
        ExifInterface(jpeg.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_90}") }.saveAttributes()
        assertEquals(90, ImageOp.getOrientation(activity, Uri.fromFile(jpeg)))
    }

    @Test
    fun toolbarIsTheActionBarAndTheExtraViewJoinsTheAppBarWhichToggles() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before create so that it is in place when the window is made; a
        // NoActionBar theme leaves the action bar to the layout's toolbar.
        val activity = controller.get().apply { setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar) }
        controller.create()
        // Asks for popup_textview_title as the app bar's extra view, 40 pixels high.
        val layout = AdvancedCoordinatorLayout_.build(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.acl_extra_view_in_appbar_layout, "@layout/popup_textview_title")
            .addAttribute(R.attr.acl_extra_view_height, "40px").build())
        activity.setContentView(layout)
        controller.start().resume().visible()

        activity.supportActionBar!!.title = "Trips"
        assertEquals("Trips", layout.toolbar.title)
        // The extra view is expected as the app bar's second child.
        val extra = layout.appBarLayout.getChildAt(1).layoutParams as AppBarLayout.LayoutParams
        assertEquals(40 to AdvancedCoordinatorLayout.DEFAULT_EXTRA_VIEW_SCROLL_FLAGS, extra.height to extra.scrollFlags)

        // the toggling behaviour on the app bar
        val behavior = ToggleExpansionBehavior()
        (layout.appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
        // Lays the views out again so that the newly set behaviour takes part.
        layout.requestLayout()
        val offsets = (1..3).map {
            // Each round first lets a second of main-looper time pass so the previous toggle can
            // settle, then records the offset and toggles again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            behavior.topAndBottomOffset.also { behavior.toggle(layout.appBarLayout) }
        }
        // The offsets read expanded at 0, then collapsed by the whole scroll range, then expanded
        // again.
        assertEquals(listOf(0, -layout.appBarLayout.totalScrollRange, 0), offsets)
        // A range of 0 would make the collapsed offset 0 too, and the check above would pass
        // without any toggling.
        assertTrue(layout.appBarLayout.totalScrollRange > 0)
    }
}
