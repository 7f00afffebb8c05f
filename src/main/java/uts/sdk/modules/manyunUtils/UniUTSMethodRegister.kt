/*
 * Routes bridge calls for the "manyun-utils" module by a numeric methodId from 0 to 6. Each branch
 * first checks the argument count, throwing a UTSError that names the method on a mismatch, then
 * casts the arguments and forwards them. Callback arguments are turned into Kotlin function values
 * and cached in the callback's fnJS field. Only ids 3 and 5 return a value, and ids outside 0 to 6
 * fall through to a final UTSError.
 */
package uts.sdk.modules.manyunUtils

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("manyun-utils") { methodId, args -> 
				if (numberEquals(methodId, 0)) {
					if (args.count() != 4) {
						throw UTSError("saveNativeFile parameters length error, got ${args.count()} parameters")
					}
					// A cast throws ClassCastException when the bridge passes a different type.
					val id = args[0] as String
					val source = args[1] as String
					val name = args[2] as String
					// Reuse the wrapper cached on the callback, creating it on first use
					var onResult = (args[3] as UTSCallback).fnJS
					if (onResult == null) {
						val wrapper: (String, String) -> Unit = { arg0, arg1 -> (args[3] as UTSCallback).invoke(arg0, arg1) }
						onResult = wrapper
						(args[3] as UTSCallback).fnJS = wrapper
					}
					saveNativeFile(id, source, name, onResult as (String, String) -> Unit)
					return@registerUTSMethod Unit
				} else if (numberEquals(methodId, 1)) {
					if (args.count() != 1) {
						throw UTSError("cancelNativeFileSave parameters length error, got ${args.count()} parameters")
					}
					cancelNativeFileSave(args[0] as String)
					return@registerUTSMethod Unit
				} else if (numberEquals(methodId, 2)) {
					if (args.count() != 1) {
						throw UTSError("onNativeInputCompositionEvent parameters length error, got ${args.count()} parameters")
					}
					// A UTSCallback that already holds a wrapper in fnJS passes that same function
					// object on, so registering the same callback again does not build a new
					// lambda.
					var onEvent = (args[0] as UTSCallback).fnJS
					if (onEvent == null) {
						val wrapper: (String, Boolean, String, String) -> Unit = { arg0, arg1, arg2, arg3 ->
							(args[0] as UTSCallback).invoke(arg0, arg1, arg2, arg3)
						}
						onEvent = wrapper
						(args[0] as UTSCallback).fnJS = wrapper
					}
					onNativeInputCompositionEvent(onEvent as (String, Boolean, String, String) -> Unit)
					return@registerUTSMethod Unit
				} else if (numberEquals(methodId, 3)) {
					if (args.count() != 1) {
						throw UTSError("watchNativeInputComposition parameters length error, got ${args.count()} parameters")
					}
					// The watch result is returned to the caller as is.
					return@registerUTSMethod watchNativeInputComposition(args[0] as UniElement)
				} else if (numberEquals(methodId, 4)) {
					if (args.count() != 1) {
						throw UTSError("unwatchNativeInputComposition parameters length error, got ${args.count()} parameters")
					}
					unwatchNativeInputComposition(args[0] as String)
					return@registerUTSMethod Unit
				} else if (numberEquals(methodId, 5)) {
					if (args.count() != 4) {
						throw UTSError("measureNativeTextTail parameters length error, got ${args.count()} parameters")
					}
					val body = args[0] as String
					val width = args[1] as Number
					val font = args[2] as Number
					// The three numeric values stay as Number here, and the called function
					// receives them unchanged.
					return@registerUTSMethod measureNativeTextTail(body, width, font, args[3] as Number)
				} else if (numberEquals(methodId, 6)) {
					if (args.count() != 3) {
						throw UTSError("verifyNativeUpdatePackage parameters length error, got ${args.count()} parameters")
					}
					val path = args[0] as String
					val version = args[1] as Number
					var onVerified = (args[2] as UTSCallback).fnJS
					if (onVerified == null) {
						// Wraps the callback so that the Boolean result of verification reaches
						// the script side.
						val wrapper: (Boolean) -> Unit = { arg0 -> (args[2] as UTSCallback).invoke(arg0) }
						onVerified = wrapper
						(args[2] as UTSCallback).fnJS = wrapper
					}
					verifyNativeUpdatePackage(path, version, onVerified as (Boolean) -> Unit)
					return@registerUTSMethod Unit
				}
				// Reached only when no branch above matched the methodId.
				throw UTSError("methodId ${methodId.toString(10)} not found in module manyun-utils")
			}
		}
	}
}
