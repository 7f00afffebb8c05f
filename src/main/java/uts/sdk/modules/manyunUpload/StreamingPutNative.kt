/*
 * Checks the upload options JSON, builds a StreamingPutTask and runs it on a cached pool of daemon
 * threads. Task events reach the caller as JSON strings posted to the main thread. start returns a
 * random UUID at once and keeps the task in a concurrent map under that id, so abort can reach it,
 * until a complete event removes it. Any invalid option produces fail with code invalid-argument,
 * then complete, under the same returned id.
 */
package uts.sdk.modules.manyunUpload

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File
import java.net.URI
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object StreamingPutNative {
    private val main = Handler(Looper.getMainLooper())
    private val workers: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "manyun-put").apply { isDaemon = true }
    }
    private val tasks = ConcurrentHashMap<String, StreamingPutTask>()

    fun start(optionsJson: String, onEvent: (String) -> Unit): String {
        val callId = UUID.randomUUID().toString()
        try {
            val root = JSONObject(optionsJson)
            val endpoint = URI(root.getString("url"))
            // Only https URLs that have a host and no user info or fragment pass; a failed require
            // throws IllegalArgumentException, which the catch below handles.
            require(endpoint.scheme == "https" && endpoint.host != null &&
                endpoint.userInfo == null && endpoint.fragment == null)
            val localPath = root.getString("localPath")
            val file = if (localPath.startsWith("file:")) File(URI(localPath)) else File(localPath)
            require(file.isAbsolute)
            val timeout = optionalLong(root, "timeoutMs")
            // timeoutMs is required and must lie in 1..600000, so the later toInt cannot overflow.
            require(timeout != null && timeout in 1..600_000)
            val headers = linkedMapOf<String, String>()
            val names = mutableSetOf<String>()
            val objectHeaders = root.getJSONObject("headers")
            for (key in objectHeaders.keys()) {
                val value = objectHeaders.get(key)
                // Each value must be a String without CR or LF, and each name must be an HTTP
                // token that is unique ignoring case, so "Accept" and "accept" together fail.
                require(value is String && key.matches(Regex("^[A-Za-z0-9!#$%&'*+.^_`|~-]+$")) &&
                    !value.contains('\r') && !value.contains('\n') &&
                    names.add(key.lowercase(Locale.ROOT)))
                headers[key] = value
            }
            val task = StreamingPutTask(StreamingPutTask.Request(
                endpoint.toURL(),
                file,
                headers,
                optionalLong(root, "sizeBytes"),
                optionalLong(root, "expiresAtMs"),
                timeout.toInt()
            )) { event -> publish(callId, onEvent, event) }
            // The task is registered before it is submitted, so it is already in the map when its
            // complete event arrives to remove it.
            tasks[callId] = task
            workers.execute { task.run() }
        } catch (_: Exception) {
            publish(callId, onEvent, StreamingPutTask.Event("fail", code = "invalid-argument"))
            publish(callId, onEvent, StreamingPutTask.Event("complete"))
        }
        return callId
    }

    fun abort(taskId: String) {
        // Unknown or already completed ids do nothing.
        tasks[taskId]?.abort()
    }

    private fun optionalLong(root: JSONObject, name: String): Long? {
        if (!root.has(name) || root.isNull(name)) return null
        val value = root.get(name)
        require(value is Number)
        val number = value.toDouble()
        // Only whole, non-negative values up to 2^53-1, the largest integer a double holds
        // exactly, pass; 2.5 fails because toLong gives 2.
        require(value.toLong().toDouble() == number && number >= 0 &&
            number <= 9_007_199_254_740_991.0)
        return value.toLong()
    }

    // Builds the message synchronously and delivers only the prepared String
    // on the main thread; a "complete" event drops the task right away.
    private fun publish(
        callId: String,
        onEvent: (String) -> Unit,
        event: StreamingPutTask.Event
    ) {
        val message = JSONObject().put("kind", event.kind)
        when (event.kind) {
            "progress" -> {
                message.put("bytesSent", event.bytesSent).put("totalBytes", event.totalBytes)
            }
            "success" -> {
                message.put("statusCode", event.statusCode).put("data", event.data)
            }
            "fail" -> message.put("code", event.code)
            "complete" -> tasks.remove(callId)
        }
        main.post {
            // Exceptions thrown by the callback are swallowed so they do not escape on the main
            // thread.
            try {
                onEvent(message.toString())
            } catch (_: Exception) {
            }
        }
    }
}
