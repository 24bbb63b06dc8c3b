/*
 * Lists the Expo module classes the app loads, as classes rather than instances.
 */
package expo.modules;

import expo.modules.kotlin.modules.Module;
import expo.modules.memopincutout.MemoPinCutoutModule;
import expo.modules.memopinshared.MemoPinSharedModule;
import expo.modules.memopinsketch.MemoPinSketchModule;
import java.util.Arrays;
import java.util.List;

/** The app's Expo modules, as Expo's autolinking lists them. */
public class ExpoModulesPackageList {
  public static List<Class<? extends Module>> getModulesList() {
    // Arrays.asList gives a fixed-size list, so add or remove on it throws.
    return Arrays.<Class<? extends Module>>asList(MemoPinSharedModule.class, MemoPinCutoutModule.class, MemoPinSketchModule.class);
  }
}
