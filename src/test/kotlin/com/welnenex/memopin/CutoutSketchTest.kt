/*
 * Drives the cutout and sketch modules through the test host. The cutout removes the white
 * background around a drawn circle and crops to it. The sketch view takes synthetic strokes, then
 * exports, undoes, erases and clears its ink.
 */
package com.welnenex.memopin

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CutoutSketchTest {
  @Test
  fun cutoutKeepsTheShapeCroppedOnATransparentBackground() {
    assertEquals(true, host.constant("MemoPinCutout", "available"))
    val src = png(File(app.cacheDir, "shape.png"), 80, 60) {
      it.drawColor(Color.WHITE)
      it.drawCircle(40f, 30f, 15f, Paint().apply { color = Color.RED })
    }
    val out = BitmapFactory.decodeFile(Uri.parse(host.call("MemoPinCutout", "remove", Uri.fromFile(src).toString()).await() as String).path)
    // The circle has radius 15, so its box is about 30 by 30; 29 to 31 allows a pixel of rounding
    // either way.
    assertTrue(out.width in 29..31 && out.height in 29..31)
    assertEquals(Color.RED, out.getPixel(out.width / 2, out.height / 2))
    // The crop's corner lies outside the circle, so it must be fully transparent.
    assertEquals(0, Color.alpha(out.getPixel(0, 0)))
    // A file that doesn't exist makes the call reject with code CUTOUT rather than resolve.
    assertEquals("CUTOUT", host.call("MemoPinCutout", "remove", "file:///nowhere/none.png").rejection())
  }

  private fun stroke(view: View, vararg points: Float) {
    val t = SystemClock.uptimeMillis()
    // points holds x,y pairs, so six floats make three events: DOWN, one MOVE, UP. With a single
    // pair, index 0 is both first and last, and DOWN wins because when takes the first branch that
    // matches.
    val last = points.size / 2 - 1
    for (i in 0..last) {
      val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; last -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[2 * i], points[2 * i + 1], 0))
    }
  }

  @Suppress("UNCHECKED_CAST")
  @Test
  fun sketchDrawsUndoesClearsAndExportsTheInk() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val view = host.createView("MemoPinSketch", activity)
    view.layout(0, 0, 200, 200)
    host.setProp(view, "penColor", "#0000ff")
    host.setProp(view, "penWidth", 4.0)
    host.setProp(view, "penEraser", false)
    // An empty canvas exports null.
    assertNull(host.callView(view, "export").await())
    stroke(view, 50f, 50f, 100f, 50f, 150f, 50f)
    val ink = host.callView(view, "export").await() as Map<String, Any>
    val png = BitmapFactory.decodeFile(Uri.parse(ink["uri"] as String).path)
    assertEquals(png.width.toFloat(), ink["width"])
    // The stroke runs from x 50 to 150 at y 50 with width 4. So the ink box starts left of 50,
    // spans more than 100 wide and stays under 40 tall.
    assertTrue((ink["x"] as Float) < 50f && (ink["width"] as Float) > 100f && (ink["height"] as Float) < 40f)
    assertEquals(Color.BLUE, png.getPixel(png.width / 2, png.height / 2))
    // A second stroke widens the ink; undo takes it back off.
    stroke(view, 50f, 150f, 60f, 150f)
    assertTrue(((host.callView(view, "export").await() as Map<String, Any>)["height"] as Float) > 100f)
    host.callView(view, "undo").await()
    assertEquals(ink["height"], (host.callView(view, "export").await() as Map<String, Any>)["height"])
    // Erasing over all the ink leaves nothing to export.
    host.setProp(view, "penEraser", true)
    stroke(view, 40f, 50f, 160f, 50f)
    assertNull(host.callView(view, "export").await())
    host.setProp(view, "penEraser", false)
    stroke(view, 10f, 10f, 20f, 20f)
    host.callView(view, "clear").await()
    assertNull(host.callView(view, "export").await())
  }
}
