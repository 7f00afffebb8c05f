// Stand-in for WCDB's com.tencent.wcdb.core.Database (Tencent WCDB; its native library is
// Android-only and cannot load on this JVM): hands on to SQLite through org.xerial:sqlite-jdbc, one
// connection per handle. It stores plain SQLite: SQLCipher is not served for this JVM, so
// setCipherKey keeps the key and nothing is encrypted. addTokenizer and configPinyinDict keep what
// they are given (no FTS tokenizer is registered with SQLite).
package com.tencent.wcdb.core

import com.tencent.wcdb.base.WCDBException
import org.sqlite.SQLiteConfig

class Database(private val path: String) {
	private var cipherKey: ByteArray? = null
	private val tokenizers = mutableListOf<String>()
	private val handles = mutableSetOf<Handle>()

	/** Keeps a copy: the caller may clear its array afterwards. */
	fun setCipherKey(key: ByteArray) {
		cipherKey = key.copyOf()
	}

	fun addTokenizer(name: String) {
		tokenizers.add(name)
	}

	/** Opens the file (created when missing) and reads its schema. */
	fun canOpen(): Boolean {
		return try {
			getHandle(true).use { handle ->
				val statement = handle.preparedWithMainStatement("SELECT count(*) FROM sqlite_master")
				try {
					statement.step()
				} finally {
					statement.finalizeStatement()
				}
			}
			true
		} catch (error: WCDBException) {
			false
		}
	}

	/** A read handle (write false) opens the file read-only. */
	fun getHandle(write: Boolean): Handle {
		val config = SQLiteConfig().apply { setReadOnly(!write) }
		val connection = WCDBException.wrap { config.createConnection("jdbc:sqlite:$path") }
		return Handle(this, connection).also { synchronized(handles) { handles.add(it) } }
	}

	internal fun release(handle: Handle) {
		synchronized(handles) { handles.remove(handle) }
	}

	/** Closes every handle still open. */
	fun close() {
		synchronized(handles) { handles.toList() }.forEach { it.close() }
	}

	companion object {
		private var pinyinDict: Map<String, List<String>> = emptyMap()

		@JvmStatic
		fun configPinyinDict(dict: Map<String, List<String>>) {
			pinyinDict = dict
		}
	}
}
