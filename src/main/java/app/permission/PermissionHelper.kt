/*
 * Checks through ContextCompat whether a single permission is granted, and creates a
 * PermissionRequester bound to a FragmentActivity.
 */
package app.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object PermissionHelper {

    fun create(activity: FragmentActivity) = PermissionRequester(activity)

    fun hasPermission(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
