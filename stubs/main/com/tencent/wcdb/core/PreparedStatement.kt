// Stand-in for WCDB's com.tencent.wcdb.core.PreparedStatement (Tencent WCDB; its native library is
// Android-only): one SQLite statement through sqlite-jdbc, bound with text and stepped row by row.
package com.tencent.wcdb.core

import com.tencent.wcdb.base.WCDBException
import java.sql.ResultSet

class PreparedStatement internal constructor(private val statement: java.sql.PreparedStatement) {
	private var rows: ResultSet? = null
	private var started = false

	/** True once a step found no further row; at once for a statement that gives no rows. */
	var isDone = false
		private set

	/** index is 1-based, as in SQLite. */
	fun bindText(value: String, index: Int) {
		WCDBException.wrap { statement.setString(index, value) }
	}

	fun step() {
		WCDBException.wrap {
			if (!started) {
				started = true
				rows = if (statement.execute()) statement.resultSet else null
			}
			isDone = rows?.next() != true
		}
	}

	/** Columns are 0-based; with no current row the value is 0, as SQLite gives. */
	fun getLong(index: Int): Long = WCDBException.wrap { rows?.getLong(index + 1) ?: 0L }

	/** Columns are 0-based; NULL or no current row gives "". */
	fun getText(index: Int): String = WCDBException.wrap { rows?.getString(index + 1) ?: "" }

	fun getColumnCount(): Int = WCDBException.wrap { rows?.metaData?.columnCount ?: 0 }

	fun finalizeStatement() {
		WCDBException.wrap { statement.close() }
	}
}
