/*
 * Immutable record pairing the source view with a zoom value.
 */
package com.lormevio.android.graphy.events

import com.lormevio.android.graphy.SGraphyView

data class SGraphyViewZoomEvent(
    val view: SGraphyView,
    val zoom: Float
)
