package com.telvovio.hokm

/**
 * Top-level, so it survives activity recreation but resets when the process restarts.
 */
internal var hasShownStudioSplash = false
