/*
 * Requests the permissions an activity does not yet hold and reports the outcome to an optional
 * listener. requestPermissionIfNeeded reports true at once when nothing is missing; otherwise it
 * starts the system request. The activity must forward its result to onRequestPermissionsResult.
 * That method checks the request code and reports whether every result was granted.
 */
package com.zennorix

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.zennorix.operations.ifEmptyLog

class DangerousPermissionsHandler(
    private val activity: Activity,
    private val requestCode: Int,
    private val listener: OnPermissionsGrantedListener?,
    vararg permissions: String
) {
    private val dangerousPermissions: Array<out String> = permissions

    interface OnPermissionsGrantedListener {
        fun onPermissionResult(isPermissionsGranted: Boolean)
    }

    fun requestPermissionIfNeeded(): DangerousPermissionsHandler {
        val notGrantedPermissions = getNotGrantedPermissions(activity, *dangerousPermissions)
        // A null result, which can only happen below Android M, is treated like an empty one and
        // reported as granted.
        if (notGrantedPermissions.isNullOrEmpty())
            listener?.onPermissionResult(true)
        else
            activity.requestPermissions(notGrantedPermissions, requestCode)

        return this
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
        if (requestCode == this.requestCode) {
            listener?.onPermissionResult(isAllPermissionsGranted(grantResults))
        } else {
            // Returning false lets the caller pass a result with another request code on to a
            // different handler.
            return false
        }

        return true
    }

    companion object {
        fun isAllPermissionsGranted(grantResults: IntArray): Boolean {
            // An empty grantResults, a dismissed or interrupted request, counts as not granted.
            for (i in grantResults)
                if (i != PackageManager.PERMISSION_GRANTED)
                    return false

            // [GRANTED, DENIED] returns false at the second entry. An empty array skips the loop
            // and returns false here.
            return grantResults.isNotEmpty()
        }

        fun getNotGrantedPermissions(
            activity: Activity?,
            vararg permissions: String
        ): Array<String>? {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ifEmptyLog(activity, permissions))
                return null

            val permissionsListNotGranted = ArrayList<String>()

            for (permission in permissions) {
                // A permission that ifEmptyLog flags is skipped without asking the system.
                val permissionNotGranted = !ifEmptyLog(permission) && (ContextCompat.checkSelfPermission(
                    activity!!,
                    permission
                ) != PackageManager.PERMISSION_GRANTED)
                if (permissionNotGranted)
                    permissionsListNotGranted.add(permission)
            }

            return permissionsListNotGranted.toTypedArray()
        }
    }
}
