/*
 * Converts a non-empty localPath without a file: prefix to an absolute path through UTSAndroid,
 * then passes the options JSON to StreamingPutNative.start and returns its call id; abortNativePut
 * forwards an id to StreamingPutNative.abort.
 */
package uts.sdk.modules.manyunUpload

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

/**
 * 原生异步上传（Kotlin 实现）
 */
fun startNativePut(optionsJson: String, onEvent: (String) -> Unit): String {
    // 将相对路径统一转换为绝对文件路径
    val normalizedOptions = try {
        val options = JSON.parseObject(optionsJson)
        if (options != null) {
            val localPath = options.getString("localPath")
            if (localPath != null && localPath.isNotEmpty() && !localPath.startsWith("file:")) {
                options.set("localPath", UTSAndroid.convert2AbsFullPath(localPath))
                JSON.stringify(options)
            } else {
                optionsJson
            }
        } else {
            optionsJson
        }
    } catch (_: Throwable) {
        "{}"
    }
    // If parsing fails, "{}" is sent instead, and start rejects it with a fail event whose code is
    // invalid-argument, followed by complete.
    return StreamingPutNative.start(normalizedOptions, onEvent)
}

/**
 * 取消原生异步上传（Kotlin 实现）
 */
val abortNativePut: (String) -> Unit = { id ->
    StreamingPutNative.abort(id)
}
