package com.manyun

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import com.manyun.host.Host
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
	private val host = Host()
	private val notifications = host.app.getSystemService(NotificationManager::class.java)!!

	/** Starts operation 1 and returns the index its result will have in host.events. */
	private fun start(operation: String, value: String = "", category: String = "", lang: String = ""): Int {
		host.call("manyun-notification", 1, host.Callback("op"), operation, value, category, lang)
		return host.events.size
	}

	private fun result(index: Int) = JSONObject(host.awaitEvents(index + 1)[index].removePrefix("op: ").removeSuffix(", null"))

	private fun operation(operation: String, value: String = "", category: String = "", lang: String = "") = result(start(operation, value, category, lang))

	@Test
	fun postedNotificationsAreListedUpdatedAndCleared() {
		assertEquals("unsupported", host.call("manyun-notification", 0))
		for (id in 1..2) host.notify(id, "Title $id")
		val keys = operation("list").getJSONArray("ids").let { ids -> List(ids.length()) { ids.getString(it) } }
		assertEquals(notifications.activeNotifications.map { it.key }, keys)
		assertEquals("ok", operation("update", keys[0], "New title", "New text").getString("code"))
		assertEquals("New text", notifications.activeNotifications.first { it.key == keys[0] }.notification.extras.getString(Notification.EXTRA_TEXT))
		assertEquals("ok", operation("clear-one", keys[1]).getString("code"))
		assertEquals(listOf(keys[0]), notifications.activeNotifications.map { it.key })
		assertEquals("not-found", operation("clear-one", keys[1]).getString("code"))
		assertEquals("ok", operation("clear").getString("code"))
		assertEquals(0, notifications.activeNotifications.size)
	}

	@Test
	fun feedbackIsBlockedInSilentModeSoundsCompleteAndStopCancels() {
		val audio = host.app.getSystemService(AudioManager::class.java)!!
		tone(File(host.app.filesDir, "ding.wav"), 500, 1000)
		audio.ringerMode = AudioManager.RINGER_MODE_SILENT
		assertEquals("silent-mode skipped", operation("feedback-sound", "ding.wav").let { it.getString("code") + " " + it.getString("status") })
		audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0)
		assertEquals("accepted", operation("feedback-vibrate").getString("code"))
		val sound = start("feedback-sound", "ding.wav")
		host.settle()
		host.advance(500)
		assertEquals("completed completed", result(sound).let { it.getString("code") + " " + it.getString("status") })
		val cancelled = start("feedback-sound", "ding.wav")
		host.settle()
		start("feedback-stop")
		assertEquals("cancelled", result(cancelled).getString("code"))
		assertEquals("stopped", result(cancelled + 1).getString("code"))
	}
}
