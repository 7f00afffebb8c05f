package com.manyun

import com.manyun.host.Host
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
	private fun error(host: Host, module: String, methodId: Int, vararg args: Any?): String? =
		try {
			host.call(module, methodId, *args)
			null
		} catch (error: UTSError) {
			error.message
		}

	@Test
	fun wrongArgumentCountAndUnknownMethodThrow() {
		val host = Host()
		// The logger counts every argument; the storage module leaves out its (res, err) callback.
		assertEquals("cancelLogUpload parameters length error, got 2 parameters", error(host, "manyun-logger", 1, "a", "b"))
		assertEquals("methodId 7 not found in module manyun-logger", error(host, "manyun-logger", 7))
		assertEquals("secureRead parameters length error, got 0 parameters", error(host, "manyun-storage", 0, host.Callback("cb")))
		assertEquals("methodId 11 not found in module manyun-storage", error(host, "manyun-storage", 11, host.Callback("cb")))
	}
}
