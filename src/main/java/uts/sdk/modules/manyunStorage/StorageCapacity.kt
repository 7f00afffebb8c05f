package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Size of the volume holding the app's files; source names how it was measured ("unknown" when it
 * was not) and measuredAt is when, in milliseconds since the epoch.
 */
open class StorageCapacity (
	@JsonNotNull
	var ok: Boolean = false,
	@JsonNotNull
	var code: String,
	@JsonNotNull
	var totalBytes: Number,
	@JsonNotNull
	var availableBytes: Number,
	@JsonNotNull
	var source: String,
	@JsonNotNull
	var measuredAt: Number
) : UTSObject()
