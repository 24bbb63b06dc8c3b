/*
 * Checks the module's shared file store and its image tools, all called through the React host
 * with names relative to the shared directory. Files go in through writeText, copyIn and
 * copyImage, are read back with readText or fileURL, and later calls work on what earlier ones
 * left, so the order of steps inside each test matters. Names that reach outside the shared
 * directory, and sources that cannot be found, give false, null or an empty result instead of a
 * rejection. The image tests draw their inputs with the png helper and check sizes by decoding the
 * files the module wrote.
 */
package com.welnenex.memopin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedFilesTest {
  /**
   * Several module calls return a file URI string, so the path is taken from it before decoding.
   */
  private fun decode(uri: Any?) = BitmapFactory.decodeFile(Uri.parse(uri as String).path)

  @Test
  fun fileStoreWritesReadsAndRefusesUnsafeNames() {
    assertEquals(true, call("writeText", "notes/a.txt", "첫 메모"))
    assertEquals(true, call("writeText", "b.txt", "둘째"))
    assertEquals("첫 메모", call("readText", "notes/a.txt"))
    assertEquals(Uri.fromFile(File(shared, "notes/a.txt")).toString(), call("fileURL", "notes/a.txt"))
    call("removeFile", "notes/a.txt")
    assertNull(call("readText", "notes/a.txt"))
    assertEquals("둘째", call("readText", "b.txt"))
    // A parent-relative name and an absolute name are both refused with false, and the last check
    // confirms nothing was written to the files directory above shared.
    assertEquals(false, call("writeText", "../x", "no"))
    assertEquals(false, call("writeText", "/etc/x", "no"))
    // Reading back into shared through a parent segment is refused even though the target file
    // exists.
    assertNull(call("readText", "../shared/b.txt"))
    assertNull(call("fileURL", "/etc/x"))
    assertFalse(File(app.filesDir, "x").exists())
  }

  @Test
  fun copyInTakesBundledImagesUrisAndPaths() {
    // A bundled image name is accepted as a source, and the returned URI points to the copy in
    // shared.
    assertEquals(64, decode(call("copyIn", "assets_photo_meal", "img/meal.png")).width)
    val outside = File(app.cacheDir, "note.txt").apply { writeText("밖의 글") }
    // The same outside file is copied once by file URI and once by plain path, so both forms of
    // source are accepted.
    call("copyIn", Uri.fromFile(outside).toString(), "from-uri.txt")
    call("copyIn", outside.path, "from-path.txt")
    assertEquals("밖의 글", call("readText", "from-uri.txt"))
    assertEquals("밖의 글", call("readText", "from-path.txt"))
    // An unknown bundled name and a missing path both return null, and no destination file is left
    // behind.
    assertNull(call("copyIn", "no_such_picture", "img/none.png"))
    assertNull(call("copyIn", "/no/such/file.jpg", "img/none.png"))
    assertFalse(File(shared, "img/none.png").exists())
  }

  @Test
  fun copyImageShrinksAndRotatesThenRotateAndCropWork() {
    val jpg = File(app.cacheDir, "wide.jpg")
    jpg.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // The EXIF tag asks for a quarter turn, so the 400 by 200 picture is upright at 200 by 400.
    ExifInterface(jpg.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
    val copied = decode(call("copyImage", jpg.path, "img/c.jpg", 100.0).await())
    // Scaling the upright 200 by 400 picture so its long side is 100 gives 50 by 100.
    assertEquals(50 to 100, copied.width to copied.height)
    // A picture with transparency stays a PNG; a small one is not enlarged.
    val clear = png(File(app.cacheDir, "clear.png"), 30, 20) { it.drawColor(Color.TRANSPARENT) }
    call("copyImage", clear.path, "img/clear.png", 100.0).await()
    // 0x89 is the first byte of the PNG signature, so the copy kept the PNG format even though the
    // source was fully transparent.
    assertEquals(0x89.toByte(), File(shared, "img/clear.png").readBytes()[0])
    // The 30-pixel width is kept because the picture is already under the 100 limit.
    assertEquals(30, BitmapFactory.decodeFile(File(shared, "img/clear.png").path).width)
    assertNull(call("copyImage", "/no/such.jpg", "img/x.jpg", 100.0).await())

    // Rotating the 50 by 100 copy gives 100 by 50.
    assertEquals(true, call("rotateImage", "img/c.jpg", "img/r.jpg").await())
    assertEquals(100 to 50, BitmapFactory.decodeFile(File(shared, "img/r.jpg").path).let { it.width to it.height })
    // The crop accepts a file URI as its source; a 20 by 30 box at 10,5 lies inside 100 by 50 and
    // yields exactly 20 by 30.
    assertEquals(true, call("cropImage", Uri.fromFile(File(shared, "img/r.jpg")).toString(), 10.0, 5.0, 20.0, 30.0, "img/crop.png").await())
    assertEquals(20 to 30, BitmapFactory.decodeFile(File(shared, "img/crop.png").path).let { it.width to it.height })
    // Starting at x 90 with width 20 runs to 110, past the 100-pixel width, so the crop returns
    // false.
    assertEquals(false, call("cropImage", File(shared, "img/r.jpg").path, 90.0, 0.0, 20.0, 20.0, "img/out.png").await())
    assertEquals(false, call("rotateImage", "img/none.jpg", "img/r2.jpg").await())
  }

  @Suppress("UNCHECKED_CAST")
  @Test
  fun findPinkRectsGivesTheNotesLargestFirst() {
    // Two large pink rectangles, a 3-pixel pink speck and a red block on a light blue ground: only
    // the two large pink ones should be found.
    val pink = Paint().apply { color = Color.rgb(255, 143, 200) }
    val photo = png(File(app.cacheDir, "notes.png"), 800, 600) {
      it.drawColor(Color.rgb(205, 227, 245))
      it.drawRect(500f, 380f, 660f, 500f, pink)
      it.drawRect(40f, 40f, 440f, 340f, pink)
      it.drawRect(700f, 60f, 703f, 63f, pink)
      it.drawRect(40f, 450f, 300f, 560f, Paint().apply { color = Color.RED })
    }
    val boxes = call("findPinkRects", Uri.fromFile(photo).toString()).await() as List<Map<String, Int>>
    assertEquals(2, boxes.size)
    // Expected boxes as x, y, w, h, the 400 by 300 note before the 160 by 120 one, each value
    // allowed to be off by up to 4 pixels.
    val expected = listOf(listOf(40, 40, 400, 300), listOf(500, 380, 160, 120))
    boxes.zip(expected).forEach { (box, want) ->
      listOf("x", "y", "w", "h").zip(want).forEach { (k, v) -> assertTrue("$k $box", Math.abs(box.getValue(k) - v) <= 4) }
    }
    // A missing file resolves to an empty list rather than rejecting.
    assertEquals(emptyList<Any>(), call("findPinkRects", "/no/such.png").await())
  }

  @Test
  fun recognizeTextReadsLinesTopFirst() {
    val page = png(File(app.cacheDir, "page.png"), 900, 260) {
      it.drawColor(Color.WHITE)
      val ink = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 56f }
      // The lower line is drawn first, so reading top first shows that results are ordered by
      // position, not by drawing order.
      it.drawText("MILK 2 EGGS 12", 40f, 200f, ink)
      it.drawText("장보기 목록", 40f, 90f, ink)
    }
    assertEquals("장보기 목록\nMILK 2 EGGS 12", call("recognizeText", page.path).await())
    // A missing file resolves to an empty string.
    assertEquals("", call("recognizeText", "/no/such.png").await())
  }
}
