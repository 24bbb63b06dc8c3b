/*
 * Casts the first argument to a string, then always answers an empty map.
 */
package expo.modules.memopinshared

public class AsyncFunctionBody36 : Function1<Array<Any?>, Any?> {
  override operator fun invoke(args: Array<Any?>): Any? {
    val key = args[0] as String
    return emptyMap<String, Any?>()
  }
}
