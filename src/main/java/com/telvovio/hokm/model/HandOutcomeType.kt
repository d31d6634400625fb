package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/**
 * Outcome type of a played hand.
 */
@Serializable
enum class HandOutcomeType {
    /**
     * Constants serialize by their names, so renaming one breaks encoded data.
     */
    NORMAL,

    KOT,

    HAKEM_KOT,
}
