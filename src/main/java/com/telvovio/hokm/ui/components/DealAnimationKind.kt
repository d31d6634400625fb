/*
 * Distinguishes the two deal animation modes that a DealAnimationRequest can carry.
 */
package com.telvovio.hokm.ui.components

enum class DealAnimationKind {
    INITIAL_5_TO_HAKEM,
    COMPLETE_DEAL_TO_ALL,
}
