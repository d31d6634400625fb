/*
 * Draws a tutorial card pinned near the top of the screen for the current step of the guided game.
 * It maps the step to a title and body string resource, shows a step counter with digits formatted
 * for the device locale, and adds a full-width button only on the first and last steps. The banner
 * only reads guide.currentStep and guide.totalSteps and changes no state itself; the caller acts
 * on onAdvanceWelcome and onFinishTutorial, and steps without a button are left outside this
 * banner.
 */
package com.telvovio.hokm.tutorial

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.NumberFormatter
import com.telvovio.hokm.ui.theme.HokmColors

import java.util.Locale

/**
 * عنوان و متن مرحله فعلی آموزش.
 */
@Composable
fun TutorialGuideBanner(
    guide: TutorialGuideState,
    onAdvanceWelcome: () -> Unit,
    onFinishTutorial: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Takes the first locale in the current configuration for the counter digits, and the elvis
    // falls back to Locale.getDefault() when that lookup yields null.
    val locale = context.resources.configuration.locales.get(0)
        ?: Locale.getDefault()
    // With no else branch this when must cover every TutorialStep, so adding a step means adding
    // its title and body pair here or the code will not compile.
    val (titleRes, bodyRes) = when (guide.currentStep) {
        TutorialStep.WELCOME -> R.string.tut_welcome_title to R.string.tut_welcome_body
        TutorialStep.CHOOSE_HOKM -> R.string.tut_hokm_title to R.string.tut_hokm_body
        TutorialStep.FOLLOW_SUIT -> R.string.tut_follow_title to R.string.tut_follow_body
        TutorialStep.TRUMP_CUT -> R.string.tut_cut_title to R.string.tut_cut_body
        TutorialStep.PARTNER_PLAY -> R.string.tut_partner_title to R.string.tut_partner_body
        TutorialStep.COMPLETE -> R.string.tut_complete_title to R.string.tut_complete_body
    }

    // The box fills whatever area the modifier allows; the 14dp side and 56dp vertical padding
    // inset the card, and TopCenter on the surface keeps it at the top rather than the box's
    // TopStart.
    Box(
        modifier = modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 56.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Alpha 0.96 leaves the card almost opaque, so the table behind barely shows through the
        // text.
        Surface(
            modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = HokmColors.WalnutDark.copy(alpha = 0.96f),
            border = BorderStroke(1.5.dp, HokmColors.BrassLight),
            shadowElevation = 10.dp
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween puts the icon and title at one end of the header and the step
                // counter at the other.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null contentDescription marks the icon as decorative, so accessibility
                        // services read only the title next to it.
                        Icon(
                            Icons.Default.School,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = HokmColors.BrassLight
                        )
                        Text(
                            stringResource(titleRes),
                            color = HokmColors.BrassLight,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The counter adds one to the step index and shows it against
                    // guide.totalSteps, which comes from the state rather than from this when; for
                    // an index of 2 and a total of 6 it reads "3 / 6", with each number formatted
                    // for the locale.
                    Text(
                        NumberFormatter.formatInt(guide.currentStep.index + 1, locale) +
                            " / " +
                            NumberFormatter.formatInt(guide.totalSteps, locale),
                        color = HokmColors.SandShore,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                Text(
                    stringResource(bodyRes),
                    color = HokmColors.ParchmentCream,
                    style = MaterialTheme.typography.bodySmall
                )

                // Only WELCOME and COMPLETE get a button; the four steps in between show only the
                // title, counter and body text.
                if (guide.currentStep == TutorialStep.WELCOME) {
                    // Sends the welcome step's button press to the caller, which decides what step
                    // comes next.
                    Button(
                        onClick = onAdvanceWelcome,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = HokmColors.BrassGold,
                            contentColor = HokmColors.WalnutDark
                        )
                    ) {
                        Text(
                            stringResource(R.string.tut_start_btn),
                            fontWeight = FontWeight.Bold
                        )
                    }
                } else if (guide.currentStep == TutorialStep.COMPLETE) {
                    // Sends the final step's button press to the caller so it can end the
                    // tutorial.
                    Button(
                        onClick = onFinishTutorial,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = HokmColors.BrassGold,
                            contentColor = HokmColors.WalnutDark
                        )
                    ) {
                        Text(
                            stringResource(R.string.tut_finish_btn),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
