// Stand-in for WCDB's com.tencent.wcdb.core.Handle (Tencent WCDB; its native library is
// Android-only): one sqlite-jdbc connection in autocommit mode, so the SQL it runs (BEGIN, COMMIT,
// ROLLBACK) controls transactions.
package com.tencent.wcdb.core

import com.tencent.wcdb.base.WCDBException
import java.sql.Connection

class Handle internal constructor(private val database: Database, private val connection: Connection) : AutoCloseable {
	private var mainStatement: PreparedStatement? = null

	/** Prepares sql as the handle's main statement; a main statement prepared before is finalized. */
	fun preparedWithMainStatement(sql: String): PreparedStatement {
		mainStatement?.finalizeStatement()
		return PreparedStatement(WCDBException.wrap { connection.prepareStatement(sql) }).also { mainStatement = it }
	}

	override fun close() {
		database.release(this)
		WCDBException.wrap { connection.close() }
	}
}
