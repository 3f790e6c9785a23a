/*
 * Item capability flags, each assigned its own single bit value.
 */
package com.lormevio.android.graphy.enums

enum class SGraphyItemFlag(flag: Int) {
    ItemIsMovable(0b0001),
    ItemIsSelectable(0b0010),
    ItemIsFocusable(0b0100);
}
