/*
 * Supplies the reflected Kotlin type Double each time it is invoked.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object DoubleArgType32 : () -> KType {
  override operator fun invoke(): KType = typeOf<Double>()
}
