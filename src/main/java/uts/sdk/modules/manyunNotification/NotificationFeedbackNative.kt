/*
 * Plays short notification feedback: it stops a sound, runs a vibration pattern, or plays a
 * one-off sound from a file or an app asset. perform posts each request to a main-looper Handler,
 * checks device states that would silence the feedback, and answers through the callback with a
 * JSON string built by reply. A shared stopPlayer hook in the companion lets a new sound or
 * feedback-stop cancel the sound in flight. All reads and writes of that hook happen in
 * main-thread code.
 */
package uts.sdk.modules.manyunNotification

import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import org.json.JSONArray
import org.json.JSONObject

class NotificationFeedbackNative {
	companion object {
	/**
	 * This hook is set while a sound is pending and cleared in finish. Invoking it ends that sound
	 * with code cancelled.
	 */
	private var stopPlayer: (() -> Unit)? = null
	private val main = Handler(Looper.getMainLooper())
	private fun reply(context: Context, ok: Boolean, code: String, status: String): String {
		val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
		// The message repeats the code. Volumes are read from the notification stream on every
		// reply, failures included.
		return JSONObject().put("ok", ok).put("code", code).put("message", code).put("status", status).put("ids", JSONArray()).put("volume", audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)).put("maxVolume", audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)).toString()
	}
	private fun blocked(context: Context, sound: Boolean): String? {
		val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
		// The checks run in order and the first match wins, so a silent ringer gives silent-mode
		// even when the volume is zero. Vibrate mode and zero volume block only sounds, and the
		// notifications-disabled check needs API 24 or higher.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled()) "notifications-disabled" else if (manager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) "do-not-disturb" else if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) "silent-mode" else if (sound && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) "vibrate-mode" else if (sound && audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) "volume-zero" else null
	}
	fun perform(context: Context, operation: String, source: String, callback: (String) -> Unit) {
		main.post {
			try {
				if (operation == "feedback-stop") {
					stopPlayer?.invoke()
					// Stop always reports success, whether or not a sound was playing.
					return@post callback(reply(context, true, "stopped", "stopped"))
				}
				val sound = operation == "feedback-sound"
				blocked(context, sound)?.let { code ->
					return@post callback(reply(context, false, code, "skipped"))
				}
				val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
				if (operation == "feedback-vibrate") {
					val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
					if (!vibrator.hasVibrator()) return@post callback(reply(context, false, "no-vibrator", "skipped"))
					// Timings alternate off and on in ms: wait 0, buzz 120, pause 100, buzz 120. A
					// repeat index of -1 plays the pattern once.
					val timings = longArrayOf(0, 120, 100, 120)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createWaveform(timings, -1), attributes) else vibrator.vibrate(timings, -1, attributes)
					return@post callback(reply(context, true, "accepted", "accepted"))
				}
				if (!sound) return@post callback(reply(context, false, "unsupported", "failed"))
				// Any earlier sound is cancelled first, so its cancelled reply is sent before the
				// new sound begins.
				stopPlayer?.invoke()
				var finished = false
				var timeout: Runnable? = null
				val player = MediaPlayer()
				// The finished flag makes completion, error, timeout and cancel produce exactly
				// one callback. finish also removes the timer, clears the hook and releases the
				// player.
				fun finish(ok: Boolean, code: String) {
					if (finished) return
					finished = true
					timeout?.let { main.removeCallbacks(it) }
					stopPlayer = null
					try { player.release() } catch (e: Exception) {}
					callback(reply(context, ok, code, if (ok) "completed" else "failed"))
				}
				stopPlayer = { finish(false, "cancelled") }
				try {
					player.setAudioAttributes(attributes)
					val path = source.removePrefix("file://")
					if (path.startsWith("/android_asset/")) {
						context.assets.openFd(path.removePrefix("/android_asset/")).use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
					} else {
						// Non-asset paths must be absolute and must not contain "/../". Otherwise
						// require throws and the catch reports source-failed.
						require(path.startsWith("/") && !path.contains("/../"))
						player.setDataSource(path)
					}
					// The finished check stops a player from starting when preparation completes
					// after finish has already run.
					player.setOnPreparedListener { if (!finished) try { it.start() } catch (e: Exception) { finish(false, "start-failed") } }
					player.setOnCompletionListener { finish(true, "completed") }
					player.setOnErrorListener { _, _, _ -> finish(false, "playback-failed"); true }
					timeout = Runnable { finish(false, "timeout") }
					// If preparing and playing take more than 10 seconds in total, the sound ends
					// with timeout.
					main.postDelayed(timeout!!, 10_000)
					player.prepareAsync()
				} catch (e: Exception) { finish(false, "source-failed") }
			} catch (e: Exception) {
				// Any other exception in the request gives execution-error.
				callback(reply(context, false, "execution-error", "failed"))
			}
		}
	}
	}
}
