/*
 * Checks an APK file against the installed app and reports the result on the main thread. The
 * check passes only if the archive has the same package name, a version code equal to version and
 * the same non-empty set of signatures as the installed app. Any exception, or an archive that
 * cannot be parsed, yields false.
 */
package uts.sdk.modules.manyunUtils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object UpdatePackageNative {
    /**
     * A single worker thread runs verifications one at a time, in the order they were submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun verify(context: Context, path: String, version: Number, callback: (Boolean) -> Unit) {
        worker.execute {
            val ok = try {
                val archive = context.packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)
                val current = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                // On API 28 and later, longVersionCode includes the major version, while older
                // releases only have the int versionCode.
                val archiveVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archive?.longVersionCode else archive?.versionCode?.toLong()
                val archiveSigners = archive?.signatures?.map { it.toCharsString() }?.toSet()
                val currentSigners = current.signatures?.map { it.toCharsString() }?.toSet()
                // The version is compared as a double, so a version of 42.0 matches a version code
                // of 42. A null or empty archive signer set always fails the check.
                archive?.packageName == context.packageName && archiveVersion?.toDouble() == version.toDouble() && !archiveSigners.isNullOrEmpty() && archiveSigners == currentSigners
            } catch (_: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post { callback(ok) }
        }
    }
}
