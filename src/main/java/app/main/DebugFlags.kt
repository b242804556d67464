/*
 * First access to this object turns NetworkManager debug mode off.
 */
package app.main

import base.net.NetworkManager

object DebugFlags {
    const val ENABLE_TRACE: Boolean = false
    init {
        // 关闭调试模式
        NetworkManager.setDebugModeEnable(false)
    }
}
