/*
 * Builds a view over a new scene holding a line, a rect, a green bitmap and a clock, and makes it
 * the content view. While the activity is started it is registered with the default EventBus, so
 * the two subscriber methods log each move and zoom event the view posts. Registering in onStart
 * and unregistering in onStop keep those calls paired, so no events arrive while it is stopped.
 */
package com.lormevio.android.graphy.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.SizeF
import com.lormevio.android.graphy.SGraphyScene
import com.lormevio.android.graphy.SGraphyView
import com.lormevio.android.graphy.events.SGraphyViewMoveEvent
import com.lormevio.android.graphy.events.SGraphyViewZoomEvent
import com.lormevio.android.graphy.items.SGraphyClockItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Shows a scene with a line, a rect, an image and a clock, and logs the view's move and zoom events
 */
class GraphyExampleActivity : Activity() {

    /**
     * Assigned in onCreate, so reading it earlier throws; it is public so a test can draw the view
     * into a bitmap.
     */
    lateinit var view: SGraphyView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A 60 by 40 bitmap filled green; placed at (150, 40) it covers x 150 to 210 and y 40 to
        // 80.
        val image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.GREEN)
        }
        view = SGraphyView(this).apply {
            scene = SGraphyScene().apply {
                addLineItem(10f, 10f, 200f, 10f)
                addRectItem(10f, 30f, 110f, 80f)
                // addImageItem returns the new item, which lets moveTo be chained onto it.
                addImageItem(image).moveTo(150f, 40f)
                addItem(SGraphyClockItem(SizeF(300f, 300f)).apply { moveTo(0f, 100f) })
            }
        }
        setContentView(view)
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects a register call on a class with no subscriber methods; this class has
        // two.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onMove(event: SGraphyViewMoveEvent) {
        Log.d(TAG, "move to ${event.x}, ${event.y}")
    }

    @Subscribe
    fun onZoom(event: SGraphyViewZoomEvent) {
        Log.d(TAG, "zoom to ${event.zoom}")
    }

    companion object {
        private val TAG = GraphyExampleActivity::class.java.name
    }
}
