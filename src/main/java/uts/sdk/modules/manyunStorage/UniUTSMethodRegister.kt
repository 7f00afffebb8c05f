/*
 * Connects script calls for the "manyun-storage" module to native async functions.
 * registerUTSMethod installs one dispatcher keyed by a numeric methodId. For each call the
 * dispatcher checks the argument count and turns JSON-object arguments into typed plans with the
 * companion's create* factories. It then starts the call and reports back through the callback in
 * os[0]: success as (res, null), failure as (null, err). The dispatcher itself returns null at
 * once. The plan factories all build their DatabaseCommand values from the same sql/parameters
 * object shape.
 */
package uts.sdk.modules.manyunStorage

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds only a companion object, and the module dispatcher exists only after registerUTSMethod has
 * run.
 */
class UniUTSMethodRegister {
	companion object {
	/**
	 * Both keys are required, because a missing or non-string "sql" makes the cast throw. The cast
	 * to UTSArray<String> is unchecked under type erasure, so a non-string element fails only
	 * later, when it is read as a String.
	 */
	fun createUTSDatabaseCommand(options: UTSJSONObject): DatabaseCommand = DatabaseCommand(sql = options["sql"] as String, parameters = (options["parameters"] as UTSArray<String>));
	/**
	 * Every key is required and cast directly, so one missing or mistyped key aborts the whole
	 * plan. The three command lists are mapped one element at a time through
	 * createUTSDatabaseCommand: an "initialize" array of two {sql, parameters} objects yields two
	 * DatabaseCommand values in the same order. "rebuildDrop" stays a plain string array, and the
	 * four single-command keys each become one DatabaseCommand.
	 */
	fun createUTSDatabaseOpenPlan(options: UTSJSONObject): DatabaseOpenPlan = DatabaseOpenPlan(spaceKey = options["spaceKey"] as String, cipherKey = options["cipherKey"] as String, existingOnly = options["existingOnly"] as Boolean, schemaVersion = options["schemaVersion"] as Number, schema = options["schema"] as UTSArray<String>, initialize = UTSArray.from<DatabaseCommand>(options["initialize"] as UTSArray<UTSJSONObject>, { item, index -> return@from createUTSDatabaseCommand(item as UTSJSONObject) }), schemaChecks = UTSArray.from<DatabaseCommand>(options["schemaChecks"] as UTSArray<UTSJSONObject>, { item, index -> return@from createUTSDatabaseCommand(item as UTSJSONObject) }), allowRebuild = options["allowRebuild"] as Boolean, rebuildChecks = UTSArray.from<DatabaseCommand>(options["rebuildChecks"] as UTSArray<UTSJSONObject>, { item, index -> return@from createUTSDatabaseCommand(item as UTSJSONObject) }), rebuildEligibility = createUTSDatabaseCommand(options["rebuildEligibility"] as UTSJSONObject), rebuildDrop = (options["rebuildDrop"] as UTSArray<String>), identityCheck = createUTSDatabaseCommand(options["identityCheck"] as UTSJSONObject), instanceQuery = createUTSDatabaseCommand(options["instanceQuery"] as UTSJSONObject), profileUpdate = createUTSDatabaseCommand(options["profileUpdate"] as UTSJSONObject));
	/**
	 * Reads the same identityCheck, instanceQuery and profileUpdate command keys as the open plan,
	 * but pairs them with an existing handle instead of open settings.
	 */
	fun createUTSDatabaseProfilePlan(options: UTSJSONObject): DatabaseProfilePlan = DatabaseProfilePlan(handle = options["handle"] as String, identityCheck = createUTSDatabaseCommand(options["identityCheck"] as UTSJSONObject), instanceQuery = createUTSDatabaseCommand(options["instanceQuery"] as UTSJSONObject), profileUpdate = createUTSDatabaseCommand(options["profileUpdate"] as UTSJSONObject));
	/**
	 * A query plan is just a handle plus one command.
	 */
	fun createUTSDatabaseQueryPlan(options: UTSJSONObject): DatabaseQueryPlan = DatabaseQueryPlan(handle = options["handle"] as String, command = createUTSDatabaseCommand(options["command"] as UTSJSONObject));
	/**
	 * The guard is a single command, while "commands" is mapped element-wise in its original
	 * order.
	 */
	fun createUTSDatabaseTransactionPlan(options: UTSJSONObject): DatabaseTransactionPlan = DatabaseTransactionPlan(handle = options["handle"] as String, guard = createUTSDatabaseCommand(options["guard"] as UTSJSONObject), commands = UTSArray.from<DatabaseCommand>(options["commands"] as UTSArray<UTSJSONObject>, { item, index -> return@from createUTSDatabaseCommand(item as UTSJSONObject) }));
	fun registerUTSMethod() {
		// methodId selects the exported function; os[0] is the (res, err) callback, the rest are its arguments
		UTSBridge.registerUTSMethod("manyun-storage", {
			// MethodIds 0 through 10 select the exported functions in the order tested below, and
			// any other id throws.
			methodId, os ->
			
			if (numberEquals(methodId, 0)) {
				// os.size counts the callback too, so a function taking n arguments needs size
				// n+1. The message subtracts one to report only real arguments, so secureRead
				// called with two arguments gives size 3 and "got 2 parameters".
				if (os.size != 2) {
					throw UTSError("secureRead parameters length error, got " + (os.size - 1) + " parameters");
				}
				// The callback is cast only when the promise settles. A non-function os[0]
				// therefore fails at that point, not during dispatch.
				secureRead(os[1] as String).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				// The actual result travels only through the callback, and this synchronous return
				// carries nothing.
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 1)) {
				// secureWrite takes two strings, so the expected size is 3.
				if (os.size != 3) {
					throw UTSError("secureWrite parameters length error, got " + (os.size - 1) + " parameters");
				}
				secureWrite(os[1] as String, os[2] as String).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 2)) {
				if (os.size != 2) {
					throw UTSError("secureRemove parameters length error, got " + (os.size - 1) + " parameters");
				}
				secureRemove(os[1] as String).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 3)) {
				if (os.size != 3) {
					throw UTSError("prepareDatabaseSpace parameters length error, got " + (os.size - 1) + " parameters");
				}
				// Takes two string arguments, the same shape as secureWrite.
				prepareDatabaseSpace(os[1] as String, os[2] as String).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 4)) {
				if (os.size != 2) {
					throw UTSError("openDatabase parameters length error, got " + (os.size - 1) + " parameters");
				}
				// The plan is built synchronously before openDatabase starts. A malformed plan
				// therefore throws out of the dispatcher instead of reaching the callback as an
				// error.
				openDatabase(createUTSDatabaseOpenPlan(os[1] as UTSJSONObject)).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 5)) {
				if (os.size != 2) {
					throw UTSError("closeDatabase parameters length error, got " + (os.size - 1) + " parameters");
				}
				// Only the handle string is passed here, unlike the plan-based methods around it.
				closeDatabase(os[1] as String).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 6)) {
				if (os.size != 2) {
					throw UTSError("refreshDatabaseProfile parameters length error, got " + (os.size - 1) + " parameters");
				}
				// Plan conversion happens before the call here as well, so conversion errors
				// escape synchronously.
				refreshDatabaseProfile(createUTSDatabaseProfilePlan(os[1] as UTSJSONObject)).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 7)) {
				if (os.size != 2) {
					throw UTSError("queryDatabase parameters length error, got " + (os.size - 1) + " parameters");
				}
				// A bad "command" object fails inside createUTSDatabaseQueryPlan before any query
				// runs.
				queryDatabase(createUTSDatabaseQueryPlan(os[1] as UTSJSONObject)).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 8)) {
				if (os.size != 2) {
					throw UTSError("transactionDatabase parameters length error, got " + (os.size - 1) + " parameters");
				}
				// Both the guard and the command list are converted before the transaction starts.
				transactionDatabase(createUTSDatabaseTransactionPlan(os[1] as UTSJSONObject)).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 9)) {
				// queryStorageCapacity takes no arguments, so only the callback may be present.
				if (os.size != 1) {
					throw UTSError("queryStorageCapacity parameters length error, got " + (os.size - 1) + " parameters");
				}
				queryStorageCapacity().then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else if (numberEquals(methodId, 10)) {
				if (os.size != 3) {
					throw UTSError("readStorageUsageJson parameters length error, got " + (os.size - 1) + " parameters");
				}
				// Takes two string arguments, which are passed through unconverted.
				readStorageUsageJson(os[1] as String, os[2] as String).then({ res -> 
					val invokeSuccess = os[0] as (res: Any?, err: Any?) -> Unit;
					return@then invokeSuccess(res, null)
				}).`catch`({ err -> 
					val invokeFailure = os[0] as (res: Any?, err: Any?) -> Unit;
					return@catch invokeFailure(null, err)
				});
				return@registerUTSMethod null;
			} else {
				// The id is formatted in base 10 for the message, and unknown ids throw instead of
				// invoking the callback.
				throw UTSError("methodId " + methodId.toString(10) + " not found in module manyun-storage");
			}
		});
	}
	}
}
