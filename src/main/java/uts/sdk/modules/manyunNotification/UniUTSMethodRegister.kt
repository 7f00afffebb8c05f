/*
 * Registers the module's method table with the UTS bridge, where a numeric method id selects the
 * function and the argument count is checked first. Id 0 is synchronous and returns its value
 * directly. Id 1 is asynchronous: it returns null at once and later reports through the callback
 * passed in params[0].
 */
package uts.sdk.modules.manyunNotification

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("manyun-notification") { methodId: Number, params: Array<Any?> ->
				if (numberEquals(methodId, 0)) {
					if (params.size != 0) {
						throw UTSError("nativeNotificationAuthorizationSync parameters length error, got " + params.size + " parameters")
					}
					return@registerUTSMethod nativeNotificationAuthorizationSync()
				} else if (numberEquals(methodId, 1)) {
					if (params.size != 5) {
						// The error subtracts one because params[0] is the callback, so it counts
						// only the string arguments.
						throw UTSError("nativeNotificationOperation parameters length error, got " + (params.size - 1) + " parameters")
					}
					// params[0] is the (res, err) callback, resolved only once the promise settles
					nativeNotificationOperation(params[1] as String, params[2] as String, params[3] as String, params[4] as String).then({ res ->
						(params[0] as (Any?, Any?) -> Unit)(res, null)
					}).`catch`({ err ->
						(params[0] as (Any?, Any?) -> Unit)(null, err)
					})
					// The real result arrives later through the callback.
					return@registerUTSMethod null
				} else {
					throw UTSError("methodId " + methodId.toString(10) + " not found in module manyun-notification")
				}
			}
		}
	}
}
