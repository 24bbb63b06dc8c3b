package expo.modules.memopinshared

import expo.modules.kotlin.Promise
import kotlin.collections.emptyMap

public class AsyncFunctionWithPromiseBody34 : Function2<Array<Any?>, Promise, Unit> {
  override operator fun invoke(args: Array<Any?>, promise: Promise) {
    val key = args[0] as kotlin.String
    promise.resolve(emptyMap<kotlin.String, Any?>())
  }
}
