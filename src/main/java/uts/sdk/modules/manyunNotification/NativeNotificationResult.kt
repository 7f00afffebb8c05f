/*
 * Holds the result that native notification and feedback JSON replies are parsed into; feedback
 * replies also fill volume and maxVolume.
 */
package uts.sdk.modules.manyunNotification

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

public open class NativeNotificationResult(
  @JsonNotNull
  public var ok: Boolean = false,
  @JsonNotNull
  public var code: String,
  @JsonNotNull
  public var message: String,
  @JsonNotNull
  public var status: String,
  @JsonNotNull
  public var ids: UTSArray<String>,
  public var volume: Number? = null,
  public var maxVolume: Number? = null
) : UTSObject() {
}
