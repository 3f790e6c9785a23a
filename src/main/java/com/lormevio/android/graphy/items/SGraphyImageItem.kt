/*
 * Item that draws a bitmap at its local origin, with bounds equal to the bitmap's pixel size; its
 * flags are set to movable only.
 */
package com.lormevio.android.graphy.items

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.lormevio.android.graphy.SGraphyItem
import com.lormevio.android.graphy.enums.SGraphyItemFlag

import java.util.EnumSet

open class SGraphyImageItem(
    var image: Bitmap,
    parent: SGraphyItem? = null)
    : SGraphyItem(parent)
{
    private var pen = Paint()

    init {
        flags = EnumSet.of(SGraphyItemFlag.ItemIsMovable)
    }

    override fun boundingRect(): RectF {
        // Bounds follow the current image, so assigning a new bitmap changes them.
        return RectF(0.0f, 0.0f, image.width.toFloat(), image.height.toFloat())
    }

    override fun onDraw(canvas: Canvas, rect: RectF) {
        canvas.drawBitmap(image, 0.0f, 0.0f, pen)
    }
}
