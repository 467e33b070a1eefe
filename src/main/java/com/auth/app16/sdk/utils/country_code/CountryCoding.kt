/*
 * Holds one country's dialing code, region code and names for a country picker, and derives
 * display values from them: a flag emoji, a "+code" label, an index letter and a display name.
 * Search matching in compared and keyword matching in getRelatedKeyWord both work character by
 * character over the name from getCountryName, so they follow countryTag when it is set and en
 * otherwise.
 */
package com.auth.app16.sdk.utils.country_code

import com.auth.app16.sdk.utils.PinyinConverter
import java.util.Locale

data class CountryCoding(
    val code: String,
    val locale: String,
    val en: String,
    var countryTag: String? = "",
    var keyWord: String = "",
    var firstLetter: String = "",
    var mLast: CountryCoding? = null
) {
    fun getFlagUnicode(): String = localeToEmoji(locale)


    fun getOnCode(): String = "+$code"

    /**
     * Returns the uppercased firstLetter when PinyinConverter.checkIfEnglishOnly accepts it, and
     * "#" otherwise, so every entry that fails the check falls into one shared index group.
     */
    fun getOnFirstLetter(): String {
        return if (PinyinConverter.checkIfEnglishOnly(firstLetter)) {
            firstLetter.uppercase(Locale.ROOT)
        } else {
            "#"
        }
    }

    /**
     * Turns a two-letter country code into its regional indicator flag emoji.
     */
    private fun localeToEmoji(countryCode: String): String {
        if (countryCode.length != 2) return ""

        val countryCodeAlpha2 = when (countryCode.lowercase(Locale.ROOT)) {
            "uk" -> "gb" // UK is not an ISO-3166 alpha-2 code, GB is
            else -> countryCode
        }
        val builder = StringBuilder()
        // Each letter is offset from 'A' into the regional indicator block, e.g. "us" gives U
        // (0x55) at 0x1F1E6+20 and S (0x53) at 0x1F1E6+18, and the two code points together render
        // as one flag.
        countryCodeAlpha2.uppercase(Locale.ROOT).forEach { letter ->
            // 'A' (0x41) maps to the regional indicator symbol 0x1F1E6
            builder.appendCodePoint(letter.code - 0x41 + 0x1F1E6)
        }
        return builder.toString()
    }
    fun getCountryName(): String {
        return if (countryTag.isNullOrEmpty()) {
            en
        } else {
            countryTag!!
        }
    }

    /**
     * Collects each name character that also occurs in keyWord, once per matching pair and in name
     * order, so name "Chad" with keyWord "aa" yields ["a", "a"].
     */
    fun getRelatedKeyWord(): Collection<String> {
        val list = mutableListOf<String>()
        getCountryName().forEach { letter1 ->
            keyWord.forEach { letter2 ->
                if (letter1 == letter2) {
                    list.add(letter1.toString())
                }
            }
        }
        return list
    }

     /**
      * True for an empty query, an exact code match, or when any single query character appears in
      * the display name. Matching is case-sensitive, so "ab" matches "Canada" through 'a' alone.
      */
     fun compared(mSearchText: String): Boolean {
        return when {
            mSearchText.isEmpty() -> true
            code == mSearchText -> true
            matchedChars(mSearchText).isNotEmpty() -> true
            else -> false
        }
    }

    private fun matchedChars(mSearchText: String): List<String> {
        val list = mutableListOf<String>()
        getCountryName().forEach { letter1 ->
            mSearchText.forEach { letter2 ->
                if (letter2 == letter1) {
                    list.add(letter2.toString())
                }
            }
        }
        return list
    }

     companion object {
        private const val TAG = "CountryCoding"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CountryCoding) return false
        return other.en == en
    }

    // Built from en alone, as equals compares en alone.
    override fun hashCode(): Int {
        return en.hashCode()
    }

}
