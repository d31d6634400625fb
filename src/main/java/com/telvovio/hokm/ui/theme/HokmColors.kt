/*
 * Holds the app's fixed palette as one singleton of Compose Color constants, grouped by the
 * surface they paint, plus three functions that map game model values to colors. The two team
 * functions use exhaustive `when` expressions over TeamId, so adding a team value needs a new
 * branch in each. suitColor looks only at Suit.isRed. HokmTheme's light scheme reads many of these
 * tokens directly, so renaming one breaks that scheme.
 */
package com.telvovio.hokm.ui.theme

import androidx.compose.ui.graphics.Color
import com.telvovio.hokm.model.Suit
import com.telvovio.hokm.model.TeamId

/**
 * Named color tokens for the entire UI.
 */
object HokmColors {

    // ── ROOM / FRAME ──────────────────────────────────────────────────────
    val OceanDeep         = Color(0xFF09354F)
    val OceanMid          = Color(0xFF125B7A)
    val TurquoiseAccent   = Color(0xFF2CA6B0)
    val SandShore         = Color(0xFFE7CFA0)

    // ── FELT SURFACE ──────────────────────────────────────────────────────
    val FeltDeep          = Color(0xFF07332E)
    val FeltMid           = Color(0xFF0B4A42)
    val FeltLight         = Color(0xFF0E5E54)

    // ── WALNUT WOOD ───────────────────────────────────────────────────────
    val WalnutDark        = Color(0xFF261810)
    /**
     * Becomes the Material primary color in HokmTheme, so it tints any component that uses
     * primary.
     */
    val WalnutMid         = Color(0xFF3A2518)
    val WalnutLight       = Color(0xFF523523)

    // ── METAL ACCENTS ─────────────────────────────────────────────────────
    val BrassGold         = Color(0xFFD4A24C)
    val BrassLight        = Color(0xFFF3D27A)

    // ── UI ELEMENTS ───────────────────────────────────────────────────────
    val ParchmentCream    = Color(0xFFFAF2DF)
    /**
     * Fills four Material roles at once (surface, surfaceVariant and both containers), so a change
     * here spreads widely.
     */
    val ParchmentWarm     = Color(0xFFF0E1C0)
    val ParchmentBorder   = Color(0xFFC9B182)

    val InkDark           = Color(0xFF231810)
    val InkMuted          = Color(0xFF6B5A48)

    val GoldAccent        = Color(0xFFC77D1A)
    val EmeraldConfirm    = Color(0xFF1B7F46)
    val CrimsonAlert      = Color(0xFFB91C1C)

    // ── CARDS ─────────────────────────────────────────────────────────────
    val CardIvory         = Color(0xFFFFFBF2)
    val CardIvoryEdge     = Color(0xFFE6D7BA)
    /**
     * Holds the same value as CrimsonAlert but is a separate constant, so editing one leaves the
     * other unchanged.
     */
    val CardCrimson       = Color(0xFFB91C1C)
    /**
     * Returned by suitColor for every suit whose isRed is false.
     */
    val CardObsidian      = Color(0xFF1A1512)

    // ── WAITING ROOM SEATS / SOFT INK ─────────────────────────────────────
    val InkSoft           = Color(0xFF4A3B2E)
    val CardCream         = Color(0xFFFFF8E8)

    // ── TEAM COLORS ───────────────────────────────────────────────────────
    fun teamColor(team: TeamId): Color =
        when (team) {
            // Team colors are written inline rather than as named tokens, and teamHighlight keeps
            // its own pair, so change a team's base and highlight together.
            TeamId.TEAM_A -> Color(0xFF1E7A6E)
            TeamId.TEAM_B -> Color(0xFFB94A2A)
        }

    /** Team highlight (lighter tint) */
    fun teamHighlight(team: TeamId): Color =
        when (team) {
            TeamId.TEAM_A -> Color(0xFF5EEAD4)
            TeamId.TEAM_B -> Color(0xFFFDBA74)
        }

    /** Red suits use crimson, black suits obsidian. */
    fun suitColor(suit: Suit): Color =
        if (suit.isRed) CardCrimson else CardObsidian
}
