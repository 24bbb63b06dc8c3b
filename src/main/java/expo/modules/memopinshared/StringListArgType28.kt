/*
 * Supplies the reflected Kotlin type List of String on each invocation.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object StringListArgType28 : () -> KType {
  override operator fun invoke(): KType = typeOf<List<String>>()
}
