package com.manyun

import com.manyun.host.Host
import com.manyun.host.Services
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadTest {
	private val host = Host().also { Services.start() }
	private val content = ByteArray(150_000) { it.toByte() }

	/** Runs one PUT of a 150000-byte file through the bridge and returns its events. */
	private fun put(vararg options: Pair<String, Any>, abort: Boolean = false): List<JSONObject> {
		File(host.app.filesDir, "photo.bin").writeBytes(content)
		val json = JSONObject().put("url", "${Services.UPLOAD_URL}/photos/1").put("localPath", "photo.bin")
			.put("headers", JSONObject()).put("timeoutMs", 10_000)
		options.forEach { (name, value) -> json.put(name, value) }
		val before = host.events.size
		val id = host.call("manyun-upload", 0, json.toString(), host.Callback("put"))
		if (abort) host.call("manyun-upload", 1, id)
		host.settle { host.events.size > before && host.events.last().contains("\"complete\"") }
		return host.events.drop(before).map { JSONObject(it.substringAfter("put: ")) }
	}

	@Test
	fun putReportsProgressThenTheTargetsReply() {
		val events = put()
		val sent = events.filter { it.getString("kind") == "progress" }.map { it.getLong("bytesSent") }
		assertEquals(listOf(0L, 150_000L), listOf(sent.first(), sent.last()))
		val success = events[events.size - 2]
		assertEquals(200, success.getInt("statusCode"))
		val reply = JSONObject(success.getString("data"))
		assertEquals(150_000, reply.getInt("size"))
		assertEquals(MessageDigest.getInstance("MD5").digest(content).joinToString("") { "%02X".format(it) }, reply.getString("md5"))
		assertEquals("complete", events.last().getString("kind"))
	}

	@Test
	fun failuresEndWithFailThenComplete() {
		fun outcome(events: List<JSONObject>) = events.filter { it.getString("kind") != "progress" }.map { (it.getString("kind") + " " + it.optString("code")).trim() }
		assertEquals(listOf("fail invalid-argument", "complete"), outcome(put("url" to "http://upload.test/photos/1")))
		assertEquals(listOf("fail cancelled", "complete"), outcome(put(abort = true)))
		assertEquals(listOf("fail file-changed", "complete"), outcome(put("sizeBytes" to 1)))
		assertEquals(listOf("fail authorization-expired", "complete"), outcome(put("expiresAtMs" to 1)))
	}
}
