/*
 * Six ordered tutorial steps, each with an index equal to its declaration ordinal.
 */
package com.telvovio.hokm.tutorial

enum class TutorialStep(val index: Int) {
    WELCOME(0),
    CHOOSE_HOKM(1),
    FOLLOW_SUIT(2),
    TRUMP_CUT(3),
    PARTNER_PLAY(4),
    COMPLETE(5)
}
