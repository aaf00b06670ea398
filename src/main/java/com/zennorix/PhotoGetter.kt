/*
 * Builds and launches intents that get an image from the camera, the gallery, or a chooser
 * offering both, from an Activity or a Fragment. Public overloads check their inputs, ask a
 * private builder for the intent, start it with the caller's request code, and return the Uri the
 * camera is told to write to. Callers keep that Uri until the result arrives and pass it to
 * getUri. File Uris go through FileProvider, by default with the authority packageName +
 * ".provider".
 */
package com.zennorix

import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.util.Pair

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.zennorix.Logcat.e
import com.zennorix.operations.FileOp
import com.zennorix.operations.ensureExist
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.ifNullLog
import com.zennorix.operations.isEmpty

import java.io.File
import java.io.IOException

object PhotoGetter {
    /**
     * Gallery results carry the picked image as the intent's data; camera results written to
     * EXTRA_OUTPUT usually arrive without it, so the Uri saved at launch is used instead.
     */
    fun getUri(intent: Intent?, uriReturnFromActivityResult: Uri?): Uri? {
        return if (intent?.data == null) {
            uriReturnFromActivityResult
        } else {
            intent.data
        }
    }

    fun getPhotoFromCameraOrGallery(fragment: Fragment, requestCode: Int, folder: String, fileName: String?): Uri? {
        // An empty folder path returns null before anything is launched.
        if (folder.ifEmptyLog()) return null
        return getPhotoFromCameraOrGallery(fragment, requestCode, File(folder), fileName)
    }

    fun getPhotoFromCameraOrGallery(fragment: Fragment, requestCode: Int, folder: File, fileName: String?): Uri? {
        if (fragment.ifNullLog()) return null
        // fragment.activity is null once the fragment is detached, and that null goes to the
        // builder's own checks.
        val pair = getPhotoFromCameraOrGallery(fragment.activity, folder, fileName)
        return if (pair != null) {
            fragment.startActivityForResult(pair.first, requestCode)
            pair.second
        } else {
            null
        }
    }

    fun getPhotoFromCameraOrGallery(activity: Activity, requestCode: Int, folder: String, fileName: String?): Uri? {
        if (folder.ifEmptyLog()) return null
        return getPhotoFromCameraOrGallery(activity, requestCode, File(folder), fileName)
    }

    fun getPhotoFromCameraOrGallery(activity: Activity, requestCode: Int, folder: File, fileName: String?): Uri? {
        val pair = getPhotoFromCameraOrGallery(activity, folder, fileName)
        return if (pair != null) {
            activity.startActivityForResult(pair.first, requestCode)
            pair.second
        } else {
            null
        }
    }

    /**
     * Builds a chooser whose main entry is a gallery ACTION_PICK. Its extra entries are one
     * explicit camera intent per installed camera app, all writing to the same output Uri, plus an
     * ACTION_GET_CONTENT picker. The Uri names folder/photoPath, but no file is created here.
     */
    private fun getPhotoFromCameraOrGallery(context: Context?, folder: File, fileName: String?): Pair<Intent, Uri>? {
        if (ifEmptyLog(context, folder)) return null
        val allIntents: MutableList<Intent> = mutableListOf()
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val listCam: List<ResolveInfo> = context!!.getPackageManager().queryIntentActivities(cameraIntent, 0)
        // A null or empty fileName falls back to FileOp.getFileNameBasedOnDate.
        val photoPath: String = if (fileName.isEmpty()) FileOp.getFileNameBasedOnDate() else fileName!!
        // The authority is the package name plus ".provider", for example
        // "com.example.app.provider". FileProvider.getUriForFile throws if no provider with that
        // authority covers the folder, and none of these overloads catches it.
        val outputFileUri: Uri = FileProvider.getUriForFile(context,
            "${context.packageName}$DEFAULT_FILE_PROVIDER_AUTHORITY_SUFFIX", File(folder, photoPath))
        for (info: ResolveInfo in listCam) {
            val packageName = info.activityInfo.packageName
            val intent = Intent(cameraIntent)
            intent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            allIntents.add(intent)
        }

        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"

        val galleryIntentAlt = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntentAlt.type = "image/*"

        val mainIntent = Intent.createChooser(galleryIntent, "Select Source")
        allIntents.add(galleryIntentAlt)
        mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray())
        return Pair(mainIntent, outputFileUri)
    }

    fun getPhotoFromCamera(fragment: Fragment, requestCode: Int, fileProviderAuthority: String?, folder: File, fileName: String?): Uri? {
        if (fragment.ifNullLog()) return null
        val intent = getPhotoFromCamera(fragment.activity, fileProviderAuthority, folder, fileName)
        return if (intent != null) {
            fragment.startActivityForResult(intent, requestCode)
            // Reads back the Uri the builder stored as EXTRA_OUTPUT, so the caller gets the
            // location the camera was told to write to.
            intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        } else {
            null
        }
    }

    fun getPhotoFromCamera(activity: Activity, requestCode: Int, fileProviderAuthority: String?, folder: File?, fileName: String?): Uri? {
        if (activity.ifNullLog()) return null
        val intent = getPhotoFromCamera(activity, fileProviderAuthority, folder, fileName)
        return if (intent != null) {
            activity.startActivityForResult(intent, requestCode)
            intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        } else {
            null
        }
    }

    /**
     * With no folder or authority, the builder stores the photo through a new MediaStore row
     * instead of a FileProvider file.
     */
    fun getPhotoFromCamera(activity: Activity, requestCode: Int, fileName: String?): Uri? {
        if (activity.ifNullLog()) return null
        val intent = getPhotoFromCamera(activity, null, null, fileName)
        return if (intent != null) {
            activity.startActivityForResult(intent, requestCode)
            intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        } else {
            null
        }
    }

    fun getPhotoFromCamera(fragment: Fragment, requestCode: Int, fileName: String?): Uri? {
        if (fragment.ifNullLog()) return null
        val intent = getPhotoFromCamera(fragment.activity, null, null, fileName)
        return if (intent != null) {
            fragment.startActivityForResult(intent, requestCode)
            intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        } else {
            null
        }
    }

    /**
     * Returns null when no camera app resolves the capture intent. With a folder, it ensures the
     * folder exists, creates an empty file there and shares it through FileProvider. Without a
     * folder, it inserts a MediaStore image row titled with the file name and uses that content
     * Uri.
     */
    private fun getPhotoFromCamera(context: Context?, fileProviderAuthority: String?, folderPhoto: File?, photoFileName: String?): Intent? {
        if (context.ifNullLog()) return null
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (imageCaptureIntent.resolveActivity(context!!.getPackageManager()).ifNullLog()) return null
        var pathToStorePhoto: File? = null
        val fileName: String = photoFileName ?: FileOp.getFileNameBasedOnDate()
        if (folderPhoto != null) {
            folderPhoto.ensureExist()
            pathToStorePhoto = File(folderPhoto, fileName)
            try {
                // createNewFile returns false when the file already exists, so reusing a file name
                // in the same folder gives null.
                if ((!pathToStorePhoto.createNewFile()).ifTrueLog("!pathToStorePhoto.createNewFile()")) return null
            } catch (e: IOException) {
                e.e()
                return null
            }
        }

        val outputFileUri = if (pathToStorePhoto != null) {
            val authority = if (fileProviderAuthority.isEmpty())
                "${context.getApplicationContext().getPackageName()}$DEFAULT_FILE_PROVIDER_AUTHORITY_SUFFIX"
            else fileProviderAuthority!!
            FileProvider.getUriForFile(
                context,
                authority,
                pathToStorePhoto
            )
        } else {
            val cv: ContentValues = ContentValues()
            cv.put(MediaStore.Images.Media.TITLE, fileName)
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
        }
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        return imageCaptureIntent
    }

    /**
     * No Uri is returned here; the picked image comes back as the result intent's data, which
     * getUri reads.
     */
    fun getPhotoFromGallery(fragment: Fragment, requestCode: Int) {
        if (fragment.ifNullLog()) return
        fragment.startActivityForResult(
            Intent (
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), requestCode
        )
    }

    fun getPhotoFromGallery(activity: Activity, requestCode: Int) {
        if (activity.ifNullLog()) return
        activity.startActivityForResult(
            Intent (
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), requestCode
        )
    }

    private const val DEFAULT_FILE_PROVIDER_AUTHORITY_SUFFIX = ".provider"
}
