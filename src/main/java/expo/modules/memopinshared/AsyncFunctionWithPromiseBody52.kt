/*
 * Resolves the promise with false; a null or non-String args[0] throws before that.
 */
package expo.modules.memopinshared

import expo.modules.kotlin.Promise

public class AsyncFunctionWithPromiseBody52 : Function2<Array<Any?>, Promise, Unit> {
  override operator fun invoke(args: Array<Any?>, promise: Promise) {
    val key = args[0] as String
    promise.resolve(false)
  }
}
