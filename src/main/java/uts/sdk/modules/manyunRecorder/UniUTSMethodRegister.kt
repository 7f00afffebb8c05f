/*
 * Routes bridge calls for the "manyun-recorder" module to native recorder functions by numeric
 * method id: 0 registers a string event callback, 1 starts recording with one string, and 2 stops
 * recording with a string and a Boolean. Each branch checks the argument count before casting, and
 * any other id raises a UTSError.
 */
package uts.sdk.modules.manyunRecorder

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * 注册 manyun-recorder 模块的 bridge 方法。
 */
class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("manyun-recorder", { methodId: Number, data: Array<Any?> ->
				if (numberEquals(methodId, 0)) {
					if (data.size != 1) {
						throw UTSError("onNativeRecordingEvent parameters length error, got ${data.size} parameters")
					}
					var fnJS = (data[0] as UTSCallback).fnJS
					// The wrapper is built once and stored on fnJS, so later calls with the same
					// UTSCallback reuse that same lambda.
					if (fnJS == null) {
						// 首次调用时包装 JS 回调并缓存到 UTSCallback 上
						fnJS = { arg0: String ->
							(data[0] as UTSCallback).invoke(arg0)
							Unit
						}
						(data[0] as UTSCallback).fnJS = fnJS
					}
					onNativeRecordingEvent(fnJS as ((String) -> Unit));
					return@registerUTSMethod Unit;
				} else if (numberEquals(methodId, 1)) {
					if (data.size != 1) {
						throw UTSError("startNativeRecording parameters length error, got ${data.size} parameters")
					}
					// Only this branch passes the native function's result back to the caller.
					return@registerUTSMethod startNativeRecording(data[0] as String);
				} else if (numberEquals(methodId, 2)) {
					if (data.size != 2) {
						throw UTSError("stopNativeRecording parameters length error, got ${data.size} parameters")
					}
					stopNativeRecording(data[0] as String, data[1] as Boolean);
					return@registerUTSMethod Unit;
				}
				// Reached only when no branch matched; the id is printed in base 10.
				throw UTSError("methodId ${methodId.toString(10)} not found in module manyun-recorder");
			});
		}
	}
}
