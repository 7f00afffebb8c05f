package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 数据库命令
 */
open class DatabaseCommand(
	/**
	 * SQL 语句
	 */
	@JsonNotNull
	var sql: String,
	/**
	 * SQL 参数数组
	 */
	@JsonNotNull
	var parameters: UTSArray<String>
) : UTSObject()
