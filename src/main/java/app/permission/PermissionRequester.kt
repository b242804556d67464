/*
 * Gathers the permissions, in call order, into a PermissionRequest that shares this requester's
 * activity.
 */
package app.permission

import androidx.fragment.app.FragmentActivity

class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): PermissionRequest {
        return PermissionRequest(activity, permissions.toList())
    }
}
