package com.telvovio.hokm.i18n

/** Supported languages for the in-app language picker. */
enum class AppLanguage(val tag: String) {
    ENGLISH("en"),
    PERSIAN("fa");

    companion object {
        /**
         * Null, or any tag not starting with "fa", gives ENGLISH; "fa-IR" gives PERSIAN.
         */
        fun fromTag(tag: String?): AppLanguage = when {
            tag != null && tag.startsWith("fa") -> PERSIAN
            else -> ENGLISH
        }
    }
}
