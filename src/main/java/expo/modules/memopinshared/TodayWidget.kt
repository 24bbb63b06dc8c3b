/*
 * Renders a to-do home-screen widget from two JSON files under root(ctx). data.json supplies style
 * settings and per-weekday routines, and done.json lists the routine ids completed on each day.
 * draw sizes a rounded background bitmap, the text and the row count from the widget's size
 * options, then hands off to bind, which fills up to six fixed slots with unfinished items first.
 * Tapping a check sends a TOGGLE broadcast back to this provider. onReceive flips the id in
 * done.json and, when completed items are hidden and animations are on, records it in the shared
 * fading map and redraws over about one second so the strike-through shows before the row
 * disappears.
 */
package expo.modules.memopinshared

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import java.io.File
import java.util.Calendar

import kotlin.math.max

import org.json.JSONArray
import org.json.JSONObject

/**
 * 오늘 할 일 위젯 — 최대 6개 항목.
 * 체크 표시를 누르면 완료를 토글하고, 항목이나 제목을 누르면 앱을 연다.
 */
open class TodayWidget : AppWidgetProvider() {
  /**
   * Redraws on resize because draw reads the size options to build the background bitmap and to
   * pick how many rows fit.
   */
  override fun onAppWidgetOptionsChanged(
    ctx: Context,
    mgr: AppWidgetManager,
    wid: Int,
    options: Bundle,
  ) {
    draw(ctx, mgr, wid)
  }

  override fun onUpdate(ctx: Context, mgr: AppWidgetManager, wids: IntArray) {
    for (w in wids) draw(ctx, mgr, w)
  }

  override fun onReceive(ctx: Context, intent: Intent) {
    if (intent.action == TOGGLE) {
      // A toggle broadcast without an id is ignored.
      val id = intent.getStringExtra("id") ?: return
      val completed = toggle(ctx, id)
      val settings = json(File(root(ctx), "data.json"))?.optJSONObject("settings")
      val style = settings?.let { it.optJSONObject("todoHomeStyle") ?: it.optJSONObject("todoStyle") }
      val hideCompleted = style?.optBoolean("hideCompleted", false) == true
      // A system animator scale of 0 means animations are turned off, so the fade is skipped and
      // the item is hidden at once.
      val animationsOn = Settings.Global.getFloat(
        ctx.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE, 1f
      ) > 0f
      val startedAt = SystemClock.elapsedRealtime()
      // 완료 후 숨김 설정일 때만 사라지기 전 잠시 취소선 애니메이션을 보여 준다.
      if (completed && hideCompleted && animationsOn) {
        // The start time acts as a token: the delayed callbacks compare against it, so a second
        // tap on the same id silences the older sequence.
        fading[id] = startedAt
      } else {
        fading.remove(id)
      }
      // Called once now and again from each delayed callback, so bind sees the fade at increasing
      // elapsed times.
      reloadMoreWidgets(ctx)
      if (completed && hideCompleted && animationsOn) {
        // goAsync keeps the broadcast alive past this method. finish sits in the finally of the
        // 1000 ms callback, so it runs even when the token no longer matches or the reload throws.
        val pending = goAsync()
        val handler = Handler(Looper.getMainLooper())
        // The ticks fall just past bind's thresholds: 250 is after the 200 ms half strike, 500 is
        // after alpha drops to 160 at 450, and 750 is after it drops to 65 at 700. At 1000 the id
        // is removed and the row is hidden.
        for (delay in listOf(250L, 500L, 750L, 1000L)) {
          handler.postDelayed({
            try {
              if (fading[id] == startedAt) {
                if (delay == 1000L) fading.remove(id)
                reloadMoreWidgets(ctx)
              }
            } finally {
              if (delay == 1000L) pending.finish()
            }
          }, delay)
        }
      }
    } else super.onReceive(ctx, intent)
  }

  companion object {
    private const val TOGGLE = "expo.modules.memopinshared.TOGGLE_TODO"

    // 완료 애니메이션 중인 항목 id → 시작 시각(elapsedRealtime)
    private val fading = LinkedHashMap<String, Long>()

    /**
     * ROWS, CHECKS and CONTAINERS are parallel arrays: bind uses one slot index across all three,
     * so they must keep the same length and order.
     */
    private val ROWS = intArrayOf(
      R.id.today_r0, R.id.today_r1, R.id.today_r2, R.id.today_r3, R.id.today_r4, R.id.today_r5
    )
    private val CHECKS = intArrayOf(
      R.id.today_check0, R.id.today_check1, R.id.today_check2, R.id.today_check3, R.id.today_check4, R.id.today_check5
    )
    private val CONTAINERS = intArrayOf(
      R.id.today_row0, R.id.today_row1, R.id.today_row2, R.id.today_row3, R.id.today_row4, R.id.today_row5
    )

    // 오늘 완료 목록 토글 + 14일 pruning. 현재(변경 후) 상태가 완료면 true.
    private fun toggle(ctx: Context, id: String): Boolean {
      val f = File(root(ctx), "done.json")
      val obj = json(f) ?: JSONObject()
      val today = dayKey()
      val now = Calendar.getInstance()
      now.add(Calendar.DATE, -14)
      val cutoff = dayKey(now)
      val arr = obj.optJSONArray(today) ?: JSONArray()
      val ids = (0 until arr.length()).map { arr.getString(it) }.toMutableList()
      if (!ids.remove(id)) ids.add(id)
      val pruned = JSONObject()
      // Keys are compared as strings, and the cutoff day itself is kept. Today is skipped here
      // because it is rewritten from ids just below.
      for (k in obj.keys()) if (k >= cutoff && k != today) pruned.put(k, obj[k])
      pruned.put(today, JSONArray(ids))
      f.parentFile?.mkdirs()
      f.writeText(pruned.toString())
      return ids.contains(id)
    }

    fun draw(ctx: Context, mgr: AppWidgetManager, wid: Int) {
      val v = RemoteViews(ctx.packageName, R.layout.memopin_today)
      val data = json(File(root(ctx), "data.json"))
      val style = data?.optJSONObject("settings")
        ?.let { it.optJSONObject("todoHomeStyle") ?: it.optJSONObject("todoStyle") }
      val bg = colorOf(style, "bg", "#FFF6C9")
      val textColor = colorOf(style, "fg", "#2B2B2B")
      val alphaRaw = style?.optDouble("alpha", 1.0) ?: 1.0
      // NaN or infinite alpha falls back to 1. For example, alpha 0.5 gives an opacity of 127.
      val alpha = if (alphaRaw.isFinite()) alphaRaw.coerceIn(0.0, 1.0) else 1.0
      val opacity = (255 * alpha).toInt()
      val options = mgr.getAppWidgetOptions(wid)
      val landscape = ctx.resources.configuration.orientation ==
        Configuration.ORIENTATION_LANDSCAPE
      // Landscape uses the max width and min height, while portrait uses the min width and max
      // height. Missing values default to 300×200, and each side is floored at 40.
      val widthDp = options.getInt(
        if (landscape) AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
        else AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
        300,
      ).coerceAtLeast(40)
      val heightDp = options.getInt(
        if (landscape) AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
        else AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
        200,
      ).coerceAtLeast(40)
      // The dp values are used directly as the bitmap's pixel size, with a fixed corner radius of
      // 24.
      val bitmap = Bitmap.createBitmap(widthDp, heightDp, Bitmap.Config.ARGB_8888)
      Canvas(bitmap).drawRoundRect(
        RectF(0f, 0f, widthDp.toFloat(), heightDp.toFloat()),
        24f,
        24f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bg; this.alpha = opacity },
      )
      v.setImageViewBitmap(R.id.today_background, bitmap)
      val fontSizeRaw = style?.optDouble("fontSize", 16.0) ?: 16.0
      val fontSize = if (fontSizeRaw.isFinite()) fontSizeRaw.coerceIn(12.0, 28.0).toFloat() else 16f
      for (id in ROWS.toList() + R.id.today_empty) v.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, fontSize)
      // The title is 3 sp smaller than the rows but never below 12: 16 gives 13, and 14 gives 12.
      val titleSize = (fontSize - 3f).coerceAtLeast(12f)
      v.setTextViewTextSize(R.id.today_title, TypedValue.COMPLEX_UNIT_SP, titleSize)
      val fontScale = ctx.resources.configuration.fontScale
      // At fontSize 16 and fontScale 1, a row is max(40, 30.4) = 40 and the header is 28 + 24.2 =
      // 52.2. A height of 200 then fits (200 − 52.2) / 40 = 3 rows.
      val rowDp = max(40f, fontSize * fontScale * 1.4f + 8f)
      val headerDp = 28f + (titleSize * fontScale * 1.4f + 6f)
      val available = ((heightDp - headerDp) / rowDp).toInt().coerceIn(1, 6)
      // Passing today_root makes the whole widget open the app when the list is empty.
      bind(ctx, v, wid, available, R.id.today_root, textColor)
      mgr.updateAppWidget(wid, v)
    }

    private fun colorOf(obj: JSONObject?, key: String, default: String): Int {
      return try {
        // A null style or a missing key uses the default. An unparseable colour string also falls
        // back to the default.
        Color.parseColor(obj?.optString(key, default) ?: default)
      } catch (_: Exception) {
        Color.parseColor(default)
      }
    }

    /**
     * A null foreground keeps the layout's own text colours. A null emptyRoot leaves the root
     * without a click handler.
     */
    fun bind(ctx: Context, v: RemoteViews, wid: Int, limit: Int = 6, emptyRoot: Int? = null, foreground: Int? = null) {
      if (foreground != null) for (id in ROWS.toList() + CHECKS.toList() + listOf(R.id.today_title, R.id.today_empty)) {
        v.setTextColor(id, foreground)
      }
      v.setOnClickPendingIntent(R.id.today_area, openApp(ctx, "memopin://today", wid))
      val day = Calendar.getInstance()
      val data = json(File(root(ctx), "data.json"))
      val routines = data?.optJSONObject("routines")
        ?.optJSONArray((day.get(Calendar.DAY_OF_WEEK) - 1).toString()) ?: JSONArray()
      val done = json(File(root(ctx), "done.json"))?.optJSONArray(dayKey(day)) ?: JSONArray()
      val doneSet = (0 until done.length()).map { done.getString(it) }.toSet()
      val total = routines.length()
      if (emptyRoot != null) v.setOnClickPendingIntent(emptyRoot, openApp(ctx, "memopin://today", wid))
      // Only ids present in today's routines count, so stale ids in done.json do not inflate n.
      val n = (0 until total).count { doneSet.contains(routines.getJSONObject(it).optString("id")) }
      v.setTextViewText(R.id.today_title, "오늘 할 일 · $n/$total")
      v.setOnClickPendingIntent(R.id.today_title, openApp(ctx, "memopin://today", wid))
      v.setOnClickPendingIntent(R.id.today_empty, openApp(ctx, "memopin://today", wid))
      val allDone = total > 0 && n == total
      val completionMessage = CompletionMessage.text(ctx, allDone)
      val settings = json(File(root(ctx), "data.json"))?.optJSONObject("settings")
      val style = settings?.let { it.optJSONObject("todoHomeStyle") ?: it.optJSONObject("todoStyle") }
      val hideCompleted = style?.optBoolean("hideCompleted", false) ?: false
      val now = SystemClock.elapsedRealtime()
      val visibleFadingIds = LinkedHashMap<String, Long>()
      // An entry shows only while it is still marked done and younger than 1100 ms, so stale
      // entries drop out even if onReceive never removed them.
      for ((id, startedAt) in fading) {
        if (doneSet.contains(id) && now - startedAt < 1100L) visibleFadingIds[id] = startedAt
      }
      val fadingIds = visibleFadingIds.keys
      // With hideCompleted, done items are dropped unless they are fading. The stable sort puts
      // false before true, so unfinished and fading items keep their data order ahead of done
      // ones.
      val routineOrder = (0 until total).map { routines.getJSONObject(it) }
        .filter { !hideCompleted || !doneSet.contains(it.optString("id")) || fadingIds.contains(it.optString("id")) }
        .sortedBy { doneSet.contains(it.optString("id")) && !fadingIds.contains(it.optString("id")) }
      v.setViewVisibility(R.id.today_empty, if (routineOrder.isEmpty()) View.VISIBLE else View.GONE)
      // The empty text shows whenever no row is visible: the no-tasks message when there are no
      // routines, otherwise the completion message, such as when every item is hidden.
      v.setTextViewText(
        R.id.today_empty,
        if (total == 0) "오늘 할 일이 없어요" else completionMessage,
      )

      for (i in ROWS.indices) {
        if (i >= routineOrder.size || i >= limit) {
          v.setViewVisibility(CONTAINERS[i], View.GONE)
          continue
        }
        val t = routineOrder[i]
        val id = t.optString("id")
        val isDone = doneSet.contains(id)
        val time = t.optString("time")
        val labelText = (if (time.isEmpty()) "" else "$time ") + t.optString("text")
        v.setTextColor(CHECKS[i], foreground ?: Color.parseColor("#252525"))
        v.setTextViewText(CHECKS[i], if (isDone) "●" else "○")
        v.setContentDescription(
          CHECKS[i],
          (if (isDone) "완료 취소: " else "완료: ") + t.optString("text"),
        )
        val label = SpannableString(labelText)
        if (id in fadingIds) {
          val startedAt = fading[id] ?: now
          val elapsed = now - startedAt
          // 처음 200ms 동안은 절반만 취소선, 이후 전체
          val strike = if (elapsed < 200L) (labelText.length / 2).coerceAtLeast(1) else labelText.length
          val alpha = if (elapsed < 450L) 255 else if (elapsed < 700L) 160 else 65
          if (label.isNotEmpty()) {
            label.setSpan(StrikethroughSpan(), 0, strike.coerceAtMost(labelText.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            label.setSpan(
              ForegroundColorSpan(Color.argb(alpha, 220, 62, 62)), 0, labelText.length,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
          }
          v.setTextColor(CHECKS[i], Color.argb(alpha, 220, 62, 62))
        } else if (isDone) {
          label.setSpan(StrikethroughSpan(), 0, labelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
          label.setSpan(
            ForegroundColorSpan(foreground ?: Color.parseColor("#8E8E93")), 0, labelText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
          )
        }
        v.setViewVisibility(CONTAINERS[i], View.VISIBLE)
        v.setTextViewText(ROWS[i], label)
        val toggleIntent = Intent(ctx, TodayWidget::class.java)
          .setAction(TOGGLE).putExtra("id", id)
          .setData(Uri.parse("memopin-todo://$wid/$id"))
        v.setOnClickPendingIntent(ROWS[i], openApp(ctx, "memopin://today", wid))
        v.setOnClickPendingIntent(
          CHECKS[i],
          PendingIntent.getBroadcast(
            ctx, wid * 10 + i, toggleIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
          )
        )
      }
    }
  }
}
