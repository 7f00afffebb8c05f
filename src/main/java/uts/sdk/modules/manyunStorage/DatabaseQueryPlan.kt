package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 数据库查询计划对象
 */
open class DatabaseQueryPlan(
	@JsonNotNull
	var handle: String,
	@JsonNotNull
	var command: DatabaseCommand
) : UTSObject()
