package com.zennorix.sound

import android.media.RingtoneManager
import android.net.Uri
import android.provider.OpenableColumns
import com.zennorix.Logcat
import com.zennorix.app.AdvancedApplication

/**
 * A sound to play: a file in the assets folder, a system ringtone or a file picked from storage.
 * [path] is the asset's path for [Source.ASSET_FOLDER] and the URI's text otherwise, so it can be
 * stored and given back to the matching constructor.
 */
class Sound private constructor(val path: String, val source: Source) {

    /**
     * A sound bundled in the assets folder, e.g. "1500 Hz Beep.wav".
     */
    constructor(path: String) : this(path, Source.ASSET_FOLDER)

    constructor(uri: Uri, source: Source) : this(uri.toString(), source)

    /**
     * What the user sees: the asset's file name, the ringtone's title or the file's display name.
     * Read on first use, since a sound is often built only to be played.
     */
    val name: String? by lazy {
        if (source == Source.ASSET_FOLDER) {
            path.substringAfterLast('/')
        } else {
            val uri = Uri.parse(path)
            // Falls back to the URI's last segment when the title or display name can't be read.
            readName(uri) ?: uri.lastPathSegment
        }
    }

    private fun readName(uri: Uri): String? {
        val context = AdvancedApplication.getContext()
        return try {
            if (source == Source.RINGTONE_MANAGER) {
                RingtoneManager.getRingtone(context, uri)?.getTitle(context)
            } else {
                context.contentResolver.query(
                    uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            }
        } catch (e: Exception) {
            Logcat.e(e)
            null
        }
    }

    /**
     * The same text as [name], so a sound can be shown as it is.
     */
    override fun toString(): String = name ?: path

    enum class Source {
        ASSET_FOLDER, RINGTONE_MANAGER, EXTERNAL
    }
}
