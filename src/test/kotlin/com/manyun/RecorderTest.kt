package com.manyun

import com.manyun.host.Host
import com.manyun.host.Microphone
import java.io.ByteArrayInputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A WAV file of `ms` milliseconds, 8 kHz 16-bit mono, every sample at `amplitude`. */
internal fun tone(file: File, ms: Int, amplitude: Int): File {
	val pcm = ByteArray(ms * 16) { (if (it % 2 == 0) amplitude else amplitude shr 8).toByte() }
	AudioSystem.write(AudioInputStream(ByteArrayInputStream(pcm), AudioFormat(8000f, 16, 1, true, false), ms * 8L), AudioFileFormat.Type.WAVE, file)
	return file
}

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
	private val host = Host()
	private val options = """{"durationMs":60000,"sampleRate":16000,"bitRate":48000,"channels":1,"outputPath":"%s"}"""

	/** Events of the recording `id`, without the id. */
	private fun events(id: Any?): List<String> =
		host.events.map { JSONObject(it.substringAfter(": ")) }.filter { it.remove("id") == id }.map { it.toString() }

	@Test
	fun recordingStartsReportsLevelsAndStopsWithItsFile() {
		Microphone.input = tone(File(host.app.cacheDir, "voice.wav"), 1000, 16384)
		host.grantOnPrompt = true
		host.call("manyun-recorder", 0, host.Callback("rec"))
		val id = host.call("manyun-recorder", 1, options.format("voice.aac"))
		host.settle()
		val second = host.call("manyun-recorder", 1, options.format("other.aac"))
		host.settle()
		assertEquals(listOf("""{"kind":"error","code":"busy"}""", """{"kind":"complete"}"""), events(second))
		host.advance(300)
		host.call("manyun-recorder", 2, id, false)
		host.settle()
		val file = File(host.app.filesDir, "voice.aac")
		assertEquals(
			listOf("""{"kind":"started"}""") +
				(1..3).map { """{"kind":"level","level":${16384.0 / Short.MAX_VALUE},"rawAmplitude":16384,"durationMs":${it * 100}}""" } +
				listOf(JSONObject().put("kind", "stopped").put("path", file.path).put("durationMs", 300).toString(), """{"kind":"complete"}"""),
			events(id),
		)
		assertEquals(300 * 16L, file.length())
	}

	@Test
	fun deniedPermissionAndOutsideOutputAreRejected() {
		host.call("manyun-recorder", 0, host.Callback("rec"))
		val denied = host.call("manyun-recorder", 1, options.format("voice.aac"))
		host.settle()
		val outside = host.call("manyun-recorder", 1, options.format(File(host.app.cacheDir, "voice.aac").path))
		host.settle()
		assertEquals(listOf("""{"kind":"error","code":"permission-denied"}""", """{"kind":"complete"}"""), events(denied))
		assertEquals(listOf("""{"kind":"error","code":"configuration-required","stage":"output-outside-root"}""", """{"kind":"complete"}"""), events(outside))
	}
}
