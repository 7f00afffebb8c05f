package com.manyun.diagnostics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ViewTreeObserver

/**
 * Logs, for each resumed activity, the time from resume to its window's first pre-draw. Found by
 * LoggerNative through reflection: configure(Context, Boolean) is called as a static method.
 */
object PreDrawProbe {
	private var callbacks: Application.ActivityLifecycleCallbacks? = null

	@JvmStatic
	@Synchronized
	fun configure(context: Context, enabled: Boolean): String {
		val app = context.applicationContext as Application
		callbacks?.let { app.unregisterActivityLifecycleCallbacks(it) }
		callbacks = null
		if (!enabled) return "disabled"
		callbacks = Callbacks().also { app.registerActivityLifecycleCallbacks(it) }
		return "enabled"
	}

	private class Callbacks : Application.ActivityLifecycleCallbacks {
		override fun onActivityResumed(activity: Activity) {
			val resumed = SystemClock.uptimeMillis()
			val view = activity.window.decorView
			view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
				override fun onPreDraw(): Boolean {
					view.viewTreeObserver.removeOnPreDrawListener(this)
					Log.i("PreDrawProbe", "${activity.javaClass.simpleName} first pre-draw ${SystemClock.uptimeMillis() - resumed} ms after resume")
					return true
				}
			})
		}

		override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
		override fun onActivityStarted(activity: Activity) {}
		override fun onActivityPaused(activity: Activity) {}
		override fun onActivityStopped(activity: Activity) {}
		override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
		override fun onActivityDestroyed(activity: Activity) {}
	}
}
