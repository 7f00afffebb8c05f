/*
 * Copies a local file into a content Uri on a background thread, then reads the written document
 * back and compares byte counts and SHA-256 digests before reporting "saved". Each copy puts an
 * AtomicBoolean into a shared map under its id, so cancel(id) from another thread can stop both
 * loops, which check the flag before every chunk. On any exception the document is deleted and the
 * result is "cancelled" or "failed". The callback is posted to the main looper and gets the Uri
 * string only on success.
 */
package uts.sdk.modules.manyunUtils

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object FileSaveNative {
  /**
   * Entries exist only while a copy runs, so cancelling an unknown or finished id does nothing.
   */
  private val cancellations = ConcurrentHashMap<String, AtomicBoolean>()
  @JvmStatic
  fun cancel(id: String) {
    cancellations[id]?.set(true)
  }
  @JvmStatic
  fun copy(
    id: String,
    activity: Activity,
    source: String,
    uri: Uri,
    callback: (String, String) -> Unit,
  ) {
    val cancelled = AtomicBoolean(false)
    // A second copy with the same id replaces this entry, and cancel then reaches only the newer
    // flag.
    cancellations[id] = cancelled
    Thread(
      {
        val status = try {
          val input = File(source)
          // A missing source or a directory throws here, which ends as "failed".
          require(input.isFile)
          val sourceDigest = MessageDigest.getInstance("SHA-256")
          var bytes = 0L
          // Mode "wt" opens the output for writing with truncation, so no old bytes are left after
          // the new data.
          FileInputStream(input).use {
            (activity.contentResolver.openOutputStream(uri, "wt") ?: error("output")).use { stream ->
              val buffer = ByteArray(65536)
              while (true) {
                // A set flag makes check throw, and the catch below then reports "cancelled".
                check(!cancelled.get())
                val size = it.read(buffer)
                if (size < 0) {
                  stream.flush()
                  break
                }
                if (size == 0) {
                  continue
                }
                stream.write(buffer, 0, size)
                sourceDigest.update(buffer, 0, size)
                bytes += size
              }
            }
          }
          // This catches a source that changed length during the copy, and a cancel that arrives
          // after the last chunk.
          check(bytes == input.length() && !cancelled.get())
          // Read the written document back and compare it with the source
          val verifyDigest = MessageDigest.getInstance("SHA-256")
          var verifiedBytes = 0L
          (activity.contentResolver.openInputStream(uri) ?: error("verify")).use {
            val buffer = ByteArray(65536)
            while (true) {
              check(!cancelled.get())
              val size = it.read(buffer)
              if (size < 0) {
                break
              }
              if (size == 0) {
                continue
              }
              verifyDigest.update(buffer, 0, size)
              verifiedBytes += size
            }
          }
          check(
            verifiedBytes == bytes &&
              sourceDigest.digest().contentEquals(verifyDigest.digest()),
          )
          "saved"
        } catch (error: Exception) {
          // The status depends on the flag, not on the exception, so an I/O error after a cancel
          // still reports "cancelled".
          val status = if (cancelled.get()) {
            "cancelled"
          } else {
            "failed"
          }
          try {
            // Errors during cleanup are swallowed, so the status already chosen is still reported.
            DocumentsContract.deleteDocument(activity.contentResolver, uri)
          } catch (cleanup: Exception) {
          }
          status
        } finally {
          // The id is removed before the callback is posted, so a new copy can reuse it by the
          // time the callback runs.
          cancellations.remove(id)
        }
        Handler(Looper.getMainLooper()).post {
          val location = if (status == "saved") {
            uri.toString()
          } else {
            ""
          }
          callback(status, location)
        }
      },
    ).start()
  }
}
