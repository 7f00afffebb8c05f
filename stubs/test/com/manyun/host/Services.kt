// Stand-in for the remote services the modules talk to over HTTPS: the Aliyun log service that
// manyun-logger posts to (PutLogs, POST /logstores/{logstore}/shards/lb) and the upload target that
// manyun-upload PUTs files to (any other path). One HTTPS server on 127.0.0.1:443; the test JVM's
// hosts file (src/test/resources/hosts) maps the example names to 127.0.0.1 and its trust store holds
// the server's self-signed certificate (both keystores are made by keytool in pom.xml).
package com.manyun.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object Services {
	/** The example names the hosts file maps to 127.0.0.1. */
	const val PROJECT = "manyun-test"
	const val ENDPOINT = "cn-test.log.aliyuncs.com"
	const val UPLOAD_URL = "https://upload.test"
	/** The access key the log service accepts. */
	const val ACCESS_KEY_ID = "host-key-id"
	const val ACCESS_KEY_SECRET = "host-key-secret"

	/** Starts the server once per JVM (test classes may load this object more than once). */
	@Synchronized
	fun start() {
		if (System.getProperty("manyun.services") != null) return
		val keys = KeyStore.getInstance("PKCS12")
		val trustStore = File(System.getProperty("javax.net.ssl.trustStore"))
		File(trustStore.parentFile, "server.p12").inputStream().use { keys.load(it, "changeit".toCharArray()) }
		val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }
		val ssl = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
		val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
		server.httpsConfigurator = HttpsConfigurator(ssl)
		server.executor = Executors.newCachedThreadPool { Thread(it, "host-services").apply { isDaemon = true } }
		server.createContext("/") { exchange ->
			exchange.use {
				val body = it.requestBody.readBytes()
				val logstore = Regex("/logstores/([^/]+)/shards/lb").matchEntire(it.requestURI.path)?.groupValues?.get(1)
				// Errors come back here as plain text, where the real log service answers with a
				// JSON body holding errorCode and errorMessage.
				val (status, reply) = when {
					it.requestMethod == "POST" && logstore != null -> putLogs(it, logstore, body)
					it.requestMethod == "PUT" && logstore == null -> upload(it.requestURI.path, body)
					else -> 405 to "method not allowed"
				}
				val bytes = reply.toByteArray()
				it.sendResponseHeaders(status, bytes.size.toLong())
				it.responseBody.write(bytes)
			}
		}
		server.start()
		System.setProperty("manyun.services", "started")
	}

	private fun md5(body: ByteArray) = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }

	/** Checks the request as the log service does, then decodes and prints the logs. */
	private fun putLogs(exchange: HttpExchange, logstore: String, body: ByteArray): Pair<Int, String> {
		val headers = exchange.requestHeaders
		val md5 = md5(body)
		if (headers.getFirst("Content-MD5") != md5) return 400 to "InvalidContentMD5"
		// The real log service reads x-log-bodyrawsize as the size before compression, but this
		// stub requires it to equal the body as sent and decodes it unchanged, so it only accepts
		// uncompressed bodies.
		if (headers.getFirst("x-log-bodyrawsize") != body.size.toString()) return 400 to "InvalidBodyRawSize"
		// The signed string: verb, MD5, type, date, the x-log-/x-acs- headers by name, the resource.
		val canonical = headers.keys.map { it.lowercase() }.filter { it.startsWith("x-log-") || it.startsWith("x-acs-") }
			.sorted().joinToString("") { "$it:${headers.getFirst(it)}\n" }
		val signing = "POST\n$md5\n${headers.getFirst("Content-Type").orEmpty()}\n${headers.getFirst("Date").orEmpty()}\n" +
			canonical + exchange.requestURI.path
		val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(ACCESS_KEY_SECRET.toByteArray(), "HmacSHA1")) }
		val signature = Base64.getEncoder().encodeToString(mac.doFinal(signing.toByteArray()))
		if (headers.getFirst("Authorization") != "LOG $ACCESS_KEY_ID:$signature") return 401 to "SignatureNotMatch"
		val logs = try {
			decode(body)
		} catch (_: Exception) {
			return 400 to "PostBodyInvalid"
		}
		logs.forEach { println("log service: $logstore $it") }
		return 200 to ""
	}

	/** Answers with the path, size and MD5 of the body it received. */
	private fun upload(path: String, body: ByteArray): Pair<Int, String> {
		return 200 to "{\"path\":\"$path\",\"size\":${body.size},\"md5\":\"${md5(body)}\"}"
	}

	/** A LogGroup: field 1 = Log {1: time varint, 2: Content {1: key, 2: value}}, as "time key=value ...". */
	private fun decode(body: ByteArray): List<String> = fields(body).map { (number, log) ->
		require(number == 1 && log is ByteArray)
		val parts = fields(log)
		val time = parts.single { it.first == 1 }.second as Long
		val contents = parts.filter { it.first == 2 }.map { (_, content) ->
			val pair = fields(content as ByteArray).associate { (key, value) -> key to String(value as ByteArray) }
			"${pair[1]}=${pair[2]}"
		}
		(listOf("time=$time") + contents).joinToString(" ")
	}

	/** The fields of a protobuf message: varints as Long, length-delimited ones as ByteArray. */
	private fun fields(message: ByteArray): List<Pair<Int, Any>> {
		val input = ByteArrayInputStream(message)
		val result = mutableListOf<Pair<Int, Any>>()
		while (input.available() > 0) {
			val key = varint(input)
			val value: Any = when ((key and 7).toInt()) {
				0 -> varint(input)
				2 -> ByteArray(varint(input).toInt()).also { require(input.read(it) == it.size) }
				else -> throw IllegalArgumentException("wire type")
			}
			result.add((key ushr 3).toInt() to value)
		}
		return result
	}

	private fun varint(input: InputStream): Long {
		var value = 0L
		var shift = 0
		while (true) {
			val byte = input.read()
			require(byte >= 0 && shift < 64)
			value = value or ((byte and 127).toLong() shl shift)
			if (byte < 128) return value
			shift += 7
		}
	}
}
