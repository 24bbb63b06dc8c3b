/*
 * Shared helpers for the widgets and the lock-screen notification, reading two JSON files under
 * filesDir/shared: data.json holds routines keyed by weekday index plus settings, and done.json
 * holds arrays of completed item ids keyed by the local day key. postTodayNotif builds the
 * notification from both files. reloadMoreWidgets re-posts that notification only when it is
 * already showing, then redraws each instance of the today, calendar and voice widget providers.
 * moreWidgetCount counts instances of those same provider classes.
 */
package expo.modules.memopinshared

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import java.io.File
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

// 위젯·잠금화면 알림 공용 유틸.

private const val FLAGS =
  PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

/**
 * Indexed by DAY_OF_WEEK - 1, so Sunday (1) maps to index 0 and Saturday (7) to index 6.
 */
internal val DAYS = arrayOf("일", "월", "화", "수", "목", "금", "토")

internal fun root(ctx: Context): File = File(ctx.filesDir, "shared")

/**
 * FLAG_UPDATE_CURRENT makes a later call with the same code and an equal intent reuse the existing
 * PendingIntent, replacing its extras. setPackage keeps the VIEW intent inside this app.
 */
internal fun openApp(ctx: Context, url: String, code: Int): PendingIntent = PendingIntent.getActivity(
  ctx,
  code,
  Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(ctx.packageName),
  FLAGS,
)

private fun ids(ctx: Context, cls: Class<*>): IntArray = AppWidgetManager
  .getInstance(ctx)
  .getAppWidgetIds(ComponentName(ctx, cls))

/**
 * A missing file or malformed JSON yields null, so callers fall back to empty arrays.
 */
internal fun json(f: File): JSONObject? = try { JSONObject(f.readText()) } catch (e: Exception) { null }

/** "YYYY-MM-DD" (로컬 날짜). */
internal fun dayKey(c: Calendar = Calendar.getInstance()): String =
  String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

/**
 * 잠금화면 "오늘 할 일" ongoing 알림.
 * 체크 액션 버튼 + InboxStyle 미리보기.
 * 새로고침은 cancel 없이 같은 id(7001)로 재게시.
 */
fun postTodayNotif(ctx: Context) {
  val nm = ctx.getSystemService(NotificationManager::class.java)
  // Channels exist only from API 26. Re-creating "lock2" on each post keeps its id stable.
  if (Build.VERSION.SDK_INT >= 26) {
    nm.createNotificationChannel(
      NotificationChannel("lock2", "오늘 할 일 알림", NotificationManager.IMPORTANCE_DEFAULT).apply {
        setSound(null, null)
        enableVibration(false)
        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        setShowBadge(false)
      },
    )
  }
  val calendar = Calendar.getInstance()
  val data = json(File(root(ctx), "data.json"))
  // Routines are keyed "0" to "6" from the same DAY_OF_WEEK - 1 index, so Monday reads key "1". A
  // missing key gives an empty list.
  val routine = data?.optJSONObject("routines")?.optJSONArray((calendar.get(Calendar.DAY_OF_WEEK) - 1).toString()) ?: JSONArray()
  val done = json(File(root(ctx), "done.json"))?.optJSONArray(dayKey(calendar)) ?: JSONArray()
  val doneSet = (0 until done.length()).map(done::getString).toSet()
  val items = (0 until routine.length()).map(routine::getJSONObject)
  val hideDone = data?.optJSONObject("settings")?.run {
    optJSONObject("todoHomeStyle") ?: optJSONObject("todoStyle")
  }?.optBoolean("hideCompleted", false) == true
  // Counts over all items, so the title's totals ignore hideCompleted.
  val doneCount = items.count { doneSet.contains(it.optString("id")) }
  // For items [A done, B open, C open] the text is B's. If all are done it reads "다 했어요", and with
  // no items it reads "오늘 할 일이 없어요".
  val next = items.firstOrNull { !doneSet.contains(it.optString("id")) }?.optString("text")
    ?: if (items.isEmpty()) "오늘 할 일이 없어요" else "다 했어요"

  val builder = NotificationCompat.Builder(ctx, "lock2")
    .setSmallIcon(R.drawable.memopin_ic_note)
    .setContentTitle("${DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]}요일 할 일 · $doneCount/${items.size}")
    .setContentText(next)
    .setContentIntent(openApp(ctx, "memopin://today", 7101))
    .setOngoing(true)
    .setSilent(true)
    .setOnlyAlertOnce(true)
    .setShowWhen(false)
    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    .setCategory(NotificationCompat.CATEGORY_STATUS)
  // 확장(InboxStyle): 상위 7개 항목, 완료(●)/미완료(○) 표시
  val style = NotificationCompat.InboxStyle()
  // Filtering before take(7) stops hidden done items from using up the seven lines.
  items.filterNot { hideDone && doneSet.contains(it.optString("id")) }.take(7).forEach {
    style.addLine((if (doneSet.contains(it.optString("id"))) "●  " else "○  ") + it.optString("text"))
  }
  builder.setStyle(style)
  // 액션: 위젯 토글 브로드캐스트 재사용 (data URI로 항목별 PendingIntent 구분)
  items.filterNot { doneSet.contains(it.optString("id")) }.take(3).forEachIndexed { i, it ->
    builder.addAction(
      0,
      "✓ ${it.optString("text").take(12)}",
      PendingIntent.getBroadcast(
        ctx,
        7200 + i,
        Intent(ctx, TodayWidget::class.java)
          .setAction("expo.modules.memopinshared.TOGGLE_TODO")
          .putExtra("id", it.optString("id"))
          .setData(Uri.parse("memopin-todo://notif/${it.optString("id")}")),
        FLAGS,
      ),
    )
  }
  // Re-posting under the fixed id replaces the earlier notification rather than adding another.
  nm.notify(7001, builder.build())
}

// 잠금화면 알림(id 7001)이 현재 게시되어 있는지.
fun todayNotifOn(ctx: Context): Boolean = ctx.getSystemService(NotificationManager::class.java).activeNotifications.any { it.id == 7001 }

/** 오늘 할 일·캘린더·음성 위젯을 다시 그리고, 잠금화면 알림이 떠 있으면 재게시. */
fun reloadMoreWidgets(ctx: Context) {
  // Skipped when the notification is not active, so a reload never posts one that is not already
  // showing.
  if (todayNotifOn(ctx)) postTodayNotif(ctx)
  val manager = AppWidgetManager.getInstance(ctx)
  (ids(ctx, TodayWidget::class.java) + ids(ctx, TodayWidgetLarge::class.java)).forEach {
    TodayWidget.draw(ctx, manager, it)
  }
  calendarWidgetClasses.flatMap { ids(ctx, it).toList() }.forEach { CalendarWidget.draw(ctx, manager, it) }
  ids(ctx, VoiceWidget::class.java).forEach { VoiceWidget.draw(ctx, manager, it) }
}

fun moreWidgetCount(ctx: Context): Int = ids(ctx, TodayWidget::class.java).size +
  ids(ctx, TodayWidgetLarge::class.java).size +
  calendarWidgetClasses.sumOf { ids(ctx, it).size } +
  ids(ctx, VoiceWidget::class.java).size
