/*
 * Runs one system notification operation chosen by name and always answers with a JSON string,
 * never by throwing. perform gets the NotificationManager, dispatches on the operation, and builds
 * each reply through result, so any exception becomes an "execution-error" reply. Notifications
 * are addressed by their status-bar key. After cancelling, clear and clear-one re-read the active
 * notifications to choose between "ok" and "partial".
 */
package uts.sdk.modules.manyunNotification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification

import org.json.JSONArray
import org.json.JSONObject

class NotificationNative {
	companion object {
		/**
		 * Every reply has the same shape: ok, code, message, a fixed "unknown" status and an ids
		 * array that stays empty unless ids are passed.
		 */
		private fun result(ok: Boolean, code: String, message: String, ids: List<String> = listOf()): String {
			return JSONObject()
				.put("ok", ok)
				.put("code", code)
				.put("message", message)
				.put("status", "unknown")
				.put("ids", JSONArray(ids))
				.toString()
		}

		fun perform(context: Context, operation: String, id: String, title: String, content: String): String {
			try {
				val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
				return when (operation) {
					"list" -> {
						// Collects status-bar keys, not numeric ids; these keys are what clear-one
						// and update expect in id.
						val ids = manager.activeNotifications.map { item -> item.key }
						result(true, "ok", "已读取系统通知标识", ids)
					}
					"clear" -> {
						manager.cancelAll()
						// Re-reading after cancelAll shows whether anything survived; if it did,
						// ok is false and code is "partial".
						val hasRemaining = manager.activeNotifications.isNotEmpty()
						result(
							!hasRemaining,
							if (hasRemaining) "partial" else "ok",
							if (hasRemaining) "存在系统保留的通知，未全部清理" else "已清理本应用通知"
						)
					}
					"clear-one" -> {
						// An unknown key returns not-found before anything is cancelled.
						val notification = manager.activeNotifications.firstOrNull { item -> item.key == id }
							?: return result(false, "not-found", "目标通知已不存在")
						// Cancelling needs the found notification's tag and numeric id; the key
						// alone is not enough.
						manager.cancel(notification.tag, notification.id)
						val remains = manager.activeNotifications.any { item -> item.key == id }
						result(
							!remains,
							if (remains) "partial" else "ok",
							if (remains) "系统仍保留指定通知" else "已清理指定通知"
						)
					}
					"update" -> {
						// recoverBuilder exists only from API 24, so older devices get
						// "unsupported".
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							return result(false, "unsupported", "Android 7 以下不能安全恢复原通知")
						}
						val notification = manager.activeNotifications.firstOrNull { item -> item.key == id }
							?: return result(false, "not-found", "目标通知已不存在")
						// Starting from the posted notification keeps its other settings, then
						// swaps in the new text, drops custom views and the public version, and
						// sets only-alert-once so the replacement does not alert again.
						val replacement = Notification.Builder.recoverBuilder(context, notification.notification)
							.setContentTitle(title)
							.setContentText(content)
							.setStyle(
								Notification.BigTextStyle()
									.bigText(content)
									.setBigContentTitle(title)
							)
							.setCustomContentView(null)
							.setCustomBigContentView(null)
							.setCustomHeadsUpContentView(null)
							.setPublicVersion(null)
							.setVisibility(Notification.VISIBILITY_PRIVATE)
							.setOnlyAlertOnce(true)
							.build()
						// Reusing the same tag and id replaces the notification in place.
						manager.notify(notification.tag, notification.id, replacement)
						result(true, "ok", "已更新现有系统通知，保留原点击动作")
					}
					else -> result(false, "unsupported", "此原生操作不可用")
				}
			} catch (error: Exception) {
				return result(false, "execution-error", "系统通知操作失败")
			}
		}
	}
}
