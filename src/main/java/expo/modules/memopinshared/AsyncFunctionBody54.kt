/*
 * Casts the first argument to a string, then answers false.
 */
package expo.modules.memopinshared

public class AsyncFunctionBody54 : Function1<Array<Any?>, Any?> {
  override operator fun invoke(args: Array<Any?>): Any? {
    val key = args[0] as String
    return false
  }
}
