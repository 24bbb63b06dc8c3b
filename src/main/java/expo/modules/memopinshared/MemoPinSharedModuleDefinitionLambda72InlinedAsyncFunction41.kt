package expo.modules.memopinshared

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-null String type; nothing here depends on caller state.
 */
public object MemoPinSharedModuleDefinitionLambda72InlinedAsyncFunction41 : () -> KType {
  override operator fun invoke(): KType = typeOf<String>()
}
