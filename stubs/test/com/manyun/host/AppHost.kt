// The host runner (stand-in for the app runtime that loads the modules), run under Robolectric:
//   mvn -q test -Dtest=AppHost -Dcalls=FILE
// Each line of FILE is a bridge call, `MODULE METHOD_ID [JSON arguments]`, or a host line that acts
// for the user or the device (see `host` below). Lines starting with # are skipped. It prints every
// return value or thrown error, and every callback call, in order.
package com.manyun.host

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.media.AudioManager
import android.view.inputmethod.EditorInfo
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.annotation.GraphicsMode

// Native graphics, so text is measured and laid out as on a device (legacy mode lays out one line).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
	@Test
	fun run() {
		val path = System.getProperty("calls").orEmpty()
		require(path.isNotEmpty()) { "give the calls file: -Dcalls=FILE" }
		val host = Host { println(it) }
		Services.start()
		File(path).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { text ->
			// A line starting with & runs at once, before the work of the line above has settled.
			if (!text.startsWith("&")) host.settle()
			val line = text.removePrefix("&").trim()
			println("> $line")
			val parts = line.split(Regex("\\s+"), limit = 3)
			val methodId = parts.getOrNull(1)?.toIntOrNull()
			if (methodId != null && parts[0].startsWith("manyun-")) {
				try {
					println("= " + Values.show(host.call(parts[0], methodId, *Values.arguments(host, parts.getOrElse(2) { "[]" }))))
				} catch (error: Throwable) {
					println("! " + Values.show(error))
				}
			} else {
				host(host, parts[0], line.substringAfter(parts[0]).trim())
			}
		}
		host.settle()
	}

	private fun host(host: Host, command: String, rest: String) {
		val app = host.app
		when (command) {
			"wait" -> host.advance(rest.toLong())
			"grant" -> {
				shadowOf(app).grantPermissions(rest)
				host.grantOnPrompt = true
			}
			"deny" -> {
				shadowOf(app).denyPermissions(rest)
				host.grantOnPrompt = false
			}
			"picker" -> host.pick(if (rest == "cancel") null else File(rest))
			"notify" -> rest.split(" ", limit = 2).let { (id, title) -> host.notify(id.toInt(), title) }
			"exit" -> {
				val reason = mapOf("crash" to ApplicationExitInfo.REASON_CRASH, "native" to ApplicationExitInfo.REASON_CRASH_NATIVE, "anr" to ApplicationExitInfo.REASON_ANR, "other" to ApplicationExitInfo.REASON_OTHER)
				val manager = app.getSystemService(ActivityManager::class.java)!!
				// Each record gets its own pid and time, as a device's records do.
				shadowOf(manager).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName)
					.setPid(1000 + manager.getHistoricalProcessExitReasons(app.packageName, 0, 0).size).setReason(reason.getValue(rest)).setTimestamp(System.currentTimeMillis()).build())
			}
			"compose" -> host.activity.input.onCreateInputConnection(EditorInfo()).setComposingText(rest, 1)
			"finish-compose" -> host.activity.input.onCreateInputConnection(EditorInfo()).finishComposingText()
			"file" -> {
				val (name, text) = (rest + " ").split(" ", limit = 2)
				File(app.filesDir, name).apply { parentFile?.mkdirs() }.writeText(text.trim())
			}
			"ringer" -> (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode =
				mapOf("normal" to AudioManager.RINGER_MODE_NORMAL, "vibrate" to AudioManager.RINGER_MODE_VIBRATE, "silent" to AudioManager.RINGER_MODE_SILENT).getValue(rest)
			"volume" -> (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_NOTIFICATION, rest.toInt(), 0)
			"microphone" -> Microphone.input = File(rest)
			"signer" -> host.sign(File(rest))
			else -> println("! unknown line")
		}
	}
}
