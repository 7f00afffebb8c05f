// Stand-in for the device's Android Keystore (the "AndroidKeyStore" JCA provider, absent under
// Robolectric): a software provider of that name with a KeyStore of type "AndroidKeyStore" backed
// by an in-memory store, and an AES KeyGenerator that takes a KeyGenParameterSpec and stores the
// generated key under the spec's alias. Install it with AndroidKeyStoreStandIn.install().
package com.manyun.host

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "Software stand-in for the Android Keystore") {
	init {
		put("KeyStore.$NAME", StandInKeyStore::class.java.name)
		put("KeyGenerator.AES", StandInAesKeyGenerator::class.java.name)
	}

	companion object {
		const val NAME = "AndroidKeyStore"

		/** The keys, by alias, with when each was made; kept for the life of the process. */
		internal val keys = ConcurrentHashMap<String, Pair<SecretKey, Date>>()

		/**
		 * Installs the provider unless this class's own copy is already installed (a provider left by
		 * another Robolectric sandbox's class loader is replaced).
		 */
		@JvmStatic
		fun install() {
			if (Security.getProvider(NAME)?.javaClass == AndroidKeyStoreStandIn::class.java) return
			Security.removeProvider(NAME)
			Security.addProvider(AndroidKeyStoreStandIn())
		}
	}
}

class StandInKeyStore : KeyStoreSpi() {
	private val keys = AndroidKeyStoreStandIn.keys

	/**
	 * The stream and password are ignored here; on a device the Keystore's load throws
	 * IllegalArgumentException for a non-null stream.
	 */
	override fun engineLoad(stream: InputStream?, password: CharArray?) {}

	override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.first

	override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.second

	override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
		keys[alias] = (key as? SecretKey ?: throw UnsupportedOperationException("only secret keys")) to Date()
	}

	override fun engineDeleteEntry(alias: String) {
		keys.remove(alias)
	}

	override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

	override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)

	override fun engineSize(): Int = keys.size

	override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)

	override fun engineIsCertificateEntry(alias: String): Boolean = false

	override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

	override fun engineGetCertificate(alias: String): Certificate? = null

	override fun engineGetCertificateAlias(cert: Certificate): String? = null

	override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
		throw UnsupportedOperationException("only secret keys")
	}

	override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
		throw UnsupportedOperationException("no certificates")
	}

	override fun engineStore(stream: OutputStream?, password: CharArray?) {
		throw UnsupportedOperationException("the store is kept in memory")
	}
}

class StandInAesKeyGenerator : KeyGeneratorSpi() {
	private var spec: KeyGenParameterSpec? = null
	private var random = SecureRandom()

	override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
		spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
		if (random != null) this.random = random
	}

	override fun engineInit(random: SecureRandom?) {
		throw UnsupportedOperationException("a KeyGenParameterSpec is required")
	}

	override fun engineInit(keysize: Int, random: SecureRandom?) {
		throw UnsupportedOperationException("a KeyGenParameterSpec is required")
	}

	override fun engineGenerateKey(): SecretKey {
		val spec = spec ?: throw IllegalStateException("not initialized")
		val size = if (spec.keySize > 0) spec.keySize else 128
		// This key is a plain SecretKeySpec whose getEncoded gives the raw bytes, and the spec's
		// purposes, modes and padding are not enforced; a device's Keystore key gives null from
		// getEncoded and holds to those limits.
		val key = SecretKeySpec(ByteArray(size / 8).also { random.nextBytes(it) }, "AES")
		AndroidKeyStoreStandIn.keys[spec.keystoreAlias] = key to Date()
		return key
	}
}
