/*
 * Resolves the promise with true when a task with no result value succeeds; the Void argument,
 * which may be null, is ignored.
 */
package expo.modules.memopinshared

import com.google.android.gms.tasks.OnSuccessListener
import expo.modules.kotlin.Promise

internal class ResolveTrueHandler(
    private val promise: Promise,
) : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        promise.resolve(true)
    }
}
