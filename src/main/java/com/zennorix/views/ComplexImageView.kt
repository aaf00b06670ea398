/*
 * Builds a FrameLayout that stacks a content image with an error image, error text, empty image,
 * empty text and progress wheel, all centred, and shows one of them at a time. The constructor
 * reads styled attributes, inflates the content image and attaches an internal loading listener.
 * That listener's callbacks use the isShowing flags to pick the visible child, then forward to the
 * public imageLoadingListener. The other children are inflated the first time they are shown, by
 * reading the stored attribute set again. Image setters delegate to the content image and return
 * this for chaining, and an aspect-ratio helper adjusts measurement.
 */
package com.zennorix.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.isEmpty
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground
import java.io.File

/**
 * All children are added with centre gravity, so they overlap and only their visibility decides
 * which one appears.
 */
class ComplexImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Kept so that children created after construction can obtain the same styled attributes
     * again, because the constructor's array is recycled by then.
     */
    private val attributeSet: AttributeSet?
    private val defStyleAttr: Int
    private val viewBackground: ViewBackground
    private val viewAspectRatio: ViewAspectRatio

    /**
     * Read once in init, these flags choose which fallback child the loading callbacks show; only
     * the progress wheel flag defaults to true.
     */
    private var isShowingEmptyText = false
    private var isShowingErrorText = false
    private var isShowingErrorImage = false
    private var isShowingEmptyImage = false
    private var isShowingProgressWheel = false

    /**
     * Assigned in init before the internal listener is attached, so callbacks and setters find it
     * initialised.
     */
    private lateinit var imageView: AdvancedImageView
    /**
     * Each of these stays null until its state is first shown.
     */
    private var textViewErrorText: AdvancedTextView? = null
    private var textViewEmptyText: AdvancedTextView? = null
    private var imageViewError: AdvancedImageView? = null
    private var imageViewEmpty: AdvancedImageView? = null
    private var progressWheel: ProgressWheel? = null

    /**
     * Reacts to the content image's callbacks by switching the visible child, then forwards each
     * callback to imageLoadingListener if one is set.
     */
    private val internalImageLoadingListener = object : AdvancedImageView.ImageLoadingListener {
        override fun onLoading() {
            // With the flag off, the currently visible child is left as it is while loading.
            if (isShowingProgressWheel) {
                this.hideAllViewsExcept(PROGRESS_WHEEL)
            }

            // Forwarded after the visibility change, so an outside listener sees the child that
            // was just chosen.
            if (imageLoadingListener != null) {
                imageLoadingListener!!.onLoading()
            }
        }

        override fun onLoaded() {
            // A load that ends without a drawable counts as empty: the empty image wins over the
            // empty text, and with neither enabled the content view is shown anyway.
            if (imageView.drawable == null) {
                if (isShowingEmptyImage) {
                    this.hideAllViewsExcept(EMPTY_IMAGE)
                } else if (isShowingEmptyText) {
                    this.hideAllViewsExcept(EMPTY_TEXT)
                } else {
                    this.hideAllViewsExcept(CONTENT)
                }
            } else {
                this.hideAllViewsExcept(CONTENT)
            }

            if (imageLoadingListener != null) {
                imageLoadingListener!!.onLoaded()
            }
        }

        override fun onFailure() {
            // Fallback order on failure is error image, error text, empty image, empty text, then
            // content. For example, with only isShowingErrorText and isShowingEmptyImage set, the
            // error text becomes visible and the other five kinds are set to GONE.
            if (isShowingErrorImage) {
                this.hideAllViewsExcept(ERROR_IMAGE)
            } else if (isShowingErrorText) {
                this.hideAllViewsExcept(ERROR_TEXT)
            } else if (isShowingEmptyImage) {
                this.hideAllViewsExcept(EMPTY_IMAGE)
            } else if (isShowingEmptyText) {
                this.hideAllViewsExcept(EMPTY_TEXT)
            } else {
                this.hideAllViewsExcept(CONTENT)
            }

            if (imageLoadingListener != null) {
                imageLoadingListener!!.onFailure()
            }
        }

        // The kinds that hideAllViewsExcept walks; a new kind must be listed here and handled in
        // setVisibility.
        private val VIEW_TYPES = intArrayOf(CONTENT, ERROR_IMAGE, ERROR_TEXT, EMPTY_IMAGE, EMPTY_TEXT, PROGRESS_WHEEL)

        // Shows the chosen child first, creating it if needed, then sets every other kind to GONE.
        private fun hideAllViewsExcept(viewType: Int) {
            this.setVisibility(viewType, VISIBLE)
            for (type in VIEW_TYPES) {
                if (type != viewType) {
                    this.setVisibility(type, GONE)
                }
            }
        }

        // Views other than the content image are created lazily the first time they are shown
        private fun setVisibility(viewType: Int, visibility: Int) {
            val view: View?
            when (viewType) {
                CONTENT -> view = imageView
                ERROR_IMAGE -> {
                    // Created only when it is being shown; a GONE request for a child that was
                    // never created leaves it null, and the null check below skips it.
                    if (visibility == VISIBLE && imageViewError == null) {
                        imageViewError = createImageView(
                            R.styleable.ComplexImageView_civ_error_image_layout,
                            R.layout.complex_image_view_error_image_view,
                            R.styleable.ComplexImageView_civ_error_image_src,
                            R.styleable.ComplexImageView_civ_error_background,
                            R.styleable.ComplexImageView_civ_error_image_gif_src,
                            R.styleable.ComplexImageView_civ_error_image_uri_src,
                            R.styleable.ComplexImageView_civ_error_image_adjust_view_bounds,
                            R.styleable.ComplexImageView_civ_error_image_scale_type,
                            R.styleable.ComplexImageView_civ_error_icon_value,
                            R.styleable.ComplexImageView_civ_error_icon_size,
                            R.styleable.ComplexImageView_civ_error_icon_color
                        )
                    }
                    view = imageViewError
                }
                ERROR_TEXT -> {
                    if (visibility == VISIBLE && textViewErrorText == null) {
                        textViewErrorText = createTextView(
                            R.styleable.ComplexImageView_civ_error_text_layout,
                            R.layout.complex_image_view_error_text,
                            R.styleable.ComplexImageView_civ_error_background,
                            R.styleable.ComplexImageView_civ_error_text,
                            R.styleable.ComplexImageView_civ_error_text_color,
                            R.styleable.ComplexImageView_civ_error_text_size
                        )
                    }
                    view = textViewErrorText
                }
                EMPTY_IMAGE -> {
                    if (visibility == VISIBLE && imageViewEmpty == null) {
                        imageViewEmpty = createImageView(
                            R.styleable.ComplexImageView_civ_empty_image_layout,
                            R.layout.complex_image_view_empty_image_view,
                            R.styleable.ComplexImageView_civ_empty_image_src,
                            R.styleable.ComplexImageView_civ_empty_background,
                            R.styleable.ComplexImageView_civ_empty_image_gif_src,
                            R.styleable.ComplexImageView_civ_empty_image_uri_src,
                            R.styleable.ComplexImageView_civ_empty_image_adjust_view_bounds,
                            R.styleable.ComplexImageView_civ_empty_image_scale_type,
                            R.styleable.ComplexImageView_civ_empty_icon_value,
                            R.styleable.ComplexImageView_civ_empty_icon_size,
                            R.styleable.ComplexImageView_civ_empty_icon_color
                        )
                    }
                    view = imageViewEmpty
                }
                EMPTY_TEXT -> {
                    if (visibility == VISIBLE && textViewEmptyText == null) {
                        textViewEmptyText = createTextView(
                            R.styleable.ComplexImageView_civ_empty_text_layout,
                            R.layout.complex_image_view_empty_text,
                            R.styleable.ComplexImageView_civ_empty_background,
                            R.styleable.ComplexImageView_civ_empty_text,
                            R.styleable.ComplexImageView_civ_empty_text_color,
                            R.styleable.ComplexImageView_civ_empty_text_size
                        )
                    }
                    view = textViewEmptyText
                }
                // The wheel can only become visible through onLoading, and only when
                // isShowingProgressWheel is set.
                PROGRESS_WHEEL -> {
                    if (visibility == VISIBLE && progressWheel == null) {
                        progressWheel = createProgressWheel()
                    }
                    view = progressWheel
                }
                else -> view = imageView
            }



            // Null when a lazily created kind is hidden before it ever existed.
            if (view != null) {
                view.visibility = visibility
            }
        }
    }

    /**
     * Receives the loading callbacks of the content image.
     */
    var imageLoadingListener: AdvancedImageView.ImageLoadingListener? = null

    init {
        setForegroundGravity(Gravity.CENTER)
        attributeSet = attrs
        this.defStyleAttr = defStyleAttr

        // The helpers below read this array before createImageView recycles it at the end of init,
        // so nothing may read it afterwards.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ComplexImageView, defStyleAttr, 0)

        viewBackground = ViewBackground.Builder(
            this,
            array,
            null,
            R.styleable.ComplexImageView_civ_border_color,
            R.styleable.ComplexImageView_civ_border_width,
            R.styleable.ComplexImageView_civ_corner_radius
        ).build()
        // Keeps the aspect-ratio setting that onMeasure uses.
        viewAspectRatio = ViewAspectRatio(this, array, R.styleable.ComplexImageView_civ_aspect_ratio)

        isShowingEmptyText = array.getBoolean(R.styleable.ComplexImageView_civ_is_showing_empty_text, false)
        isShowingErrorText = array.getBoolean(R.styleable.ComplexImageView_civ_is_showing_error_text, false)
        isShowingErrorImage = array.getBoolean(R.styleable.ComplexImageView_civ_is_showing_error_image, false)
        isShowingEmptyImage = array.getBoolean(R.styleable.ComplexImageView_civ_is_showing_empty_image, false)
        isShowingProgressWheel = array.getBoolean(R.styleable.ComplexImageView_civ_is_showing_progress_wheel, true)

        // The content layout can be replaced through civ_content_image_layout; otherwise the
        // packaged default layout is used.
        var view = View.inflate(
            context,
            array.getResourceId(
                R.styleable.ComplexImageView_civ_content_image_layout,
                R.layout.complex_image_view_content_image_view
            ),
            null
        )

        // The layout root may be the image view itself; otherwise the view with id civ_image_view
        // is looked up inside it.
        if (view !is AdvancedImageView) {
            view = view.findViewById(R.id.civ_image_view)
            // It leaves the layout's root, so it can be added to this view.
            (view?.parent as? ViewGroup)?.removeView(view)
        }

        // If the layout has neither an AdvancedImageView root nor a view with that id, this cast
        // throws.
        imageView = view as AdvancedImageView
        imageView.setViewingFullScreenOnClick(
            array.getBoolean(R.styleable.ComplexImageView_civ_content_is_viewing_full_screen_on_click, false)
        )

        // Applies the content attributes, attaches the internal listener, adds the view to this
        // layout and recycles array.
        createImageView(
            imageView,
            array,
            R.styleable.ComplexImageView_civ_content_src,
            R.styleable.ComplexImageView_civ_content_background,
            R.styleable.ComplexImageView_civ_content_gif_src,
            R.styleable.ComplexImageView_civ_content_uri_src,
            R.styleable.ComplexImageView_civ_content_adjust_view_bounds,
            R.styleable.ComplexImageView_civ_content_scale_type,
            R.styleable.ComplexImageView_civ_content_icon_value,
            R.styleable.ComplexImageView_civ_content_icon_size,
            R.styleable.ComplexImageView_civ_content_icon_color,
            internalImageLoadingListener
        )
    }

    /**
     * Shared by the content image and the fallback images. With an array it sets background,
     * bounds, scale type, icon and source from the given indices, then recycles the array; with
     * null it only sets the listener. In both cases the view is added centred at wrap-content
     * size.
     */
    private fun createImageView(
        view: AdvancedImageView, array: TypedArray?, src: Int, background: Int, gifSrc: Int, uriSrc: Int,
        adjustViewBounds: Int, scaleType: Int, iconValue: Int, iconSize: Int, iconColor: Int,
        imageLoadingListener: AdvancedImageView.ImageLoadingListener?
    ): AdvancedImageView {
        if (array != null) {
            view.setImageLoadingListener(imageLoadingListener)

            if (array.hasValue(background)) {
                ViewCompat.setBackground(view, array.getDrawable(background))
            }
            view.setAdjustViewBounds(array.getBoolean(adjustViewBounds, false))
            // The scale type is stored as an index into SCALE_TYPES: 6 selects CENTER_CROP, while
            // the default -1 or any value of 8 or more leaves the view's scale type unchanged.
            var st = array.getInt(scaleType, -1)
            if (st >= 0 && st < SCALE_TYPES.size) {
                view.setScaleType(SCALE_TYPES[st])
            }

            // Icon colour defaults to white and icon size to the size_medium dimension; both are
            // set on the view before the icon itself is applied.
            val icon: Iconify.IconValue? = IconDrawable.get(array.getString(iconValue))
            var default_icon_size = context.getResources().getDimensionPixelSize(R.dimen.size_medium)
            view.setFontAwesomeIconColor(array.getColor(iconColor, Color.WHITE))
                .setFontAwesomeIconSize(array.getDimensionPixelSize(iconSize, default_icon_size))
            if (icon != null) {
                view.setImage(icon)
            }

            // Only the first source present among drawable, GIF resource and URI string is
            // applied, and it is applied after any icon.
            if (array.hasValue(src)) {
                view.setImage(array.getDrawable(src)!!)
            } else if (array.hasValue(gifSrc)) {
                view.setGIFImage(array.getResourceId(gifSrc, 0))
            } else {
                val uriStr = array.getString(uriSrc)
                // Relies on the project's isEmpty extension for the possibly null string.
                if (!uriStr.isEmpty()) {
                    view.setImage(uriStr)
                }
            }

            // The caller must not use the array after this call.
            array.recycle()
        } else {
            view.setImageLoadingListener(imageLoadingListener)
        }

        // Wrap-content size with centre gravity, so a smaller child sits in the middle, over the
        // others.
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        this.addView(view, params)

        return view
    }


    /**
     * Inflates an image view from the styled layout, applies the styled attributes at the given indices
     * and adds it centred to this view.
     */
    fun createImageView(
        layoutIndex: Int,
        defaultLayoutRes: Int,
        srcIndex: Int,
        backgroundIndex: Int,
        gifSrcIndex: Int,
        uriSrcIndex: Int,
        adjustViewBoundIndex: Int,
        scaleTypeIndex: Int,
        iconValueIndex: Int,
        iconSizeIndex: Int,
        iconColorIndex: Int
    ): AdvancedImageView {
        // A fresh TypedArray is needed because the constructor's one is already recycled; the
        // private overload recycles this one.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ComplexImageView, defStyleAttr, 0)

        var view = View.inflate(context, typedArray.getResourceId(layoutIndex, defaultLayoutRes), null)


        if (view !is AdvancedImageView) {
            view = view.findViewById<View>(R.id.civ_image_view)
            (view?.parent as? ViewGroup)?.removeView(view)
        }

        // The null listener means fallback images never change which child is visible.
        return createImageView(
            view as AdvancedImageView,
            typedArray,
            srcIndex,
            backgroundIndex,
            gifSrcIndex,
            uriSrcIndex,
            adjustViewBoundIndex,
            scaleTypeIndex,
            iconValueIndex,
            iconSizeIndex,
            iconColorIndex,
            null
        )
    }

    /**
     * Inflates a text view from the styled layout, applies the styled attributes at the given indices
     * and adds it centred to this view.
     *
     * @return [AdvancedTextView]
     */
    fun createTextView(
        layoutIndex: Int,
        defaultLayoutRes: Int,
        backgroundIndex: Int,
        textIndex: Int,
        textColorIndex: Int,
        textSizeIndex: Int
    ): AdvancedTextView {
        // Obtained anew for each creation and recycled below, before the view is added.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ComplexImageView, defStyleAttr, 0)

        var view = View.inflate(context, typedArray.getResourceId(layoutIndex, defaultLayoutRes), null)

        // As with images, the root may be the text view itself or a container holding
        // civ_text_view.
        if (view !is AdvancedTextView) {
            view = view.findViewById(R.id.civ_text_view)
            (view?.parent as? ViewGroup)?.removeView(view)
        }

        val textView = view as AdvancedTextView


        if (typedArray.hasValue(backgroundIndex)) {
            ViewCompat.setBackground(textView, typedArray.getDrawable(backgroundIndex))
        }

        // Read as a colour state list so colours that depend on view state keep working; a null
        // result keeps the layout's colour.
        if (typedArray.hasValue(textColorIndex)) {
            val color = typedArray.getColorStateList(textColorIndex)
            if (color != null) {
                textView.setTextColor(color)
            }
        }

        // getDimension yields pixels, which is why the pixel unit is passed; an absent attribute
        // keeps the layout's own text size.
        val default_text_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_medium).toFloat()
        if (typedArray.hasValue(textSizeIndex)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(textSizeIndex, default_text_size))
        }

        if (typedArray.hasValue(textIndex)) {
            textView.text = typedArray.getText(textIndex)
        }

        typedArray.recycle()

        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        this.addView(textView, params)

        return textView
    }

    /**
     * Inflates the wheel from civ_progress_wheel_layout or the default layout, applies the styled
     * attributes and adds it centred. Like the other lazy children, it is built only on first
     * display.
     */
    fun createProgressWheel(): ProgressWheel {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ComplexImageView, defStyleAttr, 0)

        val layout = typedArray.getResourceId(
            R.styleable.ComplexImageView_civ_progress_wheel_layout,
            R.layout.complex_image_view_progress_wheel
        )
        var view = View.inflate(context, layout, null)

        if (view !is ProgressWheel) {
            view = view.findViewById(R.id.progress_wheel)
            (view?.parent as? ViewGroup)?.removeView(view)
        }

        val progressWheel = view as ProgressWheel

        // Each attribute is applied only when present, so unset ones leave the wheel's own values.
        if (typedArray.hasValue(R.styleable.ComplexImageView_civ_progress_wheel_background)) {
            ViewCompat.setBackground(
                progressWheel,
                typedArray.getDrawable(R.styleable.ComplexImageView_civ_progress_wheel_background)
            )
        }

        if (typedArray.hasValue(R.styleable.ComplexImageView_civ_progress_wheel_circle_radius)) {
            progressWheel.setCircleRadius(
                typedArray.getDimensionPixelSize(
                    R.styleable.ComplexImageView_civ_progress_wheel_circle_radius,
                    0
                )
            )
        }

        if (typedArray.hasValue(R.styleable.ComplexImageView_civ_progress_wheel_bar_color)) {
            progressWheel.setBarColor(
                typedArray.getColor(
                    R.styleable.ComplexImageView_civ_progress_wheel_bar_color,
                    Color.WHITE
                )
            )
        }

        if (typedArray.hasValue(R.styleable.ComplexImageView_civ_progress_wheel_bar_width)) {
            progressWheel.setBarWidth(
                typedArray.getDimensionPixelSize(
                    R.styleable.ComplexImageView_civ_progress_wheel_bar_width,
                    0
                )
            )
        }

        typedArray.recycle()

        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        this.addView(progressWheel, params)

        return progressWheel
    }

    /**
     * When the helper returns a pair, its first and second specs replace width and height; when it
     * returns null, the incoming specs go to FrameLayout unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val aspectRatioMeasures = viewAspectRatio.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec)

        val _widthMeasureSpec: Int
        val _heightMeasureSpec: Int
        if (aspectRatioMeasures != null) {
            _widthMeasureSpec = aspectRatioMeasures.first
            _heightMeasureSpec = aspectRatioMeasures.second
        } else {
            _widthMeasureSpec = widthMeasureSpec
            _heightMeasureSpec = heightMeasureSpec
        }

        super.onMeasure(_widthMeasureSpec, _heightMeasureSpec)
    }

    /**
     * Set an image from a path or URL.
     *
     * @param pathOrUrl The path or URL of the image.
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(pathOrUrl: String?): ComplexImageView {
        // Only the content image changes; the visible child switches only when the content image
        // reports a callback to the internal listener.
        imageView.setImage(pathOrUrl)

        return this
    }


    /**
     * Set a base 64 string of an image.
     *
     * @param base64String The base 64 string of the image.
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImageFromBase64String(base64String: String?): ComplexImageView {
        // Passed to the same string overload as setImage(pathOrUrl).
        imageView.setImage(base64String)

        return this
    }

    /**
     *
     * @param drawable The drawable. Not null.
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(drawable: Drawable?): ComplexImageView {
        // A null drawable throws NullPointerException at the non-null assertion before the image
        // view is reached; the bitmap, file and uri overloads behave the same way.
        imageView.setImage(drawable!!)

        return this
    }

    /**
     *
     * @param bitmap The bitmap object. Not null.
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(bitmap: Bitmap?): ComplexImageView {
        imageView.setImage(bitmap!!)

        return this
    }

    /**
     *
     * @param resId The resources drawable id, e.g. R.drawable.ic_launcher
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(resId: Int): ComplexImageView {
        imageView.setImage(resId)

        return this
    }

    /**
     *
     * @param iconValue The IconValue refers to the awesome symbol code
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(iconValue: Iconify.IconValue?): ComplexImageView {
        // Unlike the drawable overload, a null icon value is passed through as it is.
        imageView.setImage(iconValue)

        return this
    }

    /**
     *
     * @param file The file refers to the file object. Not null.
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(file: File?): ComplexImageView {
        imageView.setImage(file!!)

        return this
    }

    /**
     *
     * @param resId The raw data of the resources drawable id, e.g. R.drawable.ic_launcher
     * @return ComplexImageView
     * @see AdvancedImageView.setGIFImage
     */
    fun setGIFImage(resId: Int): ComplexImageView {
        imageView.setGIFImage(resId)

        return this
    }

    /**
     *
     * @param uri The uri of the file. Not null.
     * @return ComplexImageView
     * @see AdvancedImageView.setImage
     */
    fun setImage(uri: Uri?): ComplexImageView {
        imageView.setImage(uri!!)

        return this
    }

    companion object {
        /**
         * Kinds used as keys in setVisibility; any other value falls back to the content image
         * there.
         */
        const val CONTENT: Int = 0x00000000
        const val ERROR_IMAGE: Int = 0x00000001
        const val ERROR_TEXT: Int = 0x00000002
        const val EMPTY_IMAGE: Int = 0x00000003
        const val EMPTY_TEXT: Int = 0x00000004
        const val PROGRESS_WHEEL: Int = 0x00000005

        /**
         * Indexed by the integer scale type attribute, so an entry's position is the stored value
         * that selects it.
         */
        private val SCALE_TYPES =
            arrayOf<ImageView.ScaleType?>(
                ImageView.ScaleType.MATRIX,
                ImageView.ScaleType.FIT_XY,
                ImageView.ScaleType.FIT_START,
                ImageView.ScaleType.FIT_CENTER,
                ImageView.ScaleType.FIT_END,
                ImageView.ScaleType.CENTER,
                ImageView.ScaleType.CENTER_CROP,
                ImageView.ScaleType.CENTER_INSIDE
            )
    }
}
