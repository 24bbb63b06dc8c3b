// Stand-in for the Expo modules runtime's Promise, and the promise the JavaScript side holds: it
// keeps the first value or rejection it is settled with.
package expo.modules.kotlin

import java.util.concurrent.CountDownLatch

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

class JsPromise : Promise {
  private val latch = CountDownLatch(1)
  var value: Any? = null
    private set
  var code: String? = null
    private set
  var message: String? = null
    private set
  val settled: Boolean get() = latch.count == 0L

  @Synchronized
  override fun resolve(value: Any?) {
    if (settled) return
    this.value = value
    latch.countDown()
  }

  @Synchronized
  override fun reject(code: String, message: String?, cause: Throwable?) {
    if (settled) return
    this.code = code
    this.message = message
    latch.countDown()
  }
}
