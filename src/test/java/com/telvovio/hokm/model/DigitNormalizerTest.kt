/*
 * Checks that DigitNormalizer turns Persian and Arabic-Indic digits into ASCII, that codes are
 * trimmed and upper-cased, and that a blank or null passcode becomes null.
 */
package com.telvovio.hokm.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DigitNormalizerTest {

    @Test
    fun persianAndArabicDigitsBecomeLatin() {
        assertEquals("0123456789", DigitNormalizer.normalizeDigits("۰۱۲۳۴۵۶۷۸۹"))
        assertEquals("09 a5", DigitNormalizer.normalizeDigits("٠٩ a5"))
        assertEquals("HK42", DigitNormalizer.normalizeTableCode(" hk۴۲ "))
        assertEquals("1234", DigitNormalizer.normalizePasscode(" ۱۲۳۴ "))
        assertNull(DigitNormalizer.normalizePasscode("  "))
        assertNull(DigitNormalizer.normalizePasscode(null))
    }
}
