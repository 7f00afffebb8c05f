/*
 * Registers one dispatcher with UTSBridge under "manyun-upload" that routes each call by its
 * numeric method id. Id 0 calls startNativePut with a string and a callback, id 1 calls
 * abortNativePut with a string, and any other id throws UTSError. Each branch checks the argument
 * count before it casts the arguments.
 */
package uts.sdk.modules.manyunUpload

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress(
  "INAPPLICABLE_JVM_NAME",
  "UNUSED_ANONYMOUS_PARAMETER", 
  "USELESS_CAST"
)
public class UniUTSMethodRegister {
public companion object {

  public fun registerUTSMethod (): Unit  {
    UTSBridge.registerUTSMethod("manyun-upload", { methodId: Number, args: Array<Any?> ->

      if (numberEquals(methodId, 0)) {
        // The count is checked before any cast, so a wrong call fails with a UTSError that names
        // the method rather than an index or cast exception.
        if (args.size != 2) {
          throw UTSError("startNativePut parameters length error, got ${args.size} parameters")
        }
        
        // Reuse the JS function already bound to the callback, or bind a forwarding one once
        @Suppress("UNCHECKED_CAST")
        return@registerUTSMethod startNativePut(args[0] as String, ((args[1] as UTSCallback).fnJS ?: run {
          // Because the wrapper is stored in fnJS, later calls that pass the same callback object
          // reuse this function and do not wrap it again.
          val fn: (arg0: String) -> Unit = { arg0 -> (args[1] as UTSCallback).invoke(arg0) }
          (args[1] as UTSCallback).fnJS = fn
          fn
        }) as (arg0: String) -> Unit);
      }
    
      if (numberEquals(methodId, 1)) {
        if (args.size != 1) {
          throw UTSError("abortNativePut parameters length error, got ${args.size} parameters")
        }
        
        abortNativePut(args[0] as String);
        // The bridge receives Unit, not abortNativePut's result.
        return@registerUTSMethod Unit
      }
    
      // The id is formatted in base 10, so id 2 gives "methodId 2 not found in module
      // manyun-upload".
      throw UTSError("methodId ${methodId.toString(10)} not found in module manyun-upload")
    });
  }
}
}
