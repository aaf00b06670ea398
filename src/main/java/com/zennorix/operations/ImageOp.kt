/*
 * Converts images between URIs, strings, views, drawables, bitmaps and Base64 text, and reads
 * their size and orientation. URI and string sources are loaded in toBitmap through Glide's
 * blocking future, and the URI-based Base64, drawable and rounded helpers all go through it.
 * Loaded images are scaled to fit a maxDimen square, or kept at original size when maxDimen is
 * Int.MIN_VALUE. The public Base64 encoders resize first, then compress to PNG at quality 100 in
 * memory. Loading and scaling failures are logged and returned as null, while saving to a file and
 * reading the image size declare IOException instead.
 */
package com.zennorix.operations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zennorix.Logcat
import com.zennorix.ifTrueLog

import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException

object ImageOp {
    /**
     * maxDimen == Int.MIN_VALUE: no resize to maintain the best quality (may be extremely heavy in some situations)
     * */
    @JvmStatic
    @JvmOverloads
    fun toBase64String(context: Context, url: String, maxDimen: Int = Int.MIN_VALUE): String? {
        val uri = Uri.parse(url)
        return toBitmap(context, uri, maxDimen)?.toBase64String()
    }

    /**
     * maxDimen == Int.MIN_VALUE: no resize to maintain the best quality (may be extremely heavy in some situations)
     * */
    @JvmStatic
    @JvmOverloads
    fun toBase64String(context: Context, uri: Uri, maxDimen: Int = Int.MIN_VALUE): String? {
        // Glide has already scaled this bitmap, so the chained toBase64String gets no maxDimen,
        // and its non-positive default sends resize into the maxDimen <= 0 check.
        return toBitmap(context, uri, maxDimen)?.toBase64String()
    }

    @JvmStatic
    @JvmOverloads
    fun ImageView.toBase64String(maxDimen: Int = Int.MIN_VALUE): String? {
        // Returns null when the view has no drawable, and a BitmapDrawable's own bitmap is encoded
        // without redrawing.
        return toBitmap()?.toBase64String(maxDimen)
    }

    @JvmStatic
    @JvmOverloads
    internal fun Bitmap.toBase64String(compressFormat: Bitmap.CompressFormat, quality: Int = 100): String {
        // Compression writes into an in-memory buffer, so the whole encoded image is held twice,
        // as bytes and then as Base64 text.
        val outputStream = ByteArrayOutputStream()
        compress(compressFormat, quality, outputStream)

        // Base64.DEFAULT wraps the output with line breaks, and String.toBitmap decodes with the
        // same flag.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }

    /**
     * maxDimen == Int.MIN_VALUE: no resize to maintain the best quality (may be extremely heavy in some situations)
     * */
    @JvmStatic
    @JvmOverloads
    fun Bitmap.toBase64String(maxDimen: Int = Int.MIN_VALUE): String? {
        // The result is null only when resize fails, for example when a side truncates to 0.
        return resize(maxDimen)?.toBase64String(Bitmap.CompressFormat.PNG, 100)
    }

    @JvmStatic
    fun Bitmap.getRoundedDrawable(context: Context): RoundedBitmapDrawable {
        // Center-crops to a square of the shorter side: a 400x300 bitmap gives x = 200 - 150 = 50,
        // so the crop is a 300x300 square starting at (50, 0).
        val bitmap =
            if (width >= height)
                Bitmap.createBitmap(this, (width / 2) - (height / 2), 0, height, height)
            else
                Bitmap.createBitmap(this, 0, (height / 2) - (width / 2), width, width)

        val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
        roundedBitmapDrawable.isCircular = true

        return roundedBitmapDrawable
    }

    @JvmStatic
    @JvmOverloads
    fun toBitmap(context: Context, uri: Uri, maxDimen: Int = Int.MIN_VALUE): Bitmap? {
        // Int.MIN_VALUE equals Glide's original-size sentinel, so the default requests the
        // unscaled image; otherwise fitCenter scales it to fit inside maxDimen x maxDimen and
        // keeps its aspect ratio.
        val futureTarget =
            try {
                Glide
                    .with(context)
                    .asBitmap()
                    .apply(RequestOptions.fitCenterTransform())
                    .load(uri)
                    .submit(maxDimen, maxDimen)
            } catch (e: Throwable) {
                // Failures while building the request, such as Glide.with rejecting the context,
                // are logged and return null before anything is awaited.
                Logcat.e(e)
                return null
            }
        try {
            // get blocks the calling thread until the load completes. Glide rejects this call on
            // the main thread, and that error, like any load failure, is caught below and returns
            // null.
            return futureTarget.get()
        } catch (e: Throwable) {
            Logcat.e(e)
            return null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun toBitmap(context: Context, url: String, maxDimen: Int = Int.MIN_VALUE): Bitmap? {
        val uri = Uri.parse(url)
        return toBitmap(context, uri, maxDimen)
    }

    fun View.toBitmap(width: Int = this.width, height: Int = this.height): Bitmap {
        // The default sizes are the view's current laid-out size, which is 0 before layout, and
        // createBitmap throws on a zero size.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val backgroundDrawable = background
        // draw returns Unit, so the elvis branch runs only when the view has no background, and
        // that view is then rendered on white instead of transparency.
        backgroundDrawable?.draw(canvas)
            ?: canvas.drawColor(Color.WHITE)

        // View.draw paints the view and its children over the prepared canvas.
        this.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun ImageView.toBitmap(): Bitmap? {
        // An empty image view has nothing to draw.
        val drawable = drawable ?: return null
        // A BitmapDrawable's bitmap is returned as is, so the caller and the view hold the same
        // object, and changing or recycling it affects both.
        if (drawable is BitmapDrawable) {
            drawable.bitmap?.let {
                return it
            }
        }
        // Drawables without intrinsic dimensions are drawn into a 1x1 bitmap
        val bitmap =
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0)
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            else
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds must match the canvas, otherwise the drawable draws at whatever bounds it had
        // before, which may be empty.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    @JvmStatic
    fun ByteArray.toBitmap(): Bitmap? {
        // Returns null when the bytes are not a decodable image format.
        return BitmapFactory.decodeByteArray(this, 0, size)
    }

    @JvmStatic
    fun Bitmap.copy(): Bitmap? {
        // Copying a recycled bitmap would throw, so the call is logged and reported as null.
        if (isRecycled) {
            Logcat.e("bitmap is already recycled.", null)
            return null
        }
        // The copy keeps the source config and is mutable, so it can be drawn on or edited.
        return copy(config, true)
    }

    @JvmStatic
    fun Bitmap.resize(maxDimen: Int): Bitmap? {
        // A non-positive maxDimen, including the Int.MIN_VALUE default used elsewhere, leaves the
        // bitmap unchanged.
        if (ifTrueLog(maxDimen <= 0, "maxDimen <= 0")) {
            return this
        }
        // ratio is height over width. The longer side is scaled to maxDimen and the other side
        // follows the ratio, truncated; for example, 300x200 with maxDimen 100 gives ratio 0.667
        // and 100x66.
        val ratio = height.toFloat() / width
        if (ratio == 1f)
            // A square bitmap is always rescaled, even when it is already maxDimen wide.
            return resize(maxDimen, maxDimen)

        val isRatioHeightLongerThanWidth = ratio > 1
        if (isRatioHeightLongerThanWidth) {
            // When the image is already at the target length, the same instance is returned, and
            // Drawable.resize uses this to detect that nothing changed.
            if (height == maxDimen)
                return this

            // In portrait, 200x400 with maxDimen 100 gives ratio 2 and 50x100; smaller images are
            // scaled up in the same way.
            return resize((maxDimen / ratio).toInt(), maxDimen)
        }
        else {
            if (width == maxDimen)
                return this

            // A very flat image can truncate to height 0: 1000x1 with maxDimen 100 gives 0.1,
            // which becomes 0, so the scaling fails and returns null.
            return resize(maxDimen, (maxDimen * ratio).toInt())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun String.toBitmap(): Bitmap? {
        if (isEmpty()) {
            return null
        }
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught here.
        val imageInByte: ByteArray = Base64.decode(this, Base64.DEFAULT)
        return imageInByte.toBitmap()
    }

    @JvmStatic
    @JvmOverloads
    fun Bitmap.resize(width: Int, height: Int): Bitmap? {
        return try {
            // Filtering smooths the scaled pixels; a zero or negative size throws and is turned
            // into null.
            Bitmap.createScaledBitmap(this, width, height, true)
        } catch (e: Throwable) {
            Logcat.e(e)
            null
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun Bitmap.saveToFile(fileName: String): Boolean {
        // Creates or overwrites the file, and use closes the stream even if compression throws;
        // open or write errors propagate as IOException.
        FileOutputStream(fileName).use {
            compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // True is returned whenever no exception is thrown.
        return true
    }

    @JvmStatic
    fun Drawable.resize(context: Context, maxDimen: Int): Drawable {
        // Only bitmap-backed drawables can be scaled, so any other drawable comes back unchanged.
        if (this !is BitmapDrawable)
            return this

        // On the right side, bitmap is the drawable's own bitmap; the local name shadows it only
        // after this line.
        val bitmap = bitmap.resize(maxDimen)
        // The same instance means no resize was needed, and null means scaling failed; in both
        // cases the original drawable is kept.
        return if (bitmap == null || bitmap == this.bitmap)
            this
        else
            BitmapDrawable(context.resources, bitmap)
    }

    @JvmStatic
    @JvmOverloads
    fun toDrawable(context: Context, url: String, size: Int = Int.MIN_VALUE): Drawable? {
        // Wrapping the bitmap with the resources lets the drawable use the display density.
        return toBitmap(context, url, size)?.let { BitmapDrawable(context.resources, it) }
    }

    @JvmStatic
    @JvmOverloads
    fun toDrawable(context: Context, uri: Uri, size: Int = Int.MIN_VALUE): Drawable? {
        return toBitmap(context, uri, size)?.let { BitmapDrawable(context.resources, it) }
    }

    @JvmStatic
    fun getRoundedDrawable(context: Context, url: String): RoundedBitmapDrawable? {
        // No maxDimen is passed, so the image loads at original size before it is cropped to a
        // circle.
        return toBitmap(context, url)?.getRoundedDrawable(context)
    }

    @JvmStatic
    fun getRoundedDrawable(context: Context, resId: Int): RoundedBitmapDrawable {
        // decodeResource scales the bitmap to the device density.
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        return bitmap.getRoundedDrawable(context)
    }

    @JvmStatic
    fun getDrawableFromResource(context: Context, resId: Int): Drawable? {
        // Picks the lookup that fits each API level; the two older Resources calls use no theme,
        // so themed attributes are not resolved there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            context.getDrawable(resId)
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            context.resources.getDrawable(resId, null)
        else
            context.resources.getDrawable(resId)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getImageSize(context: Context, url: String): IntArray? {
        val uri = Uri.parse(url)
        return getImageSize(context, uri)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getImageSize(context: Context, uri: Uri): IntArray? {
        // A null stream from the resolver skips to the null return; the return inside use closes
        // the stream before the method exits.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            val exifInterface = ExifInterface(inputStream)

            // Gives [width, height] from the EXIF width and length tags, with 0 for a missing tag.
            return intArrayOf(
                exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0),
                exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
            )
        }
        return null
    }

    /**
     * Get the Image orientation
     *
     * @param context App Context
     * @param uri The image URL
     *
     * @return 0, 90, 180, 270 based on orientation, -1 if the query did not return exactly one result
     * Otherwise, 0 is returned for the default orientation
     */
    @JvmStatic
    fun getOrientation(context: Context, uri: Uri): Int {
        val uriString = uri.toString()
        // Any URI whose text contains content: is queried in MediaStore; every other URI is read
        // as a file path.
        if (uriString.contains("content:")) {
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.ORIENTATION),
                null,
                null,
                null
            )
            // A null cursor is logged and reported as the default 0, unlike the -1 returned for a
            // wrong row count.
            if (cursor == null) {
                Logcat.e("cursor is null.", null)
                return 0
            }
            if (cursor.count != 1) {
                cursor.close()
                return -1
            }

            cursor.moveToFirst()
            // Column 0 is the only projected column, the ORIENTATION value in degrees.
            val degree = cursor.getInt(0)
            cursor.close()
            return degree
        }
        else {
            try {
                // ExifInterface reads the file at the URI path, and only an IOException is caught
                // below.
                val exifInterface = ExifInterface(uri.path!!)
                // Only the three plain rotations map to degrees; mirrored or transposed
                // orientations and a missing tag give 0.
                return when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: IOException) {
                // A read error falls through to the default 0.
                Logcat.e(e)
            }
        }
        return 0
    }

    @JvmStatic
    fun getCorrectDimen(dimen: Int, height: Int, width: Int): Int {
        // Scales dimen by the shorter side over the longer side: dimen 100, width 400 and height
        // 200 give 100 * 200 / 400 = 50. Equal sides return dimen, integer division truncates, and
        // two zero sides divide by zero.
        val isWidthGreater = width > height
        val sourceLength = if (isWidthGreater) width else height
        val destLength = if (isWidthGreater) height else width
        return dimen * destLength / sourceLength
    }
}
