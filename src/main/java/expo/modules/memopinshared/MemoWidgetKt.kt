@file:JvmName("MemoWidgetKt")

package expo.modules.memopinshared

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import java.io.File

import org.json.JSONObject

/** 이 메모의 연동 링크(http…) — 위젯 탭이 앱 딥링크 대신 그 페이지를 열기 위함 */
fun memoLink(ctx: Context, id: String): String? {
  return try {
    // A missing file, bad JSON or a non-http link all give null.
    val f = File(ctx.filesDir, "shared/snap/$id-boxes.json")
    val link = JSONObject(f.readText()).optString("link")
    if (link.startsWith("http")) link else null
  } catch (_: Exception) { null }
}

fun webIntent(ctx: Context, url: String, code: Int): PendingIntent =
  PendingIntent.getActivity(
    ctx, code + 9000,
    Intent(Intent.ACTION_VIEW, Uri.parse(url)),
    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
  )
