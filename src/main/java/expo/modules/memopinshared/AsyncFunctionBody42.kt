/*
 * Casts the first argument to a string, then answers null.
 */
package expo.modules.memopinshared

public class AsyncFunctionBody42 : Function1<Array<Any?>, Any?> {
  override operator fun invoke(args: Array<Any?>): Any? {
    val widgetId = args[0] as String
    return null
  }
}
