// Stand-in for Expo's permissions interfaces (expo-modules-core).
package expo.modules.interfaces.permissions

/**
 * Expo's Permissions interface declares more methods; this stub has only askForPermissions.
 */
fun interface Permissions {
  fun askForPermissions(responseListener: PermissionsResponseListener, vararg permissions: String)
}

fun interface PermissionsResponseListener {
  fun onResult(response: Map<String, PermissionsResponse>)
}

class PermissionsResponse(val granted: Boolean)
