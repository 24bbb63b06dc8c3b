// Stand-in for the Expo modules runtime's AppContext: the app's context, the activity in front, the
// permissions service and the events the modules sent.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import expo.modules.interfaces.permissions.Permissions
import expo.modules.interfaces.permissions.PermissionsResponse
import java.util.concurrent.CopyOnWriteArrayList

class AppContext(val reactContext: Context?) {
  var currentActivity: Activity? = null
  val sentEvents = CopyOnWriteArrayList<Pair<String, Map<String, Any?>?>>()

  /** Answers with what the device has granted; there is no dialog on the JVM. */
  val permissions: Permissions? = Permissions { listener, names ->
    listener.onResult(names.associateWith { PermissionsResponse(reactContext?.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED) })
  }
}
