/*
 * Scene item whose bounds are always empty, because boundingRect returns a new zero-sized RectF.
 */
package com.lormevio.android.graphy.items

import android.graphics.RectF
import com.lormevio.android.graphy.SGraphyItem

/**
 * SGraphySimpleTextItem
 */
open class SGraphySimpleTextItem(parent: SGraphyItem? = null) : SGraphyItem(parent) {
    override fun boundingRect(): RectF {
        return RectF()
    }
}
