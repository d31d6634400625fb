/*
 * Holds the fixed string keys that name each screen, so navigation code can refer to screens
 * without repeating literals.
 */
package com.telvovio.hokm

object Routes {
    const val HOME = "home"
    const val SPLASH = "splash"
    const val RULES = "rules"
    const val TUTORIAL = "tutorial"
    const val SETTINGS = "settings"
    const val SOLO_SETUP = "solo_setup"
    const val CREATE_TABLE = "create_table"
    const val TABLE_BROWSER = "table_browser"
    const val WAITING_ROOM = "waiting_room"
    const val GAME = "game"
}
