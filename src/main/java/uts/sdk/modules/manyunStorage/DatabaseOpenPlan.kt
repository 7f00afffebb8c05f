package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 数据库打开计划对象
 */
open class DatabaseOpenPlan(
	/**
	 * 空间密钥
	 */
	@JsonNotNull
	var spaceKey: String,
	/**
	 * 数据库加密密钥
	 */
	@JsonNotNull
	var cipherKey: String,
	/**
	 * 是否仅打开已存在的数据库
	 */
	@JsonNotNull
	var existingOnly: Boolean = false,
	/**
	 * 当前目标架构版本
	 */
	@JsonNotNull
	var schemaVersion: Number,
	/**
	 * 建表语句
	 */
	@JsonNotNull
	var schema: UTSArray<String>,
	/**
	 * 新建数据库时执行的初始化命令
	 */
	@JsonNotNull
	var initialize: UTSArray<DatabaseCommand>,
	/**
	 * 检查数据库是否满足当前架构要求的命令
	 */
	@JsonNotNull
	var schemaChecks: UTSArray<DatabaseCommand>,
	@JsonNotNull
	var allowRebuild: Boolean = false,
	/**
	 * 检查现有数据库能否安全重建的命令
	 */
	@JsonNotNull
	var rebuildChecks: UTSArray<DatabaseCommand>,
	/**
	 * 读取现有数据库是否允许安全重建的命令
	 */
	@JsonNotNull
	var rebuildEligibility: DatabaseCommand,
	/**
	 * 重建时删除旧库对象的语句
	 */
	@JsonNotNull
	var rebuildDrop: UTSArray<String>,
	/**
	 * 检查数据库身份的命令
	 */
	@JsonNotNull
	var identityCheck: DatabaseCommand,
	/**
	 * 读取实例信息的命令
	 */
	@JsonNotNull
	var instanceQuery: DatabaseCommand,
	/**
	 * 更新 Profile 的命令
	 */
	@JsonNotNull
	var profileUpdate: DatabaseCommand
) : UTSObject()
