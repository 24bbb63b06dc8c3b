// Stand-in for React Native's ReactNativeApplicationEntryPoint: on the JVM there are no native
// libraries to load, so loading React Native does nothing.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) = Unit
}
