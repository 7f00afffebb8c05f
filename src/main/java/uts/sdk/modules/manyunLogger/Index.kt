/*
 * Top-level entry points that forward each call to LoggerNative. Crash reading and lifecycle
 * diagnostics get the application context, which !! requires to be non-null.
 */
package uts.sdk.modules.manyunLogger

import io.dcloud.uts.UTSAndroid

fun startLogUpload(json: String, callback: (String) -> Unit): String {
	return LoggerNative.start(json, callback)
}

fun cancelLogUpload(id: String) {
	LoggerNative.cancel(id)
}

fun readCrashReports(callback: (String) -> Unit) {
	LoggerNative.crashes(UTSAndroid.getAppContext()!!, callback)
}

fun configureNativeLifecycleDiagnostics(enabled: Boolean): String {
	return LoggerNative.configureLifecycle(UTSAndroid.getAppContext()!!, enabled)
}
