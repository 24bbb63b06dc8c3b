/*
 * Requests Google authorization for the module's Drive scopes from an activity and settles the
 * caller's promise with an access token. run reserves module.drivePending and builds the request,
 * optionally for one account. It then handles the async result: a needed resolution either starts
 * the consent intent or, when not interactive, fails; otherwise the token is checked against the
 * granted scopes. Every failure clears drivePending and rejects with DRIVE_AUTH.
 */
package expo.modules.memopinshared

import android.accounts.Account
import android.app.Activity
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import expo.modules.kotlin.Promise

internal class DriveAuthTask(
    private val module: MemoPinSharedModule,
    private val promise: Promise,
    private val email: String,
    private val activity: Activity,
    private val interactive: Boolean,
) : Runnable {
    override fun run() {
        // Only one authorization may be outstanding at a time; module.drivePending is the shared
        // slot, and a second call is rejected with DRIVE_BUSY rather than overwriting it.
        if (module.drivePending != null) {
            promise.reject("DRIVE_BUSY", "Google \uc5f0\uacb0\uc774 \uc9c4\ud589 \uc911\uc774\uc5d0\uc694.", null)
            return
        }
        // Reserved before authorize starts; the error and success paths below clear it, but the
        // resolution branch returns with it still set and the promise unsettled.
        module.drivePending = promise
        val req = AuthorizationRequest.builder().setRequestedScopes(module.driveScopes)
        // An empty email sets no account on the request.
        if (email.isNotEmpty()) req.setAccount(Account(email, "com.google"))
        Identity.getAuthorizationClient(activity).authorize(req.build())
            .addOnSuccessListener { result ->
                try {
                    if (result.hasResolution()) {
                        // error throws IllegalStateException, which the catch below turns into a
                        // DRIVE_AUTH rejection, so a non-interactive call never shows a consent
                        // screen.
                        if (!interactive) error("\uc124\uc815\uc5d0\uc11c Google Drive\ub97c \ub2e4\uc2dc \uc5f0\uacb0\ud574 \uc8fc\uc138\uc694")
                        // Launches consent with module.driveRequestCode; the promise stays held in
                        // drivePending while the intent runs.
                        activity.startIntentSenderForResult(
                            requireNotNull(result.pendingIntent).intentSender,
                            module.driveRequestCode,
                            null,
                            0,
                            0,
                            0,
                        )
                        return@addOnSuccessListener
                    }
                    val token = result.accessToken
                        ?: error("Google \uad8c\ud55c\uc744 \ud655\uc778\ud574 \uc8fc\uc138\uc694")
                    val granted = result.grantedScopes
                    // Every requested scope URI must appear among the granted scopes, so a partial
                    // grant is rejected even when a token came back.
                    if (!granted.containsAll(module.driveScopes.map { it.scopeUri })) error("Drive \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574 \uc8fc\uc138\uc694")
                    module.drivePending = null
                    promise.resolve(token)
                } catch (e: Exception) {
                    module.drivePending = null
                    promise.reject("DRIVE_AUTH", e.message, e)
                }
            }
            .addOnFailureListener { e ->
                module.drivePending = null
                promise.reject("DRIVE_AUTH", "Google Drive\uc5d0 \uc5f0\uacb0\ud558\uc9c0 \ubabb\ud588\uc5b4\uc694. \uacc4\uc815\uacfc \uc571 \uc778\uc99d \uc124\uc815\uc744 \ud655\uc778\ud574 \uc8fc\uc138\uc694.", e)
            }
    }
}
