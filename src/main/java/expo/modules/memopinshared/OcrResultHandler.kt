/*
 * Flattens recognized text blocks into lines, orders them top to bottom and then left to right,
 * and resolves the promise with the lines joined by newlines.
 */
package expo.modules.memopinshared

import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.text.Text
import expo.modules.kotlin.Promise

internal class OcrResultHandler(
    private val promise: Promise,
) : OnSuccessListener<Text> {
    override fun onSuccess(text: Text) {
        // мң„м—җм„ң м•„лһҳ, мҷјмӘҪм—җм„ң мҳӨлҘёмӘҪ мҲңм„ңлЎң мӨ„ м •л ¬
        val lines = text.textBlocks
            .flatMap { it.lines }
            .sortedWith(compareBy({ it.boundingBox?.top ?: 0 }, { it.boundingBox?.left ?: 0 }))
        // Lines with no bounding box sort as top 0, left 0 and come first; a line at top 10, left
        // 50 precedes one at top 12, left 0, and no lines gives an empty string.
        promise.resolve(lines.joinToString("\n") { it.text })
    }
}
