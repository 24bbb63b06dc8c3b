/*
 * Draws the home-screen memo widget for every size variant: each instance shows one synced memo's
 * square snapshot image, or an empty card when no memo qualifies. Candidate memos come from
 * widgetMemos under filesDir/shared and need a snap/<id>-sq.png file. draw picks one through
 * widgetMemoId, using a per-widget rotation counter and, for fixed widgets, a pinned memo id; both
 * live in the memopin_widget preferences. The next button sends a NEXT broadcast that bumps the
 * counter and redraws, and onDeleted clears both keys. A tap opens the memo's stored web link when
 * there is one, otherwise an in-app deep link.
 */
package expo.modules.memopinshared

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import java.io.File

import org.json.JSONObject

/**
 * 메모핀 위젯.
 * 동기화된 메모의 완성 이미지(snap/{id}-sq.png)를 순환 표시한다.
 * 탭하면 앱의 메모 보기 화면으로 딥링크된다.
 */
open class MemoWidget : AppWidgetProvider() {

  /**
   * draw works per widget id, so every subclass shares this path.
   */
  override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
    for (id in ids) draw(ctx, mgr, id)
  }

  /**
   * A resize simply redraws the instance, because draw uses one layout for every size.
   */
  override fun onAppWidgetOptionsChanged(
    ctx: Context, mgr: AppWidgetManager, wid: Int, options: Bundle
  ) { draw(ctx, mgr, wid) }

  override fun onReceive(ctx: Context, intent: Intent) {
    if (intent.action == "expo.modules.memopinshared.TOGGLE_STOPWATCH") {
      // 타이머 위젯의 start/stop 버튼에서 온 인텐트.
      try {
        // Without a memoId the intent is dropped, and any failure while toggling is swallowed so
        // the broadcast cannot crash the receiver.
        val memoId: String = intent.getStringExtra("memoId") ?: return
        toggleStopwatch(ctx, memoId)
      } catch (_: Exception) {}
      return
    }
    // Other actions, including standard widget updates, go to AppWidgetProvider, which dispatches
    // them to onUpdate and the other callbacks.
    if (intent.action != NEXT) return super.onReceive(ctx, intent)
    val wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
    // 고정 위젯은 사용자가 고른 메모만 보여주므로 회전하지 않는다.
    if (isFixed(ctx, wid)) return
    val sp = prefs(ctx)
    // The counter only grows, for example 3 becomes 4. apply updates the in-memory preferences at
    // once, so the draw below already reads 4 and passes it as idx to widgetMemoId.
    val i = sp.getInt("i$wid", 0)
    sp.edit().putInt("i$wid", i + 1).apply()
    draw(ctx, AppWidgetManager.getInstance(ctx), wid)
  }

  override fun onDeleted(ctx: Context, ids: IntArray) {
    // Removes the rotation counter and the pinned id of each deleted instance in one batch.
    val e = prefs(ctx).edit()
    ids.forEach {
      e.remove("i$it")
      e.remove("fixed$it")
    }
    e.apply()
  }

  companion object {
    private const val NEXT = "expo.modules.memopinshared.NEXT_MEMO"

    /**
     * Keys are "i<widgetId>" for the rotation counter and "fixed<widgetId>" for a pinned memo id.
     */
    fun prefs(ctx: Context) =
      ctx.getSharedPreferences("memopin_widget", Context.MODE_PRIVATE)

    /** 전 사이즈 변형을 동시에 갱신. */
    fun reloadAll(ctx: Context) {
      val mgr = AppWidgetManager.getInstance(ctx)
      for (cls in CLASSES) {
        for (id in mgr.getAppWidgetIds(ComponentName(ctx, cls))) {
          draw(ctx, mgr, id)
        }
      }
    }

    /** 고정(특정 메모 보기) 위젯 여부. */
    fun isFixed(ctx: Context, wid: Int): Boolean =
      AppWidgetManager.getInstance(ctx).getAppWidgetInfo(wid)
        ?.provider?.className == FixedMemoWidget::class.java.name

    /** 배치된 메모핀 위젯 변형 총수. */
    fun count(ctx: Context): Int {
      // Sums placed instances across all providers in CLASSES; 0 means no widget is on the home
      // screen.
      var n = 0
      for (cls in CLASSES) {
        n += AppWidgetManager.getInstance(ctx).getAppWidgetIds(
          ComponentName(ctx, cls)
        ).size
      }
      return n
    }

    /**
     * reloadAll and count iterate this list, so a variant missing from it is neither redrawn nor
     * counted.
     */
    val CLASSES: List<Class<out MemoWidget>> = listOf(
      MemoWidget::class.java, MemoWidgetWide::class.java,
      MemoWidgetLarge::class.java, FixedMemoWidget::class.java
    )

    /** 위젯 후보 메모 id 목록(스냅 이미지가 있는 것만). */
    private fun memoIds(root: File, fixedOnly: Boolean = false): List<String> {
      // Any read or parse failure yields an empty list, which draw renders as the empty card.
      return try {
        widgetMemos(root, fixedOnly)
          .map { it.optString("id") }
          .filter { it.isNotEmpty() && File(root, "snap/$it-sq.png").exists() }
      } catch (_: Exception) {
        emptyList()
      }
    }

    fun draw(ctx: Context, mgr: AppWidgetManager, wid: Int) {
      val root = File(ctx.filesDir, "shared")
      // Fixed widgets request candidates with fixedOnly set and pass their pinned id; rotating
      // widgets pass null for it.
      val fixed = isFixed(ctx, wid)
      val ids = memoIds(root, fixed)
      val pinned = if (fixed) prefs(ctx).getString("fixed$wid", null) else null
      // idx is the raw counter from onReceive, and widgetMemoId turns it into a choice.
      val idx = prefs(ctx).getInt("i$wid", 0)
      val id = widgetMemoId(ids, fixed, pinned, idx)
      val views = RemoteViews(ctx.packageName, R.layout.memopin_widget)
      // Hidden by default and shown again only in the photo branch.
      views.setViewVisibility(R.id.memopin_photo_background, View.GONE)
      // 콘텐츠 없음: 빈 카드 + 탭하면 메모 고르기(고정 위젯) 또는 앱을 연다.
      if (id == null) {
        views.setViewVisibility(R.id.memopin_image, View.GONE)
        views.setViewVisibility(R.id.memopin_next, View.GONE)
        views.setViewVisibility(R.id.memopin_empty, View.VISIBLE)
        views.setInt(R.id.memopin_root, "setBackgroundResource", R.drawable.memopin_widget_bg)
        if (fixed) {
          views.setTextViewText(
            R.id.memopin_empty,
            if (pinned == null) "눌러서 고정할 메모를 골라 주세요"
            else "고정한 메모가 없어요\n눌러서 다시 골라 주세요"
          )
          // Request code wid keeps each widget's configure intent separate, so FLAG_UPDATE_CURRENT
          // does not overwrite another instance's widget id extra.
          val cfg = Intent(ctx, FixedMemoConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)
          views.setOnClickPendingIntent(
            R.id.memopin_root,
            PendingIntent.getActivity(
              ctx, wid, cfg,
              PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
          )
        } else {
          views.setOnClickPendingIntent(
            R.id.memopin_root,
            drawOpen(ctx, wid, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, "memopin://")
          )
        }
      } else {
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val memo = try {
          // first throws when the id is absent, so the empty JSONObject makes every later opt call
          // fall back to its default.
          widgetMemos(root, fixed).first { it.optString("id") == id }
        } catch (_: Exception) {
          JSONObject()
        }
        // 시간 프리셋 메모는 전용 뷰로 그린다.
        timePresetView(ctx, memo, wid, !fixed && ids.size > 1)?.let {
          // A non-null time preset view is pushed as is, and the rest of draw is skipped.
          mgr.updateAppWidget(wid, it); return
        }
        val bgFile = File(root, "snap/$id-photo-bg.png")
        val fgFile = File(root, "snap/$id-photo-fg.png")
        val glass = memo.optBoolean("glass")
        val photoLayout = memo.optString("photoLayout")
        val photo = !glass && photoLayout != "top" &&
          (memo.optString("bgImage").isNotEmpty() || memo.optString("bgPreset").startsWith("photo-"))
        // 사진 배경/전경 레이어가 모두 있을 때만 분리해서 그린다.
        val usePhoto = photo && bgFile.exists() && fgFile.exists()
        val file = if (usePhoto) fgFile else File(root, "snap/$id-sq.png")
        BitmapFactory.decodeFile(file.path, opt)
        // 긴 변이 capPx 이하가 되도록 2의 거듭제곱으로 샘플링한다.
        val capPx = 700
        var sample = 1
        // Example: a 2000x1500 snapshot checks 2000, then 1000, then 500, so sample ends at 4.
        // Bounds at or under 700 keep sample at 1.
        while (Math.max(opt.outWidth, opt.outHeight) / sample > capPx) sample *= 2
        val bmp = BitmapFactory.decodeFile(file.path,
          BitmapFactory.Options().apply { inSampleSize = sample })

        views.setViewVisibility(R.id.memopin_empty, View.GONE)
        views.setViewVisibility(R.id.memopin_image, View.VISIBLE)
        val bgColor = try {
          // A missing or unparsable bg value falls back to the same cream color.
          Color.parseColor(memo.optString("bg", "#FFFDF7"))
        } catch (_: Exception) {
          Color.rgb(0xFF, 0xFD, 0xF7)
        }
        views.setInt(R.id.memopin_root, "setBackgroundColor", bgColor)

        if (photo) {
          val bgBmp = if (usePhoto) {
            // Reuses the foreground's sample so both layers are scaled alike.
            BitmapFactory.decodeFile(bgFile.path,
              BitmapFactory.Options().apply { inSampleSize = sample })
          } else {
            bmp
          }
          views.setImageViewBitmap(R.id.memopin_photo_background, bgBmp)
          views.setViewVisibility(R.id.memopin_photo_background, View.VISIBLE)
          // 분리 레이어가 없으면 같은 이미지를 배경 칸에만 보여준다.
          if (!usePhoto) {
            views.setViewVisibility(R.id.memopin_image, View.GONE)
          }
        }

        views.setImageViewBitmap(R.id.memopin_image, bmp)
        // 연동된 링크가 있으면 탭으로 그 페이지를 바로 연다
        views.setOnClickPendingIntent(
          R.id.memopin_root,
          memoLink(ctx, id)?.let { webIntent(ctx, it, wid) }
            ?: drawOpen(
              ctx, wid, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
              "memopin://memo/${memo.optString("sourceID", id)}"
            )
        )
        // 메모가 둘 이상이면 탭 순환 버튼을 노출(다음 뷰로 넘어감)
        views.setViewVisibility(
          R.id.memopin_next, if (fixed || ids.size <= 1) View.GONE else View.VISIBLE
        )
        // The NEXT broadcast always targets MemoWidget, so the next button of any variant lands in
        // this class's onReceive, which finds the instance by its id extra.
        val nextIntent = Intent(ctx, MemoWidget::class.java)
          .setAction(NEXT).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)
        views.setOnClickPendingIntent(
          R.id.memopin_next,
          PendingIntent.getBroadcast(
            ctx, wid, nextIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
        )
      }
      // Reached by the empty path and the image path; the time preset path has already returned.
      mgr.updateAppWidget(wid, views)
    }

    private fun drawOpen(context: Context, requestCode: Int, flags: Int, url: String): PendingIntent =
      PendingIntent.getActivity(
        context,
        requestCode,
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName),
        flags,
      )
  }
}

/** 이 메모의 연동 링크(http…) — 위젯 탭이 앱 딥링크 대신 그 페이지를 열기 위함 */
fun memoLink(ctx: Context, id: String): String? {
  return try {
    // Reads shared/snap/<id>-boxes.json. A missing file or bad JSON returns null, and so does any
    // link that does not start with "http".
    val f = File(ctx.filesDir, "shared/snap/$id-boxes.json")
    val link = JSONObject(f.readText()).optString("link")
    if (link.startsWith("http")) link else null
  } catch (_: Exception) { null }
}

/**
 * The request code is offset by 9000 so it differs from drawOpen's code wid. No package is set, so
 * the system picks an app that handles the URL.
 */
fun webIntent(ctx: Context, url: String, code: Int): PendingIntent =
  PendingIntent.getActivity(
    ctx, code + 9000,
    Intent(Intent.ACTION_VIEW, Uri.parse(url)),
    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
  )
