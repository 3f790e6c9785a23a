/*
 * Mutable segment from (x1, y1) to (x2, y2); p1 and p2 build a new PointF on each read and copy
 * its coordinates on write.
 */
package com.lormevio.android.graphy.data

import android.graphics.PointF

data class SLineF(
    var x1: Float = 0.0F,
    var y1: Float = 0.0F,
    var x2: Float = 0.0F,
    var y2: Float = 0.0F)
{
    var p1: PointF
        get() = PointF(x1, y1)
        set(value){ x1 = value.x; y1 = value.y }

    var p2: PointF
        get() = PointF(x2, y2)
        set(value){ x2 = value.x; y2 = value.y }
}
