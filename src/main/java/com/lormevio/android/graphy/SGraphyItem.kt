/*
 * Builds a tree of drawable items in which each item keeps its position, scale and z-order
 * relative to its parent, and is drawn and hit-tested in its own local space. Drawing recurses
 * into visible children after translating, scaling and clipping the canvas. Touch callbacks walk
 * the children in order and rewrite each event into the child's coordinates until one child
 * consumes it. Scroll-dragging and focus are each tracked through one shared item in the companion
 * object, and setters skip unchanged values before asking the scene to redraw.
 */
package com.lormevio.android.graphy

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import com.lormevio.android.graphy.enums.SGraphyItemFlag
import com.lormevio.android.graphy.listeners.SGraphyItemPosListener
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.anko.doAsync

open class SGraphyItem
    (
    parent: SGraphyItem? = null
) {

    // Kept sorted by descending zOrder: the event loops visit the highest zOrder first, while
    // onDraw iterates in reverse so the highest is painted last, on top.
    val children: MutableList<SGraphyItem> = CopyOnWriteArrayList()

    var parent: SGraphyItem? = null
        set(value) {
            // Reparenting detaches the item from the old parent's list and appends it to the new
            // one, then re-sorts so the descending zOrder order holds.
            if (field == value) return

            if(field != null) {
                field?.children?.remove(this)
            }
            field = value
            if(field != null) {
                field?.children?.add(this)
                field?.children?.sortByDescending { it.zOrder }
            }
            this.invalidate()
        }

    init {
        // Routing the constructor argument through the setter is what registers this item in the
        // parent's children list.
        this.parent = parent
    }

    var scene: SGraphyScene? = null
        get() {
            // Items with a parent always use the scene of their parent
            val p = parent
            // Recursion means only the root's own field is ever returned, so every item in a tree
            // shares the root's scene.
            return if (p != null) p.scene else field
        }

    var pos: PointF = PointF(0f, 0f)
        set(value) {
            if (field == value) return

            field = value
            this.invalidate()
            // The listener gets the new coordinates after the redraw request is made.
            posListener?.onMoveTo(pos.x, pos.y)
        }

    var posListener: SGraphyItemPosListener? = null

    open fun boundingRect(): RectF {
        return RectF()
    }


    fun invalidate(rect: RectF = RectF()) {
        // Redraws through the scene; when no scene is reachable from the root, this does nothing.
        scene?.update()
    }

    fun postInvalidateDelayed(delayed: Long) {
        // The sleep runs on a background thread, so invalidate is then called off the caller's
        // thread.
        doAsync {
            Thread.sleep(delayed)
            invalidate()
        }
    }

    var zOrder: Float = 0f
        set(value) {
            if (field == value) return

            field = value
            // Re-sorting the parent's list keeps draw and hit-test order in step with the new
            // value.
            parent?.children?.sortByDescending { it.zOrder }
            this.invalidate()
        }

    var scale: PointF = PointF(1f, 1f)

    var flags = EnumSet.noneOf(SGraphyItemFlag::class.java)!!

    var isVisible: Boolean = true
        set(value) {
            if(field == value) return
            field = value
            this.invalidate()
        }

    var focus: Boolean = false
        set(value) {
            // Focus changes are ignored entirely on items without the focusable flag.
            if(!flags.contains(SGraphyItemFlag.ItemIsFocusable)) return
            if(field == value) return
            field = value
            if(value) {
                // Unfocusing the previous holder runs its onLostFocus and clears the shared
                // reference before this item takes it, so at most one item is focused at a time.
                currentFocusItem?.focus = false
                onGetFocus()
                currentFocusItem = this
            } else {
                onLostFocus()
                if(currentFocusItem == this) currentFocusItem = null
            }
        }

    val focusItem: SGraphyItem?
        get() = currentFocusItem

    fun hide() {
        isVisible = false
    }

    fun show() {
        isVisible = true
    }

    fun moveTo(pos: PointF) {
        this.pos = pos
    }

    fun moveTo(x: Float, y: Float) {
        this.pos = PointF(x, y)
    }

    var isSelected: Boolean = false
        set(value) {
            if (field == value) return

            field = value
            this.invalidate()
        }


    open fun contains(x: Float, y: Float): Boolean {
        // Coordinates are in this item's local space; the default empty rect contains no point, so
        // subclasses must override boundingRect to be hit.
        return boundingRect().contains(x, y)
    }

    fun contains(point: PointF): Boolean {
        return contains(point.x, point.y)
    }


    open fun onDraw(canvas: Canvas, rect: RectF) {
        // Children are drawn from last to first
        for (child in children.reversed()) {
            if (!child.isVisible) continue
            try {
                canvas.apply {
                    save()
                    translate(child.pos.x, child.pos.y)
                    scale(child.scale.x, child.scale.y)
                    // The clip is applied after translate and scale, so the child's bounds are
                    // read in its own local units.
                    clipRect(child.boundingRect())
                    child.onDraw(canvas, rect)
                    restore()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun onGetFocus() {

    }

    open fun onLostFocus() {

    }

    open fun onDown(e: MotionEvent): Boolean {

        // The first visible child under the point that returns true consumes the event, and later
        // children never see it.
        for (child in children) {
            if (!child.isVisible) continue
            val ce = toChildMotionEvent(child, e)
            if (child.contains(ce.x, ce.y)) {
                if (child.onDown(ce)) return true
            }
        }

        // A focusable item takes focus only when none of its children consumed the touch.
        if(flags.contains(SGraphyItemFlag.ItemIsFocusable)) {
            focus = true
            return true
        }

        return false
    }

    open fun onSingleTapUp(e: MotionEvent): Boolean {
        Log.d(TAG, "onSingleTapUp： releaseItem")
        //返回约束
        releaseItem()

        for (child in children) {
            if (!child.isVisible) continue
            val ce = toChildMotionEvent(child, e)
            if (child.contains(ce.x, ce.y)) {
                if (child.onSingleTapUp(ce)) return true
            }
        }

        return false
    }

    open fun onShowPress(e: MotionEvent): Boolean {
        Log.d(TAG, "onShowPress： releaseItem")

        for (child in children) {
            if (!child.isVisible) continue
            val ce = toChildMotionEvent(child, e)
            if (child.contains(ce.x, ce.y)) {
                if (child.onShowPress(ce)) return true
            }
        }

        return false
    }

    open fun onLongPress(e: MotionEvent): Boolean {
        Log.d(TAG, "onLongPress： releaseItem")
        // 返回约束
        releaseItem()

        for (child in children) {
            if (!child.isVisible) continue
            val ce = toChildMotionEvent(child, e)
            if (child.contains(ce.x, ce.y)) {
                if (child.onLongPress(ce)) return true
            }
        }

        return false
    }

    open fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

        //移动节点
        if (flags.contains(SGraphyItemFlag.ItemIsMovable) && currentMoveItem == this ) {
            this.moveTo(pos.x - distanceX * this.scale.x, pos.y - distanceY * this.scale.y)
            return true
        }

        for (child in children) {
            if (!child.isVisible) continue
            val e1c = toChildMotionEvent(child, e1)
            val e2c = toChildMotionEvent(child, e2)

            // Hit-testing uses the current point e2, not the gesture's start.
            if (child.contains(e2c.x, e2c.y)) {
                if (child.onScroll(
                        e1c,
                        e2c,
                        distanceX / child.scale.x,
                        distanceY / child.scale.y
                    )
                ) return true
            }
        }

        // The first unconsumed scroll only grabs the item, and movement starts on the next scroll
        // that reaches it. While another item holds the grab, this one cannot take it.
        if (flags.contains(SGraphyItemFlag.ItemIsMovable) && currentMoveItem == null) {
            //移动节点
            grabItem(this)
            currentMoveItem = this
            return true
        }

        return false
    }

    open fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // 返回约束
        Log.d(TAG, "onFling： releaseItem")
        releaseItem()

        for (child in children) {
            if (!child.isVisible) continue
            val e1c = toChildMotionEvent(child, e1)
            val e2c = toChildMotionEvent(child, e2)
            if (child.contains(e2c.x, e2c.y)) {
                if (child.onFling(
                        e1c,
                        e2c,
                        velocityX / child.scale.x,
                        velocityY / child.scale.y
                    )
                ) return true
            }
        }

        return false
    }

    private fun grabItem(item: SGraphyItem ) {
        Log.d(TAG, "grabItem")
        this.isSelected = true
        // Both grab and release assert that a scene is reachable and throw otherwise.
        this.scene!!.grabItem = item
    }

    private fun releaseItem() {
        this.isSelected = false
        this.scene!!.grabItem = null
        // Clearing the shared move item lets the next scroll grab any movable item again.
        currentMoveItem = null
    }

    fun mapFromScene(x: Float, y: Float): PointF {

        // The path runs from the root down to this item, and each step subtracts pos and divides
        // by scale. For example, with an identity root and this item at pos (10,20) and scale 2,
        // (16,28) maps to (3,4).
        val itemPath = this.itemPath()

        var resultX = x
        var resultY = y

        itemPath.forEach {
            resultX = (resultX - it.pos.x) / it.scale.x
            resultY = (resultY - it.pos.y) / it.scale.y
        }

        return PointF(resultX, resultY)
    }

    fun mapFromScene(point: PointF): PointF {
        return mapFromScene(point.x, point.y)
    }

    fun mapToScene(x: Float, y: Float): PointF {
        val p = parent ?: return PointF(x, y)
        // Each level applies its own scale and pos, and the recursion stops at the root without
        // applying the root's transform. For example, (3,4) at scale 2 and pos (10,20) becomes
        // (16,28).
        return p.mapToScene(x * scale.x + pos.x, y * scale.y + pos.y)
    }

    fun mapToScene(point: PointF): PointF {
        return mapToScene(point.x, point.y)
    }

    fun itemPath(): MutableList<SGraphyItem> {
        parent?.let {
            // The recursion builds a fresh list, root first and this item last.
            val list = it.itemPath()
            list.add(this)
            return list
        }

        return mutableListOf(this)
    }

    companion object {

        private val TAG: String = SGraphyItem::class.java.name

        fun toChildMotionEvent(child: SGraphyItem, e: MotionEvent): MotionEvent {
            // Working on a copy leaves the parent's event in parent coordinates for testing the
            // remaining siblings.
            val se = MotionEvent.obtain(e)
            se.setLocation((e.x - child.pos.x) / child.scale.x, (e.y - child.pos.y) / child.scale.y)
            return se
        }

        /**
         * These are companion fields, so a single move item and a single focused item are shared
         * by every instance, across scenes as well.
         */
        private var currentMoveItem:SGraphyItem? = null
        private var currentFocusItem:SGraphyItem? = null
    }
}
