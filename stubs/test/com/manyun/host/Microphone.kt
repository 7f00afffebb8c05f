// Stand-in for the device's microphone and audio encoder (Robolectric's MediaRecorder writes nothing
// and reports amplitude 0), a Robolectric shadow listed in robolectric.properties. The microphone
// hears the sound file the host names (`microphone FILE`: WAV, AIFF or AU, read with javax.sound):
// while recording, its audio is written to the output file as its time falls due on the clock, as
// 16-bit PCM (the encoder is stood in for, not run), and maxAmplitude is the peak of the samples
// written since the last call. With no file named, the microphone hears nothing. It is never
// silenced by the system, so it has no active recording configuration to report.
package com.manyun.host

import android.media.AudioRecordingConfiguration
import android.media.MediaRecorder
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
	companion object {
		/** What the microphone hears. */
		@JvmStatic
		var input: File? = null
	}

	private var audio: AudioInputStream? = null
	private var output: FileOutputStream? = null
	private var startedAt = 0L
	private var written = 0L

	@Implementation
	override fun start() {
		super.start()
		val source = AudioSystem.getAudioInputStream(input ?: return)
		audio = AudioSystem.getAudioInputStream(AudioFormat(source.format.sampleRate, 16, source.format.channels, true, false), source)
		output = FileOutputStream(outputPath)
		startedAt = SystemClock.uptimeMillis()
	}

	/** Writes what was heard since the last call and returns its peak amplitude. */
	private fun hear(): Int {
		val audio = audio ?: return 0
		val due = ((SystemClock.uptimeMillis() - startedAt) * audio.format.frameRate / 1000).toLong() * audio.format.frameSize
		val bytes = audio.readNBytes((due - written).toInt())
		written = due
		output!!.write(bytes)
		return (0 until bytes.size / 2).maxOfOrNull { abs(((bytes[2 * it + 1].toInt() shl 8) or (bytes[2 * it].toInt() and 0xff)).toShort().toInt()) } ?: 0
	}

	private fun close() {
		audio?.close()
		output?.close()
		audio = null
		output = null
	}

	@Implementation
	protected fun getMaxAmplitude(): Int = hear()

	@Implementation
	protected fun getActiveRecordingConfiguration(): AudioRecordingConfiguration? = null

	@Implementation
	override fun stop() {
		hear()
		close()
		super.stop()
	}

	@Implementation
	override fun release() {
		close()
		super.release()
	}
}
