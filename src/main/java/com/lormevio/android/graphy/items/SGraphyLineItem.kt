/*
 * Item that draws one red 5 px line, given as an SLineF or as four coordinates. Its bounds are the
 * segment's box widened by 5 on every side, enough to cover the stroke.
 */
package com.lormevio.android.graphy.items

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import com.lormevio.android.graphy.SGraphyItem
import com.lormevio.android.graphy.data.SLineF

open class SGraphyLineItem(
    line: SLineF = SLineF(),
    parent: SGraphyItem? = null
) : SGraphyItem(parent) {
    /**
     * Assigning a new SLineF calls invalidate; changing x1..y2 on the current object does not pass
     * through this setter.
     */
    var line = line
        set(value) {
            field = value
            invalidate()
        }
    private var pen = Paint()

    constructor(x1: Float, y1: Float, x2: Float, y2: Float, parent: SGraphyItem? = null)
            : this(SLineF(x1, y1, x2, y2), parent)

    init {
        pen.color = Color.RED
        pen.strokeWidth = 5.0f
    }

    override fun boundingRect(): RectF {
        return RectF(
            Math.min(line.x1, line.x2) - 5,
            Math.min(line.y1, line.y2) - 5,
            Math.max(line.x1, line.x2) + 5,
            Math.max(line.y1, line.y2) + 5
        )
    }

    override fun onDraw(canvas: Canvas, rect: RectF) {
        canvas.drawLine(line.x1, line.y1, line.x2, line.y2, pen)
    }
}
