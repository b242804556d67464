/*
 * Refresh header view that draws a filled, anti-aliased circle at its center, colored by the first
 * primary color the refresh layout passes in. The radius is a quarter of the shorter side, so a
 * 400 by 120 header draws a circle of radius 30 at (200, 60).
 */
package com.core.base.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** 下拉刷新头：在头部区域中央画一个主题色圆。 */
class BezierCircleHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // ViewGroups default to willNotDraw, which would skip onDraw and leave the circle undrawn.
        setWillNotDraw(false)
    }

    override fun setPrimaryColors(vararg colors: Int) {
        // An empty vararg leaves the previous paint color in place.
        if (colors.isNotEmpty()) paint.color = colors[0]
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 4f, paint)
    }
}
