package com.telvovio.hokm.ui.components

/** Pip position on a card face, optionally drawn upside down. */
internal data class PipSpec(val x: Float, val y: Float, val inverted: Boolean = false)
