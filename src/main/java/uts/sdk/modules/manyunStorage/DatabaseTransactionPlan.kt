package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Native transaction entry: a guard command and the commands to run
 * against the given handle.
 */
open class DatabaseTransactionPlan (
	@JsonNotNull
	open var handle: String,
	@JsonNotNull
	open var guard: DatabaseCommand,
	@JsonNotNull
	open var commands: UTSArray<DatabaseCommand>,
) : UTSObject() {
}
