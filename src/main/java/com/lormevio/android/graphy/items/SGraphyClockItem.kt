/*
 * Draws an analog clock face centred in its bounding rect, reading the current time on each draw.
 * onDraw moves the origin to the centre, then draws scale marks and numbers, then the hands; the
 * hand and mark helpers rotate the canvas around that centre inside save/restore. All helpers
 * share one Paint and set its colour, width or cap before they draw. Each draw schedules the next
 * redraw, so the face keeps updating.
 */
package com.lormevio.android.graphy.items

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.SizeF

import com.lormevio.android.graphy.SGraphyItem

import java.util.Calendar
import java.util.Date

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class SGraphyClockItem(
    var size: SizeF,
    parent: SGraphyItem? = null)
    : SGraphyItem(parent)
{
    var isShowScale = true
    var scaleColor: Int = Color.BLACK
    var textColor: Int = Color.BLACK
    var hourColor: Int = Color.BLACK
    var minuteColor: Int = Color.BLACK
    var secondColor: Int = Color.RED
    var isShowSecond = true
    var isSmooth = true
    var padding = 100.0f
    private val pen = Paint()
    private val calendar = Calendar.getInstance()
    /**
     * Half the shorter side minus padding; e.g. 500x400 with padding 100 gives 100. It is zero or
     * negative once padding reaches half the shorter side.
     */
    private val radius: Float
        get() = min(size.width, size.height) / 2.0f - padding

    override fun boundingRect(): RectF {
        return RectF(0.0f, 0.0f, size.width, size.height)
    }

    /** Redraw delay in milliseconds; a smoothly moving second hand needs frequent redraws. */
    private val interval: Long
        get() {
            if (isShowSecond && isSmooth) {
                return 40L
            }
            return 1000L
        }

    override fun onDraw(canvas: Canvas, rect: RectF) {
        // Everything after this is drawn relative to the item centre.
        canvas.translate(size.width / 2.0f, size.height / 2.0f)
        if (isShowScale) {
            drawScale(canvas)
            drawScaleText(canvas)
        }
        calendar.time = Date()
        // HOUR runs from 0 to 11, so the hour angle stays within one turn.
        val hour = calendar.get(Calendar.HOUR)
        val minute = calendar.get(Calendar.MINUTE)
        var second = calendar.get(Calendar.SECOND).toFloat()
        if (isSmooth)
            // Adds the fraction of the current second, e.g. 12 s 250 ms gives 12.25, so the hands
            // move continuously.
            second += calendar.get(Calendar.MILLISECOND) / 1000.0f
        drawHour(canvas, hour, minute, second)
        drawMinute(canvas, minute, second)
        if (isShowSecond) {
            drawSecond(canvas, second)
        }
        // Queues the next redraw after interval ms.
        postInvalidateDelayed(interval)
    }

    private fun drawScale(canvas: Canvas) {
        // Tick sizes scale with radius but never drop below 2; e.g. radius 100 gives length 10 and
        // width 2.
        val markLength = max(radius / 10, 2.0f)
        val markWidth = max(radius / 100, 2.0f)
        canvas.save()
        pen.color = scaleColor
        // Each of the 12 passes draws one thick hour mark and turns 30 degrees in total: five
        // 6-degree steps with four minute marks, or one 30-degree step when radius is under 50.
        for (i in 1..12) {
            val hourMarkLength = markLength * 1.2f
            pen.strokeWidth = markWidth * 2
            canvas.drawLine(0.0f, -radius, 0.0f, -radius + hourMarkLength, pen)
            if (radius >= 50) {
                canvas.rotate(6.0f)
                for (j in 1..4) {
                    pen.strokeWidth = markWidth
                    canvas.drawLine(0.0f, -radius, 0.0f, -radius + markLength, pen)
                    canvas.rotate(6.0f)
                }
            } else {
                canvas.rotate(30.0f)
            }
        }
        canvas.restore()
    }

    private fun drawScaleText(canvas: Canvas) {
        // Numbers are skipped when radius is below 100, since radius / 5 would be under 20.
        val textSize = radius / 5
        if (textSize < 20)
            return
        pen.color = textColor
        pen.textAlign = Paint.Align.CENTER
        pen.textSize = textSize
        // Half the sum of the font's top and bottom metrics is the baseline shift that centres the
        // digits vertically on their point.
        val offset = (pen.fontMetrics.bottom + pen.fontMetrics.top) / 2
        val scaleTextRadius = radius - radius / 3.8f
        for (i in 1..12) {
            // Subtracting 90 degrees puts 12 at the top and runs clockwise because canvas y grows
            // downward; e.g. i = 3 gives angle 0, so x = scaleTextRadius.
            val x = (scaleTextRadius * cos(i * PI / 6.0f - PI / 2)).toFloat()
            val y = (scaleTextRadius * sin(i * PI / 6.0f - PI / 2) - offset).toFloat()
            canvas.drawText(i.toString(), x, y, pen)
        }
    }

    private fun drawHour(canvas: Canvas, hour: Int, minute: Int, second: Float) {
        canvas.save()
        pen.strokeCap = Paint.Cap.ROUND
        pen.strokeWidth = max(radius / 30.0f, 4.0f)
        pen.color = hourColor
        // 30 degrees per hour plus the share of minutes and seconds; e.g. 3:30:00 gives 90 + 15 =
        // 105 degrees.
        canvas.rotate(hour * 30.0f + minute * 30.0f / 60f + second * 30.0f / 60 / 60)
        // Runs from just behind the centre to 0.4 radius toward the rotated top.
        canvas.drawLine(0.0f, radius / 10.0f, 0.0f, -radius / 2.5f, pen)
        canvas.drawCircle(0.0f, 0.0f, radius / 30.0f, pen)
        canvas.restore()
    }

    private fun drawMinute(canvas: Canvas, minute: Int, second: Float) {
        canvas.save()
        pen.strokeCap = Paint.Cap.ROUND
        pen.strokeWidth = max(radius / 40.0f, 4.0f)
        pen.color = minuteColor
        // 6 degrees per minute plus 0.1 per second; e.g. 20 min 30 s gives 123 degrees.
        canvas.rotate(minute * 6.0f + second * 6.0f / 60.0f)
        canvas.drawLine(0.0f, radius / 10.0f, 0.0f, -radius * 3.0f / 5.0f, pen)
        // The centre dot is yellow whatever minuteColor is.
        pen.color = Color.YELLOW
        canvas.drawCircle(0.0f, 0.0f, radius / 100.0f, pen)
        canvas.restore()
    }

    private fun drawSecond(canvas: Canvas, second: Float) {
        canvas.save()
        pen.strokeCap = Paint.Cap.ROUND
        pen.strokeWidth = max(radius / 100.0f, 3.0f)
        pen.color = secondColor
        // 6 degrees per second; with smooth timing the fraction moves the hand between ticks.
        canvas.rotate(second * 6.0f)
        canvas.drawLine(0.0f, radius / 5.0f, 0.0f, -radius + radius / 10, pen)
        canvas.drawCircle(0.0f, 0.0f, radius / 30.0f, pen)
        // Small dot at 0.8 radius from the centre along the hand.
        canvas.drawCircle(0.0f, -radius + radius / 5.0f, radius / 60.0f, pen)
        pen.color = Color.YELLOW
        canvas.drawCircle(0.0f, 0.0f, radius / 100.0f, pen)
        canvas.restore()
    }
}
