/*
 * Holds the parsed reply of one secure store operation; all four fields are marked JsonNotNull.
 */
package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SecureResult (
	@JsonNotNull
	var ok: Boolean = false,
	@JsonNotNull
	var found: Boolean = false,
	@JsonNotNull
	var value: String,
	@JsonNotNull
	var code: String
) : UTSObject()
