/*
 * Casts the first argument to a string, then always answers an empty list.
 */
package expo.modules.memopinshared

import kotlin.collections.emptyList

public class AsyncFunctionBody39 : Function1<Array<Any?>, Any?> {
  override operator fun invoke(args: Array<Any?>): Any? {
    val widgetId = args[0] as String
    return emptyList<Any?>()
  }
}
