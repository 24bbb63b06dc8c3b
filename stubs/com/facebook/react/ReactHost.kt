// Stand-in for React Native's ReactHost together with the JavaScript side of the Expo module bridge
// (neither is served for the JVM). It creates the Expo modules that the packages list, the way Expo
// does, and plays the part the JavaScript plays: it calls a module's function, constant, view prop
// or view function by name with JS-like arguments (numbers as Double, arrays as List), hands back
// the value or the Promise, delivers activity results and OnDestroy, and keeps the events sent.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import expo.modules.ExpoModulesPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.JsPromise
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.FunctionDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.OnActivityResultPayload
import kotlin.reflect.KType

class ReactHost(context: Context, private val packages: List<ReactPackage>) {
  val appContext = AppContext(context.applicationContext)

  /** Each module's definition by its name, created on first use. */
  val modules: Map<String, ModuleDefinitionData> by lazy {
    packages.filterIsInstance<ExpoModulesPackage>().flatMap { it.modulesList }.associate { cls ->
      val module = cls.getDeclaredConstructor().newInstance()
      module.appContext = appContext
      val definition = module.definition()
      definition.name to definition
    }
  }

  /** The events the modules sent, in order: name and body. */
  val events: List<Pair<String, Map<String, Any?>?>> get() = appContext.sentEvents

  fun onHostResume(activity: Activity) {
    appContext.currentActivity = activity
    modules
  }

  fun onHostDestroy(activity: Activity) {
    if (appContext.currentActivity === activity) appContext.currentActivity = null
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    modules.values.forEach { it.onActivityResult?.invoke(activity, OnActivityResultPayload(requestCode, resultCode, data)) }
  }

  /** Tears the modules down, as a reload or exit does: each OnDestroy runs. */
  fun destroy() = modules.values.forEach { it.onDestroy?.invoke() }

  fun constant(module: String, name: String): Any? = definition(module).constants.getValue(name).invoke()

  /** A Function's value, or for an AsyncFunction the promise that the JavaScript awaits. */
  fun call(module: String, function: String, vararg args: Any?): Any? =
    invoke(definition(module).functions.getValue(function), args.toList(), emptyList())

  fun createView(module: String, context: Context): View =
    definition(module).view!!.viewClass.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

  fun setProp(view: View, name: String, value: Any?) {
    invoke(viewDefinition(view).props.getValue(name), listOf(value), listOf(view))
  }

  fun callView(view: View, function: String, vararg args: Any?): JsPromise =
    invoke(viewDefinition(view).functions.getValue(function), args.toList(), listOf(view)) as JsPromise

  private fun definition(module: String) = modules[module] ?: throw IllegalArgumentException("No native module $module")

  private fun viewDefinition(view: View) = modules.values.mapNotNull { it.view }.first { it.viewClass.isInstance(view) }

  private fun invoke(fn: FunctionDefinition, args: List<Any?>, receiver: List<Any?>): Any? {
    val takesPromise = fn.types.lastOrNull()?.classifier == Promise::class
    val types = if (takesPromise) fn.types.dropLast(1) else fn.types
    fun converted() = receiver + types.mapIndexed { i, type -> convert(args.getOrNull(i), type, i) }
    if (!fn.async) return fn.body(converted().toTypedArray())
    val promise = JsPromise()
    try {
      if (takesPromise) fn.body((converted() + promise).toTypedArray())
      else promise.resolve(fn.body(converted().toTypedArray()).takeUnless { it == Unit })
    } catch (e: Exception) {
      promise.reject("ERR_FUNCTION_CALL", e.message, e)
    }
    return promise
  }

  private fun convert(value: Any?, type: KType, index: Int): Any? = when {
    value == null -> if (type.isMarkedNullable) null else throw IllegalArgumentException("Argument $index cannot be null")
    type.classifier == Int::class -> (value as Number).toInt()
    type.classifier == Double::class -> (value as Number).toDouble()
    else -> value
  }
}
