/*
 * Which kind of touch gesture, if any, the view is handling.
 */
package com.lormevio.android.graphy.enums

enum class SGraphyViewTouchState {
    NoneState,
    MoveState,
    ZoomState,
}
