// Stand-in for the app runtime's JSON (host program, not rebuilt): parses into UTSJSONObject and
// UTSArray, or into a UTSObject subclass through its primary constructor (null when a @JsonNotNull
// value is missing or of the wrong type), and stringifies both kinds back.
package io.dcloud.uts

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.typeOf
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
	private object Mismatch : Exception()

	private fun parseValue(text: String): Any? = plain(JSONTokener(text).nextValue())

	fun parseObject(text: String): UTSJSONObject? = parseValue(text) as? UTSJSONObject

	inline fun <reified T> parse(text: String): T? = parseType(text, typeOf<T>()) as T?

	fun parseType(text: String, type: KType): Any? {
		return try {
			convert(parseValue(text), type)
		} catch (_: Mismatch) {
			null
		}
	}

	private fun plain(value: Any?): Any? = when (value) {
		is JSONObject -> UTSJSONObject().also { target -> value.keys().forEach { target[it] = plain(value.get(it)) } }
		is JSONArray -> UTSArray<Any?>().also { target -> for (index in 0 until value.length()) target.add(plain(value.get(index))) }
		JSONObject.NULL -> null
		else -> value
	}

	private fun convert(value: Any?, type: KType): Any? {
		if (value == null) {
			if (type.isMarkedNullable) return null
			throw Mismatch
		}
		val kind = type.classifier as? KClass<*> ?: return value
		return when {
			kind.isSubclassOf(UTSArray::class) -> {
				val items = value as? UTSArray<*> ?: throw Mismatch
				val itemType = type.arguments.firstOrNull()?.type
				UTSArray<Any?>().also { target -> items.forEach { target.add(if (itemType == null) it else convert(it, itemType)) } }
			}
			kind.isInstance(value) -> value
			kind.isSubclassOf(UTSObject::class) -> {
				val source = value as? UTSJSONObject ?: throw Mismatch
				val constructor = kind.primaryConstructor ?: throw Mismatch
				val arguments = constructor.parameters.mapNotNull { parameter ->
					if (source[parameter.name!!] == null) {
						if (parameter.findAnnotation<JsonNotNull>() != null) throw Mismatch
						if (parameter.isOptional) return@mapNotNull null
					}
					parameter to convert(source[parameter.name!!], parameter.type)
				}.toMap()
				constructor.callBy(arguments)
			}
			else -> throw Mismatch
		}
	}

	fun stringify(value: Any?): String = json(value).let { if (it is String) JSONObject.quote(it) else it.toString() }

	private fun json(value: Any?): Any = when (value) {
		null -> JSONObject.NULL
		is UTSJSONObject -> JSONObject().also { target -> value.values.forEach { (key, item) -> target.put(key, json(item)) } }
		is List<*> -> JSONArray().also { target -> value.forEach { target.put(json(it)) } }
		is UTSObject -> JSONObject().also { target ->
			value::class.memberProperties.forEach { property -> target.put(property.name, json(property.getter.call(value))) }
		}
		else -> value
	}
}
