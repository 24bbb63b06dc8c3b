package expo.modules.memopinshared

import android.Manifest
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import java.io.File
import java.util.Calendar
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/** 큰 달력 + 일정 요약 — 캘린더·날짜&Todo·캘&Todo 위젯 공용 */
object CalendarDashboard {
  /**
   * Weekday labels starting at Sunday, indexed by DAY_OF_WEEK - 1.
   */
  private val days = arrayOf("일", "월", "화", "수", "목", "금", "토")

  /**
   * Day-of-month numbers to mark in the current month, plus the formatted agenda lines; the empty
   * default is returned on every early exit.
   */
  private data class Events(
    val dates: Set<Int> = emptySet(),
    val lines: List<String> = emptyList(),
  )

  /**
   * Reads filesDir/shared/<name>.json. A missing file or bad JSON yields an empty object, so
   * callers fall through to their opt* defaults.
   */
  private fun read(ctx: Context, name: String): JSONObject =
    try { JSONObject(File(ctx.filesDir, "shared/$name.json").readText()) } catch (e: Exception) { JSONObject() }

  private fun open(ctx: Context, wid: Int, path: String) = PendingIntent.getActivity(
    ctx, wid, Intent(Intent.ACTION_VIEW, Uri.parse("memopin://$path")).setPackage(ctx.packageName),
    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
  )

  /** 폰 달력 — settings.iosCal이 켜졌을 때만: 이번 달 일정 날짜 + 앞으로의 일정 최대 2개 */
  private fun events(ctx: Context, data: JSONObject, now: Calendar): Events {
    val settings = data.optJSONObject("settings") ?: return Events()
    if (!settings.optBoolean("iosCal", false)) return Events()
    // Without READ_CALENDAR the query would throw, so no events are shown.
    if (ctx.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return Events()
    // start is local midnight on the first of this month, and end is the first of next month; both
    // go into the Instances URI as its time window.
    val start = (now.clone() as Calendar).apply {
      set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val end = (start.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
    val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().apply {
      ContentUris.appendId(this, start.timeInMillis)
      ContentUris.appendId(this, end.timeInMillis)
    }.build()
    val dates = mutableSetOf<Int>()
    val lines = mutableListOf<String>()
    try {
      // Rows are sorted by BEGIN ascending, so the two agenda lines are the earliest qualifying
      // events.
      ctx.contentResolver.query(
        uri,
        arrayOf(CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY),
        null, null, "${CalendarContract.Instances.BEGIN} ASC",
      )?.use { c ->
        while (c.moveToNext()) {
          val b = c.getLong(1)
          val e = c.getLong(2)
          val allDay = c.getInt(3) != 0
          // All-day instances are stored at UTC midnight, so they are stepped in UTC to land on
          // the right date.
          val cur = if (allDay) Calendar.getInstance(TimeZone.getTimeZone("UTC")) else Calendar.getInstance()
          // Clamping to start lets an event that began last month mark days from the 1st.
          cur.timeInMillis = maxOf(b, start.timeInMillis)
          cur.set(Calendar.HOUR_OF_DAY, 0); cur.set(Calendar.MINUTE, 0); cur.set(Calendar.SECOND, 0); cur.set(Calendar.MILLISECOND, 0)
          // 일정이 걸친 이번 달 날짜 표시
          for (i in 0 until 32) {
            // END is exclusive. An all-day event on the 7th ends at midnight on the 8th, so only 7
            // is marked. The loop runs at most 32 steps.
            if (cur.timeInMillis >= e) break
            if (cur.get(Calendar.MONTH) == now.get(Calendar.MONTH) && cur.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
              dates.add(cur.get(Calendar.DAY_OF_MONTH))
            }
            cur.add(Calendar.DATE, 1)
          }
          // agenda list handling
          if (e <= now.timeInMillis || lines.size >= 2) continue
          // Reached only for events not yet ended while fewer than two lines exist. cur is reset
          // to the real begin, which may fall before start.
          cur.timeInMillis = b
          val mm = cur.get(Calendar.MONTH) + 1
          val dd = cur.get(Calendar.DAY_OF_MONTH)
          // Example: a timed event at 9:05 on May 7 gives "5/7 09:05  Title"; an all-day event
          // gives "5/7  Title".
          val hm = if (allDay) "" else String.format(" %02d:%02d", cur.get(Calendar.HOUR_OF_DAY), cur.get(Calendar.MINUTE))
          lines.add("$mm/$dd$hm  ${c.getString(0) ?: "(제목 없음)"}")
        }
      }
    } catch (e: Exception) { return Events() }
    return Events(dates, lines)
  }

  /** 위젯 종류와 크기에 맞는 레이아웃으로 달력·일정·할 일을 그림 */
  fun draw(ctx: Context, mgr: AppWidgetManager, wid: Int) {
    // If the widget info is missing, the name is empty, so no flag matches and the 110 dp defaults
    // apply.
    val providerClass = mgr.getAppWidgetInfo(wid)?.provider?.shortClassName ?: ""
    val isDateTodo = providerClass.contains("DateTodo")
    val isCalTodo = providerClass.contains("CalTodo")
    val opts = mgr.getAppWidgetOptions(wid)
    val landscape = ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // In landscape the max width and min height are used, and in portrait the min width and max
    // height, since the widget is wider and shorter in landscape.
    val widthDp = opts.getInt(if (landscape) AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH else AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, if (providerClass.endsWith("Wide") || isCalTodo || providerClass.endsWith("Large")) 250 else 110)
    val heightDp = opts.getInt(if (landscape) AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT else AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, if (providerClass.endsWith("Large")) 250 else 110)
    val large = heightDp >= 220
    // CalTodo widgets are never treated as small, so they never get memopin_cal.
    val small = !large && widthDp < 200 && !isCalTodo
    val layoutRes = when {
      isDateTodo && large -> R.layout.memopin_date_large
      isDateTodo && small -> R.layout.memopin_date_small
      isDateTodo -> R.layout.memopin_date_wide
      small -> R.layout.memopin_cal
      isCalTodo && large -> R.layout.memopin_caltodo_large
      isCalTodo -> R.layout.memopin_caltodo_wide
      large -> R.layout.memopin_calendar_large
      else -> R.layout.memopin_calendar_wide
    }
    val views = RemoteViews(ctx.packageName, layoutRes)
    // Example: width 300 and height 400 give 276 * 560 / 700 = 220. That value is capped at 400 *
    // 0.52 = 208, and the lower bound is 130.
    val calendarWidthDp = widthDp - 24
    val calendarHeightDp = (calendarWidthDp * 560 / 700 + if (isDateTodo) 28 else 0)
      .coerceIn(130, maxOf(130, (heightDp * 0.52).toInt()))
    // setViewLayoutHeight exists only from API 31.
    if (large && Build.VERSION.SDK_INT >= 31)
      views.setViewLayoutHeight(
        R.id.date_calendar_header,
        calendarHeightDp.toFloat(), TypedValue.COMPLEX_UNIT_DIP,
      )
    val now = Calendar.getInstance()
    val data = read(ctx, "data")
    // CalTodo layouts show no phone calendar data.
    val evs = if (isCalTodo) Events() else events(ctx, data, now)
    // 이번 달 메모가 있는 날짜도 같은 Set에 표시
    val dates = evs.dates.toMutableSet()
    val ym = String.format("%04d-%02d-", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
    val memoList = data.optJSONArray("memos") ?: JSONArray()
    for (i in 0 until memoList.length()) {
      val memo = memoList.optJSONObject(i) ?: continue
      var md = memo.optString("date", "")
      if (md.isEmpty() || md == "null") {
        // isNull is true for a missing key or a JSON null, so updatedAt is used as the fallback.
        val timeKey = if (memo.isNull("createdAt")) "updatedAt" else "createdAt"
        val ts = memo.optDouble(timeKey, 0.0)
        if (ts > 0.0) {
          val cal = Calendar.getInstance().apply { timeInMillis = ts.toLong() }
          md = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        }
      }
      // Example: with ym "2024-05-", the memo date "2024-05-07" yields 7. A date left empty is
      // never counted.
      if (md.startsWith(ym)) md.takeLast(2).toIntOrNull()?.let(dates::add)
    }

    if (!isDateTodo || large) {
      views.setImageViewBitmap(R.id.cal_image, CalendarWidget.bitmap(dates, large))
      views.setOnClickPendingIntent(R.id.cal_image, open(ctx, wid, "calendar"))
    }
    if (isDateTodo) {
      views.setTextViewText(R.id.date_month, "${now.get(Calendar.MONTH) + 1}월")
      views.setTextViewText(R.id.date_week, days[now.get(Calendar.DAY_OF_WEEK) - 1] + "요일")
      views.setTextViewText(R.id.date_number, now.get(Calendar.DAY_OF_MONTH).toString())
      views.setOnClickPendingIntent(R.id.date_panel, open(ctx, wid, "today"))
      views.setViewVisibility(R.id.date_remaining, if (small) View.VISIBLE else View.GONE)
      if (small) {
        // Routines are keyed by weekday index as a string, "0" for Sunday.
        val todaysRoutines = data.optJSONObject("routines")?.optJSONArray((now.get(Calendar.DAY_OF_WEEK) - 1).toString()) ?: JSONArray()
        val done = read(ctx, "done")
        val day = String.format("%02d", now.get(Calendar.DAY_OF_MONTH))
        // The completed routine ids for today are keyed "YYYY-MM-DD".
        val completed = done.optJSONArray("$ym$day") ?: JSONArray()
        val completedSet = (0 until completed.length()).mapTo(mutableSetOf()) { completed.optString(it) }
        var remaining = 0
        for (i in 0 until todaysRoutines.length()) {
          val routine = todaysRoutines.optJSONObject(i)
          // A null entry or an id that is not in the set counts as remaining.
          if (routine?.optString("id") !in completedSet) remaining++
        }
        views.setTextViewText(R.id.date_remaining, if (todaysRoutines.length() == 0) "할 일 없음" else "할 일 ${remaining}개 남음")
      }
    }

    if (!small) {
      val showEvents = !isCalTodo && (!isDateTodo || large) && evs.lines.isNotEmpty()
      views.setViewVisibility(R.id.cal_events, if (showEvents) View.VISIBLE else View.GONE)
      views.setTextViewText(R.id.cal_events, evs.lines.joinToString("\n"))
      views.setOnClickPendingIntent(R.id.cal_events, open(ctx, wid, "calendar"))

      // Example: large, height 400, calendar 208 gives 151, then 127 available. With events shown,
      // (127 - 32) / 36 = 2 rows.
      val rowHeightDp = if (large) (heightDp - 41 - calendarHeightDp) else heightDp - 24
      val availableHeight = rowHeightDp - 24
      val showCount = ((availableHeight - if (showEvents) 32 else 0) / (if (large) 36 else 26)).coerceIn(1, 6)
      TodayWidget.bind(ctx, views, wid, showCount, if (isDateTodo) R.id.date_todo_root else null)
    }
    mgr.updateAppWidget(wid, views)
  }
}

/**
 * Eight provider classes grouped under the CalendarWidget type so that callers can iterate over
 * them.
 */
val calendarWidgetClasses: List<Class<out CalendarWidget>> = listOf(
  CalendarWidget::class.java,
  CalendarWidgetWide::class.java,
  CalendarWidgetLarge::class.java,
  DateTodoWidget::class.java,
  DateTodoWidgetWide::class.java,
  DateTodoWidgetLarge::class.java,

  CalTodoWidget::class.java,
  CalTodoWidgetLarge::class.java,
)
