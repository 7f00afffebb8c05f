package com.manyun

import com.manyun.host.Host
import com.manyun.host.Values
import io.dcloud.uts.UTSJSONObject
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
	private val host by lazy { Host() }

	/** Calls manyun-storage with a callback first and answers the result it gets, as JSON. */
	private fun call(methodId: Int, vararg args: Any?): JSONObject {
		val count = host.events.size
		host.call("manyun-storage", methodId, host.Callback("cb"), *args)
		host.awaitEvents(count + 1)
		return JSONObject(Values.show(host.results["cb"]))
	}

	private fun command(sql: String, vararg parameters: String) = mapOf("sql" to sql, "parameters" to parameters.toList())
	private fun insert(id: String, name: String) = command("INSERT INTO label(id, name) VALUES(?, ?)", id, name)
	private fun identity(name: String) = command("SELECT count(*) FROM space WHERE identity=?", name)
	private val instance = command("SELECT instance_id, identity, opened_at FROM space")

	/** The one plan builder: script values from the given fields. */
	private fun plan(vararg fields: Pair<String, Any?>) = Values.arguments(host, "[${JSONObject(mapOf(*fields))}]")[0] as UTSJSONObject

	private fun openPlan(space: JSONObject, vararg changes: Pair<String, Any?>) = plan(
		"spaceKey" to space.getString("spaceKey"), "cipherKey" to space.getString("candidateKey"), "existingOnly" to false, "schemaVersion" to 1,
		"schema" to listOf(
			"CREATE TABLE space(id INTEGER PRIMARY KEY CHECK(id=1), identity TEXT NOT NULL, instance_id TEXT NOT NULL, opened_at TEXT)",
			"CREATE TABLE label(id INTEGER PRIMARY KEY CHECK(id>0 AND id<=2147483647), name TEXT NOT NULL CHECK(length(trim(name))>0 AND length(name)<=64))",
		),
		"initialize" to listOf(command("INSERT INTO space VALUES(1, ?, ?, NULL)", "alice", "instance-1")),
		"schemaChecks" to listOf(command("SELECT count(*)=2 FROM sqlite_master WHERE type='table' AND name IN ('space','label')")),
		"allowRebuild" to false, "rebuildChecks" to listOf<Any>(), "rebuildEligibility" to command(""), "rebuildDrop" to listOf<Any>(),
		"identityCheck" to identity("alice"), "instanceQuery" to instance, "profileUpdate" to command("UPDATE space SET opened_at=?", "2024-05-01"),
		*changes,
	)

	@Test
	fun secureStoreWritesReadsAndRemoves() {
		call(1, "token", "s3cret")
		call(0, "token")
		call(2, "token")
		call(0, "token")
		assertEquals(listOf(
			"""cb: {"code":"","found":false,"ok":true,"value":""}, null""",
			"""cb: {"code":"","found":true,"ok":true,"value":"s3cret"}, null""",
			"""cb: {"code":"","found":true,"ok":true,"value":""}, null""",
			"""cb: {"code":"","found":false,"ok":true,"value":""}, null""",
		), host.events)
	}

	@Test
	fun databasePreparesOpensWritesQueriesRefreshesAndCloses() {
		val space = call(3, "production", "alice")
		assertEquals("true false 129", "${space.getBoolean("ok")} ${space.getBoolean("exists")} ${space.getString("spaceKey").length}")
		val opened = call(4, openPlan(space))
		assertEquals("""["instance-1","alice","2024-05-01"]""", opened.getJSONArray("metadata").toString())
		assertEquals("database_fts_unicode_unavailable", opened.getString("ftsUnicodeCode"))
		val handle = opened.getString("handle")
		assertEquals("database_already_open", call(4, openPlan(space)).getString("code"))

		assertTrue(call(8, plan("handle" to handle, "guard" to identity("alice"), "commands" to listOf(insert("1", "Work"), insert("2", "Home")))).getBoolean("ok"))
		val guarded = call(8, plan("handle" to handle, "guard" to identity("bob"), "commands" to listOf(insert("3", "Later"))))
		assertEquals("database_transaction_guard_failed guard", guarded.getString("code") + " " + guarded.getString("failureStage"))
		val failed = call(8, plan("handle" to handle, "guard" to command(""), "commands" to listOf(insert("3", "Later"), insert("4", "  "))))
		assertEquals("command 1 275 label_name", listOf("failureStage", "failureCommandIndex", "sqliteExtendedCode", "checkConstraint").joinToString(" ") { failed.get(it).toString() })
		val rows = call(7, plan("handle" to handle, "command" to command("SELECT id, name FROM label ORDER BY id")))
		assertEquals("""[["1","Work"],["2","Home"]]""", rows.getJSONArray("rows").toString())

		val profile = call(6, plan("handle" to handle, "identityCheck" to identity("alice"), "instanceQuery" to instance, "profileUpdate" to command("UPDATE space SET opened_at=?", "2024-06-01")))
		assertEquals("""["instance-1","alice","2024-06-01"]""", profile.getJSONArray("metadata").toString())
		assertTrue(call(5, handle).getBoolean("ok"))
		// Closed, the space opens again from its file.
		val reopened = call(4, openPlan(space, "existingOnly" to true))
		assertEquals("instance-1", reopened.getString("instanceId"))
		assertTrue(call(5, reopened.getString("handle")).getBoolean("ok"))
	}

	@Test
	fun openRefusesAnotherVersionAShortKeyAndAMissingFile() {
		val space = call(3, "production", "bob")
		val codes = listOf("schemaVersion" to 2, "cipherKey" to "AAAAAAAAAAAAAAAAAAAAAA==", "existingOnly" to true).map { call(4, openPlan(space, it)).getString("code") }
		assertEquals(listOf("schema_version_unsupported", "database_key_invalid", "database_not_found"), codes)
	}

	@Test
	fun capacityMeasuresTheFilesVolume() {
		val capacity = call(9)
		assertEquals("true statfs", "${capacity.getBoolean("ok")} ${capacity.getString("source")}")
		assertTrue(capacity.getLong("availableBytes") in 1..capacity.getLong("totalBytes"))
		assertTrue(capacity.getLong("measuredAt") > 0)
	}

	@Test
	fun usageListsADirectoryWithItsFileSizes() {
		val located = call(10, "locate", """{"environment":"production","identity":"alice"}""")
		assertTrue(located.getString("path").startsWith(File(host.app.noBackupFilesDir, "manyun-spaces/v1").path))
		File(host.app.filesDir, "usage").mkdirs()
		File(host.app.filesDir, "usage/a.txt").writeText("hello")
		File(host.app.filesDir, "usage/b.txt").writeText("hello world")
		val batch = call(10, "batch", """{"path":"usage"}""")
		val entries = batch.getJSONArray("entries").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
		assertEquals("a.txt file 5, b.txt file 11", entries.joinToString { "${it.getString("name")} ${it.getString("type")} ${it.getLong("bytes")}" })
		assertTrue(batch.getBoolean("done"))
		assertEquals("", call(10, "finish", "{}").getString("code"))
	}
}
