/*
 * Base for list items that carry layout hints for their place in a grid. The adapter's itemType
 * reads and writes xItemType, so setting either one changes the view type the quick adapter picks.
 */
package com.draranix.video.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 列表项的布局信息：左右间距、条目类型、占列数与在板块中的位置；条目类型即 xItemType。
 */
open class BaseItemInfo : MultiItemEntity {
    var xLeftMargin: Int = 0
    var xRightMargin: Int = 0
    var xItemType: Int = 0
    /**
     * Column span, defaulting to one column.
     */
    var xItemSpan: Int = 1
    var xItemPosition: Int = 0

    override var itemType: Int
        get() = xItemType
        set(value) {
            xItemType = value
        }
}
