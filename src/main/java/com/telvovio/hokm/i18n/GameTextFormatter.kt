/*
 * Turns game enums into user-facing text by choosing a string resource for each value with a when
 * and resolving it through the given Context, so the wording follows that Context's locale. Rank
 * labels are the exception: ranks of power 10 or less are printed as numbers through
 * NumberFormatter, which switches the digits for a Persian locale.
 */
package com.telvovio.hokm.i18n

import android.content.Context
import com.telvovio.hokm.R
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.ErrorCode
import com.telvovio.hokm.model.HandOutcomeType
import com.telvovio.hokm.model.Rank
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId
import java.util.Locale

/**
 * Maps [ErrorCode]s and typed enums (suit / rank / difficulty / team / outcome)
 * to localized text.
 */
object GameTextFormatter {

    /**
     * This when has no else branch, so adding a Suit constant breaks the build until a resource is
     * mapped here; the difficulty, team and outcome mappers work the same way.
     */
    fun suitName(context: Context, suit: Suit): String = context.getString(
        when (suit) {
            Suit.SPADES -> R.string.suit_spades
            Suit.HEARTS -> R.string.suit_hearts
            Suit.CLUBS -> R.string.suit_clubs
            Suit.DIAMONDS -> R.string.suit_diamonds
        },
    )

    /** Numeric ranks follow the active locale's digits (e.g. ۹ in Persian). */
    fun rankLabel(context: Context, rank: Rank): String {
        // Uses the first locale in the Context's configuration, falling back to the JVM default if
        // that yields null, so the digits match the resources on screen.
        val locale = context.resources.configuration.locales.get(0) ?: Locale.getDefault()
        // Ranks with power 10 or less show their power as a number, so power 9 under a Persian
        // locale becomes ۹; any higher power shows the rank's own symbol string.
        return if (rank.power <= 10) {
            NumberFormatter.formatInt(rank.power, locale)
        } else {
            rank.symbol
        }
    }

    fun difficultyName(context: Context, difficulty: BotDifficulty): String = context.getString(
        when (difficulty) {
            BotDifficulty.EASY -> R.string.bot_easy
            BotDifficulty.MEDIUM -> R.string.bot_medium
            BotDifficulty.HARD -> R.string.bot_hard
        },
    )

    fun teamName(context: Context, team: TeamId): String = context.getString(
        when (team) {
            TeamId.TEAM_A -> R.string.team_a
            TeamId.TEAM_B -> R.string.team_b
        },
    )

    fun outcomeTitle(context: Context, outcome: HandOutcomeType): String = context.getString(
        when (outcome) {
            HandOutcomeType.NORMAL -> R.string.outcome_normal
            HandOutcomeType.KOT -> R.string.outcome_kot
            HandOutcomeType.HAKEM_KOT -> R.string.outcome_hakem_kot
        },
    )

    fun errorMessage(context: Context, code: ErrorCode): String {
        // Unlike the other mappers, this when ends in else, so any ErrorCode not listed here
        // resolves to the generic error text and does not cause a build error.
        val id = when (code) {
            ErrorCode.NOT_YOUR_TURN -> R.string.err_not_your_turn
            ErrorCode.WRONG_PHASE -> R.string.err_wrong_phase
            ErrorCode.CARD_NOT_IN_HAND -> R.string.err_card_not_in_hand
            ErrorCode.MUST_FOLLOW_SUIT -> R.string.err_must_follow_suit
            ErrorCode.REDEAL_NOT_ALLOWED -> R.string.err_redeal_not_allowed
            ErrorCode.REDEAL_LIMIT_REACHED -> R.string.err_redeal_limit
            ErrorCode.INVALID_PASSCODE -> R.string.err_invalid_passcode
            ErrorCode.PASSCODE_RATE_LIMITED -> R.string.err_rate_limited
            ErrorCode.TABLE_NOT_FOUND -> R.string.err_table_not_found
            ErrorCode.TABLE_FULL -> R.string.err_table_full
            ErrorCode.TABLE_ALREADY_STARTED -> R.string.err_table_started
            ErrorCode.NOT_ENOUGH_PLAYERS -> R.string.err_need_4_players
            ErrorCode.PLAYERS_NOT_READY -> R.string.err_players_not_ready
            ErrorCode.SEAT_OCCUPIED -> R.string.err_seat_occupied
            ErrorCode.STALE_VERSION -> R.string.err_stale_version
            ErrorCode.INVALID_DISPLAY_NAME -> R.string.err_invalid_name
            else -> R.string.err_generic
        }
        return context.getString(id)
    }
}
