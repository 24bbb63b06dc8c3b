/*
 * Resolves the promise with an empty string on any failure, so the caller cannot tell failure from
 * no text.
 */
package expo.modules.memopinshared

import com.google.android.gms.tasks.OnFailureListener
import expo.modules.kotlin.Promise

internal class OcrFailureListener(
    private val promise: Promise,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        promise.resolve("")
    }
}
