// Stand-in for WCDB's com.tencent.wcdb.base.WCDBException (Tencent WCDB; its native library is
// Android-only): an SQLite error as sqlite-jdbc reports it, with SQLite's primary result code, its
// extended result code and its message.
package com.tencent.wcdb.base

import java.sql.SQLException
import org.sqlite.SQLiteErrorCode
import org.sqlite.SQLiteException

class WCDBException(primary: Int, private val extended: Int?, private val text: String) : RuntimeException(text) {
	val code = Code(primary)

	fun extendCode(): ExtendCode? = extended?.let { ExtendCode(it) }

	fun message(): String = text

	class Code(private val value: Int) {
		fun value(): Int = value
	}

	class ExtendCode(private val value: Int) {
		fun value(): Int = value
	}

	companion object {
		private const val SQLITE_MISUSE = 21

		/** Runs a JDBC call and turns its SQLException into a WCDBException. */
		internal fun <T> wrap(call: () -> T): T {
			try {
				return call()
			} catch (error: SQLException) {
				throw from(error)
			}
		}

		private fun from(error: SQLException): WCDBException {
			val message = error.message ?: ""
			// sqlite-jdbc's own errors (such as a closed connection) carry no SQLite code: misuse.
			val result = (error as? SQLiteException)?.resultCode ?: return WCDBException(SQLITE_MISUSE, null, message)
			// sqlite-jdbc writes "<code> (<SQLite message>)", or "<code>:<number> (<SQLite message>)"
			// for a code it does not name.
			var rest = message.removePrefix(result.toString())
			var extended = result.code
			if (result == SQLiteErrorCode.UNKNOWN_ERROR) {
				extended = rest.removePrefix(":").substringBefore(" ").toIntOrNull() ?: 1
				rest = rest.substringAfter(" ", "")
			}
			return WCDBException(extended and 0xff, extended, rest.trim().removePrefix("(").removeSuffix(")"))
		}
	}
}
