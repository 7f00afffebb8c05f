/*
 * Exposes two function values to the UTS layer: an authorization query that always answers
 * "unsupported", and an operation runner that returns a promise of NativeNotificationResult.
 * Feedback operations run asynchronously through NotificationFeedbackNative, and all other
 * operations call NotificationNative synchronously. Both paths parse the native JSON reply and
 * fall back to a failed result when parsing yields null.
 */
package uts.sdk.modules.manyunNotification

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise

public val nativeNotificationAuthorizationSync: () -> String = { "unsupported" }
public val nativeNotificationOperation: (operation: String, value: String, category: String, lang: String) -> UTSPromise<NativeNotificationResult> = {
  operation, value, category, lang ->
  val context = UTSAndroid.getAppContext()
  if (context == null) UTSPromise.resolve(NativeNotificationResult(ok = false, code = "execution-error", message = "应用上下文不可用", status = "unknown", ids = UTSArray<String>()))
  else if (operation == "feedback-stop" || operation == "feedback-sound" || operation == "feedback-vibrate") UTSPromise<NativeNotificationResult>{
      // Only feedback-sound passes a path, converted to an absolute one. The promise resolves when
      // the native callback fires.
      resolve, _ -> NotificationFeedbackNative.perform(context, operation, (if (operation == "feedback-sound") UTSAndroid.convert2AbsFullPath(value) else "")) {
        raw -> resolve(JSON.parse<NativeNotificationResult>(raw)
         ?: NativeNotificationResult(ok = false, code = "invalid-response", message = "原生反馈返回格式错误", status = "unknown", ids = UTSArray<String>()))
      }
    }
  else {
    val raw = NotificationNative.perform(context, operation, value, category, lang)
    UTSPromise.resolve(JSON.parse<NativeNotificationResult>(raw)
     ?: NativeNotificationResult(ok = false, code = "execution-error", message = "原生通知返回格式错误", status = "unknown", ids = UTSArray<String>()))
  }
}
