/*
 * Exposes native database, secure-store, storage-usage and capacity calls as promises, none of
 * which ever calls reject. Each one gets the app context and, if it is missing, resolves a failure
 * value with a code. Otherwise it hands an operation name and a JSON payload to a native class and
 * resolves from the raw JSON that class passes to its callback. The public database functions at
 * the end only forward to the wrappers named with Native.
 */
package uts.sdk.modules.manyunStorage

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uO

/**
 * Failure value with the first flag false and the given code second; every other field is empty,
 * false or zero.
 */
val databaseFailure = fun(code: String): DatabaseResult {
	return DatabaseResult(
		false,
		code,
		"",
		"",
		false,
		"",
		"",
		"",
		UTSArray<String>(),
		UTSArray<UTSArray<String>>(),
		"",
		0,
		0,
		0,
		"",
		0,
		"",
		"",
		"",
		false,
		0,
		0,
	);
}

/**
 * Every failure resolves instead of rejecting, so callers must check the result rather than catch.
 * No context gives database_unavailable, an unparsable or null reply gives database_protocol, and
 * a throw outside the callback gives database_operation_failed.
 */
fun performDatabaseOperation(operation: String, payload: String): UTSPromise<DatabaseResult> {
	return UTSPromise<DatabaseResult>(fun(resolve, reject){
		try {
			val context = UTSAndroid.getAppContext();
			if (context == null) {
				resolve(databaseFailure("database_unavailable"));
				return;
			}
			DatabaseNative.perform(context, operation, payload, fun(raw: String){
				try {
					// A null parse result and a parse exception both end as database_protocol.
					val result = JSON.parse<DatabaseResult>(raw);
					resolve(result ?: databaseFailure("database_protocol"));
				} catch(e: Throwable){
					resolve(databaseFailure("database_protocol"));
				}
			});
		} catch(e: Throwable){
			// Catches throws from getAppContext or from the synchronous part of
			// DatabaseNative.perform; errors raised inside the callback are handled by the inner
			// try.
			resolve(databaseFailure("database_operation_failed"));
		}
	});
}

/** Prepares the native database space for the given environment and identity. */
val prepareNativeDatabaseSpace = fun(environment: String, identity: String): UTSPromise<DatabaseResult> {
	return performDatabaseOperation("prepare", JSON.stringify(_uO("environment" to environment, "identity" to identity)));
};

/** Opens a native database from the given plan. */
val openNativeDatabase = fun(plan: DatabaseOpenPlan): UTSPromise<DatabaseResult> {
	return performDatabaseOperation("open", JSON.stringify(plan));
};

/** Closes the native database connection with the given handle. */
val closeNativeDatabase = fun(handle: String): UTSPromise<DatabaseResult> {
	return performDatabaseOperation("close", JSON.stringify(_uO("handle" to handle)));
};

/** Refreshes the database profile from the given plan. */
val refreshNativeDatabaseProfile = fun(plan: DatabaseProfilePlan): UTSPromise<DatabaseResult> {
	return performDatabaseOperation("profile", JSON.stringify(plan));
};

/** Runs a query plan against the native database. */
val queryNativeDatabase = fun(plan: DatabaseQueryPlan): UTSPromise<DatabaseResult> {
	return performDatabaseOperation("query", JSON.stringify(plan));
};

/** Runs a transaction plan against the native database. */
val transactionNativeDatabase = fun(plan: DatabaseTransactionPlan): UTSPromise<DatabaseResult> {
	return performDatabaseOperation("transaction", JSON.stringify(plan));
};

/**
 * Capacity fallback: flag false, the given code, zero numbers and the text unknown.
 */
val unavailableCapacity = fun(code: String): StorageCapacity {
	return StorageCapacity(
		false,
		code,
		0,
		0,
		"unknown",
		0,
	);
}

/** Performs one secure store operation (read, write or remove) through the native store. */
fun perform(operation: String, key: String, value: String): UTSPromise<SecureResult> {
	return UTSPromise<SecureResult>(fun(resolve, reject){
		val context = UTSAndroid.getAppContext();
		if (context == null) {
			resolve(SecureResult(ok = false, found = false, value = "", code = "secure_unavailable"));
			return;
		}
		// Unlike performDatabaseOperation there is no try here, so a throw from the native call or
		// the parse is not turned into a SecureResult.
		SecureStoreNative.perform(context, operation, key, value, fun(raw: String){
			val result = JSON.parse<SecureResult>(raw);
			resolve(result ?: SecureResult(ok = false, found = false, value = "", code = "secure_protocol"));
		});
	});
};

/**
 * Read and remove pass an empty value because perform always takes three arguments.
 */
val secureRead = fun(key: String): UTSPromise<SecureResult> {
	return perform("read", key, "");
};

val secureWrite = fun(key: String, value: String): UTSPromise<SecureResult> {
	return perform("write", key, value);
};

val secureRemove = fun(key: String): UTSPromise<SecureResult> {
	return perform("remove", key, "");
};

/** Converts a relative "path" in the payload to an absolute one; otherwise returns the payload unchanged. */
fun storageUsageNativePayload(payload: String): String {
	// For example, a path of logs/a is replaced by convert2AbsFullPath's result, while /data/x, a
	// missing path or any parse error returns the payload as given.
	try {
		val body = JSON.parse<UTSJSONObject>(payload);
		val path = body?.getString("path");
		if (body != null && path != null && !path.startsWith("/")) {
			body.set("path", UTSAndroid.convert2AbsFullPath(path));
			// If stringify yields null, the original payload is used.
			return JSON.stringify(body) ?: payload;
		}
	} catch(_: Throwable){}
	return payload;
}

/**
 * Reads storage usage as JSON from the native side. Resolves an error JSON
 * when no app context is available.
 */
val readStorageUsageJson = fun(target: String, payload: String): UTSPromise<String> {
	return UTSPromise<String>(fun(resolve, reject){
		val context = UTSAndroid.getAppContext();
		if (context == null) {
			// This promise carries raw JSON, so the error is a literal JSON string rather than a
			// typed value.
			resolve("{\"ok\":false,\"code\":\"usage_unavailable\"}");
			return;
		}
		// The reply is passed on unparsed, so callers must parse it and handle its ok and code
		// fields.
		StorageUsageNative.perform(context, target, storageUsageNativePayload(payload), fun(json: String){
			resolve(json);
		});
	});
};

val queryStorageCapacity = fun(): UTSPromise<StorageCapacity> {
	return UTSPromise<StorageCapacity>(fun(resolve, reject){
		val context = UTSAndroid.getAppContext();
		if (context == null) {
			resolve(unavailableCapacity("capacity_unavailable"));
			return;
		}
		StorageCapacityNative.query(context, fun(raw: String){
			val capacity = JSON.parse<StorageCapacity>(raw);
			resolve(capacity ?: unavailableCapacity("capacity_protocol"));
		});
	});
};

/**
 * The public entry points below add nothing beyond forwarding their arguments.
 */
val prepareDatabaseSpace = fun(environment: String, identity: String): UTSPromise<DatabaseResult> {
	return prepareNativeDatabaseSpace(environment, identity);
};

val openDatabase = fun(plan: DatabaseOpenPlan): UTSPromise<DatabaseResult> {
	return openNativeDatabase(plan);
};

val closeDatabase = fun(handle: String): UTSPromise<DatabaseResult> {
	return closeNativeDatabase(handle);
};

val refreshDatabaseProfile = fun(plan: DatabaseProfilePlan): UTSPromise<DatabaseResult> {
	return refreshNativeDatabaseProfile(plan);
};

val queryDatabase = fun(plan: DatabaseQueryPlan): UTSPromise<DatabaseResult> {
	return queryNativeDatabase(plan);
};

val transactionDatabase = fun(plan: DatabaseTransactionPlan): UTSPromise<DatabaseResult> {
	return transactionNativeDatabase(plan);
};
