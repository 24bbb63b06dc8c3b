/*
 * Supplies the reflected Kotlin type Int through a no-argument function object.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object IntArgType21 : () -> KType {
    override fun invoke(): KType {
        return typeOf<Int>()
    }
}
