package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Database result returned to UTS-facing code. Failure, binding, rollback
 * and full-text search details are nullable and default to null.
 */
open class DatabaseResult (
	@JsonNotNull
	open var ok: Boolean = false,
	@JsonNotNull
	open var code: String,
	@JsonNotNull
	open var spaceKey: String,
	@JsonNotNull
	open var directory: String,
	@JsonNotNull
	open var exists: Boolean = false,
	@JsonNotNull
	open var candidateKey: String,
	@JsonNotNull
	open var instanceId: String,
	@JsonNotNull
	open var handle: String,
	@JsonNotNull
	open var metadata: UTSArray<String>,
	@JsonNotNull
	open var rows: UTSArray<UTSArray<String>>,
	open var failureStage: String? = null,
	open var failureCommandIndex: Number? = null,
	open var sqliteCode: Number? = null,
	open var sqliteExtendedCode: Number? = null,
	open var checkConstraint: String? = null,
	open var bindingParameterCount: Number? = null,
	open var bindingTextLengths: String? = null,
	open var bindingValueTypes: String? = null,
	open var bindingNumericTexts: String? = null,
	open var rollbackFailed: Boolean? = null,
	open var rollbackSqliteCode: Number? = null,
	open var rollbackSqliteExtendedCode: Number? = null,
	open var ftsUnicodeCode: String? = null,
) : UTSObject() {
}
