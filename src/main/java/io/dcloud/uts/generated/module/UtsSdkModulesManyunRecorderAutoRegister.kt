package io.dcloud.uts.generated.module

import uts.sdk.modules.manyunRecorder.UniUTSMethodRegister

/**
 * Connects the manyun-recorder module to the runtime; the module has no components.
 */
object UtsSdkModulesManyunRecorderAutoRegister {
	fun registerComponents() {
	}

	fun registerMethods() {
		UniUTSMethodRegister.registerUTSMethod()
	}
}
