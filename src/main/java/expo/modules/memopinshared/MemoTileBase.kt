package expo.modules.memopinshared

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.service.quicksettings.TileService

/** 퀵 세팅 타일 공용 — 탭하면 url 을 이 앱에서 열고 패널을 접는다. */
open class MemoTileBase(private val url: String, private val requestCode: Int) : TileService() {
  override fun onClick() {
    // setPackage keeps the link in this app, like openApp.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (Build.VERSION.SDK_INT >= 34) {
      startActivityAndCollapse(PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    } else {
      @Suppress("DEPRECATION")
      startActivityAndCollapse(intent)
    }
  }
}
