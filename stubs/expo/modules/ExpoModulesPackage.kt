// Stand-in for Expo's ExpoModulesPackage: the package that hands the host the modules that
// autolinking listed in expo.modules.ExpoModulesPackageList.
package expo.modules

import com.facebook.react.ReactPackage
import expo.modules.kotlin.modules.Module

class ExpoModulesPackage : ReactPackage {
  val modulesList: List<Class<out Module>> get() = ExpoModulesPackageList.getModulesList()
}
