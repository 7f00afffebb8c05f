// Part of the host runner (stand-in for the app runtime): turns a calls file's JSON arguments into
// script values, and script values back into text.
package com.manyun.host

import android.app.NotificationManager
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import org.json.JSONArray
import org.json.JSONObject

object Values {
	/**
	 * "$callback" (or "$callback:name") becomes a callback, "$element" the host's EditText element,
	 * "$last" the value the last call returned,
	 * "$result:name.field" a field of callback name's last result (a handle that open gave),
	 * "$key:ID" the key of the posted notification ID (it holds the app's uid, which Robolectric picks
	 * at random).
	 */
	fun arguments(host: Host, json: String): Array<Any?> {
		val array = JSONArray(json)
		return Array(array.length()) { convert(host, array.get(it)) }
	}

	private fun convert(host: Host, value: Any?): Any? = when {
		value is JSONObject -> UTSJSONObject().also { target -> value.keys().forEach { target[it] = convert(host, value.get(it)) } }
		value is JSONArray -> UTSArray<Any?>().also { target -> for (index in 0 until value.length()) target.add(convert(host, value.get(index))) }
		value == JSONObject.NULL -> null
		value == "\$element" -> host.element
		value == "\$last" -> host.last
		value is String && value.startsWith("\$result:") -> value.substringAfter(":").split(".", limit = 2).let { (name, field) -> JSONObject(show(host.results[name])).get(field) }
		value is String && value.startsWith("\$key:") -> host.app.getSystemService(NotificationManager::class.java)!!.activeNotifications.first { it.id == value.substringAfter(":").toInt() }.key
		value is String && value.startsWith("\$callback") -> host.Callback(value.substringAfter(":", "callback"))
		else -> value
	}

	fun show(value: Any?): String = when (value) {
		null -> "null"
		Unit -> "undefined"
		is UTSObject, is List<*> -> JSON.stringify(value)
		is Throwable -> value.javaClass.simpleName + "(" + value.message + ")"
		else -> value.toString()
	}
}
