/*
 * Turns a JSON array of 1 to 16 entries, each with a time and key/value contents, into protobuf
 * wire bytes. Every entry becomes a length-delimited field 1 holding a varint time and repeated
 * field 2 key/value pairs. Any broken size limit or malformed input throws.
 */
package uts.sdk.modules.manyunLogger

import java.io.ByteArrayOutputStream

import org.json.JSONArray

@Suppress("unused")
object LogBodyCodec {
	@JvmStatic
	fun encode(json: String): ByteArray {
		require(json.length <= 2 * 1024 * 1024)
		val array = JSONArray(json)
		require(array.length() in 1..16)
		val body = ByteArrayOutputStream()
		for (index in 0 until array.length()) {
			val item = array.getJSONObject(index)
			val log = ByteArrayOutputStream()
			// Tag 8 marks field 1 with varint wire type, so the time follows as a bare varint.
			integer(log, 8)
			integer(log, item.getLong("time"))
			val contents = item.getJSONArray("contents")
			require(contents.length() <= 64)
			for (position in 0 until contents.length()) {
				val value = contents.getJSONObject(position)
				val key = value.getString("key")
				require(key.length <= 256)
				val pair = ByteArrayOutputStream()
				field(pair, 1, key.toByteArray(Charsets.UTF_8))
				field(pair, 2, value.getString("value").toByteArray(Charsets.UTF_8))
				field(log, 2, pair.toByteArray())
			}
			field(body, 1, log.toByteArray())
		}
		return body.toByteArray()
	}

	private fun field(output: ByteArrayOutputStream, number: Int, value: ByteArray) {
		require(value.size <= 1024 * 1024)
		// Length-delimited tag: for example, field 2 gives 18, followed by the byte count as a
		// varint.
		integer(output, number * 8L + 2L)
		integer(output, value.size.toLong())
		output.write(value)
		require(output.size() <= 1024 * 1024)
	}

	private fun integer(output: ByteArrayOutputStream, input: Long) {
		var value = input
		require(value >= 0)
		// Base-128 varint, low seven bits first: 300 writes 0xAC, then 0x02.
		while (value > 127) {
			output.write((value and 127L or 128L).toInt())
			value = value ushr 7
		}
		output.write(value.toInt())
	}
}
