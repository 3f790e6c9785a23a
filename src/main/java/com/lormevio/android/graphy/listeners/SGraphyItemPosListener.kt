/*
 * Callback interface that receives an x and y coordinate pair through onMoveTo.
 */
package com.lormevio.android.graphy.listeners

interface SGraphyItemPosListener {
    fun onMoveTo(x: Float, y: Float)
}
