package io.dcloud.uts.generated.module

import uts.sdk.modules.manyunStorage.UniUTSMethodRegister

/**
 * Connects the manyun-storage module to the runtime; the module has no components.
 */
object UtsSdkModulesManyunStorageAutoRegister {
	fun registerComponents() {
	}

	fun registerMethods() {
		UniUTSMethodRegister.registerUTSMethod()
	}
}
