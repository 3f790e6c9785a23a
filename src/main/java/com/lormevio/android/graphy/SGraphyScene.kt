/*
 * The scene keeps a lazily built root item and hangs every added item under it by setting the
 * item's parent, so drawing, bounds and gestures all start from that root. Each gesture handler
 * goes to grabItem when one is set, otherwise to the root. For a grabbed item, each event is
 * copied and its location mapped through the item's mapFromScene. Scroll distances and fling
 * velocities are divided by the scale of every item on the grabbed item's path.
 */
package com.lormevio.android.graphy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import com.lormevio.android.base.extensions.adjusted
import com.lormevio.android.graphy.data.SLineF
import com.lormevio.android.graphy.enums.SGraphyItemFlag
import com.lormevio.android.graphy.items.SGraphyImageItem
import com.lormevio.android.graphy.items.SGraphyLineItem
import com.lormevio.android.graphy.items.SGraphyRectItem

open class SGraphyScene {


    companion object {

        private val TAG = SGraphyScene::class.java.name
    }

    /**
     * Built on first use, with its scene set back to this scene and marked focusable; the add
     * helpers attach items under it and removeItem detaches them by clearing parent.
     */
    private val rootNode: SGraphyItem by lazy {
        SGraphyItem().apply {
            scene = this@SGraphyScene
            flags.add(SGraphyItemFlag.ItemIsFocusable)
        }
    }


    /**
     * While non-null, every gesture handler routes to this item instead of the root.
     */
    var grabItem: SGraphyItem? = null

    /**
     * One graphics view in the scene
     */
    var view: SGraphyView? = null


    /***************************************************
     * paint the scene
     ***************************************************/
    open fun drawScene(canvas: Canvas, rect: RectF) {
        // Root Node
        rootNode.onDraw(canvas, rect)
    }

    open fun drawBackground(canvas: Canvas, rect: RectF) {
        // Init background
        canvas.drawColor(Color.WHITE)
    }

    open fun drawForeground(canvas: Canvas, rect: RectF) {
    }


    /***************************************************
     * Scene Item Functions
     ***************************************************/

    fun addItem(item: SGraphyItem) {
        // The scene attaches an item only through its parent property; the scene itself keeps no
        // separate record of it.
        item.parent = rootNode
    }

    /**
     * Each add helper builds the item, attaches it under the root inside apply, and returns it so
     * the caller can keep configuring it.
     */
    fun addImageItem(image: Bitmap): SGraphyImageItem {
        return SGraphyImageItem(image).apply {
            addItem(this)
        }
    }

    fun addLineItem(line: SLineF): SGraphyLineItem {
        return SGraphyLineItem(line).apply {
            addItem(this)
        }
    }

    fun addLineItem(x1: Float, y1: Float, x2: Float, y2: Float): SGraphyLineItem {
        return SGraphyLineItem(x1, y1, x2, y2).apply {
            addItem(this)
        }
    }

    fun addRectItem(rect: RectF): SGraphyRectItem {
        return SGraphyRectItem(rect).apply {
            addItem(this)
        }
    }

    fun addRectItem(left: Float, top: Float, right: Float, bottom: Float): SGraphyRectItem {
        return SGraphyRectItem(left, top, right, bottom).apply {
            addItem(this)
        }
    }

    fun removeItem(item: SGraphyItem) {
        item.parent = null
    }

    /**
     * Starts from an empty RectF and unions each direct child's bounding rect moved by its pos
     * through adjusted; deeper items count only through their parent's bounding rect. With no
     * children the result stays 0,0,0,0.
     */
    fun worldRect(): RectF {
        val rect = RectF()
        rootNode.children.forEach {
            rect.union(it.boundingRect().adjusted(it.pos))
        }
        return rect
    }

    fun update() {
        // Only logs; nothing here asks the view to redraw.
        Log.d(TAG, "update")
    }


    /***************************************************
     * Multiple tap gesture handler
     ***************************************************/

    open fun onDown(e: MotionEvent): Boolean {
        return when {
            // While an item is grabbed, the down event is consumed and not forwarded, so the
            // grabbed item never receives onDown.
            grabItem != null -> true
            else -> rootNode.onDown(e)
        }
    }

    open fun onSingleTapUp(e: MotionEvent): Boolean {
        return when (val item = grabItem) {
            null -> rootNode.onSingleTapUp(e)
            else -> item.onSingleTapUp(toGrabItemMotionEvent(item, e))
        }
    }

    fun onShowPress(e: MotionEvent): Boolean {
        return when (val item = grabItem) {
            null -> rootNode.onShowPress(e)
            else -> {
                // Unlike the other grabbed branches, the item's result is ignored and true is
                // returned.
                item.onShowPress(toGrabItemMotionEvent(item, e))
                true
            }
        }
    }

    open fun onLongPress(e: MotionEvent): Boolean {
        return when (val item = grabItem) {
            null -> rootNode.onLongPress(e)
            else -> item.onLongPress(toGrabItemMotionEvent(item, e))
        }
    }

    open fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return when (val item = grabItem) {
            null -> rootNode.onScroll(e1, e2, distanceX, distanceY)
            else -> {
                // Distances are only rescaled, not mapped like positions, because a distance has
                // no origin to translate.
                val distance = toGrabItemDistance(item, distanceX, distanceY)
                item.onScroll(
                    toGrabItemMotionEvent(item, e1),
                    toGrabItemMotionEvent(item, e2),
                    distance.x,
                    distance.y
                )
            }
        }
    }

    open fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return when (val item = grabItem) {
            null -> rootNode.onFling(e1, e2, velocityX, velocityY)
            else -> {
                // Velocities reuse the distance conversion, since both are per-pixel amounts that
                // change with scale in the same way.
                val velocity = toGrabItemDistance(item, velocityX, velocityY)
                item.onFling(
                    toGrabItemMotionEvent(item, e1),
                    toGrabItemMotionEvent(item, e2),
                    velocity.x,
                    velocity.y
                )
            }
        }
    }


    /***************************************************
     * Multiple tap gesture handler private functions
     ***************************************************/
    private fun toGrabItemMotionEvent(
        item: SGraphyItem, e: MotionEvent
    ): MotionEvent {
        // 复制出新的事件点，并按当前的形变进行处理，最后得出新的逻辑坐标
        val se = MotionEvent.obtain(e)
        // The copy from obtain gets the item-local point, while the caller's event keeps its scene
        // coordinates.
        val p = item.mapFromScene(e.x, e.y)
        se.setLocation(p.x, p.y)
        return se
    }

    private fun toGrabItemDistance(
        item: SGraphyItem, distanceX: Float, distanceY: Float
    ): PointF {
        // 按路径上各项的缩放换算出逻辑距离
        val p = PointF(distanceX, distanceY)
        // Each item from itemPath divides both axes; for example, a distance of 30 through scales
        // 2 and 3 becomes 30 / 2 / 3 = 5.
        item.itemPath().forEach {
            p.x /= it.scale.x
            p.y /= it.scale.y
        }
        return p
    }

}
