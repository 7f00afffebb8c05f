/*
 * Wraps the AudioFocusRequest.Builder and context-taking MediaRecorder constructors in plain
 * functions, beside two functions that only return Unit.
 */
package uts.sdk.modules.manyunLogger

import android.content.Context
import android.media.AudioFocusRequest
import android.media.MediaRecorder

internal object LoggerNativeExternalSyntheticApiModelOutline0 {
	fun newAudioFocusRequestBuilder(focusGain: Int): AudioFocusRequest.Builder {
		return AudioFocusRequest.Builder(focusGain)
	}

	fun newMediaRecorder(context: Context): MediaRecorder {
		return MediaRecorder(context)
	}

	fun noOp() = Unit

	fun noOp1() = Unit
}
