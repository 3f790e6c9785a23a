package com.lormevio.android.graphy

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.lormevio.android.graphy.items.SGraphyRectItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A rect item that records where a tap reaches it, in its own coordinates */
class TappedItem(rect: RectF, parent: SGraphyItem? = null) : SGraphyRectItem(rect, parent) {
    var tapped: PointF? = null

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        tapped = PointF(e.x, e.y)
        return super.onSingleTapUp(e)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SGraphyItemTest {
    private val view = newView()
    private val scene = view.scene!!

    @Test
    fun dragMovesAndSelectsAMovableItemUntilATapReleasesIt() {
        val a = scene.addRectItem(0f, 0f, 50f, 50f).apply { moveTo(10f, 10f) }
        val b = scene.addRectItem(0f, 0f, 50f, 50f).apply { moveTo(110f, 10f) }

        // The first scroll grabs the item, the next ones move it
        view.drag(30f to 30f, 50f to 30f, 70f to 40f)
        assertEquals(PointF(30f, 20f), a.pos)
        assertTrue(a.isSelected)
        assertEquals(Color.RED, view.drawToBitmap().getPixel(40, 30))

        view.tap(300f, 300f)
        assertFalse(a.isSelected)
        assertEquals(Color.BLUE, view.drawToBitmap().getPixel(40, 30))

        view.drag(130f to 30f, 150f to 30f, 170f to 40f)
        assertEquals(PointF(130f, 20f), b.pos)
        assertEquals(PointF(30f, 20f), a.pos)
        assertEquals(PointF(0f, 0f), view.pos)
        view.tap(300f, 300f)
    }

    @Test
    fun rectItemDrawsItsOwnRectAtItsPos() {
        scene.addRectItem(10f, 10f, 110f, 60f).moveTo(50f, 50f)
        val bitmap = view.drawToBitmap()

        assertEquals(Color.BLUE, bitmap.getPixel(61, 61))
        assertEquals(Color.BLUE, bitmap.getPixel(159, 109))
        assertEquals(Color.WHITE, bitmap.getPixel(59, 59))
        assertEquals(Color.WHITE, bitmap.getPixel(161, 111))
    }

    @Test
    fun childMadeWithItsParentIsDrawnAndTouchedThroughIt() {
        val group = object : SGraphyItem() {
            override fun boundingRect() = RectF(0f, 0f, 300f, 300f)
        }
        scene.addItem(group)
        group.moveTo(20f, 20f)
        val child = TappedItem(RectF(0f, 0f, 50f, 50f), group).apply { moveTo(30f, 30f) }

        val bitmap = view.drawToBitmap()
        assertEquals(Color.BLUE, bitmap.getPixel(51, 51))
        assertEquals(Color.WHITE, bitmap.getPixel(49, 49))

        view.tap(60f, 70f)
        assertEquals(PointF(10f, 20f), child.tapped)
    }

    @Test
    fun scaledItemIsDrawnWhereATouchHitsIt() {
        val item = TappedItem(RectF(0f, 0f, 50f, 50f)).apply {
            scale = PointF(2f, 2f)
            moveTo(10f, 10f)
        }
        scene.addItem(item)

        val bitmap = view.drawToBitmap()
        assertEquals(Color.BLUE, bitmap.getPixel(105, 105))
        assertEquals(Color.WHITE, bitmap.getPixel(112, 112))

        view.tap(115f, 115f)
        assertNull(item.tapped)
        view.tap(105f, 105f)
        assertEquals(PointF(47.5f, 47.5f), item.tapped)
    }
}
