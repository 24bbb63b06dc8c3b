/*
 * Starts MainActivity under Robolectric and checks its theme. It also checks that the host holds
 * the three modules in list order and that the host's current activity is the launched one.
 */
package com.welnenex.memopin

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  /** The start: MainApplication, then MainActivity, whose host creates the three modules. */
  @Test
  fun launchesWithTheThreeModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals(R.style.AppTheme, shadowOf(activity).callGetThemeResId())
    // List equality compares element by element, so the module order is checked too.
    assertEquals(listOf("MemoPinShared", "MemoPinCutout", "MemoPinSketch"), host.modules.keys.toList())
    assertEquals(activity, host.appContext.currentActivity)
    println("MemoPin started: ${activity.javaClass.name}, host modules: ${host.modules.keys.joinToString()}")
    assertTrue(Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
    // Back on the root activity finishes it, which isFinishing then confirms.
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }
}
