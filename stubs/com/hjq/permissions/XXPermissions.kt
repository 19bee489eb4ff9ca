// Stand-in for the com.hjq.permissions library, which no registry serves here: only the members
// this app calls, asking Android for real through a headless framework fragment.
package com.hjq.permissions

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object Permission {
    const val CAMERA = Manifest.permission.CAMERA
    const val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    const val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
}

/** all: every permission asked for is granted; never: one was refused with "don't ask again" */
interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    fun onDenied(permissions: MutableList<String>, never: Boolean)
}

class XXPermissions private constructor(private val fragment: Fragment) {

    private val permissions = mutableListOf<String>()

    fun permission(permission: String) = apply { permissions.add(permission) }

    fun request(callback: OnPermissionCallback) {
        val activity = fragment.activity
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted(permissions, true)
            return
        }
        val request = RequestFragment()
        request.permissions = permissions.toTypedArray()
        request.callback = callback
        activity.fragmentManager.beginTransaction().add(request, RequestFragment.TAG).commitAllowingStateLoss()
    }

    companion object {
        fun with(fragment: Fragment) = XXPermissions(fragment)

        /** the app's page in system settings, where a permission refused for good can still be granted */
        fun startPermissionActivity(activity: Activity, permissions: MutableList<String>) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}

class RequestFragment : Fragment() {

    var permissions: Array<String> = emptyArray()
    var callback: OnPermissionCallback? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(permissions, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val granted = permissions.filterIndexed { i, _ -> grantResults[i] == PackageManager.PERMISSION_GRANTED }
        val denied = permissions.filter { it !in granted }.toMutableList()
        if (granted.isNotEmpty()) callback?.onGranted(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) callback?.onDenied(denied, denied.any { !shouldShowRequestPermissionRationale(it) })
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "permissions"
    }
}
