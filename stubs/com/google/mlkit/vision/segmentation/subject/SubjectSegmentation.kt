// Stand-in for ML Kit's subject segmentation, which no served package does: the foreground keeps
// the pixels unlike the image's border colour (the most common colour along its edge) and makes the
// rest transparent.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import kotlin.math.abs
import kotlin.math.max

object SubjectSegmentation {
  @JvmStatic
  fun getClient(options: SubjectSegmenterOptions) = SubjectSegmenter(options)
}

class SubjectSegmenterOptions private constructor(val foreground: Boolean) {
  class Builder {
    private var foreground = false

    fun enableForegroundBitmap() = apply { foreground = true }

    fun build() = SubjectSegmenterOptions(foreground)
  }
}

class SubjectSegmentationResult(val foregroundBitmap: Bitmap?)

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : OptionalModuleApi, Closeable {
  fun process(image: InputImage): Task<SubjectSegmentationResult> =
    Tasks.forResult(SubjectSegmentationResult(if (options.foreground) foreground(image.bitmap) else null))

  override fun close() = Unit

  private fun foreground(source: Bitmap): Bitmap {
    val w = source.width
    val h = source.height
    val pixels = IntArray(w * h)
    source.getPixels(pixels, 0, w, 0, 0, w, h)
    val edge = (0 until w).flatMap { listOf(pixels[it], pixels[(h - 1) * w + it]) } +
      (0 until h).flatMap { listOf(pixels[it * w], pixels[it * w + w - 1]) }
    val border = edge.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
    for (i in pixels.indices) {
      val p = pixels[i]
      // Background means no RGB channel differs from the border colour by more than 40, with alpha
      // ignored: a white border and a pixel of (220, 230, 250) give 35, so that pixel turns
      // transparent; ML Kit uses a trained model instead.
      val distance = max(abs(Color.red(p) - Color.red(border)), max(abs(Color.green(p) - Color.green(border)), abs(Color.blue(p) - Color.blue(border))))
      if (distance <= 40) pixels[i] = Color.TRANSPARENT
    }
    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
  }
}
