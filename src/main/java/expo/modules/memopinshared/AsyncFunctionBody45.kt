/*
 * Casts the second argument to a string before the first, then always answers false.
 */
package expo.modules.memopinshared

public class AsyncFunctionBody45 : Function1<Array<Any?>, Any?> {
  override operator fun invoke(args: Array<Any?>): Any? {
    val first = args[0]
    val second = args[1] as String
    val firstText = first as String
    return false
  }
}
