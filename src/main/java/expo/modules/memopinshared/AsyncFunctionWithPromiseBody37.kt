/*
 * Resolves the promise with an empty list; a null or non-String args[0] throws before resolving.
 */
package expo.modules.memopinshared

import expo.modules.kotlin.Promise
import kotlin.collections.emptyList

public class AsyncFunctionWithPromiseBody37 : Function2<Array<Any?>, Promise, Unit> {
  override operator fun invoke(args: Array<Any?>, promise: Promise) {
    val widgetId = args[0] as String
    promise.resolve(emptyList<Any?>())
  }
}
