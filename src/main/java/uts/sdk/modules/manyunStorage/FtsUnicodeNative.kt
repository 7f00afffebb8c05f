/*
 * Loads a native full-text-search Unicode library at most once and keeps the outcome and a
 * diagnostic code in shared object state. It also offers two static helpers: UTF-8 normalization
 * to NFKD and a code-point classifier. Call install before callbackFailed, which reports false
 * until a load has succeeded.
 */
package uts.sdk.modules.manyunStorage

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.text.Normalizer

object FtsUnicodeNative {
	@JvmStatic private external fun nativeInstall(): Boolean

	@JvmStatic private external fun nativeHealthy(): Boolean

	private var installed = false
	private var attempted = false
	var diagnosticCode = "database_fts_unicode_unavailable"
		private set

	@Synchronized
	fun install(): Boolean {
		// Later calls return the first outcome, even after a failure, so a missing library is
		// never retried.
		if (attempted) return installed
		attempted = true
		try {
			System.loadLibrary("manyun_fts_unicode")
			installed = nativeInstall()
			// An empty code means success.
			diagnosticCode = if (installed) "" else "database_fts_unicode_install_failed"
		} catch (_: LinkageError) {
			diagnosticCode = "database_fts_unicode_unavailable"
		} catch (_: Exception) {
			diagnosticCode = "database_fts_unicode_install_failed"
		}
		return installed
	}

	/**
	 * Short-circuits, so nativeHealthy is only reached after a successful load.
	 */
	fun callbackFailed(): Boolean = installed && !nativeHealthy()

	@Throws(CharacterCodingException::class)
	@JvmStatic fun normalizeUtf8(bytes: ByteArray): ByteArray {
		// REPORT makes malformed UTF-8 throw CharacterCodingException instead of inserting
		// replacement characters.
		val text = StandardCharsets.UTF_8.newDecoder()
			.onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT)
			.decode(ByteBuffer.wrap(bytes))
			.toString()
		// NFKD turns "é" into "e" plus U+0301, a non-spacing mark for which isSymbol returns true.
		return Normalizer.normalize(text, Normalizer.Form.NFKD).toByteArray(StandardCharsets.UTF_8)
	}

	// True for unassigned code points, marks, separators, controls, formats, surrogates, punctuation and symbols.
	@JvmStatic fun isSymbol(codePoint: Int): Boolean {
		// Letters, digits, other numbers and private-use code points fall through to false.
		return when (Character.getType(codePoint)) {
			Character.UNASSIGNED.toInt(), Character.NON_SPACING_MARK.toInt(), Character.ENCLOSING_MARK.toInt(), Character.COMBINING_SPACING_MARK.toInt(),
			Character.SPACE_SEPARATOR.toInt(), Character.LINE_SEPARATOR.toInt(), Character.PARAGRAPH_SEPARATOR.toInt(), Character.CONTROL.toInt(),
			Character.FORMAT.toInt(), Character.SURROGATE.toInt(), Character.DASH_PUNCTUATION.toInt(), Character.START_PUNCTUATION.toInt(),
			Character.END_PUNCTUATION.toInt(), Character.CONNECTOR_PUNCTUATION.toInt(), Character.OTHER_PUNCTUATION.toInt(), Character.MATH_SYMBOL.toInt(),
			Character.CURRENCY_SYMBOL.toInt(), Character.MODIFIER_SYMBOL.toInt(), Character.OTHER_SYMBOL.toInt(), Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
			Character.FINAL_QUOTE_PUNCTUATION.toInt() -> true
			else -> false
		}
	}
}
