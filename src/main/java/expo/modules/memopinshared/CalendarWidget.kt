/*
 * Serves the calendar home-screen widgets: the update and option-change callbacks both send each
 * widget id to the companion's draw, which hands the whole layout to CalendarDashboard. Subclasses
 * add no behavior of their own, so every size variant inherits the same drawing path. The
 * companion also offers bitmap, which paints the current month onto a 700-pixel-wide canvas. It
 * draws the month label, a weekday row, the day numbers, a dark circle on today and dots under
 * marked days. Nothing is kept between calls: each bitmap call reads the clock again and allocates
 * a new Bitmap.
 */
package expo.modules.memopinshared

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import java.util.Calendar

/**
 * 캘린더 위젯 — 하위 래퍼 위젯들이 모두 같은 그리기 로직을 공유한다.
 * 실제 위젯 그리기는 CalendarDashboard 가 맡는다.
 */
open class CalendarWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, wids: IntArray) {
        // Each id is redrawn on its own, and an empty array draws nothing.
        for (wid in wids) draw(ctx, mgr, wid)
    }

    override fun onAppWidgetOptionsChanged(
        ctx: Context, mgr: AppWidgetManager, wid: Int, options: Bundle,
    ) {
        // A resize or options change triggers the same full redraw, but only for this one id.
        draw(ctx, mgr, wid)
    }

    companion object {

        /**
         * 이번 달 캘린더 Bitmap. compact=true 이면 더 낮은 높이로, 배경 없이 그림.
         * markedDays: 아래에 점을 찍을 날짜.
         */
        fun bitmap(markedDays: Set<Int> = emptySet(), compact: Boolean = false): Bitmap {
            val w = 700
            // Compact mode is 80 pixels shorter and skips the background fill, so the corners stay
            // as the transparent pixels a new ARGB_8888 bitmap starts with.
            val h = if (compact) 560 else 640
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // 배경 둥근 사각형
            val bg = "#FFFDF7"
            paint.color = Color.parseColor(bg)
            if (!compact) {
                canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()),
                    56f, 56f, paint)
            }

            val cal = Calendar.getInstance()
            val today = cal.get(Calendar.DAY_OF_MONTH)
            val firstDay = cal.clone() as Calendar
            firstDay.set(Calendar.DAY_OF_MONTH, 1)
            // DAY_OF_WEEK is 1 for Sunday, so this is the number of blank cells before day 1, and
            // 0 for a month that starts on Sunday.
            val firstWd = firstDay.get(Calendar.DAY_OF_WEEK) - 1   // 0=Sun
            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            val totalCells = firstWd + maxDay
            // Ceiling division: a 31-day month starting on Saturday needs 6 + 31 = 37 cells, and
            // (37 + 6) / 7 gives 6 rows.
            val rows = (totalCells + 6) / 7

            val padding = 30f
            val headerH = 100f
            val weekdayH = 30f

            // 월 라벨
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.textSize = 46f
            paint.color = Color.parseColor("#1C1C1E")
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText("${cal.get(Calendar.MONTH)+1}월", padding + 14f, padding + 52f, paint)

            // 요일
            val cellW = (w - padding * 2) / 7f
            // The extra slot holds the weekday labels. With the 6-row example at full size, this
            // is (640 - 30 - 100 - 30) / 7, about 68.6.
            val cellH = (h - padding - headerH - weekdayH) / (rows + 1)
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = if (compact) 32f else 28f
            for (i in 0..6) {
                paint.color = when (i) {
                    0 -> Color.parseColor("#E5484D")     // 일
                    else -> Color.parseColor("#8E8E93")
                }
                canvas.drawText(DAYS[i], padding + cellW * (i + 0.5f),
                    padding + headerH + cellH * 0.6f, paint)
            }

            // 날짜
            paint.textSize = if (compact) 38f else 32f
            for (day in 1..maxDay) {
                // For example, with firstWd 6, day 8 lands at cellIndex 13, which is column 6 of
                // row 1.
                val cellIndex = firstWd + (day - 1)
                val col = cellIndex % 7
                val row = cellIndex / 7
                val cx = padding + cellW * (col + 0.5f)
                // Adding 1.5 skips the weekday slot and centres the number in its row.
                val cy = padding + headerH + cellH * (row + 1.5f)

                paint.typeface = if (day == today) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                if (day == today) {
                    paint.color = Color.parseColor("#1C1C1E")
                    // At full size the radius is 0.42 × min(91.4, 68.6), about 28.8.
                    val r = Math.min(cellW, cellH) * 0.42f
                    canvas.drawCircle(cx, cy, r, paint)
                    paint.color = Color.WHITE
                } else {
                    paint.color = when (col) {
                        0 -> Color.parseColor("#E5484D")
                        else -> Color.parseColor("#1C1C1E")
                    }
                }
                canvas.drawText(day.toString(), cx, cy + 11f, paint)

                if (markedDays.contains(day)) {
                    // The dot reaches 27 pixels below the centre, inside the 28.8 circle, so on
                    // today it is drawn white.
                    paint.color = if (day == today) Color.WHITE else Color.parseColor("#E5484D")
                    canvas.drawCircle(cx, cy + 23f, 4f, paint)
                }
            }

            return bmp
        }

        fun draw(ctx: Context, mgr: AppWidgetManager, wid: Int) {
            CalendarDashboard.draw(ctx, mgr, wid)
        }
    }
}
