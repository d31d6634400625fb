/*
 * Wraps content in Material 3 theming with a fixed light color scheme taken from HokmColors and a
 * typography chosen by whether the first configured locale is Persian. The color scheme is a
 * top-level value created once, so it never varies with locale or configuration. Only the
 * typography depends on the locale.
 */
package com.telvovio.hokm.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration

// ── COLOR SCHEME ─────────────────────────────────────────────────────────────
// Light scheme built from the HokmColors palette.

private val LightScheme = lightColorScheme(
    primary              = HokmColors.WalnutMid,
    onPrimary            = HokmColors.ParchmentCream,
    primaryContainer     = HokmColors.ParchmentWarm,
    onPrimaryContainer   = HokmColors.InkDark,

    secondary            = HokmColors.BrassGold,
    onSecondary          = HokmColors.WalnutDark,
    secondaryContainer   = HokmColors.ParchmentWarm,
    onSecondaryContainer = HokmColors.InkDark,

    tertiary             = HokmColors.FeltMid,
    onTertiary           = Color.White,

    background           = HokmColors.ParchmentCream,
    onBackground         = HokmColors.InkDark,

    surface              = HokmColors.ParchmentWarm,
    onSurface            = HokmColors.InkDark,
    surfaceVariant       = HokmColors.ParchmentWarm,
    onSurfaceVariant     = HokmColors.InkMuted,

    error                = HokmColors.CrimsonAlert,

    outline              = HokmColors.ParchmentBorder,
)

// ── THEME ────────────────────────────────────────────────────────────────────

@Composable
fun HokmTheme(content: @Composable () -> Unit) {
    val configuration = LocalConfiguration.current
    // If this locale is null, the safe call yields null and the nullable equals returns false, so
    // the theme falls back to non-Persian typography.
    val locale = configuration.locales[0]
    val isPersian = locale?.language.equals("fa", ignoreCase = true)

    // Keyed on the Boolean flag, so recomposition reuses the same Typography until the language
    // switches between Persian and any other language.
    val typography = remember(isPersian) { hokmTypography(isPersian) }

    MaterialTheme(
        colorScheme = LightScheme,
        typography = typography,
        content = content,
    )
}
