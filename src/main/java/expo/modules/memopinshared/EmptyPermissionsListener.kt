/*
 * Single shared listener for any place that needs a PermissionsResponseListener; onResult returns
 * Unit and keeps no state.
 */
package expo.modules.memopinshared

import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener

// к¶Ңн•ң мҡ”мІӯ кІ°кіјлҘј л¬ҙмӢңн•ҳлҠ” лҰ¬мҠӨл„Ҳ
internal object EmptyPermissionsListener : PermissionsResponseListener {
    override fun onResult(response: Map<String, PermissionsResponse>) = Unit
}
