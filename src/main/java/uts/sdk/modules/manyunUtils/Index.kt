/*
 * Top-level functions for the module: a file save through the system create-document picker, and
 * thin pass-throughs to the input composition, text tail and update package helpers. A save keeps
 * one active request in module-level state: it registers an activity-result listener, launches the
 * picker, and hands a chosen Uri to FileSaveNative.copy. The local finish makes sure the callback
 * fires only once and clears the shared state. The other functions first resolve a context, view
 * or path and return an unavailable result when it is missing.
 */
package uts.sdk.modules.manyunUtils

import android.app.Activity
import android.content.Intent
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.inc
import io.dcloud.uts.plus
import io.dcloud.uts.rem

/**
 * An empty string means no save is in progress, so only one save can run at a time.
 */
var activeId = ""
var cancelCurrent: (() -> Unit)? = null
var requestSequence: Number = 0

fun saveNativeFile(
  id: String,
  source: String,
  name: String,
  callback: (String, String) -> Unit,
) {
  // A second save while one is active gets "busy" and leaves the running one untouched.
  if (activeId != "") {
    callback("busy", "")
    return
  }
  val activity = UTSAndroid.getUniActivity()
  if (activity == null) {
    callback("unavailable", "")
    return
  }
  // Request codes cycle through 43800..44799, so each picker launch is distinguishable from
  // results of earlier requests.
  val requestCode = (43800 + (++requestSequence % 1000)).toInt()
  activeId = id
  // These locals are captured by the closures below: finished blocks a second callback, and
  // writing changes what cancelling does.
  var finished = false
  var writing = false
  var listener: ((Int, Int, Intent?) -> Unit)? = null
  fun finish(status: String, uri: String) {
    if (finished) {
      return
    }
    finished = true
    listener?.let { UTSAndroid.offAppActivityResult(it) }
    // Shared state is cleared only while it still belongs to this id.
    if (activeId == id) {
      activeId = ""
      cancelCurrent = null
    }
    callback(status, uri)
  }
  listener = { code: Int, result: Int, data: Intent? ->
    if (code == requestCode && !finished) {
      listener?.let { UTSAndroid.offAppActivityResult(it) }
      if (result != Activity.RESULT_OK) {
        finish("cancelled", "")
      } else {
        // A successful result with no Uri reports "failed".
        data?.data?.let {
          writing = true
          FileSaveNative.copy(
            id,
            activity,
            UTSAndroid.convert2AbsFullPath(source),
            it,
          ) { status, uri ->
            finish(status, uri)
          }
        } ?: finish("failed", "")
      }
    }
  }
  // Before the picker returns, cancelling closes the picker; once writing, it signals the copy
  // thread, whose own callback then reports "cancelled" or, if the copy had already finished,
  // "saved".
  cancelCurrent = {
    if (writing) {
      FileSaveNative.cancel(id)
    } else {
      activity.finishActivity(requestCode)
      finish("cancelled", "")
    }
  }
  try {
    // The listener is registered before the picker launches, so the result cannot arrive
    // unobserved.
    UTSAndroid.onAppActivityResult(listener)
    activity.startActivityForResult(
      Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
        .setType("application/octet-stream").putExtra(Intent.EXTRA_TITLE, name),
      requestCode,
    )
  } catch (error: Throwable) {
    // If registering or launching throws, finish unregisters the listener and reports
    // "unavailable".
    finish("unavailable", "")
  }
}

fun cancelNativeFileSave(id: String) {
  // A cancel for an id other than the active one does nothing.
  if (activeId == id) {
    cancelCurrent?.invoke()
  }
}

fun onNativeInputCompositionEvent(callback: (String, Boolean, String, String) -> Unit): Unit {
  InputCompositionNative.setEventListener(callback)
}

fun watchNativeInputComposition(element: UniElement): String {
  val view = element.androidView ?: return ""
  return InputCompositionNative.watch(view)
}

fun unwatchNativeInputComposition(id: String): Unit {
  InputCompositionNative.unwatch(id)
}

fun measureNativeTextTail(
  body: String,
  width: Number,
  font: Number,
  leading: Number,
): String {
  // With no app context, the function returns a JSON string with status "unavailable" instead of
  // measuring.
  val density = UTSAndroid.getAppContext()?.resources?.displayMetrics?.density ?: return "{\"status\":\"unavailable\"}"
  return TextTailNative.measure(
    body,
    width.toDouble(),
    font.toDouble(),
    leading.toDouble(),
    density.toDouble(),
  )
}

fun verifyNativeUpdatePackage(
  path: String,
  version: Number,
  callback: (Boolean) -> Unit,
) {
  // With no app context, the callback gets false at once on the calling thread.
  val context = UTSAndroid.getAppContext() ?: run {
    callback(false)
    return
  }
  UpdatePackageNative.verify(
    context,
    UTSAndroid.convert2AbsFullPath(path),
    version,
    callback,
  )
}
