/*
 * Runs a JSON-in, JSON-out storage bridge over encrypted WCDB databases. perform takes an
 * operation name and a JSON payload, does the work on one background thread, and hands the encoded
 * JSON result back on the main thread. Callers are expected to run prepare first, which derives a
 * space directory from the environment and identity and returns a random key candidate. They then
 * call open with that space key and a 32-byte key, use profile, query and transaction with the
 * returned handle id, and finish with close. Schema creation, checks and rebuilds all run inside
 * one immediate transaction during open.
 */
package uts.sdk.modules.manyunStorage

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import com.tencent.wcdb.base.WCDBException
import com.tencent.wcdb.core.Database
import com.tencent.wcdb.core.Handle
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

internal object DatabaseNative {
    /**
     * One worker thread runs every operation in submission order, so the maps and flag below are
     * read and written without locks and two requests never overlap.
     */
    private val queue = Executors.newSingleThreadExecutor()
    /**
     * Completions are posted here, so callers receive every result on the main thread whatever the
     * outcome.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Maps a space key to its directory and is filled by prepare. open refuses keys not recorded
     * here, so prepare must run earlier in the same process.
     */
    private val spaces = mutableMapOf<String, File>()
    /**
     * Maps a handle id, a random UUID, to its open database. query, transaction, profile and close
     * look handles up here, and an unknown id fails with stale.
     */
    private val opened = mutableMapOf<String, Database>()
    /**
     * Maps a handle id to its space key. open scans these values to refuse a second open of a
     * space that still has a handle.
     */
    private val openedSpaces = mutableMapOf<String, String>()
    /**
     * Records that the pinyin dictionary has been configured, so it is set at most once per
     * process while tokenizers are still added to each database.
     */
    private var ftsConfigured = false

    @JvmStatic
    fun perform(context: Context, operation: String, payload: String, completion: (String) -> Unit) {
        // Timing is collected only when the app is debuggable. Otherwise every timestamp stays 0
        // and nothing is logged.
        val profile = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val submitted = if (profile) SystemClock.elapsedRealtime() else 0L
        queue.execute {
            val started = if (profile) SystemClock.elapsedRealtime() else 0L
            // Every outcome, including failures, becomes a JSONObject, so exceptions never reach
            // the caller, only an error code.
            val output = try {
                val input = JSONObject(payload)
                when (operation) {
                    "prepare" -> {
                        val environment = input.getString("environment")
                        val identity = input.getString("identity")
                        if (environment.isBlank() || identity.isBlank()) throw Failure("invalid_identity")
                        // The key is two SHA-256 hex digests joined by a slash, so the directory
                        // name holds no raw environment or identity text and is the same for the
                        // same pair.
                        val key = "${hash(environment)}/${hash(identity)}"
                        val directory = File(context.noBackupFilesDir, "manyun-spaces/v1/$key")
                        val database = File(directory, "database/account.db")
                        spaces[key] = directory
                        // The candidate is 32 random bytes, the size open requires. The raw bytes
                        // are zeroed once encoded, and nothing here stores the candidate.
                        val candidate = ByteArray(32).also { SecureRandom().nextBytes(it) }
                        val candidateKey = Base64.encodeToString(candidate, Base64.NO_WRAP)
                        candidate.fill(0)
                        // exists only reports whether database/account.db is already present under
                        // the space. instanceId here is a fresh UUID that is not read from any
                        // database.
                        result().put("spaceKey", key).put("directory", directory.absolutePath).put("exists", database.exists()).put("candidateKey", candidateKey).put("instanceId", UUID.randomUUID().toString())
                    }
                    "profile" -> refresh(input)
                    "open" -> open(input)
                    "close" -> {
                        val handle = input.getString("handle")
                        // An unknown handle is ignored, so closing twice still returns success.
                        opened[handle]?.close()
                        opened.remove(handle)
                        openedSpaces.remove(handle)
                        result()
                    }
                    "query" -> query(input)
                    "transaction" -> transaction(input)
                    else -> result("invalid_operation")
                }
            } catch (error: DiagnosticFailure) {
                // DiagnosticFailure wraps the real cause. The code is picked from that cause the
                // same way as in the plain catches below, and the stage and SQLite details are
                // then added.
                val code = when (val original = error.original) {
                    is Failure -> original.code
                    is LinkageError -> "wcdb_dependency_unavailable"
                    else -> "database_operation_failed"
                }
                result(code).put("failureStage", error.stage).apply {
                    // An index of -1 means no command was running, for example when the failure
                    // happened in the guard or at commit.
                    if (error.commandIndex >= 0) put("failureCommandIndex", error.commandIndex)
                    val original = error.original
                    // Only WCDB errors carry SQLite result codes, so other causes get only the
                    // code and stage.
                    if (original is WCDBException) {
                        put("sqliteCode", original.code.value())
                        original.extendCode()?.let { put("sqliteExtendedCode", it.value()) }
                        appendLabelFailureDiagnostic(this, error.failedCommand, original)
                    }
                    // A failed rollback is reported next to the original error rather than
                    // replacing it.
                    error.rollbackError?.let {
                        put("rollbackFailed", true)
                        if (it is WCDBException) {
                            put("rollbackSqliteCode", it.code.value())
                            it.extendCode()?.let { code -> put("rollbackSqliteExtendedCode", code.value()) }
                        }
                    }
                }
            } catch (error: Failure) {
                // A Failure's code is passed through unchanged, with ok set to false.
                result(error.code)
            } catch (error: LinkageError) {
                // LinkageError covers native WCDB classes or libraries failing to load or link at
                // run time.
                result("wcdb_dependency_unavailable")
            } catch (ignored: Exception) {
                result("database_operation_failed")
            }
            val finished = if (profile) SystemClock.elapsedRealtime() else 0L
            // Encoding happens on the main thread, so encodeMs measures output.toString there.
            // Example: submitted 1000, started 1005, finished 1020, posted 1023 gives queueMs=5,
            // workMs=15 and callbackWaitMs=3.
            main.post {
                val posted = if (profile) SystemClock.elapsedRealtime() else 0L
                val encoded = output.toString()
                if (profile) Log.d(
                    "ManyunDbTiming",
                    "operation=$operation queueMs=${started - submitted} workMs=${finished - started} callbackWaitMs=${posted - finished} encodeMs=${SystemClock.elapsedRealtime() - posted}"
                )
                completion(encoded)
            }
        }
    }

    /**
     * Adds fields only for commands starting with INSERT INTO label(. It describes the bound
     * parameters by count, text lengths and JSON types rather than their values, and any exception
     * while reading them just stops adding fields without changing the failure code.
     */
    private fun appendLabelFailureDiagnostic(
        result: JSONObject,
        failedCommand: JSONObject?,
        error: WCDBException
    ) {
        if (failedCommand == null || !failedCommand.optString("sql").startsWith("INSERT INTO label(")) return
        try {
            val parameters = failedCommand.getJSONArray("parameters")
            result.put("bindingParameterCount", parameters.length())
            result.put(
                "bindingTextLengths",
                (0 until parameters.length()).joinToString(",") { index ->
                    parameters.getString(index).length.toString()
                }
            )
            result.put(
                "bindingValueTypes",
                (0 until parameters.length()).joinToString(",") { index ->
                    when (val value = parameters.opt(index)) {
                        is String -> "string"
                        is Number -> "number"
                        is Boolean -> "boolean"
                        else -> if (value == JSONObject.NULL) "null" else "other"
                    }
                }
            )
            // Only parameters 0 and 5 are echoed, each cut to 64 characters, and only when they
            // look numeric. Example: "12" and "3" give "12,3", while "abc" at either position
            // becomes invalid.
            result.put(
                "bindingNumericTexts",
                listOf(0, 5).map { index ->
                    parameters.optString(index).take(64)
                }.joinToString(",") { value ->
                    if (value.matches(Regex("[0-9+\\.eE-]+"))) value else "invalid"
                }
            )
            // 275 is SQLITE_CONSTRAINT_CHECK; map the failed expression to a label column
            if (error.extendCode()?.value() != 275) return
            // Keys are the leading text of each CHECK expression as SQLite reports it. The first
            // key the reported expression starts with names the label column, and no match gives
            // unknown.
            val constraints = mapOf(
                "id>0 AND id<=2147483647" to "label_id",
                "length(trim(tenant_id))>0" to "label_tenant",
                "length(trim(owner_user_id))>0" to "label_owner",
                "length(trim(name))>0 AND length(name)<=64" to "label_name",
                "color IS NULL OR length(color)<=32" to "label_color",
                "typeof(sort_order)='integer' AND sort_order>=0 AND sort_order<=2147483647" to "label_sort"
            )
            val message = error.message() ?: ""
            // With an empty default, a message lacking the marker yields an empty expression,
            // which matches no key.
            val expression = message.substringAfter("CHECK constraint failed:", "").trim()
            result.put("checkConstraint", constraints.entries.firstOrNull { expression.startsWith(it.key) }?.value ?: "unknown")
        } catch (ignored: Exception) {}
    }

    /**
     * Runs one statement and steps it once. It returns the first column of the first row as a
     * Long, or null when there is no row, and binds every parameter as text at 1-based positions.
     * The tokenizer callback check is skipped for ROLLBACK so a rollback can still run after a
     * tokenizer failure. Example: SELECT 1 returns 1, and an INSERT returns null.
     */
    private fun execute(handle: Handle, sql: String, parameters: JSONArray = JSONArray()): Long? {
        if (!sql.trim().equals("ROLLBACK", true) && FtsUnicodeNative.callbackFailed()) throw Failure("database_fts_unicode_callback_failed")
        val statement = handle.preparedWithMainStatement(sql)
        try {
            for (index in 0 until parameters.length()) statement.bindText(parameters.getString(index), index + 1)
            statement.step()
            if (!sql.trim().equals("ROLLBACK", true) && FtsUnicodeNative.callbackFailed()) throw Failure("database_fts_unicode_callback_failed")
            return if (statement.isDone) null else statement.getLong(0)
        } finally {
            // Finalizing in finally releases the statement even when binding, stepping or the
            // callback check throws.
            statement.finalizeStatement()
        }
    }

    /**
     * The command object must have both sql and parameters keys; a missing key throws from
     * org.json and is reported as a generic or diagnostic failure.
     */
    private fun command(handle: Handle, input: JSONObject): Long? {
        return execute(handle, input.getString("sql"), input.getJSONArray("parameters"))
    }

    /**
     * Only SQL starting with SELECT, after leading whitespace and ignoring case, is accepted. Each
     * result row becomes an array of column texts, and the tokenizer callback is checked after
     * every step so a failed match stops the read.
     */
    private fun queryRows(handle: Handle, input: JSONObject): JSONArray {
        val sql = input.getString("sql").trimStart()
        if (!sql.startsWith("SELECT", true)) throw Failure("database_query_not_readonly")
        val statement = handle.preparedWithMainStatement(sql)
        try {
            val parameters = input.getJSONArray("parameters")
            for (index in 0 until parameters.length()) statement.bindText(parameters.getString(index), index + 1)
            val rows = JSONArray()
            while (true) {
                statement.step()
                if (FtsUnicodeNative.callbackFailed()) throw Failure("database_fts_unicode_callback_failed")
                if (statement.isDone) break
                val row = JSONArray()
                for (index in 0 until statement.getColumnCount()) row.put(statement.getText(index))
                rows.put(row)
            }
            return rows
        } finally {
            statement.finalizeStatement()
        }
    }

    private fun query(input: JSONObject): JSONObject {
        val database = opened[input.getString("handle")] ?: throw Failure("stale")
        try {
            // Passing false asks WCDB for a non-writer handle; it is closed whether or not the
            // read succeeds.
            val readHandle = database.getHandle(false)
            try {
                return result().put("rows", queryRows(readHandle, input.getJSONObject("command")))
            } finally {
                readHandle.close()
            }
        } catch (error: Throwable) {
            // Every error, including the read-only rejection, is wrapped with stage query, and its
            // code is still taken from the inner cause.
            throw DiagnosticFailure(error, "query")
        }
    }

    /**
     * Runs begin, guard, commands and commit in that order on one write handle. stage and
     * commandIndex track progress, so a failure reports where it happened and which command was
     * running.
     */
    private fun transaction(input: JSONObject): JSONObject {
        val database = opened[input.getString("handle")] ?: throw Failure("stale")
        val commands = input.getJSONArray("commands")
        // An empty command list is rejected before any handle is taken.
        if (commands.length() == 0) throw Failure("invalid_plan")
        val writeHandle = try {
            database.getHandle(true)
        } catch (error: Throwable) {
            throw DiagnosticFailure(error, "begin")
        }
        // Closes the write handle and returns the error to report. If close itself throws, the
        // close error is returned in place of the original one.
        fun closeAndFail(error: Throwable): Throwable {
            return try {
                writeHandle.close()
                error
            } catch (closeError: Throwable) {
                return closeError
            }
        }

        try {
            execute(writeHandle, "BEGIN IMMEDIATE")
        } catch (error: Throwable) {
            throw DiagnosticFailure(
                original = closeAndFail(error),
                stage = "begin"
            )
        }
        var stage = "guard"
        var commandIndex = -1
        var rollbackError: Throwable? = null
        try {
            val guard = input.getJSONObject("guard")
            // A guard with empty sql is skipped. Otherwise its first column must be exactly 1, for
            // example a count of matching rows; a 0 or no row aborts with
            // database_transaction_guard_failed.
            if (guard.getString("sql").isNotEmpty() && command(writeHandle, guard) != 1L) throw Failure("database_transaction_guard_failed")
            stage = "command"
            for (index in 0 until commands.length()) {
                commandIndex = index
                command(writeHandle, commands.getJSONObject(index))
            }
            // The index is reset so a COMMIT failure is not attributed to the last command.
            commandIndex = -1
            stage = "commit"
            execute(writeHandle, "COMMIT")
        } catch (error: Throwable) {
            try {
                // A rollback is tried for every failure, including a failed COMMIT, and its own
                // error is kept separately for the diagnostics.
                execute(writeHandle, "ROLLBACK")
            } catch (rollback: Throwable) {
                rollbackError = rollback
            }
            throw DiagnosticFailure(
                original = closeAndFail(error),
                stage = stage,
                commandIndex = commandIndex,
                rollbackError = rollbackError,
                failedCommand = if (stage == "command" && commandIndex >= 0) commands.optJSONObject(commandIndex) else null
            )
        }
        // The handle is closed only after COMMIT succeeds, and a close failure is still reported
        // under stage commit even though the data is already committed.
        try {
            writeHandle.close()
        } catch (error: Throwable) {
            throw DiagnosticFailure(error, "commit")
        }
        return result()
    }

    /**
     * Each check must yield exactly 1 in its first column, and an empty check list returns false.
     */
    private fun schemaValid(handle: Handle, input: JSONObject): Boolean {
        val checks = input.getJSONArray("schemaChecks")
        if (checks.length() == 0) return false
        for (index in 0 until checks.length()) {
            if (command(handle, checks.getJSONObject(index)) != 1L) return false
        }
        return true
    }

    /**
     * Proceeds only when allowRebuild is true and existingOnly is false. Every rebuild check and
     * the eligibility command must return 1, and both the drop list and the initialize list must
     * be non-empty. The method then drops, recreates the schema, seeds it, sets version 1 and
     * rechecks. It runs inside open's transaction, so any failure also rolls back the drops.
     */
    private fun rebuild(handle: Handle, input: JSONObject) {
        if (!input.optBoolean("allowRebuild") || input.optBoolean("existingOnly")) throw Failure("schema_mismatch")
        val rebuildChecks = input.getJSONArray("rebuildChecks")
        if (rebuildChecks.length() == 0) throw Failure("schema_rebuild_not_allowed")
        for (index in 0 until rebuildChecks.length()) {
            if (command(handle, rebuildChecks.getJSONObject(index)) != 1L) throw Failure("schema_rebuild_not_allowed")
        }
        if (command(handle, input.getJSONObject("rebuildEligibility")) != 1L) throw Failure("schema_rebuild_not_allowed")
        val drops = input.getJSONArray("rebuildDrop")
        val seed = input.getJSONArray("initialize")
        if (drops.length() == 0 || seed.length() == 0) throw Failure("schema_rebuild_not_allowed")
        for (index in 0 until drops.length()) execute(handle, drops.getString(index))
        val schema = input.getJSONArray("schema")
        for (index in 0 until schema.length()) execute(handle, schema.getString(index))
        for (index in 0 until seed.length()) command(handle, seed.getJSONObject(index))
        execute(handle, "PRAGMA user_version = 1")
        if (!schemaValid(handle, input)) throw Failure("schema_mismatch")
    }

    /**
     * The identity check must return 1, the profile update runs only when its sql is non-empty,
     * and the first row of the instance query is returned. Its first column is the instance id and
     * must not be blank.
     */
    private fun profile(handle: Handle, input: JSONObject): JSONArray {
        if (command(handle, input.getJSONObject("identityCheck")) != 1L) throw Failure("space_identity_mismatch")
        val update = input.getJSONObject("profileUpdate")
        if (update.getString("sql").isNotEmpty()) command(handle, update)
        val query = input.getJSONObject("instanceQuery")
        val statement = handle.preparedWithMainStatement(query.getString("sql"))
        try {
            val parameters = query.getJSONArray("parameters")
            for (index in 0 until parameters.length()) statement.bindText(parameters.getString(index), index + 1)
            statement.step()
            if (statement.isDone) throw Failure("space_instance_missing")
            val row = JSONArray()
            for (index in 0 until statement.getColumnCount()) row.put(statement.getText(index))
            if (row.getString(0).isBlank()) throw Failure("space_instance_missing")
            return row
        } finally {
            statement.finalizeStatement()
        }
    }

    /**
     * Runs profile in its own immediate transaction. Rollback errors are swallowed so the original
     * error propagates, and the handle is closed in finally.
     */
    private fun refresh(input: JSONObject): JSONObject {
        val database = opened[input.getString("handle")] ?: throw Failure("stale")
        val writeHandle = database.getHandle(true)
        try {
            execute(writeHandle, "BEGIN IMMEDIATE")
            try {
                val row = profile(writeHandle, input)
                execute(writeHandle, "COMMIT")
                return result().put("metadata", row).put("instanceId", row.getString(0))
            } catch (error: Throwable) {
                try { execute(writeHandle, "ROLLBACK") } catch (ignored: Throwable) {}
                throw error
            }
        } finally {
            writeHandle.close()
        }
    }

    private fun open(input: JSONObject): JSONObject {
        val spaceKey = input.getString("spaceKey")
        val directory = spaces[spaceKey] ?: throw Failure("space_not_prepared")
        // This linear scan over open handles blocks a second open of the same space until that
        // handle is closed.
        if (spaceKey in openedSpaces.values) throw Failure("database_already_open")
        val schemaVersion = input.getInt("schemaVersion")
        if (schemaVersion != 1) throw Failure("schema_version_unsupported")
        val existingOnly = input.optBoolean("existingOnly")
        val databaseFile = File(directory, "database/account.db")
        if (existingOnly && !databaseFile.isFile) throw Failure("database_not_found")
        // The key bytes are zeroed on every exit: explicitly on size or directory failures, and
        // otherwise in the finally after setCipherKey.
        val key = Base64.decode(input.getString("cipherKey"), Base64.NO_WRAP)
        if (key.size != 32) {
            key.fill(0)
            throw Failure("database_key_invalid")
        }
        val databaseDirectory = File(directory, "database")
        if (!databaseDirectory.isDirectory && !databaseDirectory.mkdirs()) {
            key.fill(0)
            throw Failure("space_create_failed")
        }
        // The files, cache and temp directories are created beside the database directory so the
        // space exists in full before the database is opened.
        for (child in listOf("files", "cache", "temp")) {
            val childDirectory = File(directory, child)
            if (!childDirectory.isDirectory && !childDirectory.mkdirs()) {
                key.fill(0)
                throw Failure("space_create_failed")
            }
        }
        val database = Database(databaseFile.absolutePath)
        try {
            try {
                database.setCipherKey(key)
            } finally {
                key.fill(0)
            }
            val fts = FtsUnicodeNative.install()
            // The pinyin dictionary is configured on the Database class once per process, while
            // the tokenizers are added to each database.
            if (fts && !ftsConfigured) {
                Database.configPinyinDict(FtsDictionary.entries)
                ftsConfigured = true
            }
            if (fts) {
                database.addTokenizer("wcdb_verbatim")
                database.addTokenizer("wcdb_pinyin")
            }
            // canOpen is checked only after the key and tokenizers are set, so a wrong key or
            // missing tokenizer shows up here as database_open_failed.
            if (!database.canOpen()) throw Failure("database_open_failed")
            lateinit var metadataRead: JSONArray
            val handle = database.getHandle(true)
            try {
                // Without the custom tokenizers, existing FTS tables using them cannot be served
                if (!fts) {
                    val fts5Objects = execute(
                        handle,
                        "SELECT count(*) FROM sqlite_master WHERE type='table' AND lower(sql) LIKE '%using fts5%' AND (lower(sql) LIKE '%wcdb_verbatim%' OR lower(sql) LIKE '%wcdb_pinyin%')"
                    ) ?: 0L
                    if (fts5Objects > 0L) throw Failure("database_fts_unicode_unavailable")
                }
                // Schema creation or checks, any rebuild and the profile read share one immediate
                // transaction, so any failure leaves the file as it was.
                execute(handle, "BEGIN IMMEDIATE")
                try {
                    val userVersion = execute(handle, "PRAGMA user_version") ?: throw Failure("schema_read_failed")
                    // A user_version of 0 means the database is treated as fresh, which is
                    // accepted only with no user objects. Example: a version-0 file that already
                    // holds a table fails with schema_unrecognized.
                    if (userVersion == 0L) {
                        if (existingOnly) throw Failure("database_uninitialized")
                        val objectCount = execute(handle, "SELECT count(*) FROM sqlite_master WHERE name NOT LIKE 'sqlite_%'")
                        if (objectCount != 0L) throw Failure("schema_unrecognized")
                        val schema = input.getJSONArray("schema")
                        for (index in 0 until schema.length()) execute(handle, schema.getString(index))
                        val initialize = input.getJSONArray("initialize")
                        for (index in 0 until initialize.length()) command(handle, initialize.getJSONObject(index))
                        execute(handle, "PRAGMA user_version = 1")
                        if (!schemaValid(handle, input)) throw Failure("schema_mismatch")
                    } else {
                        // schemaVersion is already forced to 1, so an existing database at any
                        // other version is refused.
                        if (userVersion != schemaVersion.toLong()) throw Failure("schema_version_unsupported")
                        if (!schemaValid(handle, input)) rebuild(handle, input)
                    }
                    metadataRead = profile(handle, input)
                    execute(handle, "COMMIT")
                } catch (error: Throwable) {
                    try { execute(handle, "ROLLBACK") } catch (ignored: Throwable) {}
                    throw error
                }
            } catch (error: Throwable) {
                handle.close()
                throw error
            }
            // The setup handle is closed before registering; later operations take new handles
            // from the same Database.
            handle.close()
            val handleId = UUID.randomUUID().toString()
            opened[handleId] = database
            openedSpaces[handleId] = spaceKey
            return result().put("spaceKey", spaceKey).put("directory", directory.absolutePath).put("handle", handleId).put("instanceId", metadataRead.getString(0)).put("metadata", metadataRead).put("ftsUnicodeCode", FtsUnicodeNative.diagnosticCode)
        } catch (error: Throwable) {
            // Any failure closes the database, so nothing is registered half-open.
            try { database.close() } catch (ignored: Throwable) {}
            throw error
        }
    }

    /**
     * Every response has the same keys with empty defaults. ok is true only for an empty code, and
     * callers overwrite fields with put.
     */
    private fun result(code: String = ""): JSONObject {
        return JSONObject().put("ok", code.isEmpty()).put("code", code).put("spaceKey", "").put("directory", "").put("exists", false).put("candidateKey", "").put("instanceId", "").put("handle", "").put("metadata", JSONArray()).put("rows", JSONArray())
    }

    /**
     * Returns the lowercase hex of SHA-256 over the string's UTF-8 bytes, two digits per byte, so
     * the result is always 64 characters.
     */
    fun hash(value: String): String {
        return MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Carries the failing stage together with an optional command index, rollback error and the
     * command JSON used for label diagnostics.
     */
    private class DiagnosticFailure(
        val original: Throwable,
        val stage: String,
        val commandIndex: Int = -1,
        val rollbackError: Throwable? = null,
        val failedCommand: JSONObject? = null
    ) : Exception()
    /**
     * Carries a code that perform returns verbatim as the result's code.
     */
    private class Failure(val code: String) : Exception()
}
