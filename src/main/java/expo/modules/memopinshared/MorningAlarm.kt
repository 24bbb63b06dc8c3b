/*
 * Drives a one-shot alarm chain for the morning routine notification. schedule cancels the single
 * PendingIntent (request code 7301) and, when morning is on, sets one inexact wake-up at the next
 * qualifying time. onReceive re-checks the current settings and routines before posting, because
 * data.json may have changed since scheduling. It then always calls schedule again. Weekday
 * indexes use 0 for Sunday. Without a days array the alarm runs Monday to Friday (1..5), and the
 * time defaults to 8:00.
 */
package expo.modules.memopinshared

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.io.File
import java.util.Calendar
import org.json.JSONObject

/**
 * 루틴 아침 알람 — 설정된 시각 이후, 켜진 요일이고 오늘 할 일이 있을 때 오늘 할 일 알림을 게시.
 * 수신할 때마다 다음 알람을 재예약(1회성 알람 체인).
 */
class MorningAlarm : BroadcastReceiver() {
  override fun onReceive(ctx: Context, intent: Intent) {
    // Other actions skip posting but still reach the reschedule below.
    if (intent.action == ACTION) {
      val calendar = Calendar.getInstance()
      val data = data(ctx)
      val morning = data?.optJSONObject("settings")?.optJSONObject("morning")
      val day = calendar.get(Calendar.DAY_OF_WEEK) - 1
      val days = morning?.optJSONArray("days")
      val onDay = if (days != null) (0 until days.length()).any { days.optInt(it) == day } else day in 1..5
      val nowMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
      val alarmMin = (morning?.optInt("hour", 8) ?: 8) * 60 + (morning?.optInt("minute", 0) ?: 0)
      // Guards against early delivery. For 8:00 the alarm minute is 480, so a delivery at 7:59
      // (479) posts nothing, while a late inexact delivery still posts.
      if (morning?.optBoolean("on") == true && onDay && nowMin >= alarmMin) {
        val routine = data?.optJSONObject("routines")?.optJSONArray(day.toString())
        if ((routine?.length() ?: 0) > 0) {
          // Swallowing the exception lets schedule still run, so the chain continues.
          try { postTodayNotif(ctx) } catch (se: SecurityException) { /* 알림 권한 없음 — 무시 */ }
        }
      }
    }
    schedule(ctx) // 다음 아침 알람 예약 (체인)
  }

  companion object {
    const val ACTION = "expo.modules.memopinshared.MORNING"

    private fun data(ctx: Context): JSONObject? = try {
      JSONObject(File(ctx.filesDir, "shared/data.json").readText())
    } catch (e: Exception) {
      null
    }

    // 켜진 경우에만 8일 이내 다음 on·할일 있는 날 알람을 예약.
    fun schedule(ctx: Context) {
      val manager = ctx.getSystemService(AlarmManager::class.java)
      val pending = PendingIntent.getBroadcast(
        ctx,
        7301,
        Intent(ctx, MorningAlarm::class.java).setAction(ACTION),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
      // Cancelling first means turning morning off or removing routines leaves no stale alarm.
      manager.cancel(pending)
      val data = data(ctx)
      val morning = data?.optJSONObject("settings")?.optJSONObject("morning") ?: return
      if (!morning.optBoolean("on")) return
      val days = morning.optJSONArray("days")
      val now = System.currentTimeMillis()
      // Offsets 0 to 7 cover today plus one full week. If no candidate qualifies, nothing is set
      // and the chain stops until schedule is called again.
      for (offset in 0..7) {
        val candidate = Calendar.getInstance().apply {
          add(Calendar.DAY_OF_YEAR, offset)
          set(Calendar.HOUR_OF_DAY, morning.optInt("hour", 8).coerceIn(0, 23))
          set(Calendar.MINUTE, morning.optInt("minute", 0).coerceIn(0, 59))
          set(Calendar.SECOND, 0)
          set(Calendar.MILLISECOND, 0)
        }
        val day = candidate.get(Calendar.DAY_OF_WEEK) - 1
        val onDay = if (days != null) (0 until days.length()).any { days.optInt(it) == day } else day in 1..5
        // The strict > now check skips today once its alarm time has passed, so the same day is
        // not rescheduled right after firing.
        if (candidate.timeInMillis > now && onDay && (data?.optJSONObject("routines")?.optJSONArray(day.toString())?.length() ?: 0) > 0) {
          // setAndAllowWhileIdle(부정확 허용)로 정확 알람 권한 없이 예약 — idle 중에도 동작
          manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, candidate.timeInMillis, pending)
          return
        }
      }
    }
  }
}
