/*
 * Drives items through a view with synthetic touches and checks the result in their state and in
 * pixels. The behaviours covered are dragging and selecting movable items, drawing at pos and at
 * scale, children drawn and hit through their parent's offset, gestures arriving in item
 * coordinates, and focus passing between focusable items. RecordingItem stores the point at which
 * each gesture reaches it, so the tests can compare that point with the expected mapping.
 */
package com.lormevio.android.graphy

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import com.lormevio.android.graphy.enums.SGraphyItemFlag
import com.lormevio.android.graphy.items.SGraphyRectItem
import java.time.Duration
import java.util.EnumSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A rect item that records where each gesture reaches it, in its own coordinates, and its focus changes */
class RecordingItem(rect: RectF, parent: SGraphyItem? = null) : SGraphyRectItem(rect, parent) {
    /**
     * Keyed by gesture name; a second gesture of the same kind replaces the first point.
     */
    val reached = mutableMapOf<String, PointF>()
    /**
     * Holds true for each gain and false for each loss, in the order they happen.
     */
    val focusChanges = mutableListOf<Boolean>()

    /**
     * Calls super so the base rect item keeps its own tap handling and return value.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        reached["tap"] = PointF(e.x, e.y)
        return super.onSingleTapUp(e)
    }

    override fun onLongPress(e: MotionEvent): Boolean {
        reached["longPress"] = PointF(e.x, e.y)
        return super.onLongPress(e)
    }

    /**
     * Records the end point of the fling, e2, rather than where it started.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        reached["fling"] = PointF(e2.x, e2.y)
        return super.onFling(e1, e2, velocityX, velocityY)
    }

    override fun onGetFocus() {
        focusChanges += true
    }

    override fun onLostFocus() {
        focusChanges += false
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SGraphyItemTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh view and scene.
     */
    private val view = newView()
    private val scene = view.scene!!

    @Test
    fun dragMovesAndSelectsAMovableItemUntilATapReleasesIt() {
        val a = scene.addRectItem(0f, 0f, 50f, 50f).apply { moveTo(10f, 10f) }
        val b = scene.addRectItem(0f, 0f, 50f, 50f).apply { moveTo(110f, 10f) }

        // The first scroll grabs the item, the next ones move it
        view.drag(30f to 30f, 50f to 30f, 70f to 40f)
        // Only the second move, from (50, 30) to (70, 40), shifts A, so (10, 10) plus (20, 10)
        // gives (30, 20).
        assertEquals(PointF(30f, 20f), a.pos)
        assertTrue(a.isSelected)
        // A now covers 30 to 80 by 20 to 70, and a selected rect is expected to draw red.
        assertEquals(Color.RED, view.drawToBitmap().getPixel(40, 30))

        view.tap(300f, 300f)
        assertFalse(a.isSelected)
        // A tap on empty space clears the selection, so the rect is drawn in its default blue
        // again.
        assertEquals(Color.BLUE, view.drawToBitmap().getPixel(40, 30))

        view.drag(130f to 30f, 150f to 30f, 170f to 40f)
        // B moves by the same (20, 10) from (110, 10); A keeps its place.
        assertEquals(PointF(130f, 20f), b.pos)
        assertEquals(PointF(30f, 20f), a.pos)
        // Dragging an item does not pan the view.
        assertEquals(PointF(0f, 0f), view.pos)
        // Release B: the moved item is kept across scenes
        view.tap(300f, 300f)
    }

    @Test
    fun rectItemDrawsItsOwnRectAtItsPos() {
        // Pos offsets the rect rather than replacing its origin, so 10..110 by 10..60 moved by
        // (50, 50) is drawn at 60..160 by 60..110.
        scene.addRectItem(10f, 10f, 110f, 60f).moveTo(50f, 50f)
        val bitmap = view.drawToBitmap()

        assertEquals(Color.BLUE, bitmap.getPixel(61, 61))
        assertEquals(Color.BLUE, bitmap.getPixel(159, 109))
        assertEquals(Color.WHITE, bitmap.getPixel(59, 59))
        assertEquals(Color.WHITE, bitmap.getPixel(161, 111))
    }

    @Test
    fun childMadeWithItsParentIsDrawnAndTouchedThroughIt() {
        // Only the bounds are overridden, and the white pixel checked inside them shows the group
        // itself paints nothing.
        val group = object : SGraphyItem() {
            override fun boundingRect() = RectF(0f, 0f, 300f, 300f)
        }
        scene.addItem(group)
        group.moveTo(20f, 20f)
        // Passing the parent alone attaches the child; at (30, 30) inside a group at (20, 20) it
        // reaches scene (50, 50).
        val child = RecordingItem(RectF(0f, 0f, 50f, 50f), group).apply { moveTo(30f, 30f) }

        val bitmap = view.drawToBitmap()
        assertEquals(Color.BLUE, bitmap.getPixel(51, 51))
        assertEquals(Color.WHITE, bitmap.getPixel(49, 49))

        view.tap(60f, 70f)
        // View (60, 70) minus the child's scene origin (50, 50) gives (10, 20).
        assertEquals(PointF(10f, 20f), child.reached["tap"])
    }

    @Test
    fun scaledItemIsDrawnAtItsScale() {
        // At scale 2 a 50 by 50 rect moved to (10, 10) spans 10 to 110, hence blue at 105 and
        // white at 112.
        scene.addRectItem(0f, 0f, 50f, 50f).apply {
            scale = PointF(2f, 2f)
            moveTo(10f, 10f)
        }

        val bitmap = view.drawToBitmap()
        assertEquals(Color.BLUE, bitmap.getPixel(105, 105))
        assertEquals(Color.WHITE, bitmap.getPixel(112, 112))
    }

    @Test
    fun gesturesReachAVisibleItemInItsOwnCoordinates() {
        // Clearing the flags leaves the item unmovable, so drags reach it as gestures instead of
        // moving it.
        val item = RecordingItem(RectF(0f, 0f, 50f, 50f)).apply {
            flags.clear()
            scale = PointF(2f, 2f)
            moveTo(10f, 10f)
        }
        scene.addItem(item)
        // With panning off, the moves below cannot be taken up by the view.
        view.canMove = false

        view.tap(100f, 60f)
        // (100 − 10) / 2 = 45 and (60 − 10) / 2 = 25.
        assertEquals(PointF(45f, 25f), item.reached["tap"])

        view.touch(MotionEvent.ACTION_DOWN, 30f, 40f)
        // Robolectric holds the main looper, so idling one second lets the detector's delayed
        // long-press message run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.touch(MotionEvent.ACTION_UP, 30f, 40f)
        assertEquals(PointF(10f, 15f), item.reached["longPress"])

        view.touch(MotionEvent.ACTION_DOWN, 20f, 20f)
        view.touch(MotionEvent.ACTION_MOVE, 50f, 20f)
        view.touch(MotionEvent.ACTION_MOVE, 80f, 20f)
        view.touch(MotionEvent.ACTION_UP, 80f, 20f)
        // The fling ends at view (80, 20), which maps to ((80 − 10) / 2, (20 − 10) / 2) = (35, 5).
        assertEquals(PointF(35f, 5f), item.reached["fling"])

        item.hide()
        item.reached.clear()
        view.tap(100f, 60f)
        // A hidden item receives no gestures.
        assertEquals(emptyMap<String, PointF>(), item.reached)
    }

    @Test
    fun touchingAFocusableItemGivesItFocusAndTakesItFromTheOther() {
        val a = RecordingItem(RectF(0f, 0f, 50f, 50f))
        val b = RecordingItem(RectF(100f, 0f, 150f, 50f))
        listOf(a, b).forEach {
            // Replaces the default flags, so these items are focusable but not movable.
            it.flags = EnumSet.of(SGraphyItemFlag.ItemIsFocusable)
            scene.addItem(it)
        }

        view.tap(25f, 25f)
        assertTrue(a.focus)
        // Holds the item that currently has focus, which here is A itself.
        assertEquals(a, a.focusItem)
        assertEquals(listOf(true), a.focusChanges)

        view.tap(125f, 25f)
        assertFalse(a.focus)
        assertTrue(b.focus)
        // Read on A it reports B, so it holds one focused item shared by both.
        assertEquals(b, a.focusItem)
        // A loses focus once, when B gains it.
        assertEquals(listOf(true, false), a.focusChanges)
    }
}
