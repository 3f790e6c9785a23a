/*
 * Scene item that draws its rectangle with a paint whose colour shows whether it is selected, and
 * reports that same rectangle as its bounds. Assigning rect calls invalidate.
 */
package com.lormevio.android.graphy.items

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.lormevio.android.graphy.SGraphyItem
import com.lormevio.android.graphy.enums.SGraphyItemFlag
import java.util.EnumSet

/**
 * SGraphyRectItem
 */
open class SGraphyRectItem(rect: RectF, parent: SGraphyItem? = null) : SGraphyItem(parent) {
    constructor(left: Float, top: Float, right: Float, bottom: Float, parent: SGraphyItem? = null)
            : this(RectF(left, top, right, bottom), parent)

    private val pen = Paint()

    var rect: RectF = rect
        set(value) {
            field = value
            invalidate()
        }

    init {
        // Replaces any inherited flags with a set holding only ItemIsMovable.
        flags = EnumSet.of(SGraphyItemFlag.ItemIsMovable)

        isVisible = true

        pen.color = Color.RED
    }

    override fun boundingRect(): RectF {
        return rect
    }

    override fun onDraw(canvas: Canvas, rect: RectF) {
        // Selected items draw red and others blue, so the red set in init is overwritten on every
        // draw.
        pen.color = if (isSelected) Color.RED else Color.BLUE

        // Uses this.rect, the item's own shape, not the rect parameter.
        canvas.drawRect(this.rect, pen)

        super.onDraw(canvas, rect)
    }

    companion object {
        private val TAG = SGraphyRectItem::class.java.name
    }
}
