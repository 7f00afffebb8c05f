// Stand-in for the dynamic template renderer's shared-data state (host program, not rebuilt).
// It loads its bundle through options.loadBundleBytes(bundleKey) and keeps the field values of the
// class options.sharedDataClassId. The bundle layout is the stand-in's own, all big-endian:
//   int magic 0x55445344 ("UDSD"), int classCount, then per class:
//     int classId, int fieldCount, unsigned short nameLength, name (UTF-8),
//     int textLayoutCount, then per text layout: int fid, int eid, int nodeId, int textFieldId.
// A name that is not valid UTF-8 throws CharacterCodingException; a bad magic, a truncated bundle,
// a negative field count, a textFieldId past the fields or a missing class throws
// IllegalArgumentException.
// Flags: field id N sets bit (N and 31) of flag group (N ushr 5); resetFlags clears all groups.
// The style host is made once per state by options.styleHostFactory(sharedData).
package io.dcloud.uniappxv.vue.dynamic

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException

class UniDynamicSharedDataStateOptions(
	val bundleKey: String,
	val sharedDataClassId: Int,
	val loadBundleBytes: (bundleKey: String) -> ByteArray,
	val styleHostFactory: (sharedData: IUniDynamicSharedData) -> Any,
)

data class UniDynamicSharedDataTextLayoutSpec(val fid: Int, val eid: Int, val nodeId: Int, val textFieldId: Int)

class UniDynamicSharedDataClassDefinition(
	val classId: Int,
	val name: String,
	private val fieldCount: Int,
	val textLayouts: List<UniDynamicSharedDataTextLayoutSpec>,
) {
	fun getFieldCount(): Int = fieldCount
}

/** One node of a rendered block: the class, the field values at render time and the style host. */
data class UniDynamicSharedDataRenderedNode(val renderer: String, val className: String, val fields: List<Any?>, val styleHost: Any)

/** A text layout: its ids, the text of its field at creation time and the style host. */
data class UniDynamicSharedDataTextLayout(val fid: Int, val eid: Int, val nodeId: Int, val text: String?, val styleHost: Any)

const val UNI_DYNAMIC_SHARED_DATA_BUNDLE_MAGIC = 0x55445344

class UniDynamicSharedDataState @Throws(CharacterCodingException::class) constructor(
	sharedData: IUniDynamicSharedData,
	options: UniDynamicSharedDataStateOptions,
) {
	private val classDefinition = readClassDefinition(options.loadBundleBytes(options.bundleKey), options.bundleKey, options.sharedDataClassId)
	private val fields = arrayOfNulls<Any?>(classDefinition.getFieldCount())
	private val flags = IntArray((classDefinition.getFieldCount() + 31) ushr 5)
	private val styleHost = options.styleHostFactory(sharedData)

	fun getClassDefinition(): UniDynamicSharedDataClassDefinition = classDefinition

	fun getField(fieldId: Int): Any? = fields[fieldId]

	/**
	 * Returns true only when the value changed (by equals); a change sets the field's flag bit.
	 */
	fun setField(fieldId: Int, value: Any?): Boolean {
		if (fields[fieldId] == value) return false
		fields[fieldId] = value
		flags[fieldId ushr 5] = flags[fieldId ushr 5] or (1 shl (fieldId and 31))
		return true
	}

	fun getFlag(flagGroupId: Int): Int = flags[flagGroupId]

	fun resetFlags() {
		flags.fill(0)
	}

	fun renderKotlinElement(): Any? = render("kotlin-element")

	fun renderNativeView(): Any? = render("native-view")

	/**
	 * Null when no text layout of the class has these ids.
	 */
	fun createTextLayout(fid: Int, eid: Int, nodeId: Int): UniDynamicSharedDataTextLayout? {
		val spec = classDefinition.textLayouts.firstOrNull { it.fid == fid && it.eid == eid && it.nodeId == nodeId } ?: return null
		return UniDynamicSharedDataTextLayout(fid, eid, nodeId, fields[spec.textFieldId]?.toString(), styleHost)
	}

	/** A block of one node. */
	private fun render(renderer: String): List<Any?> {
		return listOf(UniDynamicSharedDataRenderedNode(renderer, classDefinition.name, fields.toList(), styleHost))
	}
}

@Throws(CharacterCodingException::class)
private fun readClassDefinition(bytes: ByteArray, bundleKey: String, classId: Int): UniDynamicSharedDataClassDefinition {
	val buffer = ByteBuffer.wrap(bytes)
	try {
		require(buffer.int == UNI_DYNAMIC_SHARED_DATA_BUNDLE_MAGIC) { "Bundle $bundleKey is not a shared-data bundle." }
		repeat(buffer.int) {
			val id = buffer.int
			val fieldCount = buffer.int
			require(fieldCount >= 0) { "Bundle $bundleKey: class $id has a negative field count." }
			val nameBytes = ByteArray(buffer.short.toInt() and 0xFFFF).also { buffer.get(it) }
			val name = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(nameBytes)).toString()
			val textLayouts = List(buffer.int) { UniDynamicSharedDataTextLayoutSpec(buffer.int, buffer.int, buffer.int, buffer.int) }
			require(textLayouts.all { it.textFieldId in 0 until fieldCount }) { "Bundle $bundleKey: class $id has a text layout past its fields." }
			if (id == classId) return UniDynamicSharedDataClassDefinition(id, name, fieldCount, textLayouts)
		}
	} catch (e: BufferUnderflowException) {
		throw IllegalArgumentException("Bundle $bundleKey is truncated.", e)
	}
	throw IllegalArgumentException("Bundle $bundleKey holds no shared-data class $classId.")
}
