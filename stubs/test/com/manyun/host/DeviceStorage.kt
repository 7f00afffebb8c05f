// Stand-in for the device's storage volume figures (Robolectric's StatFs reports zeros): registers
// the real disk's size and free space, in ShadowStatFs blocks, for the app's files dir.
package com.manyun.host

import android.content.Context
import org.robolectric.shadows.ShadowStatFs

object DeviceStorage {
	@JvmStatic
	fun register(context: Context) {
		val directory = context.filesDir
		// Capped at Int.MAX_VALUE blocks; a device's StatFs gives uncapped long counts.
		fun blocks(bytes: Long): Int = (bytes / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
		ShadowStatFs.registerStats(directory, blocks(directory.totalSpace), blocks(directory.freeSpace), blocks(directory.usableSpace))
	}
}
