// Replacement for ML Kit's on-device text recognition: the image is handed to Debian's tesseract
// (packages tesseract-ocr, tesseract-ocr-kor; languages kor+eng; page segmentation 6, one uniform
// block, as the default finds no clean rendered Hangul lines), whose TSV output gives each line's
// words and box. The task fails when tesseract fails.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import java.io.File
import java.io.IOException

object TextRecognition {
  @JvmStatic
  fun getClient(options: KoreanTextRecognizerOptions) = TextRecognizer()
}

class TextRecognizer internal constructor() {
  fun process(image: InputImage): Task<Text> = try {
    Tasks.forResult(recognize(image.bitmap))
  } catch (e: Exception) {
    Tasks.forException(e)
  }

  // Each process() call runs its own tesseract, so nothing stays open to release.
  fun close() {}

  private fun recognize(bitmap: Bitmap): Text {
    val png = File.createTempFile("ocr", ".png")
    try {
      png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
      val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", "kor+eng", "--psm", "6", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start()
      val tsv = process.inputStream.bufferedReader().readLines()
      if (process.waitFor() != 0) throw IOException("tesseract failed")
      // Columns: level page block par line word left top width height conf text; level 5 is a word.
      val words = tsv.drop(1).map { it.split('\t') }.filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
      val blocks = words.groupBy { it[2] }.values.map { block ->
        Text.TextBlock(block.groupBy { it[3] to it[4] }.values.map { line ->
          val box = Rect()
          line.forEach { w ->
            val (left, top, width, height) = w.subList(6, 10).map(String::toInt)
            box.union(left, top, left + width, top + height)
          }
          Text.Line(line.joinToString(" ") { it[11] }, box)
        })
      }
      return Text(blocks)
    } finally {
      png.delete()
    }
  }
}

class Text(val textBlocks: List<TextBlock>) {
  class TextBlock(val lines: List<Line>)

  class Line(val text: String, val boundingBox: Rect?)
}
