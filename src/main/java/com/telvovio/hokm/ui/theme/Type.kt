/*
 * Builds the game's Material 3 typography from four bundled font families, a display and a UI
 * family for each language. One isPersian flag drives everything: gameDisplayFontFamily and
 * gameUiFontFamily pick the pair, and hokmTypography combines it with language-specific sizes.
 * Each call to hokmTypography builds a new Typography that reuses the shared top-level families.
 */
package com.telvovio.hokm.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvovio.hokm.R

/**
 * Normal, Medium and SemiBold all load the same semibold file, so text at those weights renders
 * identically. Only Bold and ExtraBold get their own files.
 */
val EnglishDisplayFontFamily = FontFamily(
    Font(R.font.cinzel_semibold, FontWeight.Normal),
    Font(R.font.cinzel_semibold, FontWeight.Medium),
    Font(R.font.cinzel_semibold, FontWeight.SemiBold),
    Font(R.font.cinzel_bold, FontWeight.Bold),
    Font(R.font.cinzel_extrabold, FontWeight.ExtraBold)
)

/**
 * SemiBold reuses the medium file, so English labelMedium and labelSmall, which ask for SemiBold,
 * look the same as Medium text.
 */
val EnglishUiFontFamily = FontFamily(
    Font(R.font.alegreya_sans_regular, FontWeight.Normal),
    Font(R.font.alegreya_sans_medium, FontWeight.Medium),
    Font(R.font.alegreya_sans_medium, FontWeight.SemiBold),
    Font(R.font.alegreya_sans_bold, FontWeight.Bold),
    Font(R.font.alegreya_sans_extrabold, FontWeight.ExtraBold)
)

/**
 * Every weight points at one regular file, so changing the weight of a Persian display style never
 * selects a different font file.
 */
val PersianDisplayFontFamily = FontFamily(
    Font(R.font.lalezar_regular, FontWeight.Normal),
    Font(R.font.lalezar_regular, FontWeight.Medium),
    Font(R.font.lalezar_regular, FontWeight.SemiBold),
    Font(R.font.lalezar_regular, FontWeight.Bold),
    Font(R.font.lalezar_regular, FontWeight.ExtraBold)
)

/**
 * This is the only family with a distinct file for each of its five declared weights.
 */
val PersianUiFontFamily = FontFamily(
    Font(R.font.baloo_bhaijaan2_regular, FontWeight.Normal),
    Font(R.font.baloo_bhaijaan2_medium, FontWeight.Medium),
    Font(R.font.baloo_bhaijaan2_semibold, FontWeight.SemiBold),
    Font(R.font.baloo_bhaijaan2_bold, FontWeight.Bold),
    Font(R.font.baloo_bhaijaan2_extrabold, FontWeight.ExtraBold)
)

/**
 * Returns one of the shared instances rather than creating a new FontFamily, so other UI code can
 * match the display face the typography uses for the same language.
 */
fun gameDisplayFontFamily(isPersian: Boolean): FontFamily {
    return if (isPersian) PersianDisplayFontFamily else EnglishDisplayFontFamily
}

fun gameUiFontFamily(isPersian: Boolean): FontFamily {
    return if (isPersian) PersianUiFontFamily else EnglishUiFontFamily
}

/**
 * Each style sets only family, weight, size and line height, so the other attributes stay at
 * TextStyle defaults. Persian is larger from displayLarge through titleMedium, for example
 * displayLarge at 44sp on 54sp against 40sp on 48sp. It is slightly smaller in titleSmall,
 * bodyLarge, bodyMedium and labelLarge, for example 13.5sp against 14sp. bodySmall, labelMedium
 * and labelSmall are the same in both languages.
 */
fun hokmTypography(isPersian: Boolean): Typography {
    val displayFontFamily = gameDisplayFontFamily(isPersian)
    val uiFontFamily = gameUiFontFamily(isPersian)
    // titleMedium is the last role on the display family and titleSmall is the first on the UI
    // family. Moving a role across that boundary changes its typeface, not just its size.
    return Typography(
        displayLarge = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 44.sp else 40.sp,
            lineHeight = if (isPersian) 54.sp else 48.sp
        ),
        displayMedium = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 38.sp else 34.sp,
            lineHeight = if (isPersian) 48.sp else 42.sp
        ),
        displaySmall = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 32.sp else 29.sp,
            lineHeight = if (isPersian) 42.sp else 36.sp
        ),
        headlineLarge = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 30.sp else 27.sp,
            lineHeight = if (isPersian) 40.sp else 35.sp
        ),
        headlineMedium = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 26.sp else 24.sp,
            lineHeight = if (isPersian) 34.sp else 31.sp
        ),
        headlineSmall = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 23.sp else 21.sp,
            lineHeight = if (isPersian) 31.sp else 28.sp
        ),
        titleLarge = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 21.sp else 19.sp,
            lineHeight = if (isPersian) 28.sp else 25.sp
        ),
        titleMedium = TextStyle(
            fontFamily = displayFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 18.sp else 16.sp,
            lineHeight = if (isPersian) 24.sp else 22.sp
        ),
        titleSmall = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 14.sp else 15.sp,
            lineHeight = 20.sp
        ),
        bodyLarge = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = if (isPersian) 15.sp else 16.sp,
            lineHeight = if (isPersian) 22.sp else 23.sp
        ),
        bodyMedium = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = if (isPersian) 13.5.sp else 14.sp,
            lineHeight = 20.sp
        ),
        bodySmall = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = 12.sp,
            lineHeight = 17.sp
        ),
        labelLarge = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = if (isPersian) 13.5.sp else 14.sp,
            lineHeight = 18.sp
        ),
        labelMedium = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = 12.sp,
            lineHeight = 16.sp
        ),
        labelSmall = TextStyle(
            fontFamily = uiFontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = 11.sp,
            lineHeight = 14.sp
        )
    )
}
