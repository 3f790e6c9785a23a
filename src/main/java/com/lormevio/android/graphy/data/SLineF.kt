package com.lormevio.android.graphy.data

import android.graphics.PointF

data class SLineF(
    var x1: Float = 0.0F,
    var y1: Float = 0.0F,
    var x2: Float = 0.0F,
    var y2: Float = 0.0F)
{
    var p1: PointF = PointF(x1, y1)
        get() = PointF(x1, y1)
        set(value){ field = value }

    var p2: PointF = PointF(x2, y2)
        get() = PointF(x2, y2)
        set(value){ field = value }
}
