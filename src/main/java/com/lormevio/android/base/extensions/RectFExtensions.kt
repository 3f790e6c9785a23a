package com.lormevio.android.base.extensions

import android.graphics.PointF
import android.graphics.RectF

/** The rect moved by the point */
fun RectF.adjusted(point: PointF): RectF {
    // Size is kept: (0,0,10,10) by (5,2) gives (5,2,15,12).
    return RectF(left + point.x, top + point.y, right + point.x, bottom + point.y)
}
