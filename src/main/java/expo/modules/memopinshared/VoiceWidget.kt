/*
 * A home-screen widget provider that, on each update, redraws every listed widget id with the
 * voice layout and sets its root view to fire the pending intent that openApp builds from the
 * dictate URI and that id.
 */
package expo.modules.memopinshared

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews

class VoiceWidget : AppWidgetProvider() {
  override fun onUpdate(ctx: Context, mgr: AppWidgetManager, wids: IntArray) = wids.forEach { draw(ctx, mgr, it) }
  companion object {
    fun draw(ctx: Context, mgr: AppWidgetManager, wid: Int) {
      val v = RemoteViews(ctx.packageName, R.layout.memopin_voice)
      v.setOnClickPendingIntent(R.id.voice_root, openApp(ctx, "memopin://dictate", wid))
      mgr.updateAppWidget(wid, v)
    }
  }
}
