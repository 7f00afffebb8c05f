// Stand-in for the app runtime's bridge (host program, not rebuilt): modules register one
// dispatcher each; the host calls a method by module name and method id.
package io.dcloud.uts

object UTSBridge {
	private val modules = mutableMapOf<String, (Number, Array<Any?>) -> Any?>()

	fun registerUTSMethod(name: String, method: (methodId: Number, args: Array<Any?>) -> Any?) {
		modules[name] = method
	}

	fun callUTSMethod(name: String, methodId: Number, args: Array<Any?>): Any? {
		val method = modules[name] ?: throw UTSError("module $name not registered")
		return method(methodId, args)
	}
}

/** A script function handed to native code; fnJS caches the native wrapper built for it. */
abstract class UTSCallback {
	var fnJS: Any? = null

	abstract fun invoke(vararg args: Any?): Any?
}

open class UTSError(message: String) : Exception(message)

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSObject

open class UTSArray<T> : ArrayList<T>() {
	companion object {
		fun <T> from(arrayLike: List<*>, mapFn: (item: Any?, index: Number) -> T): UTSArray<T> {
			val result = UTSArray<T>()
			arrayLike.forEachIndexed { index, item -> result.add(mapFn(item, index)) }
			return result
		}
	}
}

open class UTSJSONObject : UTSObject() {
	internal val values = LinkedHashMap<String, Any?>()

	operator fun get(key: String): Any? = values[key]

	operator fun set(key: String, value: Any?) {
		values[key] = value
	}

	fun getString(key: String): String? = values[key] as? String
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { pairs.forEach { set(it.first, it.second) } }
