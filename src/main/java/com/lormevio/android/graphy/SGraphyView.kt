/*
 * Shows an SGraphyScene on a SurfaceView and lets the user pan it and pinch-zoom it. A background
 * thread started in surfaceCreated repaints about every 100 ms through drawScene, and
 * surfaceDestroyed stops that thread and joins it. Touches go to onTouch, which handles two-finger
 * zoom itself and hands everything else to a GestureDetector. That detector's callbacks pass
 * copies of the events, mapped into scene coordinates, on to the scene. Panning and zooming change
 * pos and scale, which mapFromScene and mapToScene also use, and each change is posted on the
 * default EventBus.
 */
package com.lormevio.android.graphy

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.lormevio.android.graphy.enums.SGraphyViewTouchState
import com.lormevio.android.graphy.events.SGraphyViewMoveEvent
import com.lormevio.android.graphy.events.SGraphyViewZoomEvent
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

open class SGraphyView(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs), SurfaceHolder.Callback, View.OnTouchListener, GestureDetector.OnGestureListener, Runnable {
    companion object {
        private val TAG = SGraphyView::class.java.name
    }

    /**
     * Setting a new scene clears the view link on the old one and sets it on the new one; setting
     * the same scene again does nothing.
     */
    var scene: SGraphyScene? = null
        set(value) {
            if (field == value) return
            field?.view = null
            value?.view = this
            field = value
        }

    var canZoom = true
    /**
     * The getter clamps to [minScale, maxScale] on every read, so the stored value may lie outside
     * that range but reads never do.
     */
    var scale = 1.0f
        get() = max(min(field, maxScale), minScale)
    /**
     * Capped at maxScale so the range cannot invert; the maxScale setter likewise keeps it at or
     * above minScale.
     */
    var minScale = 0.1f
        set(value) {
            field = min(value, maxScale)
        }
    var maxScale = 10.0f
        set(value) {
            field = max(value, minScale)
        }

    var canMove = true
    /**
     * The getter clamps the stored point in place and returns that same object, so writes such as
     * pos.x = ... change the field directly and are clamped on the next read.
     */
    var pos = PointF(0.0f, 0.0f)
        get() {
            // Clamp the position into [minPos, maxPos]
            field.x = min(max(field.x, minPos.x), maxPos.x)
            field.y = min(max(field.y, minPos.y), maxPos.y)
            return field
        }
    var minPos = PointF(-Float.MAX_VALUE, -Float.MAX_VALUE)
    var maxPos = PointF(Float.MAX_VALUE, Float.MAX_VALUE)

    private var touchState = SGraphyViewTouchState.NoneState
    private var isDrawing = false
    private val gesture by lazy {
        GestureDetector(this)
    }
    /**
     * Finger spacing at the last applied zoom step; viewZoom measures each new spacing against it.
     */
    private var beforeLength = 0.0f
    private var afterLength = 0.0f
    private var paintThread: Thread? = null

    init {
        Log.d(TAG, "init")
        initView()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceCreated")
        isDrawing = true
        paintThread = Thread(this)
        paintThread!!.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(TAG, "surfaceChanged：width=${width}, height=${height}")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
        val thread = paintThread!!
        // paintThread is cleared before the interrupt because an interrupt during sleep throws
        // inside run, where the catch leaves the interrupted flag cleared; the identity check then
        // ends the loop, and join waits for the last frame to finish.
        paintThread = null
        thread.interrupt()
        thread.join()
    }

    fun mapFromScene(x: Float, y: Float): PointF {
        // Maps a scene point to the view: scene (10, 5) at scale 2 and pos (30, 0) gives (50, 10).
        // mapToScene is the inverse.
        return PointF(x * scale + pos.x, y * scale + pos.y)
    }

    fun mapFromScene(point: PointF): PointF {
        return mapFromScene(point.x, point.y)
    }

    fun mapToScene(x: Float, y: Float): PointF {
        return PointF((x - pos.x) / scale, (y - pos.y) / scale)
    }

    fun mapToScene(point: PointF): PointF {
        return mapToScene(point.x, point.y)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        try {
            // ACTION_MASK strips the pointer index, so secondary-finger down and up events match
            // these cases.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_DOWN -> {
                    if (canZoom) {
                        touchState = SGraphyViewTouchState.ZoomState
                        // The spacing when the second finger lands becomes the baseline for the
                        // pinch.
                        beforeLength = getDistance(event)
                    }
                    return true
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    // Lifting any extra finger ends the pinch, so later moves go back to the
                    // gesture detector as scrolls.
                    touchState = SGraphyViewTouchState.NoneState
                    return true
                }
                MotionEvent.ACTION_MOVE -> return if (SGraphyViewTouchState.ZoomState == touchState && canZoom) {
                    viewZoom(event)
                    true
                } else {
                    gesture.onTouchEvent(event)
                }
            }
            return gesture.onTouchEvent(event)
        } catch (e: Exception) {
            return true
        }
    }

    override fun onShowPress(e: MotionEvent) {
        scene?.onShowPress(toSceneMotionEvent(e))
    }

    override fun onDown(e: MotionEvent): Boolean {
        scene?.onDown(toSceneMotionEvent(e))
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        scene?.onSingleTapUp(toSceneMotionEvent(e))
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        scene?.onLongPress(toSceneMotionEvent(e))
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (scene == null) {
            return true
        }
        // The scene sees the scroll first, with distances divided by scale to turn view pixels
        // into scene units; if the scene consumes the scroll, the view does not pan.
        if (scene!!.onScroll(toSceneMotionEvent(e1!!), toSceneMotionEvent(e2), distanceX/scale, distanceY/scale)) {
            return true
        }

        if (canMove) {
            // Panning uses raw view pixels because pos is in view coordinates.
            pos.x = pos.x - distanceX
            pos.y = pos.y - distanceY
            EventBus.getDefault().post(SGraphyViewMoveEvent(this, pos.x, pos.y))
        }
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Velocities are converted to scene units the same way; the scene's result is not used.
        scene?.onFling(toSceneMotionEvent(e1!!), toSceneMotionEvent(e2), velocityX/scale, velocityY/scale)
        return true
    }

    override fun run() {
        // Repaint loop, runs until this thread is no longer the paint thread or is interrupted
        while(paintThread == Thread.currentThread() && !Thread.currentThread().isInterrupted) {
            var canvas: Canvas? = null
            try {
                // Sleeping first paces redraws to about ten per second. The canvas is unlocked in
                // finally, so a failed draw still releases the surface.
                Thread.sleep(100)
                canvas = holder.lockCanvas()
                // lockCanvas can return null when no surface is ready; continue still runs
                // finally, which then skips the unlock.
                if (canvas == null) {
                    continue
                }
                synchronized(holder) {
                    drawScene(canvas)
                }
            } catch(e: Exception) {
                e.printStackTrace()
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas)
                }
            }
        }
    }

    /**
     * Background and foreground are drawn in view coordinates, and only the scene layer is
     * transformed. Each layer receives an empty RectF.
     */
    open fun drawScene(canvas: Canvas) {
        // Background
        canvas.save()
        scene?.drawBackground(canvas, RectF())
        canvas.restore()

        // Scene
        canvas.save()
        // Translating before scaling places scene point p at p * scale + pos, the same mapping as
        // mapFromScene.
        canvas.translate(pos.x, pos.y)
        canvas.scale(scale, scale)
        scene?.drawScene(canvas, RectF())
        canvas.restore()

        // Foreground
        canvas.save()
        scene?.drawForeground(canvas, RectF())
        canvas.restore()
    }

    fun scaleByPoint(zoom: Float, midPoint: PointF) {
        var z = zoom
        // When the step would cross a limit, z is cut to the step that exactly reaches it: at
        // scale 2 with maxScale 10, a zoom of 6 gives z = 5 and scale 10.
        if (scale * z >= maxScale) {
            z = maxScale / scale
            scale = maxScale
        } else if (scale * z <= minScale) {
            z = minScale / scale
            scale = minScale
        } else {
            scale *= z
        }
        // Keeps the scene point under midPoint fixed: with midPoint x 100, pos x 0 and z 2, pos x
        // becomes -100, and scene x 100 still maps to 100 * 2 - 100 = 100.
        pos.x = midPoint.x - (midPoint.x - pos.x) * z
        pos.y = midPoint.y - (midPoint.y - pos.y) * z
        EventBus.getDefault().post(SGraphyViewZoomEvent(this, scale))
        EventBus.getDefault().post(SGraphyViewMoveEvent(this, pos.x, pos.y))
    }

    private fun initView() {
        holder.addCallback(this)
        // A transparent surface format lets content behind the view show through wherever nothing
        // is drawn.
        holder.setFormat(PixelFormat.TRANSPARENT)
        isFocusable = true
        isFocusableInTouchMode = true
        setOnTouchListener(this)
    }

    private fun viewZoom(event: MotionEvent): Boolean {
        if (touchState == SGraphyViewTouchState.ZoomState) {
            afterLength = getDistance(event)
            val gapLength = afterLength - beforeLength
            // Changes of 5 pixels or less are ignored, and a zero baseline is skipped so the ratio
            // never divides by zero. Resetting beforeLength makes each step relative: a spacing
            // change from 200 to 210 zooms by 1.05, and the next step is measured from 210.
            if (abs(gapLength) > 5f && beforeLength != 0f) {
                scaleByPoint(afterLength / beforeLength, getMiddlePoint(event))
                beforeLength = afterLength
            }
        }
        return true
    }

    @SuppressLint("FloatMath")
    private fun getDistance(event: MotionEvent): Float {
        // Only pointers 0 and 1 are used; any further fingers are ignored.
        val x = (event.getX(0) - event.getX(1)).toDouble()
        val y = (event.getY(0) - event.getY(1)).toDouble()
        return sqrt(x * x + y * y).toFloat()
    }

    private fun getMiddlePoint(event: MotionEvent): PointF {
        return PointF((event.getX(1) + event.getX(0)) / 2, (event.getY(1) + event.getY(0)) / 2)
    }

    // Copy of the event with its location mapped into scene coordinates
    private fun toSceneMotionEvent(e: MotionEvent): MotionEvent {
        // Uses the same formula as mapToScene on a new event, leaving the original event
        // unchanged.
        val se = MotionEvent.obtain(e)
        se.setLocation((e.x - pos.x)/scale, (e.y - pos.y)/scale)
        return se
    }
}
