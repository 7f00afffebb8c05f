// Stand-in for the app runtime's table of shared-data field keys (host program, not rebuilt):
// one distinct key per field id ("field:<id>"), kept in chunks of 256 and read as
// chunks[id ushr 8]!![id and 0xFF]. Chunks are only ever added, never replaced.
package io.dcloud.uniappxv.shareddata

private const val CHUNK_SIZE = 256

@Volatile
private var fieldKeyChunks: Array<Array<String>?> = arrayOfNulls(0)

@Synchronized
fun ensureUniDynamicSharedDataFieldKeys(count: Int) {
	val chunkCount = (count + CHUNK_SIZE - 1) / CHUNK_SIZE
	val current = fieldKeyChunks
	if (chunkCount <= current.size) return
	val chunks = current.copyOf(chunkCount)
	for (chunk in current.size until chunkCount) {
		chunks[chunk] = Array(CHUNK_SIZE) { slot -> "field:${chunk * CHUNK_SIZE + slot}" }
	}
	fieldKeyChunks = chunks
}

fun getUniDynamicSharedDataFieldKeyChunks(): Array<Array<String>?> = fieldKeyChunks
