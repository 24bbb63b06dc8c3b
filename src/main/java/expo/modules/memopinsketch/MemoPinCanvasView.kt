/*
 * A drawing surface that turns touch gestures into strokes and can export the ink as a cropped
 * PNG. Each ACTION_DOWN starts an active stroke with a paint snapshot of the current pen settings.
 * Moves extend that stroke, and ACTION_UP commits it to the stroke list. render draws the
 * committed strokes, then the active one, inside one layer. onDraw and export both call render, so
 * the screen and the exported file show the same strokes.
 */
package expo.modules.memopinsketch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.view.MotionEvent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class MemoPinCanvasView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
    private data class Stroke(val path: Path, val paint: Paint)
    private val strokes = mutableListOf<Stroke>()
    private var active: Stroke? = null
    var eraser = false
    var penColor = Color.BLACK
    var penWidth = 6f
    private val density get() = resources.displayMetrics.density

    /**
     * A software layer and the saveLayer in render make the CLEAR mode of eraser strokes punch
     * transparent holes only in earlier ink, not in what lies beneath the view.
     */
    init { setWillNotDraw(false); setLayerType(LAYER_TYPE_SOFTWARE, null) }
    private fun render(canvas: Canvas) {
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
        active?.let { canvas.drawPath(it.path, it.paint) }
        canvas.restoreToCount(layer)
    }
    override fun onDraw(canvas: Canvas) { super.onDraw(canvas); render(canvas) }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = penColor; style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
                    // The eraser is at least three times the pen width, with a floor of 16. With
                    // penWidth 6 at density 2.75, that is maxOf(16, 18) × 2.75 = 49.5 px.
                    strokeWidth = (if (eraser) maxOf(16f, penWidth * 3) else penWidth) * density
                    if (eraser) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                // The tiny lineTo gives the path length, so a tap with no movement still paints a
                // round dot.
                active = Stroke(Path().apply { moveTo(event.x, event.y); lineTo(event.x + .01f, event.y) }, paint)
            }
            MotionEvent.ACTION_MOVE -> {
                // Android may batch sub-frame motion into MotionEvent history. Read it
                // all, otherwise the actual ink tracks a much lower-rate UI update.
                for (i in 0 until event.historySize) {
                    active?.path?.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                active?.path?.lineTo(event.x, event.y)
            }
            // Only a finished gesture joins strokes, so undo and export see only committed
            // strokes.
            MotionEvent.ACTION_UP -> { active?.let { it.path.lineTo(event.x, event.y); strokes.add(it) }; active = null; parent?.requestDisallowInterceptTouchEvent(false); performClick() }
            // A cancelled gesture is discarded and leaves no ink.
            MotionEvent.ACTION_CANCEL -> { active = null; parent?.requestDisallowInterceptTouchEvent(false) }
        }
        invalidate(); return true
    }
    override fun performClick(): Boolean { super.performClick(); return true }
    fun undo() { if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex); invalidate() }
    fun clear() { strokes.clear(); active = null; invalidate() }
    fun export(): Map<String, Any>? {
        // Returns null if the view has no size or there are no committed strokes.
        if (width <= 0 || height <= 0 || strokes.isEmpty()) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            render(Canvas(bitmap))
            var left = width; var top = height; var right = -1; var bottom = -1
            val row = IntArray(width)
            // Finds the bounding box of pixels with any alpha. Areas cleared by the eraser are
            // transparent and fall outside it.
            for (y in 0 until height) { bitmap.getPixels(row, 0, width, 0, y, width, 1); for (x in row.indices) if (Color.alpha(row[x]) > 0) { left = minOf(left, x); right = maxOf(right, x); top = minOf(top, y); bottom = maxOf(bottom, y) } }
            // Strokes exist, but the eraser removed every visible pixel.
            if (right < left) return null
            val pad = (8 * density).toInt()
            val x = maxOf(0, left - pad); val y = maxOf(0, top - pad)
            // With pad 16 and left 10, x clamps to 0. The crop never leaves the bitmap.
            val r = minOf(width - 1, right + pad); val b = minOf(height - 1, bottom + pad)
            val cropped = Bitmap.createBitmap(bitmap, x, y, r - x + 1, b - y + 1)
            val out = File(context.cacheDir, "draw-${UUID.randomUUID()}.png")
            try {
                FileOutputStream(out).use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } finally { if (cropped != bitmap) cropped.recycle() }
            // Offsets and sizes are divided by density, so they come back in dp and not in pixels.
            return mapOf<String, Any>("uri" to Uri.fromFile(out).toString(), "x" to x / density, "y" to y / density, "width" to (r - x + 1) / density, "height" to (b - y + 1) / density)
        } finally { bitmap.recycle() }
    }
}
