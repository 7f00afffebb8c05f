package uts.sdk.modules.manyunStorage

/**
 * Pinyin readings (toneless, lower case) of Chinese characters, handed to the pinyin FTS
 * tokenizer; a character with several readings lists them all.
 */
object FtsDictionary {
	val entries: Map<String, List<String>> = mapOf(
		"中" to listOf("zhong"),
		"文" to listOf("wen"),
		"国" to listOf("guo"),
		"人" to listOf("ren"),
		"长" to listOf("chang", "zhang"),
		"行" to listOf("xing", "hang"),
		"重" to listOf("zhong", "chong"),
		"乐" to listOf("le", "yue")
	)
}
