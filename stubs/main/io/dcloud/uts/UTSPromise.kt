// Stand-in for the app runtime's promise (host program, not rebuilt): settles once; reactions run
// on the main looper, after the code that settled it, as script promises do.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper

class UTSPromise<T>(executor: (resolve: (value: T) -> Unit, reject: (reason: Any?) -> Unit) -> Unit) {
	private var state = 0
	private var result: Any? = null
	private val reactions = mutableListOf<() -> Unit>()

	init {
		try {
			executor({ settle(1, it) }, { settle(2, it) })
		} catch (error: Throwable) {
			settle(2, error)
		}
	}

	private fun settle(next: Int, value: Any?) {
		if (state != 0) return
		state = next
		result = value
		reactions.forEach { post(it) }
		reactions.clear()
	}

	private fun post(reaction: () -> Unit) {
		Handler(Looper.getMainLooper()).post(reaction)
	}

	private fun <R> chain(onFulfilled: ((T) -> R)?, onRejected: ((Any?) -> R)?): UTSPromise<R> {
		return UTSPromise { resolve, reject ->
			val reaction = {
				try {
					@Suppress("UNCHECKED_CAST")
					if (state == 1) {
						if (onFulfilled != null) resolve(onFulfilled(result as T)) else resolve(result as R)
					} else {
						if (onRejected != null) resolve(onRejected(result)) else reject(result)
					}
				} catch (error: Throwable) {
					reject(error)
				}
			}
			if (state == 0) reactions.add(reaction) else post(reaction)
		}
	}

	fun <R> then(onFulfilled: (T) -> R): UTSPromise<R> = chain(onFulfilled, null)

	fun <R> `catch`(onRejected: (Any?) -> R): UTSPromise<R> = chain(null, onRejected)

	companion object {
		fun <T> resolve(value: T): UTSPromise<T> = UTSPromise { resolve, _ -> resolve(value) }
	}
}
