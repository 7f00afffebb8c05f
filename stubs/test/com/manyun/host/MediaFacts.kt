// Stand-in for the media facts a device's decoder reads from a sound file (Robolectric's MediaPlayer
// plays only what it has been told about), a Robolectric shadow listed in robolectric.properties. A
// file given by path gets its duration from the file's own header (WAV, AIFF or AU, read with
// javax.sound), so the player prepares, plays for that long on the clock and completes. A file it
// cannot read stays unknown, and setDataSource fails as Robolectric's does.
package com.manyun.host

import android.media.MediaPlayer
import java.io.File
import javax.sound.sampled.AudioSystem
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@Implements(MediaPlayer::class)
class MediaFacts : ShadowMediaPlayer() {
	@Implementation
	override fun setDataSource(path: String) {
		runCatching {
			val format = AudioSystem.getAudioFileFormat(File(path))
			addMediaInfo(DataSource.toDataSource(path), MediaInfo((format.frameLength * 1000 / format.format.frameRate).toInt(), 0))
		}
		super.setDataSource(path)
	}
}
