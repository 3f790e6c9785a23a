/*
 * Starts the example activity under Robolectric and samples three pixels of its view, one each for
 * empty space, the line and the image.
 */
package com.lormevio.android.graphy

import android.graphics.Color
import com.lormevio.android.graphy.example.GraphyExampleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Canvas calls write real pixels into the bitmap, which the assertions
 * read.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GraphyExampleActivityTest {

    @Test
    fun viewShowsItsScene() {
        val activity = Robolectric.buildActivity(GraphyExampleActivity::class.java).setup().get()
        val bitmap = activity.view.drawToBitmap()

        // The line ends at x 200, the image at x 210, and the clock starts at y 100, so this point
        // has nothing drawn on it.
        assertEquals(Color.WHITE, bitmap.getPixel(250, 5))
        // This point lies on the line from (10, 10) to (200, 10), which is expected to be drawn
        // red.
        assertEquals(Color.RED, bitmap.getPixel(100, 10))
        // The image moved to (150, 40) spans 150 to 210 and 40 to 80, and this point falls inside
        // it.
        assertEquals(Color.GREEN, bitmap.getPixel(180, 60))
    }
}
