// Stand-in for the app runtime's io.dcloud.uts Android API (host program, not rebuilt): the host
// runner sets the app context and activity; only the members the modules call are here.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.File

object UTSAndroid {
	var context: Context? = null
	var activity: Activity? = null
	/** Set by the host: asks the user for permissions and answers (all granted, granted list). */
	var permissionRequester: ((Activity, List<String>, (Boolean, List<String>) -> Unit) -> Unit)? = null
	private val activityResultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()

	fun getAppContext(): Context? = context

	fun getUniActivity(): Activity? = activity

	/** A relative path resolves against the app's files dir; an absolute one is kept. */
	fun convert2AbsFullPath(path: String): String {
		if (path.startsWith("/")) return path
		return File((context ?: return "").filesDir, path).absolutePath
	}

	fun requestSystemPermission(
		activity: Activity,
		permissions: UTSArray<String>,
		success: (Boolean, UTSArray<String>) -> Unit,
		fail: (Boolean, UTSArray<String>) -> Unit,
	) {
		val requester = permissionRequester ?: return fail(true, permissions)
		requester(activity, permissions) { all, granted ->
			val list = UTSArray<String>().apply { addAll(granted) }
			if (granted.isEmpty()) fail(true, permissions) else success(all, list)
		}
	}

	fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
		activityResultListeners.add(listener)
	}

	fun offAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
		activityResultListeners.remove(listener)
	}

	/** Called by the host activity's onActivityResult. */
	fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		activityResultListeners.toList().forEach { it(requestCode, resultCode, data) }
	}
}
