/*
 * Supplies the reflected Kotlin type String each time it is invoked.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object StringArgType4 : () -> KType {
  override operator fun invoke(): KType = typeOf<String>()
}
