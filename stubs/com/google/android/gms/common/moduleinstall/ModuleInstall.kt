// Stand-in for Google Play services' module install (a device service): every module is available,
// so nothing is ever installed.
package com.google.android.gms.common.moduleinstall

import android.content.Context
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ModuleInstall {
  @JvmStatic
  fun getClient(context: Context) = ModuleInstallClient()
}

/**
 * Every module reports available, and installModules reports them already installed without
 * calling any listener; Play services checks the device and may download.
 */
class ModuleInstallClient internal constructor() {
  fun areModulesAvailable(vararg apis: OptionalModuleApi): Task<ModuleAvailabilityResponse> = Tasks.forResult(ModuleAvailabilityResponse())

  fun installModules(request: ModuleInstallRequest): Task<ModuleInstallResponse> = Tasks.forResult(ModuleInstallResponse())

  fun unregisterListener(listener: InstallStatusListener): Task<Boolean> = Tasks.forResult(true)
}

class ModuleAvailabilityResponse {
  fun areModulesAvailable() = true
}

class ModuleInstallResponse {
  fun areModulesAlreadyInstalled() = true
}

class ModuleInstallRequest private constructor() {
  class Builder {
    fun addApi(api: OptionalModuleApi) = this

    fun setListener(listener: InstallStatusListener) = this

    fun build() = ModuleInstallRequest()
  }

  companion object {
    @JvmStatic
    fun newBuilder() = Builder()
  }
}

fun interface InstallStatusListener {
  fun onInstallStatusUpdated(update: ModuleInstallStatusUpdate)
}

class ModuleInstallStatusUpdate(val installState: Int, val errorCode: Int) {
  object InstallState {
    const val STATE_CANCELED = 3
    const val STATE_COMPLETED = 4
    const val STATE_FAILED = 5
  }
}
