/*
 * Immutable record pairing the source view with x and y values of a move.
 */
package com.lormevio.android.graphy.events

import com.lormevio.android.graphy.SGraphyView

data class SGraphyViewMoveEvent(
    val view: SGraphyView,
    val x: Float,
    val y: Float
)
