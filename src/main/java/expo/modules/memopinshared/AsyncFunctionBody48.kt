/*
 * Casts the first argument to a string, then answers Unit.
 */
package expo.modules.memopinshared

public class AsyncFunctionBody48 : Function1<Array<Any?>, Any?> {
  override operator fun invoke(args: Array<Any?>): Any? {
    val key = args[0] as String
    return Unit
  }
}
