/*
 * Drives the MemoPinShared module through the React host to check its notification features: the
 * today and pin notifications, the notification-settings probes and the morning alarm chain. Each
 * test first writes data.json and related files into the shared directory, because the module
 * builds every notification from the routines, done marks and settings it reads there. Posted
 * notifications are looked up by id in the NotificationManager's active list, 7001 for today and
 * 7002 for a pin, and scheduled alarms are read through Robolectric's AlarmManager shadow.
 */
package com.welnenex.memopin

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import expo.modules.memopinshared.MorningAlarm
import java.io.File
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
  /**
   * Getters rather than stored values, so each use fetches the service from the current test's
   * application.
   */
  private val nm get() = app.getSystemService(NotificationManager::class.java)
  private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
  /**
   * Calendar numbers Sunday as 1, so subtracting one gives 0 for Sunday through 6 for Saturday,
   * the form used as the routines key and in the morning days list.
   */
  private val weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1

  /**
   * Null when nothing with that id is posted, which lets the later assertions check for absence.
   */
  private fun posted(id: Int) = nm.activeNotifications.firstOrNull { it.id == id }?.notification

  /** Today's routine of three; [morning] is the settings.morning object. */
  private fun data(morning: String) = write(
    "data.json",
    """{"settings":{"morning":$morning},"routines":{"$weekday":[{"id":"a","text":"물 마시기"},{"id":"b","text":"산책"},{"id":"c","text":"일기"}]}}""",
  )

  @Test
  fun showActivityPostsTodayAndPinNotificationsThatEndActivityRemoves() {
    // An empty morning object is enough here; these notifications are posted directly and not by
    // the alarm.
    data("{}")
    // Marks routine b done for today, so the title should read 1/3 and only a and c keep check
    // actions.
    write("done.json", """{"${expo.modules.memopinshared.dayKey()}":["b"]}""")
    png(File(shared, "snap/m1-sq.png"), 40, 40) { it.drawColor(Color.YELLOW) }
    write("snap/m1-boxes.json", """{"link":"https://example.com/page"}""")
    assertEquals(true, call("activitiesEnabled"))
    // The body text is expected to be the first routine still open, a, and each open routine gets
    // its own check action.
    call("showActivity", "today", "", "", "#ff8800", "", null, null).await()
    val today = posted(7001)!!
    assertTrue(today.extras.getString(Notification.EXTRA_TITLE)!!.endsWith("요일 할 일 · 1/3"))
    assertEquals("물 마시기", today.extras.getString(Notification.EXTRA_TEXT))
    assertEquals(listOf("✓ 물 마시기", "✓ 일기"), today.actions.map { it.title.toString() })
    // The text starts with a blank line, and the title is still expected to be the first non-empty
    // line; the eight-digit colour is expected to come out as its first six hex digits, and the
    // picture and second action come from the snap files written above.
    call("showActivity", "pin", "", "\n장보기 목록\n우유", "#ff8800cc", "", "|snap/m1-sq.png", "m1").await()
    val pin = posted(7002)!!
    assertEquals("장보기 목록", pin.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(Color.parseColor("#ff8800"), pin.color)
    assertNotNull(pin.extras.getParcelable<android.graphics.Bitmap>(Notification.EXTRA_PICTURE))
    assertEquals(listOf("말로 이어 쓰기", "사이트 열기"), pin.actions.map { it.title.toString() })
    // Both kinds are reported while both are posted; ending by kind removes one, and ending with
    // null removes all.
    assertEquals(setOf("today", "pins"), (call("activityKinds") as List<*>).toSet())
    call("endActivity", "pins").await()
    assertEquals(listOf("today"), call("activityKinds"))
    call("endActivity", null).await()
    assertEquals(emptyList<String>(), call("activityKinds"))
    // A pin without a snapshot or link has only its title; a bad colour keeps the default.
    call("showActivity", "pin", "", "", "nope", "", null, null).await()
    // With empty text the title falls back to the default shown here, and with no snapshot or link
    // the action list may be null, so it counts as zero.
    assertEquals("메모핀", posted(7002)!!.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(0, posted(7002)!!.actions?.size ?: 0)
  }

  @Test
  fun notificationSettingsAreReadAndOpened() {
    assertEquals(false, call("lockNotifHidden"))
    // Setting the secure flag to 0 is what makes lockNotifHidden report true; with the flag unset
    // it reports false.
    Settings.Secure.putInt(app.contentResolver, "lock_screen_allow_private_notifications", 0)
    assertEquals(true, call("lockNotifHidden"))
    shadowOf(nm).setNotificationsEnabled(false)
    assertEquals(false, call("activitiesEnabled"))
    call("openNotifSettings")
    // The settings screen is only started, so the test reads it back from the application shadow's
    // queue of started activities.
    val opened = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
    assertEquals(app.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
  }

  @Test
  fun scheduleMorningSetsTheNextAlarmOnlyWhenOn() {
    val now = Calendar.getInstance()
    // The alarm is set to the current hour and minute on today's weekday only, so that minute has
    // already begun when scheduleMorning runs.
    data("""{"on":true,"hour":${now.get(Calendar.HOUR_OF_DAY)},"minute":${now.get(Calendar.MINUTE)},"days":[$weekday]}""")
    assertEquals(true, call("scheduleMorning").await())
    val at = Calendar.getInstance().apply { timeInMillis = alarms.nextScheduledAlarm!!.triggerAtTime }
    // The time has begun already today, so the next one is a week on.
    val weekOn = (now.clone() as Calendar).apply { add(Calendar.DATE, 7) }
    // Year and day-of-year are compared as a pair so the check still holds when the week ahead
    // falls in the next year.
    assertEquals(weekOn.get(Calendar.YEAR) to weekOn.get(Calendar.DAY_OF_YEAR), at.get(Calendar.YEAR) to at.get(Calendar.DAY_OF_YEAR))
    assertEquals(now.get(Calendar.HOUR_OF_DAY) to now.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))
    // Turning the morning setting off and rescheduling must cancel the pending alarm, not just
    // skip setting a new one.
    data("""{"on":false}""")
    call("scheduleMorning").await()
    assertNull(alarms.nextScheduledAlarm)
  }

  @Test
  fun morningAlarmPostsTodayAndItsCheckActionMarksTheItem() {
    // Midnight on every weekday has always passed by the time the broadcast arrives, so the
    // receiver posts today's notification.
    data("""{"on":true,"hour":0,"minute":0,"days":[0,1,2,3,4,5,6]}""")
    app.sendBroadcast(Intent(app, MorningAlarm::class.java).setAction(MorningAlarm.ACTION))
    idle()
    val today = posted(7001)!!
    // Handling the broadcast also schedules the next alarm, which keeps the daily chain going.
    assertNotNull(alarms.nextScheduledAlarm)
    // With nothing done yet there is one action per routine, so index 1 is the check action for b.
    today.actions[1].actionIntent.send()
    idle()
    val done = JSONObject(File(shared, "done.json").readText()).getJSONArray(expo.modules.memopinshared.dayKey())
    assertEquals("b", done.getString(0))
    // After b is marked, the notification is reposted with check actions only for a and c.
    assertEquals(listOf("✓ 물 마시기", "✓ 일기"), posted(7001)!!.actions.map { it.title.toString() })
    // Before the set time nothing is posted, but the chain goes on.
    nm.cancelAll()
    data("""{"on":true,"hour":23,"minute":59,"days":[0,1,2,3,4,5,6]}""")
    // Only runs while the current time is before 23:59; at 23:59 itself the set time would count
    // as reached and the notification would be posted.
    if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE) < 23 * 60 + 59) {
      app.sendBroadcast(Intent(app, MorningAlarm::class.java).setAction(MorningAlarm.ACTION))
      idle()
      assertNull(posted(7001))
    }
  }
}
