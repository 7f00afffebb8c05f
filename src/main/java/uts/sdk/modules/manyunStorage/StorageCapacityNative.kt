package uts.sdk.modules.manyunStorage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import java.util.concurrent.Executors
import org.json.JSONObject

object StorageCapacityNative {
	private val worker = Executors.newSingleThreadExecutor()
	private val main = Handler(Looper.getMainLooper())

	/** Measures the volume holding the files dir off the main thread; answers on the main thread. */
	@JvmStatic
	fun query(context: Context, callback: (String) -> Unit) {
		worker.execute {
			val result = try {
				val stats = StatFs(context.filesDir.absolutePath)
				// A volume of zero bytes is no measurement.
				if (stats.totalBytes <= 0L) capacity("capacity_statfs_empty", 0L, 0L, "unknown", 0L)
				else capacity("", stats.totalBytes, stats.availableBytes, "statfs", System.currentTimeMillis())
			} catch (error: Exception) {
				capacity("capacity_statfs_failed", 0L, 0L, "unknown", 0L)
			}
			main.post { callback(result.toString()) }
		}
	}

	private fun capacity(code: String, total: Long, available: Long, source: String, measuredAt: Long): JSONObject {
		return JSONObject().put("ok", code.isEmpty()).put("code", code).put("totalBytes", total).put("availableBytes", available).put("source", source).put("measuredAt", measuredAt)
	}
}
