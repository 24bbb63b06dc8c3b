/*
 * Lets the user pick one memo for a fixed memo widget. It lists the memo ids that have a square
 * snapshot as tappable thumbnails. A tap stores that id under the widget's id, redraws that one
 * widget and finishes with RESULT_OK. The canceled result is set first, so leaving by back or any
 * other way reports RESULT_CANCELED with the same widget id.
 */
package expo.modules.memopinshared

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File

/**
 * 고정 메모 위젯 설정 — 스냅 이미지가 있는 메모를 썸네일로 보여 주고, 누른 메모를 위젯에 고정한다.
 * 고르지 않고 나가면 RESULT_CANCELED.
 */
class FixedMemoConfigureActivity : Activity() {
  private var wid = AppWidgetManager.INVALID_APPWIDGET_ID

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    setResult(RESULT_CANCELED, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid))
    val root = File(filesDir, "shared")
    // Any failure reading the memos gives an empty list, so the screen shows its no-memos text
    // instead of crashing; ids that are empty or lack snap/<id>-sq.png are dropped.
    val ids = try { widgetMemos(root, true) } catch (_: Exception) { emptyList() }
      .map { it.optString("id") }
      .filter { it.isNotEmpty() && File(root, "snap/$it-sq.png").exists() }
    val pad = (16 * resources.displayMetrics.density).toInt()
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, pad) }
    if (ids.isEmpty()) {
      list.addView(TextView(this).apply { text = "고정할 메모가 없어요.\n앱에서 메모를 만든 뒤 다시 골라 주세요." })
    }
    for (id in ids) {
      val thumb = ImageView(this).apply {
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
        setImageBitmap(BitmapFactory.decodeFile(File(root, "snap/$id-sq.png").path, BitmapFactory.Options().apply { inSampleSize = 2 }))
        adjustViewBounds = true
        setPadding(0, 0, 0, pad)
        setOnClickListener { choose(id) }
      }
      list.addView(thumb, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    setContentView(ScrollView(this).apply { addView(list) })
  }

  private fun choose(id: String) {
    MemoWidget.prefs(this).edit().putString("fixed$wid", id).apply()
    MemoWidget.draw(this, AppWidgetManager.getInstance(this), wid)
    setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid))
    finish()
  }
}
