package io.dcloud.uts.generated.module

import uts.sdk.modules.manyunLogger.UniUTSMethodRegister

/**
 * Connects the manyun-logger module to the runtime; the module has no components.
 */
object UtsSdkModulesManyunLoggerAutoRegister {
	fun registerComponents() {
	}

	fun registerMethods() {
		UniUTSMethodRegister.registerUTSMethod()
	}
}
