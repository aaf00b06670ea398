package com.zennorix.sound

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import android.view.View
import android.widget.RadioGroup
import androidx.annotation.StringRes
import com.zennorix.DangerousPermissionsHandler
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.views.AdvancedRadioButton
import com.zennorix.views.PopUp

/**
 * Lets the user pick a sound in a pop-up: one of the bundled sounds (a preview plays on selection,
 * OK confirms), a system ringtone, or an audio file from storage. The activity must forward
 * onPause, onRequestPermissionsResult and onActivityResult to the matching functions.
 *
 * @param pickerRequestCode the request code of the ringtone and file pickers' results
 * @param permissionRequestCode the request code of the storage permission request
 */
class RingtoneSelector(
    private val activity: Activity,
    private val pickerRequestCode: Int,
    permissionRequestCode: Int
) {
    /**
     * In seconds; a bundled sound longer than this is not suggested, i.e. left out of the pop-up.
     * Null for no limit.
     */
    var maxSuggestedRingtoneDuration: Int? = null

    private val audioPlayer = AudioPlayer(activity)
    private var onSelect: ((Sound) -> Unit)? = null

    private val storagePermissionHandler = DangerousPermissionsHandler(
        activity,
        permissionRequestCode,
        object : DangerousPermissionsHandler.OnPermissionsGrantedListener {
            override fun onPermissionResult(isPermissionsGranted: Boolean) {
                if (isPermissionsGranted)
                    pickFile()
                else
                    PopUp.showErrorMsgDialog(activity, R.string.msg_error_need_permission)
            }
        },
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_AUDIO
        else
            Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * @param assetPaths the bundled sounds, as paths inside the assets folder
     * @param currentSound checked in the list when it is one of the bundled sounds
     * @param audioStreamType the AudioManager.STREAM_* type the previews play on
     * @param onSelect called with the chosen sound
     */
    fun showRingtonesSelectionPopUp(
        assetPaths: Array<String>,
        currentSound: Sound,
        @StringRes title: Int,
        audioStreamType: Int,
        onSelect: (Sound) -> Unit
    ) {
        this.onSelect = onSelect
        audioPlayer.setAudioStreamType(audioStreamType)

        val radioGroup = RadioGroup(activity)
        for (path in assetPaths.filter { isSuggested(it) }) {
            radioGroup.addView(AdvancedRadioButton(activity).apply {
                id = View.generateViewId()
                tag = path
                text = Sound(path).name
                isChecked = currentSound.source == Sound.Source.ASSET_FOLDER && currentSound.path == path
            })
        }
        // Set after the current sound is checked, so opening the pop-up plays nothing.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            (group.findViewById<View>(checkedId)?.tag as? String)?.let {
                audioPlayer.playAssetMusic(it, null)
            }
        }

        PopUp.showOkCancelDialog(
            activity,
            PopUp.OnClickDismissListener {
                val checked = radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId)
                if (checked != null) onSelect(Sound(checked.tag as String))
            },
            // Any way the pop-up closes ends the preview.
            PopUp.OnDismissListener { _, _ -> audioPlayer.stopAndReset() },
            title
        ).custom(radioGroup, null, false).buttons(
            R.string.title_ringtones,
            PopUp.OnClickDismissListener { pickRingtone(currentSound, title) },
            R.string.title_file,
            PopUp.OnClickDismissListener { storagePermissionHandler.requestPermissionIfNeeded() },
            false
        )
    }

    fun onActivityPause() {
        audioPlayer.stopAndReset()
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        storagePermissionHandler.onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Both pickers share [pickerRequestCode]: the ringtone picker answers with its extra, the file
     * picker with the intent's data.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != pickerRequestCode || resultCode != Activity.RESULT_OK || data == null) return

        @Suppress("DEPRECATION")
        val ringtoneUri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
        val fileUri = data.data
        val sound = when {
            ringtoneUri != null -> Sound(ringtoneUri, Sound.Source.RINGTONE_MANAGER)
            fileUri != null -> {
                // Keeps the right to read the file after a restart, where the provider offers it.
                try {
                    activity.contentResolver.takePersistableUriPermission(
                        fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                } catch (e: SecurityException) {
                    Logcat.e(e)
                }
                Sound(fileUri, Sound.Source.EXTERNAL)
            }
            else -> return
        }
        onSelect?.invoke(sound)
    }

    private fun pickRingtone(currentSound: Sound, @StringRes title: Int) {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(title))
            .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
        if (currentSound.source == Sound.Source.RINGTONE_MANAGER)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentSound.path))
        activity.startActivityForResult(intent, pickerRequestCode)
    }

    private fun pickFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("audio/*")
        activity.startActivityForResult(intent, pickerRequestCode)
    }

    /**
     * A sound whose duration can't be read counts as suggested.
     */
    private fun isSuggested(assetPath: String): Boolean {
        val maxDuration = maxSuggestedRingtoneDuration ?: return true
        val retriever = MediaMetadataRetriever()
        return try {
            activity.assets.openFd(assetPath).use {
                retriever.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            val durationInMillis = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )?.toLongOrNull() ?: return true
            durationInMillis <= maxDuration * DateUtils.SECOND_IN_MILLIS
        } catch (e: Exception) {
            Logcat.e(e)
            true
        } finally {
            retriever.release()
        }
    }
}
