/*
 * Registers one dispatcher with UTSBridge for the "manyun-logger" module, mapping numeric method
 * ids 0 to 3 onto startLogUpload, cancelLogUpload, readCrashReports and
 * configureNativeLifecycleDiagnostics. Each branch checks the argument count, casts the raw
 * arguments to the expected types and throws UTSError on a wrong count. A callback argument is
 * wrapped once in a Kotlin lambda that is cached on the UTSCallback's fnJS field.
 */
package uts.sdk.modules.manyunLogger

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * UTS 插件方法注册表
 */
public class UniUTSMethodRegister {
  public companion object {
    public fun registerUTSMethod() {
      UTSBridge.registerUTSMethod("manyun-logger") {
      methodId, args ->
      if (methodId.numberEquals(0)) {
        if (args.size != 2) {
          throw UTSError("startLogUpload parameters length error, got ${args.size} parameters")
        }
        // Caching the wrapper in fnJS makes the same UTSCallback give the same (String) -> Unit on
        // later calls. Only startLogUpload's result is passed back, and the other ids return Unit.
        return@registerUTSMethod startLogUpload(args[0] as String, ((args[1] as UTSCallback).fnJS ?: { arg0: String ->
          					(args[1] as UTSCallback).invoke(arg0)
          				}.also { (args[1] as UTSCallback).fnJS = it }) as (String) -> Unit)
      } else {
        if (methodId.numberEquals(1)) {
          if (args.size != 1) {
            throw UTSError("cancelLogUpload parameters length error, got ${args.size} parameters")
          }
          cancelLogUpload(args[0] as String)
          return@registerUTSMethod Unit
        } else {
          if (methodId.numberEquals(2)) {
            if (args.size != 1) {
              throw UTSError("readCrashReports parameters length error, got ${args.size} parameters")
            }
            readCrashReports(((args[0] as UTSCallback).fnJS ?: { arg0: String ->
            					(args[0] as UTSCallback).invoke(arg0)
            				}.also { (args[0] as UTSCallback).fnJS = it }) as (String) -> Unit)
            return@registerUTSMethod Unit
          } else {
            if (methodId.numberEquals(3)) {
              if (args.size != 1) {
                throw UTSError("configureNativeLifecycleDiagnostics parameters length error, got ${args.size} parameters")
              }
              return@registerUTSMethod configureNativeLifecycleDiagnostics(args[0] as Boolean)
            } else {
              // An unknown id such as 4 throws, with the id printed in base 10.
              throw UTSError("methodId ${methodId.toString(10)} not found in module manyun-logger")
            }
          }
        }
      }
      }
    }
  }
}
