package com.welnenex.memopin

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import com.facebook.react.ReactHost
import expo.modules.kotlin.JsPromise
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the tests: the app, its host, its files and its widgets. */
val app: Application get() = RuntimeEnvironment.getApplication()
val host: ReactHost get() = (app as MainApplication).reactHost
val shared: File get() = File(app.filesDir, "shared").apply { mkdirs() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** What the JavaScript's await gives: the value, or a thrown error carrying the rejection code. */
fun Any?.await(): Any? {
  val p = this as JsPromise
  repeat(1000) {
    idle()
    if (p.settled) {
      p.code?.let { throw AssertionError("rejected ${p.code}: ${p.message}") }
      return p.value
    }
    Thread.sleep(10)
  }
  throw AssertionError("promise never settled")
}

fun Any?.rejection(): String? {
  runCatching { await() }
  return (this as JsPromise).code
}

fun call(function: String, vararg args: Any?) = host.call("MemoPinShared", function, *args)

fun write(name: String, text: String) = File(shared, name).apply { parentFile?.mkdirs(); writeText(text) }

fun png(file: File, w: Int, h: Int, draw: (Canvas) -> Unit): File {
  val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
  draw(Canvas(bmp))
  file.parentFile?.mkdirs()
  file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
  return file
}

/** Places a widget of the provider as the launcher would and returns its id. */
fun place(provider: Class<*>, id: Int): Int {
  val cn = ComponentName(app, provider)
  val meta = app.packageManager.getReceiverInfo(cn, PackageManager.GET_META_DATA).metaData
  val info = AppWidgetProviderInfo()
  info.provider = cn
  val parser = app.resources.getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
  while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) Unit
  info.initialLayout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
  shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info)
  return id
}

/** What the widget shows now. */
fun shown(id: Int): View = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)

/** The widget host's update broadcast, delivered as Android does to the one provider it names. */
fun update(provider: Class<out BroadcastReceiver>, vararg ids: Int) {
  provider.getDeclaredConstructor().newInstance().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
  idle()
}

/** A tap on a view of a widget, as the launcher passes it on. */
fun View.tap() {
  performClick()
  idle()
}
