/*
 * Builds a platform AlertDialog from a notice's title and content, shows it and returns it. The OK
 * button has a null listener, so tapping it only dismisses the dialog. The private constructor
 * leaves NoticeDialogHelper.show as the only entry point.
 */
package com.video.app.notice

import android.app.Activity
import android.app.AlertDialog
import com.draranix.video.bean.AppConfigInfo

/** 公告弹窗：标题、内容与一个关闭按钮。 */
class NoticeDialog private constructor() {

    object NoticeDialogHelper {
        fun show(activity: Activity, notice: AppConfigInfo.Notice): AlertDialog =
            AlertDialog.Builder(activity)
                .setTitle(notice.title)
                .setMessage(notice.content)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
