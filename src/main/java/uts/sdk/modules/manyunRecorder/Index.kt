/*
 * Adapts recording calls for RecorderNative. startNativeRecording rewrites the options JSON so
 * outputPath becomes an absolute path, then passes the text to RecorderNative.start together with
 * a permission requester. A failed adaptation step does not throw; it is passed on as a small
 * object naming that step. stopNativeRecording inverts its cancelled flag before forwarding.
 */
package uts.sdk.modules.manyunRecorder

import android.Manifest

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

fun onNativeRecordingEvent(callback: ((String) -> Unit)): Unit { RecorderNative.setEventListener(callback) }

val startNativeRecording: (String) -> String = fun(optionsText: String): String {
	val activity = UTSAndroid.getUniActivity()
	val adaptedOptions = run {
		// stage moves forward before each step, so the catch names the last step reached. For
		// example, if convert2AbsFullPath throws, the text becomes
		// {"_recorderStage":"adapter-path"}.
		var stage = "adapter-json"
		try {
			val options = JSON.parseObject(optionsText)
			stage = "adapter-output"
			val outputPath = options?.getString("outputPath")
			// A missing, null or empty outputPath skips path conversion.
			if (options == null || outputPath == null || outputPath == "") {
				"{\"_recorderStage\":\"adapter-output\"}"
			} else {
				stage = "adapter-path"
				val absolutePath = UTSAndroid.convert2AbsFullPath(outputPath)
				if (absolutePath == "") {
					"{\"_recorderStage\":\"adapter-path-empty\"}"
				} else {
					options.set("outputPath", absolutePath)
					stage = "adapter-serialize"
					JSON.stringify(options) ?: "{\"_recorderStage\":\"adapter-serialize\"}"
				}
			}
		} catch (_: Throwable) {
			// Report the stage that failed instead of the options
			"{\"_recorderStage\":\"$stage\"}"
		}
	}
	// The requester answers false when there is no activity or the permission request fails, and
	// otherwise forwards allRight.
	return RecorderNative.start(activity, adaptedOptions, { callback ->
		if (activity == null) {
			callback(false)
		} else {
			UTSAndroid.requestSystemPermission(activity, _uA(Manifest.permission.RECORD_AUDIO), {
				allRight, _ -> callback(allRight)
			}, { _, _ -> callback(false) })
		}
	})
}

/**
 * cancelled=true forwards false, and cancelled=false forwards true.
 */
val stopNativeRecording: (String, Boolean) -> Unit = { completionId: String, cancelled: Boolean -> RecorderNative.stop(completionId, !cancelled) }
