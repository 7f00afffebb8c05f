/*
 * Robolectric tests drive the manyun-utils module through host.call, which takes a module name, a
 * method number and that method's arguments. Host callbacks record what the module reports as text
 * events: the callback's name followed by the reported values. awaitEvents(n) or settle() waits
 * for asynchronous steps, so each assertion sees every report made up to that point. The cases
 * cover copying a file into a picked document, reporting input composition, not keeping a watched
 * view alive, measuring wrapped text, and checking an update archive's version and signer.
 */
package com.manyun

import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.manyun.host.Host
import io.dcloud.uniappxv.runtime.UniElement
import java.io.File
import java.lang.ref.WeakReference
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Host and no
	 * events carry over between tests.
	 */
	private val host = Host()

	@Test
	fun fileSaveCopiesToThePickedDocument() {
		File(host.app.filesDir, "notes.txt").writeText("hello, saved world")
		val document = File(host.app.cacheDir, "picked.txt")
		host.call("manyun-utils", 0, "save-1", "notes.txt", "notes.txt", host.Callback("save"))
		// A second save that arrives while the first is still waiting for a pick is answered with
		// busy at once, and only one document is written.
		host.call("manyun-utils", 0, "save-2", "notes.txt", "notes.txt", host.Callback("save"))
		host.pick(document)
		assertEquals(listOf("save: busy, ", "save: saved, ${Uri.fromFile(document)}"), host.awaitEvents(2))
		assertEquals("hello, saved world", document.readText())
		host.call("manyun-utils", 0, "save-3", "notes.txt", "notes.txt", host.Callback("save"))
		// Picking nothing ends the third save with cancelled and an empty second value.
		host.pick(null)
		assertEquals("save: cancelled, ", host.awaitEvents(3)[2])
		// A cancel that arrives once the copy has finished leaves the saved document, and says so.
		val late = File(host.app.cacheDir, "late.txt")
		host.call("manyun-utils", 0, "save-4", "notes.txt", "notes.txt", host.Callback("save"))
		host.pick(late)
		val copied = System.currentTimeMillis() + 5_000
		// This loops while the main looper is idle, for at most 5 s. It exits once the copy has
		// posted its result to the main thread, so the cancel below arrives after the copy but
		// before that result runs.
		while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < copied) Thread.sleep(10)
		host.call("manyun-utils", 1, "save-4")
		assertEquals("save: saved, ${Uri.fromFile(late)}", host.awaitEvents(4)[3])
		assertEquals("hello, saved world", late.readText())
	}

	@Test
	fun compositionIsReportedUntilUnwatched() {
		host.call("manyun-utils", 2, host.Callback("input"))
		// The returned id is repeated as the first value of every composition event for this
		// watch.
		val id = host.call("manyun-utils", 3, host.element)
		host.settle()
		val input = host.activity.input.onCreateInputConnection(EditorInfo())
		input.setComposingText("ni", 1)
		host.settle()
		input.finishComposingText()
		host.settle()
		// After unwatching, composing hao adds nothing, so exactly three events remain. The first
		// is the state reported when watching began.
		host.call("manyun-utils", 4, id)
		input.setComposingText("hao", 1)
		host.settle()
		assertEquals(listOf("input: $id, false, , ready", "input: $id, true, ni, ready", "input: $id, false, ni, ready"), host.events)
	}

	/** Watches an input that nothing else holds. */
	private fun watchDroppedInput(): WeakReference<EditText> {
		val view = EditText(host.activity)
		// Only the UniElement handed to the module refers to the view, and no local variable holds
		// it after this function returns.
		host.call("manyun-utils", 3, UniElement(view))
		host.settle()
		return WeakReference(view)
	}

	@Test
	fun watchingDoesNotKeepADroppedInputAlive() {
		val input = watchDroppedInput()
		// A single System.gc() need not collect, so this tries up to 20 times with 50 ms pauses.
		repeat(20) { if (input.get() != null) { System.gc(); Thread.sleep(50) } }
		assertNull(input.get())
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	fun textTailIsMeasuredForABody() {
		val tail = JSONObject(host.call("manyun-utils", 5, "a long body of text that wraps onto several lines", 100, 16, 20) as String)
		assertEquals("ready", tail.getString("status"))
		assertTrue(tail.getInt("lines") > 1)
		// Height is lines times the last argument, so 3 lines at 20 gives 60.
		assertEquals(tail.getInt("lines") * 20, tail.getInt("height"))
		assertEquals("""{"status":"unavailable"}""", host.call("manyun-utils", 5, "", 60, 16, 20))
	}

	@Test
	fun updateArchiveVerifiesForThisPackageVersionAndSigner() {
		val dir = Files.createTempDirectory("update").toFile()
		// Each tool must exit with 0. Its output is discarded, so only the exit code matters.
		fun run(vararg command: String) = check(ProcessBuilder(*command).directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0)
		// Only the app certificate is exported and passed to host.sign. Archives signed with other
		// must therefore fail.
		for (key in listOf("app", "other")) run("keytool", "-genkeypair", "-keystore", "$key.p12", "-storepass", "secret", "-alias", key, "-keyalg", "RSA", "-dname", "CN=$key", "-validity", "1")
		run("keytool", "-exportcert", "-keystore", "app.p12", "-storepass", "secret", "-alias", "app", "-file", "app.cer")
		host.sign(File(dir, "app.cer"))
		fun archive(version: Int, key: String): String {
			File(dir, "AndroidManifest.xml").writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.manyun.app" android:versionCode="$version"/>""")
			run("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "$version-$key.apk")
			run("jarsigner", "-keystore", "$key.p12", "-storepass", "secret", "$version-$key.apk", key)
			return File(dir, "$version-$key.apk").path
		}
		val update = archive(42, "app")
		// The app-signed archive checked as 42 passes. The same archive checked as 43 fails, and
		// so does a version-42 archive signed with other. Both the version and the signer are
		// compared.
		for ((path, version) in listOf(update to 42, update to 43, archive(42, "other") to 42)) {
			host.call("manyun-utils", 6, path, version, host.Callback("verify"))
		}
		assertEquals(listOf("verify: true", "verify: false", "verify: false"), host.awaitEvents(3))
	}
}
