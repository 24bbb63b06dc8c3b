package expo.modules.memopinshared

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri

/**
 * 분홍 포스트잇·형광펜 영역 찾기 — the bounding boxes {x, y, w, h}, in the image's own pixels, of
 * its pink regions, largest first, for cropImage. path is a path or a file:// URI; an unreadable
 * image gives an empty list.
 */
fun findPinkRects(path: String): List<Map<String, Int>> {
  val file = if (path.startsWith("file://")) Uri.parse(path).path ?: return emptyList() else path
  val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
  BitmapFactory.decodeFile(file, bounds)
  if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return emptyList()
  // A copy about 400 px on its long edge is enough to find notes.
  var sample = 1
  while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 400) sample *= 2
  val bmp = BitmapFactory.decodeFile(file, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return emptyList()
  val w = bmp.width
  val h = bmp.height
  val pixels = IntArray(w * h)
  bmp.getPixels(pixels, 0, w, 0, 0, w, h)
  val hsv = FloatArray(3)
  // Pink: bright, somewhat saturated, hue from magenta to a light red; a strong red is not pink.
  val pink = BooleanArray(pixels.size) {
    Color.colorToHSV(pixels[it], hsv)
    val (hue, sat, value) = hsv
    value >= 0.55f && sat >= 0.2f && (hue in 290f..345f || ((hue > 345f || hue <= 15f) && sat <= 0.7f))
  }
  // Connected regions (4-neighbours); specks under 1/400 of the picture are not notes.
  val minArea = maxOf(9, w * h / 400)
  val seen = BooleanArray(pixels.size)
  val boxes = mutableListOf<Map<String, Int>>()
  val sx = bounds.outWidth.toDouble() / w
  val sy = bounds.outHeight.toDouble() / h
  val stack = ArrayDeque<Int>()
  for (start in pixels.indices) {
    if (!pink[start] || seen[start]) continue
    var area = 0
    var minX = w; var minY = h; var maxX = -1; var maxY = -1
    seen[start] = true
    stack.addLast(start)
    while (stack.isNotEmpty()) {
      val p = stack.removeLast()
      val x = p % w
      val y = p / w
      area++
      minX = minOf(minX, x); maxX = maxOf(maxX, x); minY = minOf(minY, y); maxY = maxOf(maxY, y)
      for (q in intArrayOf(if (x > 0) p - 1 else -1, if (x < w - 1) p + 1 else -1, p - w, p + w)) {
        if (q in pixels.indices && pink[q] && !seen[q]) { seen[q] = true; stack.addLast(q) }
      }
    }
    if (area < minArea) continue
    val x = (minX * sx).toInt()
    val y = (minY * sy).toInt()
    boxes.add(mapOf(
      "x" to x, "y" to y,
      "w" to ((maxX + 1) * sx).toInt().coerceAtMost(bounds.outWidth) - x,
      "h" to ((maxY + 1) * sy).toInt().coerceAtMost(bounds.outHeight) - y,
    ))
  }
  return boxes.sortedByDescending { it.getValue("w") * it.getValue("h") }
}
