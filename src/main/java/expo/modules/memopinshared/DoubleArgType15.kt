/*
 * Supplies the reflected Kotlin type Double through a no-argument function object.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object DoubleArgType15 : () -> KType {
    override fun invoke(): KType {
        return typeOf<Double>()
    }
}
