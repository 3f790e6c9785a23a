package com.lormevio.android.graphy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.RuntimeEnvironment

// A view showing a new scene, touch events sent to it as a finger would, and the view drawn into a bitmap

fun newView() = SGraphyView(RuntimeEnvironment.getApplication()).apply { scene = SGraphyScene() }

/**
 * Set on each ACTION_DOWN so every later event of that gesture carries the same down time; shared
 * by all views.
 */
private var downTime = 0L

fun SGraphyView.touch(action: Int, x: Float, y: Float, after: Long = 10L) {
    // Each event waits `after` ms first, so gesture timing sees real gaps between events.
    SystemClock.sleep(after)
    val now = SystemClock.uptimeMillis()
    if (action == MotionEvent.ACTION_DOWN) downTime = now
    onTouch(this, MotionEvent.obtain(downTime, now, action, x, y, 0))
}

/** A finger put down at the first point, moved through the others, rested and lifted (no fling) */
fun SGraphyView.drag(vararg points: Pair<Float, Float>) {
    touch(MotionEvent.ACTION_DOWN, points[0].first, points[0].second)
    points.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, it.first, it.second) }
    // Resting a second before lifting leaves no speed at the lift, so no fling is detected.
    touch(MotionEvent.ACTION_MOVE, points.last().first, points.last().second, 1000L)
    touch(MotionEvent.ACTION_UP, points.last().first, points.last().second)
}

fun SGraphyView.tap(x: Float, y: Float) {
    touch(MotionEvent.ACTION_DOWN, x, y)
    touch(MotionEvent.ACTION_UP, x, y)
}

/** Two fingers on a level line through (x, y), spread from one distance apart to the other */
fun SGraphyView.pinch(x: Float, y: Float, from: Float, to: Float) {
    touch(MotionEvent.ACTION_DOWN, x - from / 2, y)
    // Pointer index 1 goes in the action's index bits to mark the second finger.
    touchTwo(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from)
    touchTwo(MotionEvent.ACTION_MOVE, x, y, to)
    touchTwo(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to)
    touch(MotionEvent.ACTION_UP, x - to / 2, y)
}

private fun SGraphyView.touchTwo(action: Int, x: Float, y: Float, distance: Float) {
    SystemClock.sleep(10L)
    val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
    // Fingers sit at x - d/2 and x + d/2: x 150, d 100 gives 100 and 200.
    val coords = Array(2) { MotionEvent.PointerCoords().apply { this.x = x + (it - 0.5f) * distance; this.y = y } }
    onTouch(this, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
}

fun SGraphyView.drawToBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888)
    // drawScene is called directly, so the view needs no layout; pixels beyond 400x500 cannot be
    // read.
    drawScene(Canvas(bitmap))
    return bitmap
}
