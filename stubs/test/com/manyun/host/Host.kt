// The host runner's core: a stand-in for the app runtime that loads the modules (host program, not
// rebuilt), run under Robolectric (the Android host). It starts the app with the project's
// manifest, shows the host activity, registers every module, calls the bridge, records every
// callback, and acts for the user and the device. No job's logic lives here.
package com.manyun.host

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.generated.StaticUTSAutoRegister
import java.io.File
import java.security.cert.CertificateFactory
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The runtime's page: one EditText, and activity results handed to the runtime's listeners. */
class HostActivity : Activity() {
	lateinit var input: EditText

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		input = EditText(this)
		setContentView(input)
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
	}
}

class Host(private val print: (String) -> Unit = {}) {
	val app = RuntimeEnvironment.getApplication()
	val activity: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
	val element = UniElement(activity.input)
	/** Every callback call, in order, as "name: arguments". */
	val events = mutableListOf<String>()
	/** Each callback's last result, by callback name (the "\$result:NAME.FIELD" marker reads it). */
	val results = mutableMapOf<String, Any?>()
	/** What the user answers to the next permission prompt. */
	var grantOnPrompt = false

	init {
		// The device's part: the Android Keystore and the storage volume figures.
		AndroidKeyStoreStandIn.install()
		DeviceStorage.register(app)
		UTSAndroid.context = app
		UTSAndroid.activity = activity
		UTSAndroid.permissionRequester = { _, permissions, answer ->
			if (grantOnPrompt) shadowOf(app).grantPermissions(*permissions.toTypedArray()) else shadowOf(app).denyPermissions(*permissions.toTypedArray())
			answer(grantOnPrompt, if (grantOnPrompt) permissions else listOf())
		}
		StaticUTSAutoRegister.registerAll()
	}

	/** A script callback: usable as a UTSCallback and as the (res, err) function of promise methods. */
	inner class Callback(val name: String) : UTSCallback(), (Any?, Any?) -> Unit {
		override fun invoke(vararg args: Any?): Any? {
			results[name] = args.firstOrNull()
			record("$name: " + args.joinToString(", ") { Values.show(it) })
			return null
		}

		override fun invoke(res: Any?, err: Any?) {
			results[name] = res
			record("$name: " + Values.show(res) + ", " + Values.show(err))
		}
	}

	private fun record(line: String) {
		synchronized(events) { events.add(line) }
		print(line)
	}

	/** The value the last call returned (a calls file names it "$last", e.g. an upload id to abort). */
	var last: Any? = null

	fun call(module: String, methodId: Number, vararg args: Any?): Any? = UTSBridge.callUTSMethod(module, methodId, arrayOf(*args)).also { last = it }

	/** Runs the main looper and lets background work finish: until `done` holds, or without `done` until quiet for a while. */
	fun settle(timeoutMs: Long = 10_000, done: (() -> Boolean)? = null) {
		val end = System.currentTimeMillis() + timeoutMs
		var quietSince = System.currentTimeMillis()
		var seen = events.size
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			if (done?.invoke() == true) return
			if (events.size != seen) {
				seen = events.size
				quietSince = System.currentTimeMillis()
			} else if (done == null && System.currentTimeMillis() - quietSince > 500) {
				return
			}
			Thread.sleep(20)
		}
	}

	/** Settles until `count` callback calls have arrived in all. */
	fun awaitEvents(count: Int, timeoutMs: Long = 10_000): List<String> {
		settle(timeoutMs) { events.size >= count }
		return events.toList()
	}

	/** Answers the document picker: with a file URI, or cancels it when `file` is null. */
	fun pick(file: File?) {
		val request = shadowOf(activity).nextStartedActivityForResult
		shadowOf(activity).receiveResult(request.intent, if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, file?.let { Intent().setData(Uri.fromFile(it)) })
	}

	/** Posts a notification, as another part of the app would. */
	fun notify(id: Int, title: String) {
		val manager = app.getSystemService(NotificationManager::class.java)!!
		manager.createNotificationChannel(NotificationChannel("host", "Host", NotificationManager.IMPORTANCE_DEFAULT))
		manager.notify(id, Notification.Builder(app, "host").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).build())
	}

	/** Gives the installed app the signing certificate in `certificate`. */
	fun sign(certificate: File) {
		shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
			arrayOf(Signature(CertificateFactory.getInstance("X.509").generateCertificate(certificate.inputStream()).encoded))
	}

	/** Advances the clock by `ms`, running what falls due. */
	fun advance(ms: Long) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
	}
}
