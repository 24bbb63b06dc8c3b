/*
 * Checks the home-screen widgets and quick-settings tiles by placing each provider as a launcher
 * would, sending its update broadcast and reading the views it publishes. Widget contents come
 * from the data.json and done.json written into shared, so each test writes those first and then
 * taps check views or changes widget options to drive redraws. PhoneCalendar stands in for the
 * calendar provider, and Panel stands in for SystemUI, so a tile's click can start an activity
 * that the test reads back from the application shadow.
 */
package com.welnenex.memopin

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Binder
import android.os.IBinder
import android.service.quicksettings.IQSService
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import android.appwidget.AppWidgetManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import expo.modules.memopinshared.CalTodoWidget
import expo.modules.memopinshared.CalendarWidget
import expo.modules.memopinshared.CalendarWidgetLarge
import expo.modules.memopinshared.CalendarWidgetWide
import expo.modules.memopinshared.DateTodoWidget
import expo.modules.memopinshared.DateTodoWidgetWide
import expo.modules.memopinshared.NewMemoTile
import expo.modules.memopinshared.R as W
import expo.modules.memopinshared.TodayWidget
import expo.modules.memopinshared.TodayWidgetLarge
import expo.modules.memopinshared.VoiceMemoTile
import expo.modules.memopinshared.VoiceWidget
import expo.modules.memopinshared.dayKey
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The phone's calendar, as the calendar provider answers an Instances query. */
class PhoneCalendar : ContentProvider() {
  override fun onCreate() = true
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
    MatrixCursor(projection).apply { events.forEach { addRow(it) } }
  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

  companion object {
    /**
     * Kept on the companion so the test can fill it before the widget queries a separate provider
     * instance; the test clears it first so rows from earlier tests don't leak in.
     */
    val events = mutableListOf<Array<Any>>()
  }
}

/** The quick-settings panel: it binds a tile as SystemUI does and runs what a tap hands it. */
private class Panel : IQSService.Stub() {
  override fun getTile(token: IBinder?): Tile? = null
  /**
   * Sends the pending intent a tile hands over on a tap, which is how the tile's target activity
   * gets started in this test.
   */
  override fun startActivity(token: IBinder?, pending: PendingIntent) = pending.send()
  override fun updateQsTile(tile: Tile?, token: IBinder?) = Unit
  override fun updateStatusIcon(token: IBinder?, icon: Icon?, description: String?) = Unit
  override fun onShowDialog(token: IBinder?) = Unit
  override fun onStartActivity(token: IBinder?) = Unit
  override fun isLocked() = false
  override fun isSecure() = false
  override fun startUnlockAndRun(token: IBinder?) = Unit
  override fun onDialogHidden(token: IBinder?) = Unit
  override fun onStartSuccessful(token: IBinder?) = Unit
}

@RunWith(RobolectricTestRunner::class)
class TodayCalendarTest {
  private val now = Calendar.getInstance()
  private val weekday = now.get(Calendar.DAY_OF_WEEK) - 1
  private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
  private fun View.shows(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE
  private fun View.calendar(): Bitmap = (findViewById<ImageView>(W.id.cal_image).drawable as BitmapDrawable).bitmap
  /**
   * Builds one string per visible row, its check mark followed by its text, so a whole widget's
   * list compares as a single list.
   */
  private fun rows(v: View) = (0 until 6).filter { v.shows(listOf(W.id.today_row0, W.id.today_row1, W.id.today_row2, W.id.today_row3, W.id.today_row4, W.id.today_row5)[it]) }
    .map { v.text(listOf(W.id.today_check0, W.id.today_check1, W.id.today_check2)[it]) + v.text(listOf(W.id.today_r0, W.id.today_r1, W.id.today_r2)[it]) }
  /**
   * Taps the check view at row i of whatever the widget shows now, so it follows rows after
   * reordering.
   */
  private fun check(id: Int, i: Int) = shown(id).findViewById<View>(listOf(W.id.today_check0, W.id.today_check1, W.id.today_check2)[i]).tap()
  /**
   * The day key for n days before now, used to seed old entries in done.json.
   */
  private fun daysAgo(n: Int) = dayKey((now.clone() as Calendar).apply { add(Calendar.DATE, -n) })

  private fun routines(settings: String = "{}", memos: String = "[]") = write(
    "data.json",
    """{"settings":$settings,"memos":$memos,"routines":{"$weekday":[{"id":"r1","text":"물 마시기","time":"08:00"},{"id":"r2","text":"산책"},{"id":"r3","text":"책 읽기"}]}}""",
  )

  @Test
  fun todayWidgetListsRoutinesAndTogglesThemPruningOldDays() {
    routines()
    // r2 is done today; the 20-day-old entry should be pruned on the next toggle while the
    // 3-day-old one is kept.
    write("done.json", """{"${dayKey()}":["r2"],"${daysAgo(20)}":["x"],"${daysAgo(3)}":["y"]}""")
    update(TodayWidget::class.java, place(TodayWidget::class.java, 30))
    assertEquals("오늘 할 일 · 1/3", shown(30).text(W.id.today_title))
    // Open rows come first in routine order and done rows after them, with r1's time before its
    // text.
    assertEquals(listOf("○08:00 물 마시기", "○책 읽기", "●산책"), rows(shown(30)))
    check(30, 0)
    val done = JSONObject(File(shared, "done.json").readText())
    // The newly checked id is appended after the ones already done today.
    assertEquals("""["r2","r1"]""", done.getJSONArray(dayKey()).toString())
    assertEquals(setOf(dayKey(), daysAgo(3)), done.keys().asSequence().toSet())
    assertEquals("오늘 할 일 · 2/3", shown(30).text(W.id.today_title))
    assertEquals(listOf("○책 읽기", "●08:00 물 마시기", "●산책"), rows(shown(30)))
    // Row 1 is now the done r1, so tapping it clears the mark and the count drops back to 1 of 3.
    check(30, 1)
    assertEquals("오늘 할 일 · 1/3", shown(30).text(W.id.today_title))
  }

  @Test
  fun hiddenCompletedRowsFadeOutAndAllDoneShowsTheCompletionMessage() {
    // hideCompleted leaves r2 out of the rows, and an unparsable background colour must not stop
    // the widget from drawing.
    routines(settings = """{"todoHomeStyle":{"hideCompleted":true,"bg":"#zzz"}}""")
    write("done.json", """{"${dayKey()}":["r2"]}""")
    update(TodayWidgetLarge::class.java, place(TodayWidgetLarge::class.java, 31))
    assertEquals(listOf("○08:00 물 마시기", "○책 읽기"), rows(shown(31)))
    check(31, 0)
    // Just after the tap the checked row stays in place, struck through, before it disappears.
    val fading = shown(31).findViewById<TextView>(W.id.today_r0).text as Spanned
    assertEquals("08:00 물 마시기", fading.toString())
    assertTrue(fading.getSpans(0, fading.length, StrikethroughSpan::class.java).isNotEmpty())
    // Advancing the main looper by 1100 ms lets the fade finish, after which the row is gone.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    assertEquals(listOf("○책 읽기"), rows(shown(31)))
    check(31, 0)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    // With every routine done and done rows hidden, the empty view shows the completion message
    // instead of rows.
    assertTrue(shown(31).shows(W.id.today_empty))
    assertEquals("참 잘했어요.\n이제 푹 쉬어요!", shown(31).text(W.id.today_empty))
    assertEquals("오늘 할 일 · 3/3", shown(31).text(W.id.today_title))
  }

  @Test
  fun calendarFamilyPicksItsLayoutMarksDaysAndListsTodos() {
    // Builds the year-month prefix so the memo dates below fall in the current month.
    val ym = String.format("%04d-%02d-", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
    val twelfth = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 12) }.timeInMillis
    // Memo a is dated the 7th, memo b has no date but was created on the 12th, and memo c belongs
    // to another month, so only days 7 and 12 should be marked.
    routines(memos = """[{"id":"a","date":"${ym}07"},{"id":"b","date":null,"createdAt":$twelfth},{"id":"c","date":"2001-01-01"}]""")
    write("done.json", """{"${dayKey()}":["r1"]}""")
    update(CalendarWidget::class.java, place(CalendarWidget::class.java, 50))
    // The rendered image must equal the widget's own bitmap for days 7 and 12, and differ from the
    // one with no marks.
    assertTrue(shown(50).calendar().sameAs(CalendarWidget.bitmap(setOf(7, 12), false)))
    assertFalse(shown(50).calendar().sameAs(CalendarWidget.bitmap(emptySet(), false)))
    assertNull(shown(50).findViewById<View>(W.id.today_title))
    update(CalendarWidgetLarge::class.java, place(CalendarWidgetLarge::class.java, 51))
    // The large variant is rendered with the boolean set to true and also lists today's routines.
    assertTrue(shown(51).calendar().sameAs(CalendarWidget.bitmap(setOf(7, 12), true)))
    assertEquals("오늘 할 일 · 1/3", shown(51).text(W.id.today_title))
    update(DateTodoWidget::class.java, place(DateTodoWidget::class.java, 52))
    val date = shown(52)
    // With r1 done, two of the three routines remain.
    assertEquals("할 일 2개 남음", date.text(W.id.date_remaining))
    assertEquals(now.get(Calendar.DAY_OF_MONTH).toString(), date.text(W.id.date_number))
    assertEquals("${now.get(Calendar.MONTH) + 1}월", date.text(W.id.date_month))
    update(DateTodoWidgetWide::class.java, place(DateTodoWidgetWide::class.java, 53))
    // The wide date layout hides the remaining count and has no calendar image, but lists the two
    // open routines.
    assertTrue(!shown(53).shows(W.id.date_remaining) && shown(53).findViewById<View>(W.id.cal_image) == null)
    assertEquals(2, rows(shown(53)).size)
    // A small date widget made tall redraws as the large layout, with the calendar.
    val tall = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 300); putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 260) }
    AppWidgetManager.getInstance(app).updateAppWidgetOptions(52, tall)
    // The options-changed broadcast makes the small widget pick a layout from its new size; max
    // height 300 and min width 260 are expected to select the one with the calendar.
    DateTodoWidget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 52).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, tall))
    assertTrue(shown(52).findViewById<View>(W.id.cal_image) != null && shown(52).findViewById<View>(W.id.date_calendar_header) != null)
    update(CalTodoWidget::class.java, place(CalTodoWidget::class.java, 54))
    assertTrue(shown(54).findViewById<View>(W.id.cal_image) != null && shown(54).shows(W.id.today_area))
  }

  @Test
  fun phoneCalendarEventsShowOnlyWhenTurnedOnAndAllowed() {
    // Registers the fake provider under the calendar authority so the widget's Instances query
    // reaches it.
    Robolectric.setupContentProvider(PhoneCalendar::class.java, "com.android.calendar")
    val begin = System.currentTimeMillis()
    PhoneCalendar.events.clear()
    // One event starting now and lasting an hour; the row values follow the order of the
    // projection the widget requests.
    PhoneCalendar.events.add(arrayOf("치과", begin, begin + 3_600_000, 0))
    routines(settings = """{"iosCal":true}""")
    update(CalendarWidgetWide::class.java, place(CalendarWidgetWide::class.java, 60))
    // The iosCal setting is on, but without READ_CALENDAR the events view stays hidden.
    assertFalse(shown(60).shows(W.id.cal_events))
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
    update(CalendarWidgetWide::class.java, 60)
    val at = Calendar.getInstance().apply { timeInMillis = begin }
    // The expected line is month/day, zero-padded hour and minute, two spaces, then the title.
    val line = String.format("%d/%d %02d:%02d  치과", at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
    assertEquals(line, shown(60).text(W.id.cal_events))
    assertTrue(shown(60).shows(W.id.cal_events))
    // The event's day is expected to be marked on the calendar image.
    assertTrue(shown(60).calendar().sameAs(CalendarWidget.bitmap(setOf(at.get(Calendar.DAY_OF_MONTH)), false)))
  }

  @Test
  fun voiceWidgetAndTilesOpenTheirLinksInTheApp() {
    update(VoiceWidget::class.java, place(VoiceWidget::class.java, 70))
    // Tapping the root of the voice widget starts an activity with the URI the test expects, aimed
    // at this app's package.
    shown(70).findViewById<View>(W.id.voice_root).tap()
    val opened = shadowOf(app).nextStartedActivity
    assertEquals("memopin://dictate" to app.packageName, opened.dataString to opened.`package`)
    for ((tile, url) in listOf(NewMemoTile::class.java to "memopin://new", VoiceMemoTile::class.java to "memopin://dictate")) {
      val service = Robolectric.setupService(tile)
      // Binding with the panel and a token gives the tile a service to hand its tap to; without it
      // onClick would have nowhere to start the activity.
      service.onBind(Intent().putExtras(Bundle().apply { putBinder(TileService.EXTRA_SERVICE, Panel()); putBinder(TileService.EXTRA_TOKEN, Binder()) }))
      service.onClick()
      idle()
      val started = shadowOf(app).nextStartedActivity
      assertEquals(url to app.packageName, started.dataString to started.`package`)
    }
  }
}
