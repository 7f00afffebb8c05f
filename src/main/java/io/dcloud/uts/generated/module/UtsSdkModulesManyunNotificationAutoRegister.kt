package io.dcloud.uts.generated.module

import uts.sdk.modules.manyunNotification.UniUTSMethodRegister

/**
 * Connects the manyun-notification module to the runtime; the module has no components.
 */
object UtsSdkModulesManyunNotificationAutoRegister {
	fun registerComponents() {
	}

	fun registerMethods() {
		UniUTSMethodRegister.registerUTSMethod()
	}
}
