/*
 * Places each widget family through test helpers and writes data.json and square snapshots into
 * the shared folder. It then checks what the widgets draw and what their taps open. Rotation skips
 * memos without snap/<id>-sq.png, and the stopwatch toggle saves to time-controls.json. The fixed
 * widget is set through its configure activity, and reloadWidgets and widgetCount span all
 * families.
 */
package com.welnenex.memopin

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import expo.modules.memopinshared.CalendarWidget
import expo.modules.memopinshared.FixedMemoConfigureActivity
import expo.modules.memopinshared.FixedMemoWidget
import expo.modules.memopinshared.MemoWidget
import expo.modules.memopinshared.MemoWidgetWide
import expo.modules.memopinshared.R as W
import expo.modules.memopinshared.TodayWidget
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemoWidgetsTest {
  /**
   * Each snapshot is a flat 40 by 40 fill, so any pixel that pixel() reads shows the memo's
   * colour.
   */
  private fun snap(id: String, color: Int) = png(File(shared, "snap/$id-sq.png"), 40, 40) { it.drawColor(color) }
  private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
  private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
  private fun View.pixel() = (findViewById<ImageView>(W.id.memopin_image).drawable as BitmapDrawable).bitmap.getPixel(5, 5)
  /**
   * Pops the next started activity from the shadow app, so each tap's intent is read once.
   */
  private fun opened() = shadowOf(app).nextStartedActivity

  @Test
  fun memoWidgetShowsSnapshotsRotatesAndOpensTheMemoOrItsLink() {
    // Before the app's first run there is no shared folder; the Today widget still shows its empty state.
    update(TodayWidget::class.java, place(TodayWidget::class.java, 8))
    assertEquals("오늘 할 일이 없어요", shown(8).text(W.id.today_empty))
    update(MemoWidget::class.java, place(MemoWidget::class.java, 9))
    assertTrue(shown(9).shows(W.id.memopin_empty))
    shown(9).findViewById<View>(W.id.memopin_root).tap()
    assertEquals("memopin://", opened().dataString)

    // m2's bg is not a valid colour, which the blue card's background check below covers.
    write("data.json", """{"memos":[{"id":"m1","bg":"#FFEEDD"},{"id":"m2","bg":"not-a-colour"},{"id":"m3"}]}""")
    snap("m1", Color.RED)
    snap("m2", Color.BLUE)
    write("snap/m2-boxes.json", """{"link":"https://example.com/m2"}""")
    update(MemoWidgetWide::class.java, place(MemoWidgetWide::class.java, 10))
    var v = shown(10)
    assertEquals(Color.RED, v.pixel())
    assertEquals(Color.parseColor("#FFEEDD"), (v.background as ColorDrawable).color)
    assertTrue(v.shows(W.id.memopin_next) && !v.shows(W.id.memopin_empty))
    v.findViewById<View>(W.id.memopin_root).tap()
    // An in-app memo link carries the app's package, so it stays in this app.
    assertEquals("memopin://memo/m1" to app.packageName, opened().let { it.dataString to it.`package` })
    v.findViewById<View>(W.id.memopin_next).tap()
    v = shown(10)
    assertEquals(Color.BLUE, v.pixel())
    // The unparsable bg falls back to the colour 0xFFFDF7 rather than failing.
    assertEquals(Color.rgb(0xFF, 0xFD, 0xF7), (v.background as ColorDrawable).color)
    v.findViewById<View>(W.id.memopin_root).tap()
    // m2's boxes file has a link, so the tap opens that link instead of the memo.
    assertEquals("https://example.com/m2", opened().dataString)
    // m3 has no snapshot, so the rotation goes back to m1.
    v.findViewById<View>(W.id.memopin_next).tap()
    assertEquals(Color.RED, shown(10).pixel())
    // With every memo deleted the empty card is back on the layout's card, not the last memo's colour.
    write("data.json", """{"memos":[]}""")
    // Updating id 10 again, with no place call, redraws it from the new empty data.
    update(MemoWidgetWide::class.java, 10)
    assertTrue(shown(10).shows(W.id.memopin_empty) && shown(10).background !is ColorDrawable)
  }

  @Test
  fun timePresetsShowClockTimerAndAStopwatchThatToggles() {
    write(
      "data.json",
      """{"memos":[{"id":"c","time":{"kind":"clock","city":"뉴욕","timeZone":"America/New_York","showSeconds":false}},
        {"id":"t","time":{"kind":"timer","value":90000,"startedAt":null}},
        {"id":"s","updatedAt":1,"time":{"kind":"stopwatch","value":1500,"startedAt":null}}]}""",
    )
    listOf("c", "t", "s").forEach { snap(it, Color.GRAY) }
    update(MemoWidget::class.java, place(MemoWidget::class.java, 11))
    var v = shown(11)
    assertEquals("뉴욕", v.text(W.id.time_title))
    val clock = v.findViewById<TextClock>(W.id.time_clock)
    // showSeconds false gives a 24-hour HH:mm format in the memo's own time zone.
    assertEquals("America/New_York" to "HH:mm", clock.timeZone to clock.format24Hour.toString())
    v.findViewById<View>(W.id.time_next).tap()
    v = shown(11)
    // A value of 90000 ms is 1 min 30 s, shown as 00:01:30; a null startedAt means stopped, so the
    // toggle offers ▶.
    assertEquals("00:01:30" to "▶", v.text(W.id.time_value) to v.text(W.id.time_toggle))
    v.findViewById<View>(W.id.time_next).tap()
    v = shown(11)
    // The stopwatch's 1500 ms shows as 00:00:01, with the half second cut off.
    assertEquals("00:00:01", v.text(W.id.time_value))
    v.findViewById<View>(W.id.time_toggle).tap()
    v = shown(11)
    assertTrue(v.shows(W.id.time_chrono) && !v.shows(W.id.time_value))
    // Once started, the chronometer's base is set back by the saved 1500 ms, so the time it counts
    // is at least that.
    assertTrue(android.os.SystemClock.elapsedRealtime() - v.findViewById<Chronometer>(W.id.time_chrono).base >= 1500)
    assertEquals("Ⅱ", v.text(W.id.time_toggle))
    v.findViewById<View>(W.id.time_toggle).tap()
    val saved = JSONObject(File(shared, "time-controls.json").readText()).getJSONObject("s").getJSONObject("time")
    // Pausing writes the stopwatch state to time-controls.json under its id, with startedAt
    // cleared and value at least the earlier 1500 ms.
    assertTrue(saved.isNull("startedAt") && saved.getLong("value") >= 1500)
    assertEquals("▶", shown(11).text(W.id.time_toggle))
    // The rotation wraps back to the clock, shown again over the views the stopwatch left.
    shown(11).findViewById<View>(W.id.time_next).tap()
    v = shown(11)
    assertTrue(v.shows(W.id.time_clock) && !v.shows(W.id.time_value) && !v.shows(W.id.time_toggle))
  }

  @Test
  fun fixedWidgetIsConfiguredToOneMemoAndSaysWhenItIsGone() {
    write("data.json", """{"memos":[{"id":"m1"},{"id":"m2"},{"id":"m3"}]}""")
    snap("m1", Color.RED)
    snap("m2", Color.BLUE)
    update(FixedMemoWidget::class.java, place(FixedMemoWidget::class.java, 20))
    assertEquals("눌러서 고정할 메모를 골라 주세요", shown(20).text(W.id.memopin_empty))
    shown(20).findViewById<View>(W.id.memopin_root).tap()
    val configure = opened()
    assertEquals(FixedMemoConfigureActivity::class.java.name, configure.component!!.className)
    val activity = Robolectric.buildActivity(FixedMemoConfigureActivity::class.java, configure).setup().get()
    val thumbs = ((activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup)
    // m3 has no snapshot, so only m1 and m2 get thumbnails.
    assertEquals(2, thumbs.childCount)
    thumbs.getChildAt(1).performClick()
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertEquals(20, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    assertTrue(activity.isFinishing)
    assertEquals(Color.BLUE, shown(20).pixel())
    // The fixed widget has no next button, since it does not rotate.
    assertTrue(!shown(20).shows(W.id.memopin_next))
    File(shared, "snap/m2-sq.png").delete()
    update(FixedMemoWidget::class.java, 20)
    // With m2's snapshot deleted, the widget shows its gone message even though m1 still has a
    // snapshot.
    assertEquals("고정한 메모가 없어요\n눌러서 다시 골라 주세요", shown(20).text(W.id.memopin_empty))
    // With no memo to choose the screen says so, and leaving cancels.
    File(shared, "data.json").delete()
    // Reusing the configure intent gives the new activity widget id 20 again.
    val empty = Robolectric.buildActivity(FixedMemoConfigureActivity::class.java, configure).setup().get()
    val list = (empty.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
    assertTrue(list.getChildAt(0) is TextView)
    empty.onBackPressed()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).resultCode)
  }

  @Test
  fun reloadWidgetsRedrawsAndWidgetCountCountsEveryFamily() {
    assertEquals(0, call("widgetCount").await())
    place(MemoWidget::class.java, 1)
    place(FixedMemoWidget::class.java, 2)
    place(TodayWidget::class.java, 3)
    place(CalendarWidget::class.java, 4)
    // widgetCount counts placed widgets of every family, here one each of four.
    assertEquals(4, call("widgetCount").await())
    write("data.json", """{"memos":[{"id":"m1"}]}""")
    snap("m1", Color.GREEN)
    call("reloadWidgets")
    // reloadWidgets redraws widget 1 from the new data without an update call for it.
    assertEquals(Color.GREEN, shown(1).pixel())
    assertEquals("오늘 할 일 · 0/0", shown(3).text(W.id.today_title))
    assertTrue(shown(4).findViewById<View>(W.id.cal_image) != null)
    assertNull(shown(4).findViewById<View>(W.id.today_title))
  }
}
