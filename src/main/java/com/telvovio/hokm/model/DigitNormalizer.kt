/*
 * Converts Arabic-Indic and Extended Arabic-Indic digits to ASCII and trims the result, so
 * passcodes and table codes share one form.
 */
package com.telvovio.hokm.model

import java.util.Locale

object DigitNormalizer {
    /**
     * Each digit maps by its offset from its block's zero, so U+06F3 gives '3'. Other characters
     * pass through unchanged.
     */
    fun normalizeDigits(input: String): String = buildString(input.length) {
        input.forEach { c ->
            append(
                when (c) {
                    in '\u06F0'..'\u06F9' -> ('0' + (c - '\u06F0'))
                    in '\u0660'..'\u0669' -> ('0' + (c - '\u0660'))
                    else -> c
                }
            )
        }
    }

    /**
     * Null or whitespace-only input yields null.
     */
    fun normalizePasscode(raw: String?): String? =
        raw?.let { normalizeDigits(it).trim() }?.takeIf(String::isNotEmpty)

    /**
     * Locale.ROOT keeps uppercasing independent of the device locale.
     */
    fun normalizeTableCode(raw: String): String =
        normalizeDigits(raw).trim().uppercase(Locale.ROOT)
}
