/*
 * Snapshot of tutorial progress: the current step, display flags, and a step count that defaults
 * to six.
 */
package com.telvovio.hokm.tutorial

data class TutorialGuideState(
    val currentStep: TutorialStep,
    val totalSteps: Int = TutorialStep.entries.size,
    val isActive: Boolean = true,
    val canAdvanceManually: Boolean = false,
    val showRulesheet: Boolean = false
)
