package io.dcloud.uts.generated.module

import uts.sdk.modules.manyunUpload.UniUTSMethodRegister

/**
 * Connects the manyun-upload module to the runtime; the module has no components.
 */
object UtsSdkModulesManyunUploadAutoRegister {
	fun registerComponents() {
	}

	fun registerMethods() {
		UniUTSMethodRegister.registerUTSMethod()
	}
}
