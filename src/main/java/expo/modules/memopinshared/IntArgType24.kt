/*
 * Supplies the reflected Kotlin type Int each time it is invoked.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object IntArgType24 : () -> KType {
  override operator fun invoke(): KType = typeOf<Int>()
}
