/*
 * Runs a food photo scan over a time range on an executor thread and settles a promise with its
 * result, sending done and total counts to JS as onFoodScan events while it runs.
 */
package expo.modules.memopinshared

import expo.modules.kotlin.Promise
import java.util.concurrent.ExecutorService

// MemoPinSharedModuleмқҳ нҳ„мһ¬ мғҒнғңлҘј н•„мҡ”лЎң н•ҳлҠ” мқҢмӢқ мӮ¬м§„ мҠӨмә” Runnable
internal class FoodScanTask(
    private val promise: Promise,
    private val module: MemoPinSharedModule,
    private val rangeStart: Double,
    private val rangeEnd: Double,
    private val executor: ExecutorService,
) : Runnable {
    override fun run() {
        // Both range ends arrive as Double and are truncated toward zero by toLong, so 1.9 becomes
        // 1.
        try {
            // м§„н–ү мғҒнҷ©мқ„ onFoodScan мқҙлІӨнҠёлЎң JSм—җ м „лӢ¬
            val result = FoodPhotos.scan(module.ctx, rangeStart.toLong(), rangeEnd.toLong()) { done, total ->
                module.sendEvent("onFoodScan", mapOf("done" to done, "total" to total))
            }
            promise.resolve(result)
        } catch (e: SecurityException) {
            // A SecurityException resolves with denied true instead of rejecting, so JS receives a
            // missing permission as a value rather than an error.
            promise.resolve(mapOf("denied" to true))
        } catch (e: Exception) {
            promise.reject("FOOD_SCAN", "\uc74c\uc2dd \uc0ac\uc9c4\uc744 \uc0b4\ud3b4\ubcf4\uc9c0 \ubabb\ud588\uc5b4\uc694. \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.", e)
        } finally {
            // Runs on every outcome, so the executor passed in serves this one task and then
            // accepts no new work.
            executor.shutdown()
        }
    }
}
