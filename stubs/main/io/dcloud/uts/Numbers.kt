// Stand-in for the app runtime's number helpers (host program, not rebuilt): script numbers may
// arrive as any Number subtype, so they compare and compute by value.
package io.dcloud.uts

private fun Number.isIntegral() = this is Int || this is Long || this is Short || this is Byte

fun numberEquals(left: Any?, right: Any?): Boolean {
	if (left is Number && right is Number) return left.toDouble() == right.toDouble()
	return left == right
}

fun Number.numberEquals(other: Any?): Boolean = numberEquals(this, other)

fun Number.toString(radix: Int): String {
	val value = toDouble()
	return if (value == Math.floor(value) && !value.isInfinite()) java.lang.Long.toString(value.toLong(), radix) else value.toString()
}

operator fun Number.inc(): Number = this + 1

operator fun Number.plus(other: Number): Number =
	if (isIntegral() && other.isIntegral()) toLong() + other.toLong() else toDouble() + other.toDouble()

operator fun Number.rem(other: Number): Number =
	if (isIntegral() && other.isIntegral()) toLong() % other.toLong() else toDouble() % other.toDouble()
