// Stand-in for the Expo modules runtime (expo-modules-core, not served for the JVM): Module and the
// ModuleDefinition DSL with the parts the app's modules use. A definition only records what the
// module declares; com.facebook.react.ReactHost calls it.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import android.view.View
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  /**
   * Appends to the app context's list, read through ReactHost.events, instead of emitting to
   * JavaScript listeners as Expo's sendEvent does.
   */
  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.sentEvents.add(name to body)
  }
}

class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** A declared function: its parameter types (a trailing Promise included) and its body over the arguments. */
class FunctionDefinition(val async: Boolean, val types: List<KType>, val body: (Array<Any?>) -> Any?)

class ViewDefinition(
  val viewClass: Class<out View>,
  val props: Map<String, FunctionDefinition>,
  val functions: Map<String, FunctionDefinition>,
)

class ModuleDefinitionData(
  val name: String,
  val constants: Map<String, () -> Any?>,
  val functions: Map<String, FunctionDefinition>,
  val events: List<String>,
  val onDestroy: (() -> Unit)?,
  val onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)?,
  val view: ViewDefinition?,
)

inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
  private var name = ""
  private val constants = LinkedHashMap<String, () -> Any?>()
  val functions = LinkedHashMap<String, FunctionDefinition>()
  private val events = mutableListOf<String>()
  private var onDestroy: (() -> Unit)? = null
  private var onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)? = null
  private var view: ViewDefinition? = null

  fun build() = ModuleDefinitionData(name, constants, functions, events, onDestroy, onActivityResult, view)

  fun Name(name: String) { this.name = name }

  fun Constant(name: String, body: () -> Any?) { constants[name] = body }

  fun Events(vararg names: String) { events += names }

  fun OnDestroy(body: () -> Unit) { onDestroy = body }

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) { onActivityResult = body }

  fun <T : View> View(viewClass: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
    val builder = ViewDefinitionBuilder<T>().apply(block)
    view = ViewDefinition(viewClass.java, builder.props, builder.functions)
  }

  fun add(name: String, async: Boolean, types: List<KType>, body: (Array<Any?>) -> Any?) {
    functions[name] = FunctionDefinition(async, types, body)
  }

  @JvmName("FunctionWithoutArgs")
  fun Function(name: String, body: () -> Any?) = add(name, false, emptyList()) { body() }

  /**
   * Arguments reach the body cast unchecked, after only ReactHost's conversion (null checks, Int
   * and Double); Expo converts records, enums and other types through its own converters.
   */
  inline fun <reified R, reified P0> Function(name: String, crossinline body: (P0) -> R) =
    add(name, false, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified R, reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> R) =
    add(name, false, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

  @JvmName("AsyncFunctionWithoutArgs")
  fun AsyncFunction(name: String, body: () -> Any?) = add(name, true, emptyList()) { body() }

  inline fun <reified R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R) =
    add(name, true, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
    add(name, true, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) =
    add(name, true, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { body(it[0] as P0, it[1] as P1, it[2] as P2) }

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R,
  ) = add(name, true, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>())) {
    body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
  }

  /**
   * There is no five-argument overload here, and Function stops at two arguments, so such a
   * definition does not compile against this stub; Expo's DSL covers those counts.
   */
  inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2, P3, P4, P5) -> R,
  ) = add(name, true, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>(), typeOf<P5>())) {
    body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3, it[4] as P4, it[5] as P5)
  }

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2, P3, P4, P5, P6) -> R,
  ) = add(name, true, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>(), typeOf<P5>(), typeOf<P6>())) {
    body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3, it[4] as P4, it[5] as P5, it[6] as P6)
  }
}

/** The view's props and functions; each receives the view first. */
@Suppress("FunctionName", "UNCHECKED_CAST")
class ViewDefinitionBuilder<T : View> {
  val props = LinkedHashMap<String, FunctionDefinition>()
  val functions = LinkedHashMap<String, FunctionDefinition>()

  inline fun <reified P> Prop(name: String, crossinline body: (T, P) -> Unit) {
    props[name] = FunctionDefinition(false, listOf(typeOf<P>())) { body(it[0] as T, it[1] as P) }
  }

  inline fun <reified R> AsyncFunction(name: String, crossinline body: (T) -> R) {
    functions[name] = FunctionDefinition(true, emptyList()) { body(it[0] as T) }
  }
}
