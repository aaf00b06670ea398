package com.zennorix.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ImageOp.toBitmap
import com.zennorix.operations.isEmpty
import java.io.File

/**
 * An image view that shows icons of the icon font, drawables, resources, bitmaps, and images
 * loaded by Glide from a path, URL, file or Uri, or decoded from a base 64 string. Loads report to
 * the [ImageLoadingListener]; images set at once report onLoaded.
 */
open class AdvancedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface ImageLoadingListener {
        fun onLoading()
        fun onLoaded()
        fun onFailure()
    }

    private var imageLoadingListener: ImageLoadingListener? = null
    private var fontAwesomeIconColor: Int? = null
    private var fontAwesomeIconSize: Int? = null

    fun setImageLoadingListener(listener: ImageLoadingListener?): AdvancedImageView {
        imageLoadingListener = listener
        return this
    }

    fun setFontAwesomeIconColor(color: Int): AdvancedImageView {
        fontAwesomeIconColor = color
        return this
    }

    fun setFontAwesomeIconSize(size: Int): AdvancedImageView {
        fontAwesomeIconSize = size
        return this
    }

    /**
     * Clicking shows the image in a [FullScreenPhotoDialog].
     */
    fun setViewingFullScreenOnClick(isViewingFullScreenOnClick: Boolean): AdvancedImageView {
        setOnClickListener(if (isViewingFullScreenOnClick) OnClickListener {
            FullScreenPhotoDialog(context, this).show()
        } else null)
        isClickable = isViewingFullScreenOnClick
        return this
    }

    fun setImage(iconValue: Iconify.IconValue?): AdvancedImageView {
        val drawable = IconDrawable(context, iconValue)
        fontAwesomeIconColor?.let { drawable.color(it) }
        fontAwesomeIconSize?.let { drawable.sizePx(it) }
        return setImage(drawable)
    }

    fun setImage(drawable: Drawable): AdvancedImageView {
        Glide.with(this).clear(this)
        setImageDrawable(drawable)
        imageLoadingListener?.onLoaded()
        return this
    }

    fun setImage(resId: Int): AdvancedImageView {
        Glide.with(this).clear(this)
        setImageResource(resId)
        imageLoadingListener?.onLoaded()
        return this
    }

    fun setImage(bitmap: Bitmap): AdvancedImageView {
        Glide.with(this).clear(this)
        setImageBitmap(bitmap)
        imageLoadingListener?.onLoaded()
        return this
    }

    /**
     * A path or URL (an absolute path or one with a scheme) is loaded; any other text is decoded
     * as a base 64 image. Null or empty text clears the image.
     */
    fun setImage(pathOrUrlOrBase64: String?): AdvancedImageView {
        if (pathOrUrlOrBase64.isEmpty()) {
            Glide.with(this).clear(this)
            setImageDrawable(null)
            imageLoadingListener?.onLoaded()
            return this
        }
        val text = pathOrUrlOrBase64!!
        if (text.startsWith("/") || text.contains("://")) {
            return load(Glide.with(this).load(text))
        }
        val bitmap = try {
            text.toBitmap()
        } catch (e: IllegalArgumentException) {
            null
        }
        if (bitmap == null) {
            setImageDrawable(null)
            imageLoadingListener?.onFailure()
            return this
        }
        return setImage(bitmap)
    }

    fun setImage(file: File): AdvancedImageView = load(Glide.with(this).load(file))

    fun setImage(uri: Uri): AdvancedImageView = load(Glide.with(this).load(uri))

    fun setGIFImage(resId: Int): AdvancedImageView = load(Glide.with(this).asGif().load(resId))

    private fun <T : Drawable> load(request: RequestBuilder<T>): AdvancedImageView {
        imageLoadingListener?.onLoading()
        // A view hidden with GONE is never laid out, so Glide can't learn its size from it; it then
        // gets the screen's longer side, as Glide gives a wrap_content view.
        val size = resources.displayMetrics.run { maxOf(widthPixels, heightPixels) }
        (if (visibility == GONE) request.override(size) else request).into(object : CustomViewTarget<AdvancedImageView, T>(this) {
            override fun onResourceReady(resource: T, transition: Transition<in T>?) {
                view.setImageDrawable(resource)
                (resource as? android.graphics.drawable.Animatable)?.start()
                imageLoadingListener?.onLoaded()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.setImageDrawable(errorDrawable)
                imageLoadingListener?.onFailure()
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                view.setImageDrawable(placeholder)
            }
        })
        return this
    }
}
