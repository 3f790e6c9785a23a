/*
 * Covers panning by drag, pinch zoom about the fingers, and mapping points between view, scene and
 * nested items. Each test registers the instance on the default EventBus before it runs and
 * unregisters it after, so the posted move and zoom events land in the two lists. The expected
 * values follow view = pos + scene × scale.
 */
package com.lormevio.android.graphy

import android.graphics.PointF
import android.graphics.RectF
import com.lormevio.android.graphy.events.SGraphyViewMoveEvent
import com.lormevio.android.graphy.events.SGraphyViewZoomEvent
import com.lormevio.android.graphy.items.SGraphyRectItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SGraphyViewTest {
    /**
     * Nothing is drawn here, so no graphics mode is set.
     */
    private val view = newView()
    private val moves = mutableListOf<SGraphyViewMoveEvent>()
    private val zooms = mutableListOf<SGraphyViewZoomEvent>()

    @Subscribe
    fun onMove(event: SGraphyViewMoveEvent) {
        moves += event
    }

    @Subscribe
    fun onZoom(event: SGraphyViewZoomEvent) {
        zooms += event
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    /**
     * Without this, an old test instance would stay subscribed and keep collecting events from
     * later tests.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    @Test
    fun draggingEmptySpacePansTheViewWithinItsBounds() {
        view.drag(100f to 100f, 120f to 130f, 130f to 150f)
        // Unlike an item drag, every move pans the view, so the total (30, 50) becomes pos.
        assertEquals(PointF(30f, 50f), view.pos)
        assertEquals(SGraphyViewMoveEvent(view, 30f, 50f), moves.last())

        view.canMove = false
        // With panning off, the drag leaves pos unchanged.
        view.drag(100f to 100f, 200f to 200f)
        assertEquals(PointF(30f, 50f), view.pos)

        view.canMove = true
        view.maxPos = PointF(40f, 60f)
        view.drag(100f to 100f, 200f to 200f)
        // (30, 50) plus (100, 100) would give (130, 150), which is clamped to maxPos.
        assertEquals(PointF(40f, 60f), view.pos)
        assertEquals(SGraphyViewMoveEvent(view, 40f, 60f), moves.last())

        view.minPos = PointF(-20f, -10f)
        view.drag(200f to 200f, 0f to 0f)
        // (40, 60) minus (200, 200) is clamped up to minPos.
        assertEquals(PointF(-20f, -10f), view.pos)
    }

    @Test
    fun pinchZoomsAboutTheFingersWithinItsScales() {
        view.pinch(150f, 100f, 100f, 200f)
        assertEquals(2f, view.scale)
        // The fingers' midpoint (150, 100) stays fixed: 150 − 150 × 2 = −150 and 100 − 100 × 2 =
        // −100.
        assertEquals(PointF(-150f, -100f), view.pos)
        assertEquals(SGraphyViewZoomEvent(view, 2f), zooms.last())
        assertEquals(SGraphyViewMoveEvent(view, -150f, -100f), moves.last())

        view.maxScale = 3f
        view.pinch(150f, 100f, 100f, 400f)
        // Spreading from 100 to 400 asks for 2 × 4 = 8, which is clamped to 3; pos is then 150 −
        // 150 × 3 = −300.
        assertEquals(3f, view.scale)
        assertEquals(PointF(-300f, -200f), view.pos)

        view.minScale = 0.5f
        view.pinch(150f, 100f, 400f, 50f)
        // 3 × 50 / 400 = 0.375 is raised to 0.5, and 150 − 150 × 0.5 gives 75.
        assertEquals(0.5f, view.scale)
        assertEquals(PointF(75f, 50f), view.pos)

        view.canZoom = false
        zooms.clear()
        view.pinch(150f, 100f, 100f, 200f)
        assertEquals(0.5f, view.scale)
        // With zoom off, the scale is unchanged and no zoom event is posted.
        assertEquals(emptyList<SGraphyViewZoomEvent>(), zooms)
    }

    @Test
    fun pointsMapBetweenTheViewTheSceneAndItems() {
        view.pos = PointF(30f, 40f)
        view.scale = 2f
        // ((130 − 30) / 2, (240 − 40) / 2) = (50, 100).
        assertEquals(PointF(50f, 100f), view.mapToScene(130f, 240f))
        assertEquals(PointF(130f, 240f), view.mapFromScene(PointF(50f, 100f)))

        val group = SGraphyRectItem(0f, 0f, 100f, 100f).apply {
            scale = PointF(2f, 2f)
            moveTo(10f, 20f)
        }
        view.scene!!.addItem(group)
        val child = SGraphyRectItem(0f, 0f, 10f, 10f, group).apply { moveTo(5f, 5f) }
        // Scene (30, 50) enters the group as ((30 − 10) / 2, (50 − 20) / 2) = (10, 15), then loses
        // the child's (5, 5) offset.
        assertEquals(PointF(5f, 10f), child.mapFromScene(30f, 50f))
        assertEquals(PointF(30f, 50f), child.mapToScene(PointF(5f, 10f)))
    }
}
