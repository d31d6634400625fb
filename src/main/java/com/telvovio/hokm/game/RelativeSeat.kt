package com.telvovio.hokm.game

/**
 * Private to this file; declaration order sets ordinals BOTTOM 0, RIGHT 1, TOP 2, LEFT 3.
 */
private enum class RelativeSeat { BOTTOM, RIGHT, TOP, LEFT }
