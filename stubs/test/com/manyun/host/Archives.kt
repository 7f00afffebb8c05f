// Stand-in for the device's package parser (Robolectric's getPackageArchiveInfo returns null for a
// real apk), a Robolectric shadow listed in robolectric.properties. It reads the archive itself: the
// package name and versionCode from the <manifest> tag of its binary AndroidManifest.xml (read with
// the platform's XmlBlock), and the signers from its JAR signature, which java.util.jar verifies while
// every entry is read. Entries outside META-INF must all have the same signers, or there are none.
// An archive it cannot read gives null.
package com.manyun.host

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.res.XmlBlock
import java.util.jar.JarFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.xmlpull.v1.XmlPullParser

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class Archives : ShadowApplicationPackageManager() {
	@Implementation
	override fun getPackageArchiveInfo(path: String, flags: Int): PackageInfo? = try {
		JarFile(path, true).use { jar ->
			val manifest = XmlBlock(jar.getInputStream(jar.getEntry("AndroidManifest.xml")).readBytes()).newParser()
			while (manifest.next() != XmlPullParser.START_TAG) continue
			PackageInfo().apply {
				packageName = manifest.getAttributeValue(null, "package")
				longVersionCode = manifest.getAttributeIntValue("http://schemas.android.com/apk/res/android", "versionCode", 0).toLong()
				signatures = jar.entries().toList().filter { !it.isDirectory && !it.name.startsWith("META-INF/") }.map { entry ->
					jar.getInputStream(entry).use { it.readBytes() }
					entry.codeSigners?.map { Signature(it.signerCertPath.certificates[0].encoded) }?.toSet()
				}.distinct().singleOrNull()?.toTypedArray()
			}
		}
	} catch (_: Exception) {
		null
	}
}
