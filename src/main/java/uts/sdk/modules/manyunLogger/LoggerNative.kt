/*
 * Uploads signed log bodies over HTTPS and reads recent crash and ANR exit records, all on one
 * background thread, posting JSON result strings to the main thread. start registers a Work under
 * a random id, validates the job, builds and signs the request, then sends it. cancel marks that
 * shared Work and disconnects it; the upload checks the mark between steps. configureLifecycle
 * runs synchronously on the caller's thread.
 */
package uts.sdk.modules.manyunLogger

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused", "FunctionName")
object LoggerNative {
	/**
	 * A single thread runs uploads and crash reads one at a time in submission order, so a crash
	 * read waits behind any running upload.
	 */
	private val worker = Executors.newSingleThreadExecutor()
	private val main = Handler(Looper.getMainLooper())
	/**
	 * Holds only unfinished uploads. The entry is removed in finally, after which cancel for that
	 * id does nothing.
	 */
	private val tasks = ConcurrentHashMap<String, Work>()

	/**
	 * Returns the id before any work runs. The callback later gets, for example,
	 * {"status":200,"code":"","encodeMs":3}.
	 */
	fun start(json: String, callback: (String) -> Unit): String {
		val id = UUID.randomUUID().toString()
		val work = Work()
		tasks[id] = work
		worker.execute {
			var status = 0
			var errorCode = "upload_failed"
			var encodeMs = 0L
			try {
				val job = JSONObject(json)
				val endpoint = job.getString("endpoint")
				val project = job.getString("project")
				val logstore = job.getString("logstore")
				// Any failed require or missing key throws and is reported as upload_failed with
				// status 0.
				require(Regex("[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.(?:aliyuncs\\.com|aliyuncs\\.com\\.cn)").matches(endpoint))
				require(Regex("[a-z0-9][a-z0-9_-]{0,62}").matches(project))
				require(Regex("[a-z0-9][a-z0-9_-]{0,62}").matches(logstore))
				// A cancelled upload leaves through the failure path and is reported as "cancelled" below
				if (work.cancelled) throw IllegalStateException("cancelled")
				val encodeStart = SystemClock.elapsedRealtime()
				// fieldsJson wins when both keys exist. encodeMs times either the encoding or the
				// Base64 decode.
				val body =
					if (job.has("fieldsJson")) LogBodyCodec.encode(job.getString("fieldsJson")) else Base64.decode(job.getString("rawBase64"), Base64.NO_WRAP)
				encodeMs = SystemClock.elapsedRealtime() - encodeStart
				require(body.size <= 1024 * 1024)
				val md5 = MessageDigest.getInstance("MD5").digest(body)
					.joinToString("") { String.format("%02X", it.toInt() and 255) }
				val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply {
					timeZone = TimeZone.getTimeZone("GMT")
				}.format(Date())
				val resource = "/logstores/$logstore/shards/lb"
				val security = job.getString("securityToken")
				// The sorted map keeps header names in lexical order, which the canonical block
				// needs; each header becomes "name:value\n".
				val headers = sortedMapOf(
					Pair("x-acs-security-token", security),
					Pair("x-log-apiversion", "0.6.0"),
					Pair("x-log-bodyrawsize", body.size.toString()),
					Pair("x-log-signaturemethod", "hmac-sha1")
				)
				val canonicalHeaders = headers.entries.joinToString("") { (name, value) -> "$name:$value\n" }
				// The signed text joins method, MD5, content type, date, headers and resource with
				// newlines, so these must match what the request sends.
				val signing = "POST\n$md5\napplication/x-protobuf\n$date\n$canonicalHeaders$resource"
				val mac = Mac.getInstance("HmacSHA1")
				mac.init(SecretKeySpec(job.getString("accessKeySecret").toByteArray(Charsets.UTF_8), "HmacSHA1"))
				val signature = Base64.encodeToString(mac.doFinal(signing.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
				if (work.cancelled) throw IllegalStateException("cancelled")
				val connection = URL("https://$project.$endpoint$resource").openConnection() as HttpsURLConnection
				// The connection is stored before the next cancel check, so cancel can disconnect
				// it mid-write or while awaiting the response.
				work.connection = connection
				connection.apply {
					requestMethod = "POST"
					instanceFollowRedirects = false
					connectTimeout = 15000
					readTimeout = 15000
					doOutput = true
					useCaches = false
					setFixedLengthStreamingMode(body.size)
					headers.forEach { (name, value) -> setRequestProperty(name, value) }
					setRequestProperty("Date", date)
					setRequestProperty("Content-Type", "application/x-protobuf")
					setRequestProperty("Content-MD5", md5)
					setRequestProperty("Authorization", "LOG ${job.getString("accessKeyId")}:$signature")
				}
				if (work.cancelled) throw IllegalStateException("cancelled")
				connection.outputStream.use { it.write(body) }
				status = connection.responseCode
				// A non-200 status such as 403 gives code sls_http_403, and status keeps the
				// number.
				errorCode = if (status == HttpURLConnection.HTTP_OK) "" else "sls_http_$status"
			} catch (_: Exception) {
				errorCode = "upload_failed"
			} finally {
				work.connection?.disconnect()
				tasks.remove(id)
			}
			// A cancel that lands before the task is removed wins even over a completed 200.
			if (work.cancelled) {
				status = 0
				errorCode = "cancelled"
			}
			val result = JSONObject()
				.put("status", status)
				.put("code", errorCode)
				.put("encodeMs", encodeMs)
				.toString()
			main.post { callback(result) }
		}
		return id
	}

	fun cancel(id: String) {
		tasks[id]?.let {
			it.cancelled = true
			it.connection?.disconnect()
		}
	}

	fun configureLifecycle(context: Context, enabled: Boolean): String {
		return try {
			val probe = Class.forName("com.manyun.diagnostics.PreDrawProbe")
			// Returns the probe's string. A null or non-string result, or anything thrown, gives
			// probe_error; a missing class gives probe_unavailable.
			probe.getMethod("configure", Context::class.java, Boolean::class.javaPrimitiveType)
				.invoke(null, context, enabled) as? String ?: "probe_error"
		} catch (_: ClassNotFoundException) {
			"probe_unavailable"
		} catch (_: Throwable) {
			"probe_error"
		}
	}

	fun crashes(context: Context, callback: (String) -> Unit) {
		worker.execute {
			val reports = JSONArray()
			var code = ""
			try {
				// Exit history needs API 30. Older devices get an empty list with
				// exit_history_unsupported.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					code = "exit_history_unsupported"
				} else {
					val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
					// Pid 0 asks for any process of this package, capped at 8 records. Other exit
					// reasons are dropped.
					val records = manager.getHistoricalProcessExitReasons(context.packageName, 0, 8)
					for (item in records) {
						if (item.reason == ApplicationExitInfo.REASON_CRASH ||
							item.reason == ApplicationExitInfo.REASON_CRASH_NATIVE ||
							item.reason == ApplicationExitInfo.REASON_ANR
						) {
							val kind = if (item.reason == ApplicationExitInfo.REASON_ANR) "anr" else "crash"
							reports.put(JSONObject()
								.put("id", "android-${item.timestamp}-${item.pid}")
								.put("time", item.timestamp)
								.put("kind", kind)
								.put("reasonCode", item.reason)
								.put("stack", ""))
						}
					}
				}
			} catch (_: Exception) {
				code = "exit_history_unavailable"
			}
			val result = JSONObject().put("code", code).put("reports", reports).toString()
			main.post { callback(result) }
		}
	}

	private class Work {
		/**
		 * These fields are volatile because cancel writes them from the caller's thread while the
		 * worker reads them.
		 */
		@Volatile var cancelled = false
		@Volatile var connection: HttpsURLConnection? = null
	}
}
