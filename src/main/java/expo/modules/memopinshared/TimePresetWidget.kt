/*
 * Builds the home-screen widget views for a memo that carries a clock, timer or stopwatch, and
 * switches a timer or stopwatch between running and paused. Both functions start from the memo's
 * time object. An entry in shared/time-controls.json replaces it when that entry's updatedAt is
 * newer than the memo's. toggleStopwatch writes that entry and then calls MemoWidget.reloadAll, so
 * views built afterwards show the new state. A running time stores startedAt as wall-clock millis
 * and value as the amount banked at that start; a paused one has a null startedAt and value as the
 * frozen amount.
 */
package expo.modules.memopinshared

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.util.AtomicFile
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns null when the memo has no time object or its kind is not clock, timer or stopwatch. When
 * next is true, the view gets a button that broadcasts NEXT_MEMO for this widget id.
 */
fun timePresetView(ctx: Context, memo: JSONObject, wid: Int, next: Boolean): RemoteViews? {
  var time = memo.optJSONObject("time") ?: return null
  // Any read or parse failure, including a missing file or a missing entry, gives no override.
  val localControl = try { JSONObject(File(File(ctx.filesDir, "shared"), "time-controls.json").readText()).optJSONObject(memo.optString("id")) } catch (_: Exception) { null }
  // A widget-side toggle newer than the memo itself takes precedence.
  if (localControl != null && localControl.optLong("updatedAt") > memo.optLong("updatedAt")) {
    val localTime = localControl.optJSONObject("time")
    if (localTime != null) { time = localTime }
  }
  val kind = time.optString("kind")
  if (kind !in listOf("clock", "timer", "stopwatch")) return null
  val v = RemoteViews(ctx.packageName, R.layout.memopin_time)
  // The launcher reapplies these views onto the ones it already shows, so every view that the
  // kinds below switch on or off starts from the layout's own state each time.
  listOf(R.id.time_clock, R.id.time_date, R.id.time_hint).forEach { v.setViewVisibility(it, View.VISIBLE) }
  listOf(R.id.time_chrono, R.id.time_value, R.id.time_toggle, R.id.time_next, R.id.time_background, R.id.time_shade).forEach { v.setViewVisibility(it, View.GONE) }
  val fg = try { Color.parseColor(memo.optString("color", "#FF9F0A")) } catch (_: Exception) { Color.rgb(255, 159, 10) }
  val bgRgb = try { Color.parseColor(memo.optString("bg", "#000000")) } catch (_: Exception) { Color.BLACK }
  val alpha = memo.optDouble("bgAlpha", 1.0).coerceIn(0.0, 1.0)

  // Background alpha goes into the top byte. For example, bgAlpha 0.5 gives 127 shl 24, so #112233
  // becomes 0x7F112233. The image alpha and the shade scale with the same factor.
  v.setInt(R.id.time_root, "setBackgroundColor", ((255 * alpha).toInt() shl 24) or (bgRgb and 0xFFFFFF))
  v.setInt(R.id.time_background, "setImageAlpha", (255 * alpha).toInt())
  v.setInt(R.id.time_shade, "setBackgroundColor", (77 * alpha).toInt() shl 24)
  listOf(R.id.time_title, R.id.time_clock, R.id.time_chrono, R.id.time_value, R.id.time_date, R.id.time_hint).forEach { v.setTextColor(it, fg) }

  val label = when (kind) { "clock" -> "현재 시간"; "timer" -> "타이머"; else -> "스톱워치" }
  v.setTextViewText(R.id.time_title, label)
  if (kind == "clock") {
    v.setTextViewText(R.id.time_title, time.optString("city", "현재 시간"))
    val zoneName = time.optString("timeZone", "")
    // A blank zone or the literal text "null" passes a null zone to both TextClocks.
    val zone = if (zoneName.isBlank() || zoneName == "null") null else zoneName
    listOf(R.id.time_clock, R.id.time_date).forEach { id -> v.setString(id, "setTimeZone", zone) }
    // The same pattern is set for the 12-hour and 24-hour formats, so the device's hour setting
    // does not change what is shown.
    val clockPattern = if (time.optBoolean("showSeconds", true)) "HH:mm:ss" else "HH:mm"
    v.setCharSequence(R.id.time_clock, "setFormat12Hour", clockPattern)
    v.setCharSequence(R.id.time_clock, "setFormat24Hour", clockPattern)
  }
  val imageName = memo.optString("bgImage", "")
  // Names outside img/ or containing .. are not loaded.
  if (imageName.startsWith("img/") && !imageName.contains("..")) {
    val backgroundImage = File(File(ctx.filesDir, "shared"), imageName)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(backgroundImage.path, bounds)
    var sampleSize = 1
    // The first decode reads only dimensions. The sample size then doubles until the longest side
    // is at most 1200 px, e.g. 5000 px goes to size 8 and 625 px. If the full decode returns null,
    // the image and shade stay hidden.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > 1200) sampleSize *= 2
    BitmapFactory.decodeFile(backgroundImage.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })?.let {
      v.setImageViewBitmap(R.id.time_background, it)
      v.setViewVisibility(R.id.time_background, View.VISIBLE)
      v.setViewVisibility(R.id.time_shade, View.VISIBLE)
    }
  }

  val duration = time.optLong("value", 0).coerceAtLeast(0)
  val startedAt = if (time.isNull("startedAt")) null else time.optLong("startedAt")
  if (kind != "clock") {
    v.setViewVisibility(R.id.time_clock, View.GONE); v.setViewVisibility(R.id.time_date, View.GONE)
    if (kind == "stopwatch" && startedAt != null) {
      // The Chronometer counts from an elapsedRealtime base. Subtracting the wall time since
      // startedAt and the banked value moves the base that far into the past. Example: started 10
      // s ago with 5 000 ms banked gives a base of now minus 15 000, which shows 00:15.
      val base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startedAt).coerceAtLeast(0) - duration
      v.setViewVisibility(R.id.time_chrono, View.VISIBLE)
      v.setChronometer(R.id.time_chrono, base, null, true)
    } else {
      v.setViewVisibility(R.id.time_value, View.VISIBLE)
      if (kind == "timer" && startedAt != null) {
        // A running timer shows its wall-clock end time, startedAt + value, not a live countdown.
        val end = SimpleDateFormat("M/d HH:mm:ss", Locale.KOREAN).format(Date(startedAt + duration))
        v.setTextViewText(R.id.time_value, end); v.setTextViewText(R.id.time_title, "타이머 종료 시각"); v.setTextViewText(R.id.time_hint, "눌러서 남은 시간 확인")
      } else {
        // A paused timer rounds up, so 1 ms left still reads 00:00:01, while a stopwatch rounds
        // down. For example, 3 725 000 ms prints 01:02:05.
        val total = if (kind == "timer") ((duration + 999) / 1000) else (duration / 1000)
        v.setTextViewText(R.id.time_value, String.format(Locale.ROOT, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60))
      }
    }
  }

  val options = AppWidgetManager.getInstance(ctx).getAppWidgetOptions(wid)
  val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 160)
  val height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 160)
  // The text size is a sixth of (width − 16), clamped to 16–40 sp, then multiplied by scale
  // clamped to 0.7–1.3. It is finally capped at a fifth of (width − 16). For width 250: 39 × 1.3 =
  // 50.7, capped to 46.8.
  val base = ((width - 16) / 6f).coerceIn(16f, 40f) * time.optDouble("scale", 1.0).coerceIn(0.7, 1.3).toFloat()
  val fitted = minOf(base, (width - 16) / 5f)
  listOf(R.id.time_clock, R.id.time_chrono, R.id.time_value).forEach { v.setTextViewTextSize(it, TypedValue.COMPLEX_UNIT_SP, fitted) }
  if (height < 160) v.setViewVisibility(R.id.time_hint, View.GONE)
  if (height < 130) v.setViewVisibility(R.id.time_date, View.GONE)

  val memoId = memo.optString("id")
  val open = Intent(Intent.ACTION_VIEW, Uri.parse("memopin://memo/$memoId")).setPackage(ctx.packageName)
  // The widget id is the request code, which keeps each widget's PendingIntent separate.
  // UPDATE_CURRENT replaces the extras on an existing one.
  v.setOnClickPendingIntent(R.id.time_root, PendingIntent.getActivity(ctx, wid, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
  if (kind == "stopwatch" || kind == "timer") {
    v.setViewVisibility(R.id.time_hint, View.GONE)
    v.setViewVisibility(R.id.time_toggle, View.VISIBLE)
    v.setTextViewText(R.id.time_toggle, if (startedAt == null) "▶" else "Ⅱ")
    v.setContentDescription(R.id.time_toggle, "${if (kind == "timer") "타이머" else "스톱워치"} ${if (startedAt == null) "시작" else "일시정지"}")
    v.setTextColor(R.id.time_toggle, fg)
    // The data URI carries the memo id, so toggle intents for different memos are not matched as
    // equal PendingIntents.
    val toggle = Intent(ctx, MemoWidget::class.java).setAction("expo.modules.memopinshared.TOGGLE_STOPWATCH").setData(Uri.parse("memopin://stopwatch/$memoId")).putExtra("memoId", memoId)
    v.setOnClickPendingIntent(R.id.time_toggle, PendingIntent.getBroadcast(ctx, wid, toggle, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
  }
  if (next) {
    v.setViewVisibility(R.id.time_next, View.VISIBLE)
    val intent = Intent(ctx, MemoWidget::class.java).setAction("expo.modules.memopinshared.NEXT_MEMO").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)
    v.setOnClickPendingIntent(R.id.time_next, PendingIntent.getBroadcast(ctx, wid, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
  }
  return v
}

/** Starts or pauses a stopwatch or timer memo, stores the state in time-controls.json, then refreshes every widget. */
@Throws(IOException::class, JSONException::class)
fun toggleStopwatch(ctx: Context, id: String) {
  // Throws if data.json cannot be read or parsed. A missing memos array, an unknown id, a missing
  // time object or a clock kind returns without writing anything.
  val file = File(File(ctx.filesDir, "shared"), "data.json")
  val root = JSONObject(file.readText())
  val array = root.optJSONArray("memos") ?: return
  val memo = (0 until array.length()).map { array.getJSONObject(it) }.firstOrNull { it.optString("id") == id } ?: return
  var time = memo.optJSONObject("time") ?: return
  if (time.optString("kind") !in listOf("stopwatch", "timer")) return

  val controlFile = File(File(ctx.filesDir, "shared"), "time-controls.json")
  val controls = try { JSONObject(controlFile.readText()) } catch (_: Exception) { JSONObject() }
  val local = controls.optJSONObject(id)
  // This is the same override rule as in timePresetView, so the toggle starts from the state the
  // widget shows.
  if (local != null && local.optLong("updatedAt") > memo.optLong("updatedAt")) {
    local.optJSONObject("time")?.let { time = it }
  }
  val now = System.currentTimeMillis()
  val isTimer = time.optString("kind") == "timer"
  val value = time.optLong("value", 0L).coerceAtLeast(0L)
  // started is the wall time since startedAt. It is zero when paused, and never negative if the
  // clock moved back.
  val started = if (time.isNull("startedAt")) 0L else (now - time.optLong("startedAt")).coerceAtLeast(0L)
  val remaining = (value - started).coerceAtLeast(0L)
  // Starts the time when paused. A timer with nothing left restarts from its duration, which is at
  // least 1 000 ms and defaults to 1 500 000 ms. Otherwise it pauses: a timer keeps what remains,
  // e.g. value 60 000 started 20 000 ms ago stores 40 000, while a stopwatch banks value +
  // started.
  if (time.isNull("startedAt") || (isTimer && remaining == 0L)) {
    if (isTimer && remaining == 0L) time.put("value", time.optLong("duration", 1_500_000L).coerceAtLeast(1_000L))
    time.put("startedAt", now)
  } else {
    time.put("value", if (isTimer) remaining else value + started)
    time.put("startedAt", JSONObject.NULL)
  }
  // Stamping updatedAt with now makes this entry override the memo until the memo's own updatedAt
  // is newer.
  controls.put(id, JSONObject().put("time", time).put("updatedAt", now))
  // AtomicFile writes to a separate file and swaps it in on finishWrite. On failure, failWrite
  // drops the partial output so the previous controls file remains, and the error is rethrown.
  val atomic = AtomicFile(controlFile)
  val output = atomic.startWrite()
  try {
    output.write(controls.toString().toByteArray(Charsets.UTF_8))
    atomic.finishWrite(output)
  } catch (error: Exception) {
    atomic.failWrite(output)
    throw error
  }
  // Reloads only after the write, so the rebuilt views read the new entry.
  MemoWidget.reloadAll(ctx)
}
