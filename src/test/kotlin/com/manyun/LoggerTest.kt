package com.manyun

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import com.manyun.host.Host
import com.manyun.host.HostActivity
import com.manyun.host.Services
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import uts.sdk.modules.manyunLogger.LogBodyCodec

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
	private val host = Host().also { Services.start() }

	private fun entries(count: Int) = (1..count).joinToString(",", "[", "]") { """{"time":1700000000,"contents":[{"key":"n","value":"$it"}]}""" }

	/** Runs one upload through the bridge (cancelled at once if asked) and returns its JSON result. */
	private fun upload(endpoint: String = Services.ENDPOINT, cancel: Boolean = false): JSONObject {
		val json = JSONObject().put("endpoint", endpoint).put("project", Services.PROJECT).put("logstore", "app-logs")
			.put("accessKeyId", Services.ACCESS_KEY_ID).put("accessKeySecret", Services.ACCESS_KEY_SECRET)
			.put("securityToken", "token").put("fieldsJson", entries(2)).toString()
		val before = host.events.size
		val id = host.call("manyun-logger", 0, json, host.Callback("done"))
		if (cancel) host.call("manyun-logger", 1, id)
		return JSONObject(host.awaitEvents(before + 1).last().substringAfter("done: "))
	}

	@Test
	fun uploadAcceptedByTheLogService() {
		val result = upload()
		assertEquals(200, result.getInt("status"))
		assertEquals("", result.getString("code"))
	}

	@Test
	fun foreignEndpointFailsAndCancelWins() {
		assertEquals("upload_failed", upload(endpoint = "logs.example.com").getString("code"))
		val cancelled = upload(cancel = true)
		assertEquals(0, cancelled.getInt("status"))
		assertEquals("cancelled", cancelled.getString("code"))
	}

	@Test
	fun codecTakesOneToSixteenEntries() {
		assertThrows(IllegalArgumentException::class.java) { LogBodyCodec.encode("[]") }
		assertThrows(IllegalArgumentException::class.java) { LogBodyCodec.encode(entries(17)) }
		LogBodyCodec.encode(entries(16))
	}

	@Test
	fun crashReportsListCrashesAndAnrsOnly() {
		val manager = shadowOf(host.app.getSystemService(ActivityManager::class.java))
		listOf(ApplicationExitInfo.REASON_CRASH, ApplicationExitInfo.REASON_ANR, ApplicationExitInfo.REASON_OTHER, ApplicationExitInfo.REASON_CRASH_NATIVE)
			.forEachIndexed { index, reason -> manager.addApplicationExitInfo(host.app.packageName, 100 + index, reason, 0) }
		host.call("manyun-logger", 2, host.Callback("reports"))
		val result = JSONObject(host.awaitEvents(1).single().substringAfter("reports: "))
		val reports = result.getJSONArray("reports").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
		// Newest first: the native crash, then the ANR and the crash; the other exit is left out.
		assertEquals(listOf("crash 5", "anr 6", "crash 4"), reports.map { "${it.getString("kind")} ${it.getInt("reasonCode")}" })
		assertEquals("", result.getString("code"))
	}

	@Test
	fun probeLogsFirstPreDrawOnlyWhileEnabled() {
		assertEquals("enabled", host.call("manyun-logger", 3, true))
		Robolectric.buildActivity(HostActivity::class.java).setup()
		assertEquals(1, ShadowLog.getLogsForTag("PreDrawProbe").size)
		assertEquals("disabled", host.call("manyun-logger", 3, false))
		Robolectric.buildActivity(HostActivity::class.java).setup()
		assertEquals(1, ShadowLog.getLogsForTag("PreDrawProbe").size)
	}
}
