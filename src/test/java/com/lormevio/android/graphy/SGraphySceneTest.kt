/*
 * Builds a scene without a view and checks its world rect as items are added, moved, removed and
 * reshaped. It also checks that an item's scene is set while attached and cleared on removal, and
 * how children are ordered after zOrder changes. A second test draws a clock through a view and
 * samples its face and hub.
 */
package com.lormevio.android.graphy

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import com.lormevio.android.graphy.data.SLineF
import com.lormevio.android.graphy.items.SGraphyClockItem
import com.lormevio.android.graphy.items.SGraphyLineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SGraphySceneTest {

    @Test
    fun itemsJoinAndLeaveTheSceneInZOrder() {
        val scene = SGraphyScene()
        val line = scene.addLineItem(SLineF(0f, 0f, 100f, 0f))
        val rect = scene.addRectItem(RectF(10f, 10f, 60f, 60f)).apply { moveTo(100f, 100f) }
        val image = scene.addImageItem(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)).apply { moveTo(-50f, 0f) }
        val item = SGraphyLineItem(0f, 0f, 10f, 10f)
        scene.addItem(item)
        // Extents come from the image at x −50, the rect at (100, 100) reaching 160, and a line
        // top of −5, so line bounds reach 5 past their points.
        assertEquals(RectF(-50f, -5f, 160f, 160f), scene.worldRect())
        assertEquals(scene, rect.scene)

        scene.removeItem(rect)
        // Without the rect, the right edge is the line's 100 plus 5 and the bottom is the image's
        // 30.
        assertEquals(RectF(-50f, -5f, 105f, 30f), scene.worldRect())
        assertNull(rect.scene)
        line.line.p2 = PointF(100f, 200f)
        // The world rect follows the changed endpoint, 200 plus 5, with no call telling the scene
        // about it.
        assertEquals(RectF(-50f, -5f, 105f, 205f), scene.worldRect())

        line.zOrder = 1f
        image.zOrder = 3f
        // Items added to the scene share a non-null parent whose children run image (3), line (1),
        // then the untouched item.
        assertEquals(listOf(image, line, item), item.parent!!.children)
    }

    @Test
    fun clockDrawsItsFaceAndHandsAtItsPos() {
        // A clock of size 300 moved to (20, 20) has its centre at (170, 170).
        val view = newView()
        view.scene!!.addItem(SGraphyClockItem(SizeF(300f, 300f)).apply { moveTo(20f, 20f) })
        val bitmap = view.drawToBitmap()

        // The 12 and 6 o'clock marks of a face of radius 50 about (170, 170), and the hands' hub
        assertEquals(Color.BLACK, bitmap.getPixel(170, 121))
        assertEquals(Color.BLACK, bitmap.getPixel(170, 218))
        // Just above the 12 o'clock mark is still background.
        assertEquals(Color.WHITE, bitmap.getPixel(170, 116))
        // The hands meet at the centre, so that pixel is painted.
        assertNotEquals(Color.WHITE, bitmap.getPixel(170, 170))
    }
}
