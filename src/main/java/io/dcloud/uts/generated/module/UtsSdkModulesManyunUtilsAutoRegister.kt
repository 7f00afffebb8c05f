package io.dcloud.uts.generated.module

import uts.sdk.modules.manyunUtils.UniUTSMethodRegister

/**
 * Connects the manyun-utils module to the runtime; the module has no components.
 */
object UtsSdkModulesManyunUtilsAutoRegister {
	fun registerComponents() {
	}

	fun registerMethods() {
		UniUTSMethodRegister.registerUTSMethod()
	}
}
