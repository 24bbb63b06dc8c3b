package expo.modules.memopinshared

import expo.modules.kotlin.Promise

/**
 * Resolves true on success, because the Void result carries nothing to forward.
 */
internal class ResolveTrueHandler(
    private val promise: Promise,
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        promise.resolve(true)
    }
}
