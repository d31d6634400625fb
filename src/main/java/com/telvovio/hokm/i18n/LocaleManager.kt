package com.telvovio.hokm.i18n

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * Applies the in-app language choice to the whole process via
 * AppCompatDelegate per-app locales.
 */
object LocaleManager {

    fun applyLanguage(language: AppLanguage) {
        // Replaces the whole per-app locale list with this single language tag.
        val locales = LocaleListCompat.forLanguageTags(language.tag)
        AppCompatDelegate.setApplicationLocales(locales)
    }

    fun currentLanguage(): AppLanguage {
        // The tags are comma-joined and fromTag checks only the prefix, so only the first tag
        // decides. An unset list gives ENGLISH.
        val tags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        return AppLanguage.fromTag(tags)
    }
}
