/*
 * Uploads one file to a URL with an HTTP PUT of fixed length, streaming it in 64 KiB chunks and
 * reporting progress, then success or failure, through emit. run drives the transfer on the
 * calling thread and arms a timeout on a shared scheduler that calls abort. abort records the
 * first stop code, interrupts the worker and closes the open connection and streams on another
 * thread so a blocked read or write returns. transfer checks for a stop between steps and keeps
 * confirming that the file's length and modification time are unchanged. release closes everything
 * afterwards, and a recorded stop code overrides whatever transfer returned.
 */
package uts.sdk.modules.manyunUpload

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class StreamingPutTask(
  private val request: Request,
  private val emit: (Event) -> Unit,
) {
  /**
   * Carries the code that becomes the code of the fail event.
   */
  private class Failure(val code: String): Exception()
  /**
   * Holds the first stop code and stays null while the task is live; once set it never changes, so
   * later abort calls do nothing.
   */
  private val stopped = AtomicReference<String?>(null)
  /**
   * These fields are set by the worker and read by the abort thread, so they are volatile.
   */
  @Volatile private var connection: HttpURLConnection? = null
  @Volatile private var input: InputStream? = null
  @Volatile private var response: InputStream? = null
  @Volatile private var output: OutputStream? = null
  @Volatile private var worker: Thread? = null
  private fun check() {
    val code = stopped.get()
    if (code != null) throw Failure(code)
  }
  fun abort(code: String = "cancelled") {
    if (!stopped.compareAndSet(null, code)) return
    worker?.interrupt()
    // Closing runs on the closer pool so abort returns at once even if disconnect or close blocks.
    closer.execute {
      try { connection?.disconnect() } catch (_: Exception) {}
      try { input?.close() } catch (_: Exception) {}
      try { response?.close() } catch (_: Exception) {}
      try { output?.close() } catch (_: Exception) {}
    }
  }
  fun run() {
    worker = Thread.currentThread()
    // With timeoutMs 30000, abort("timeout") fires after 30 s unless cancelled in the finally
    // block.
    val timeout = timer.schedule({ abort("timeout") }, request.timeoutMs.toLong(), TimeUnit.MILLISECONDS)
    var event: Event
    var closed = false
    try {
      event = transfer()
    } catch (exception: Exception) {
      val current = stopped.get()
      event = Event(
        kind = "fail",
        code = current ?: if (exception is Failure) exception.code else if (exception is SocketTimeoutException) "timeout" else "network-error",
      )
    } finally {
      timeout.cancel(false)
      closed = release()
    }
    val current = stopped.get()
    // A stop that lands after transfer succeeded still turns the result into a fail.
    if (current != null) event = Event(kind = "fail", code = current)
    // Resources that could not be released leave the transfer outcome uncertain.
    if (!closed) {
      emit(Event(kind = "fail", code = "transport-unsettled"))
      return
    }
    emit(event)
    emit(Event(kind = "complete"))
  }
  private fun release(): Boolean {
    var closed = true
    // Only a failed disconnect or input close marks the release as unsettled; response and output
    // close errors are ignored.
    try { connection?.disconnect() } catch (_: Exception) { closed = false }
    try { response?.close() } catch (_: Exception) {}
    try { output?.close() } catch (_: Exception) {}
    try { input?.close() } catch (_: Exception) { closed = false }
    connection = null
    response = null
    output = null
    input = null
    worker = null
    return closed
  }
  private fun transfer(): Event {
    check()
    val expiresAt = request.expiresAtMs
    if (expiresAt != null && expiresAt <= System.currentTimeMillis()) throw Failure("authorization-expired")
    val file = request.file
    if (!file.isFile || !file.canRead()) throw Failure("file-error")
    val length = file.length()
    val modified = file.lastModified()
    // A caller-declared size must equal the file length, so a file changed since the size was
    // taken is rejected before any connection opens.
    if (length < 0L || (request.sizeBytes != null && request.sizeBytes != length)) throw Failure("file-changed")
    val reader = FileInputStream(file)
    input = reader
    if (reader.channel.size() != length) {
      throw Failure("file-changed")
    }
    val http = request.url.openConnection() as HttpURLConnection
    connection = http
    http.requestMethod = "PUT"
    http.instanceFollowRedirects = false
    http.doOutput = true
    http.useCaches = false
    http.connectTimeout = request.timeoutMs
    http.readTimeout = request.timeoutMs
    // Content-Length comes from the file; a caller-supplied value must match it.
    http.setFixedLengthStreamingMode(length)
    for ((key, value) in request.headers) {
      if (key.equals("Content-Length", ignoreCase = true)) {
        // For a 2048-byte file, a "2048" header is skipped since streaming mode already sets it,
        // while "2049" fails.
        if (value != length.toString()) throw Failure("invalid-argument")
        continue
      }
      if (key.equals("Transfer-Encoding", ignoreCase = true)) {
        throw Failure("invalid-argument")
      }
      http.setRequestProperty(key, value)
    }
    check()
    val refreshedExpiry = request.expiresAtMs
    // Expiry is checked again against the current time just before the body stream is opened.
    if (refreshedExpiry != null && refreshedExpiry <= System.currentTimeMillis()) {
      throw Failure("authorization-expired")
    }
    val body = http.outputStream
    output = body
    val buffer = ByteArray(64 * 1024)
    var sent = 0L
    var reported = 0L
    emit(Event(kind = "progress", bytesSent = 0L, totalBytes = length))
    while (sent < length) {
      check()
      if (file.length() != length || file.lastModified() != modified || reader.channel.size() != length) {
        throw Failure("file-changed")
      }
      // For 100000 bytes this reads 65536 and then 34464.
      val want = minOf(buffer.size.toLong(), length - sent).toInt()
      val count = reader.read(buffer, 0, want)
      if (count < 0) throw Failure("file-changed")
      body.write(buffer, 0, count)
      sent += count
      val now = System.nanoTime()
      // Progress is emitted at most about every 100 ms, but the final chunk is always reported.
      if (sent == length || now - reported >= 100_000_000L) {
        emit(Event(kind = "progress", bytesSent = sent, totalBytes = length))
        reported = now
      }
    }
    // A byte left after length bytes means the file grew during upload.
    if (reader.read() != -1 || file.length() != length || file.lastModified() != modified) throw Failure("file-changed")
    body.flush()
    body.close()
    output = null
    reader.close()
    input = null
    check()
    val status = http.responseCode
    // For status 400 and above the error stream is read, which may be null and then yields empty
    // data.
    val stream = if (status >= HttpURLConnection.HTTP_BAD_REQUEST) http.errorStream else http.inputStream
    response = stream
    val out = ByteArrayOutputStream()
    if (stream != null) {
      while (true) {
        check()
        val count = stream.read(buffer)
        if (count < 0) break
        // The response body is capped at 1 MiB.
        if (out.size() + count > 1_048_576) throw Failure("invalid-response")
        out.write(buffer, 0, count)
      }
    }
    check()
    if (file.length() != length || file.lastModified() != modified) throw Failure("file-changed")
    return Event(kind = "success", statusCode = status, data = out.toString("UTF-8"))
  }
  data class Event(
    val kind: String,
    val bytesSent: Long = 0,
    val totalBytes: Long = 0,
    val statusCode: Int = 0,
    val data: String = "",
    val code: String = "",
  )
  data class Request(
    val url: URL,
    val file: File,
    val headers: Map<String, String>,
    val sizeBytes: Long?,
    val expiresAtMs: Long?,
    val timeoutMs: Int,
  )
  companion object {
    /**
     * One daemon thread serves the timeouts of all tasks.
     */
    private val timer = Executors.newSingleThreadScheduledExecutor { runnable ->
      Thread(runnable, "manyun-put-timeout").apply { isDaemon = true }
    }
    private val closer = Executors.newCachedThreadPool { runnable ->
      Thread(runnable, "manyun-put-abort").apply { isDaemon = true }
    }
  }
}
