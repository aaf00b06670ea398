/*
 * Helpers for file names, external storage state, app-specific storage folders and turning media
 * content URIs into file paths. The object keeps no state, so its methods can be called in any
 * order. The two File extensions at the end stand alone. getPathExternalStorage relies on
 * ensureExist to create the folder it returns.
 */
package com.zennorix.operations

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.zennorix.Logcat
import com.zennorix.app.AdvancedApplication
import java.io.File

object FileOp {

    fun getFileNameBasedOnDate(): String {
        //IMPORTANT: this methods returned string may cause duplication if called when taking photo too fast
        val date = DateTimeOp.now?.replace(":", ".")
        return "$date.jpg"
    }

    /* Checks if external storage is available for read and write */
    fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        // Only a fully mounted volume counts here; MEDIA_MOUNTED_READ_ONLY is accepted only by the
        // readable check below.
        return if (Environment.MEDIA_MOUNTED == state) {
            true
        } else false
    }

    fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        return if (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            true
        } else false
    }

    fun removeFileExtension(fileName: String): String {
        //remove e.g. ".jpg" from "231.45.22.jpg"
        var filename = fileName
        val lastIndexOf = filename.lastIndexOf(".")
        // Requiring index > 0 keeps a name that starts with its only dot, such as ".nomedia",
        // whole; "a.b.jpg" becomes "a.b".
        if (lastIndexOf > 0) {
            filename = filename.substring(0, lastIndexOf)
        }
        return filename
    }

    fun getFileNameWithoutExtension(fileName: String): String? {
        if (ifEmptyLog(fileName)) {
            return null
        }

        val file = File(fileName)
        var s = file.name
        // A missing file gives null even when the name is valid. The regex strips only the last
        // dot segment, so "/x/photo.v2.jpg" gives "photo.v2".
        if (file.exists()) {
            val regex = "[.][^.]+$".toRegex()
            s = regex.replaceFirst(s, "")
            return s
        }
        return null
    }

    fun getPathExternalStorage(name: String): File? {
        if (ifNullLog(name)) {
            return null
        }

        val state = Environment.getExternalStorageState()
        if (!(Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state)) {
            // The missing-storage case is only logged; the method goes on and relies on the null
            // checks below.
            Logcat.e("Error from getting external storage path: no external storage ?")
        }

        // getExternalFilesDir can return null when storage is unavailable; dir is then null and
        // the method returns null.
        val parentFolder = AdvancedApplication.getContext().getExternalFilesDir(null)
        val dir = parentFolder?.absolutePath?.let {
            File("$it/$name")
        }
        // Returns null when the folder neither exists nor can be created.
        return if (dir?.ensureExist() == true) dir else null
    }

    /* Get the real path from the URI */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (ifNullLog(context, uri)) {
            return null
        }

        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(uri, proj, null, null, null)
            if (cursor == null) {
                // When the provider gives no cursor, the raw URI path is returned as a fallback.
                return uri.path
            }
            // If the column is absent this throws, but the finally block still closes the cursor.
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // A cursor with no row, such as for a deleted item, gives null.
            return if (cursor.moveToFirst()) cursor.getString(column_index) else null
        }finally {
            cursor?.close()
        }
    }
}

fun File.getFileExtension(): String?{
    var s: String? = null
    try {
        // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole name comes
        // back, e.g. "README".
        s = name.substring(name.lastIndexOf(".") + 1)
    }catch (e: Throwable) {
        Logcat.e(e)
    }
    return s
}

fun File.ensureExist(): Boolean {
    // mkdirs runs only when nothing exists yet; the result is false if creation fails.
    return exists() || mkdirs()
}
