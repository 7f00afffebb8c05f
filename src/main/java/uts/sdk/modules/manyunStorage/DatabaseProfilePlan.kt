package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 数据库 Profile 计划对象
 */
open class DatabaseProfilePlan(
	@JsonNotNull
	var handle: String,
	@JsonNotNull
	var identityCheck: DatabaseCommand,
	@JsonNotNull
	var instanceQuery: DatabaseCommand,
	@JsonNotNull
	var profileUpdate: DatabaseCommand
) : UTSObject()
