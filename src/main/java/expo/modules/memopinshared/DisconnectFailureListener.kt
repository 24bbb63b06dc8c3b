/*
 * Turns a failed Google Play services task into a rejection of the waiting Expo promise with code
 * DRIVE_AUTH and a fixed user-facing message, keeping the exception as the cause.
 */
package expo.modules.memopinshared

import com.google.android.gms.tasks.OnFailureListener
import expo.modules.kotlin.Promise

internal class DisconnectFailureListener(
    private val promise: Promise,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        promise.reject("DRIVE_AUTH", "\uc5f0\uacb0 \ud574\uc81c\ub97c \uc644\ub8cc\ud558\uc9c0 \ubabb\ud588\uc5b4\uc694. \uc778\ud130\ub137 \uc5f0\uacb0 \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.", e)
    }
}
