/*
 * Registers the MemoPinSketch native module and exposes MemoPinCanvasView to JavaScript: three
 * props set pen fields on the view, and three async functions call its export, undo and clear
 * methods.
 */
package expo.modules.memopinsketch

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class MemoPinSketchModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("MemoPinSketch")

    View(MemoPinCanvasView::class) {
      // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
      Prop("penColor") { view: MemoPinCanvasView, color: String ->
        view.penColor = android.graphics.Color.parseColor(color)
      }

      Prop("penWidth") { view: MemoPinCanvasView, width: Double ->
        view.penWidth = width.toFloat()
      }

      Prop("penEraser") { view: MemoPinCanvasView, isEraser: Boolean ->
        view.eraser = isEraser
      }

      // Whatever export returns resolves the JavaScript promise.
      AsyncFunction("export") { view: MemoPinCanvasView ->
        return@AsyncFunction view.export()
      }

      AsyncFunction("undo") { view: MemoPinCanvasView ->
        view.undo()
      }

      AsyncFunction("clear") { view: MemoPinCanvasView ->
        view.clear()
      }
    }
  }
}
