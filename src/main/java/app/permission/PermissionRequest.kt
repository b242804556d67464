package app.permission

import androidx.fragment.app.FragmentActivity

/** 一次权限申请：所属 Activity 与要申请的权限。 */
class PermissionRequest(val activity: FragmentActivity, val permissions: List<String>)
