/*
 * Rewrites ASCII digits as Persian digits only when the locale's language is fa and leaves every
 * other character unchanged; formatInt converts the number to a string first.
 */
package com.telvovio.hokm.i18n

import java.util.Locale

/** Converts Latin digits to Persian digits when the active locale is Persian. */
object NumberFormatter {
    private val persianDigits = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')

    fun formatInt(value: Int, locale: Locale): String = formatString(value.toString(), locale)

    fun formatString(raw: String, locale: Locale): String {
        if (locale.language != "fa") return raw
        val builder = StringBuilder(raw.length)
        for (ch in raw) {
            // ch - '0' gives an index from 0 to 9, so "12" becomes ۱۲.
            if (ch in '0'..'9') {
                builder.append(persianDigits[ch - '0'])
            } else {
                builder.append(ch)
            }
        }
        return builder.toString()
    }
}
