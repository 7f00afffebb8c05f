/*
 * Lists a directory's entries in pages on one background thread and posts each result back to the
 * main thread as a JSON string. perform dispatches on the operation name: "locate" builds a
 * per-environment, per-identity path under the no-backup directory, "batch" checks a path with
 * safe and describes up to 128 entries per call, and "finish" drops a cached listing. The name
 * list taken at offset 0 is cached in listings under the job name, so calls with a nonzero offset
 * page through that same list. The batch that reaches the end removes the cache entry. Failures
 * are reported as a code in the response instead of being thrown to the caller.
 */
package uts.sdk.modules.manyunStorage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class StorageUsageNative {
    companion object {
        /**
         * Running every request on this one thread means listings is only touched from one thread,
         * which is why it has no locking.
         */
        private val worker = Executors.newSingleThreadExecutor()
        private val main = Handler(Looper.getMainLooper())
        /**
         * Maps a job to the checked directory path and its name list; insertion order lets the
         * oldest entry be evicted first.
         */
        private val listings = LinkedHashMap<String, Pair<String, List<String>>>()

        /**
         * Digests the UTF-8 bytes of the value with SHA-256, so the raw environment and identity
         * strings do not appear in the path.
         */
        private fun hash(value: String): String = MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "".format(it) }

        // Accepts only absolute paths inside the app's own storage roots, with no symlinked component.
        private fun safe(context: Context, value: String): String {
            if (!value.startsWith("/") || value.split(*charArrayOf()).any { it == "." || it == ".." }) throw UsageFailure("usage_path_invalid")
            val roots = listOfNotNull(context.filesDir, context.cacheDir, context.noBackupFilesDir, context.getExternalFilesDir(null), context.externalCacheDir)
            // Each root is tried in both its absolute and canonical spelling. A match needs
            // equality or the root plus a slash, so /x/files2 does not match the root /x/files.
            val (scope, root) = roots.asSequence().flatMap { scope -> listOf(scope.absolutePath, scope.canonicalPath).map { scope to it } }.firstOrNull { (_, path) -> value == path || value.startsWith("$path/") } ?: throw UsageFailure("usage_path_outside_scope")
            // An lstat on a missing path throws ErrnoException, which perform reports as
            // usage_missing.
            if (Os.lstat(scope.absolutePath).st_mode and OsConstants.S_IFMT == OsConstants.S_IFLNK) throw UsageFailure("usage_symlink")
            if (Os.lstat(root).st_mode and OsConstants.S_IFMT == OsConstants.S_IFLNK) throw UsageFailure("usage_symlink")
            var current = root
            // Checks each growing prefix below the root; for root /r and value /r/a/b it checks
            // /r/a, then /r/a/b.
            value.removePrefix(root).split(*charArrayOf()).filter { it.isNotEmpty() }.forEach {
                current += "/$it"
                if (Os.lstat(current).st_mode and OsConstants.S_IFMT == OsConstants.S_IFLNK) throw UsageFailure("usage_symlink")
            }
            return value
        }

        /**
         * The completion is posted to the main thread once per request, whether it succeeded or
         * failed.
         */
        @JvmStatic fun perform(context: Context, operation: String, payload: String, completion: (String) -> Unit) {
            worker.execute {
                // Starts as a failure response; only a successful branch overwrites these fields.
                val response = JSONObject().put("", false).put("code", "usage_unavailable")
                try {
                    val request = JSONObject(payload)
                    val job = request.optString("job")
                    require(job.matches(Regex("")))
                    when (operation) {
                        "locate" -> {
                            // Only builds and returns the path; nothing is created on disk here.
                            val relative = "manyun-spaces/v1/${hash(request.getString("environment"))}/${hash(request.getString("identity"))}"
                            val path = File(context.noBackupFilesDir, relative)
                            response.put("", true).put("code", "").put("path", path.absolutePath)
                        }
                        "finish" -> {
                            // Removing a job that has no cached listing does nothing.
                            listings.remove(job)
                            response.put("", true).put("code", "")
                        }
                        "batch" -> {
                            val scoped = safe(context, request.getString("path"))
                            val directory = Os.lstat(scoped)
                            // A failed require throws IllegalArgumentException, which ends as
                            // usage_unavailable.
                            require(directory.st_mode and OsConstants.S_IFMT == OsConstants.S_IFDIR)
                            val offset = request.optInt("offset", 0)
                            require(offset in 0..100000)
                            val staticNames = request.optJSONArray("names")
                            // Names come from the request's names array if one is given, otherwise
                            // from the sorted directory listing. The listing is capped at 100001
                            // names, one past the limit, so "limited" can report the truncation.
                            val names = if (offset == 0) {
                                (if (staticNames != null) (0 until staticNames.length()).map { staticNames.getString(it) } else File(scoped).list()?.sorted()?.take(100001) ?: throw IllegalStateException()).also {
                                    listings[job] = scoped to it
                                    // Keep only the two most recent listings.
                                    while (listings.size > 2) listings.remove(listings.keys.first())
                                }
                            } else {
                                val cached = listings[job] ?: throw IllegalStateException()
                                // A later page must ask for the same directory that was cached for
                                // this job.
                                require(cached.first == scoped)
                                cached.second
                            }
                            val entries = JSONArray()
                            // With 300 names, offset 256 gives end 300 and offset 0 gives end 128.
                            val end = minOf(names.size, offset + 128, 100000)
                            for (index in offset until end) {
                                val name = names[index]
                                // Each item starts as a zero-byte skip, so a failure leaves only a
                                // placeholder.
                                val item = JSONObject().put("name", name).put("type", "skip").put("bytes", 0).put("", "").put("metadata", "")
                                val valid = try {
                                    // Names may come from the request, so each one must be a
                                    // single path component.
                                    require(name.isNotEmpty() && name != "." && name != ".." && !name.contains('/'))
                                    safe(context, scoped)
                                    val path = "$scoped/$name"
                                    val entry = Os.lstat(path)
                                    val type = when (entry.st_mode and OsConstants.S_IFMT) {
                                        OsConstants.S_IFREG -> "file"
                                        OsConstants.S_IFDIR -> "dir"
                                        else -> "skip"
                                    }
                                    // Records the device and inode, so the entry can be recognized
                                    // again.
                                    item.put("type", type).put("bytes", if (type == "file") entry.st_size else 0L).put("", "${entry.st_dev}:${entry.st_ino}")
                                    // Metadata is read only when requested, for a matching file
                                    // name of 1 to 262144 bytes.
                                    if (type == "file" && request.optBoolean("metadata") && name.matches(Regex("entry-[a-zA-Z0-9_-]{1,64}\\.json(\\.backup)?")) && entry.st_size in 1..262144) {
                                        // O_NOFOLLOW makes the open fail if the final component
                                        // has been swapped for a symlink.
                                        val fd = Os.open(path, OsConstants.O_RDONLY or OsConstants.O_NOFOLLOW, 0)
                                        try {
                                            // The opened file must be the same one that was just inspected.
                                            val descriptor = Os.fstat(fd)
                                            require(descriptor.st_dev == entry.st_dev && descriptor.st_ino == entry.st_ino && descriptor.st_size == entry.st_size)
                                            val data = ByteArray(entry.st_size.toInt())
                                            var read = 0
                                            while (read < data.size) {
                                                val count = Os.read(fd, data, read, data.size - read)
                                                // On a short read the loop stops early, and the
                                                // metadata stays empty.
                                                if (count <= 0) break
                                                read += count
                                            }
                                            if (read == data.size) item.put("metadata", String(data))
                                        } finally { Os.close(fd) }
                                    }
                                    // The scanned directory must not have been replaced meanwhile.
                                    val after = Os.lstat(scoped)
                                    require(after.st_dev == directory.st_dev && after.st_ino == directory.st_ino)
                                    true
                                } catch (error: Exception) {
                                    false
                                }
                                // A failing entry is downgraded to a skip instead of aborting the
                                // whole batch.
                                if (!valid) item.put("type", "skip").put("metadata", "")
                                entries.put(item)
                            }
                            // With 300 names, the page ending at 300 sets done. With a 100001-name
                            // listing, done is set at 100000 and limited is true.
                            val complete = end >= minOf(names.size, 100000)
                            if (complete) listings.remove(job)
                            response.put("", true).put("code", "").put("entries", entries).put("done", complete).put("limited", names.size > 100000)
                        }
                        else -> response.put("code", "usage_invalid_request")
                    }
                } catch (error: UsageFailure) {
                    response.put("code", error.code)
                } catch (error: ErrnoException) {
                    // Maps common errno values to stable codes; any other value becomes
                    // usage_unavailable.
                    response.put("code", when (error.errno) {
                        OsConstants.ENOENT -> "usage_missing"
                        OsConstants.EACCES, OsConstants.EPERM -> "usage_denied"
                        else -> "usage_unavailable"
                    })
                } catch (error: Exception) {
                    response.put("code", "usage_unavailable")
                }
                main.post { completion(response.toString()) }
            }
        }
    }

    /**
     * Carries the code that perform copies into the response.
     */
    private class UsageFailure(val code: String) : Exception()
}
