/*
 * Supplies the reflected Kotlin type String through a no-argument function object.
 */
package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringArgType13 : () -> KType {
    override fun invoke(): KType {
        return typeOf<String>()
    }
}
