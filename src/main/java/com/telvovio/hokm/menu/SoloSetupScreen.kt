package com.telvovio.hokm.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.BotDifficulty
import com.telvovio.hokm.model.GameConfig
import com.telvovio.hokm.ui.components.TabletopBackdrop
import com.telvovio.hokm.ui.components.TabletopSectionCard
import com.telvovio.hokm.ui.components.TabletopTopBar
import java.util.Locale

/**
 * Solo match setup: the four seats (the player in the south seat, bots elsewhere to begin with)
 * and the match rules; the dock below starts the match once at least one seat is human.
 */
@Composable
fun SoloSetupScreen(
    displayName: String,
    onBack: () -> Unit,
    onStartGame: (GameConfig) -> Unit,
) {
    val context = LocalContext.current
    val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
    val botNames = listOf(R.string.bot_opp1_name, R.string.bot_partner_name, R.string.bot_opp2_name)
        .map { stringResource(it) }
    val seats = remember {
        mutableStateOf(
            listOf(SoloSeatDraft(0, displayName, isBot = false, difficulty = BotDifficulty.MEDIUM)) +
                botNames.mapIndexed { i, name -> SoloSeatDraft(i + 1, name, isBot = true, difficulty = BotDifficulty.MEDIUM) }
        )
    }
    val targetScore = remember { mutableIntStateOf(7) }
    val kotScoringEnabled = remember { mutableStateOf(true) }
    val allowBelowTenRedeal = remember { mutableStateOf(true) }
    val hasHuman = seats.value.any { !it.isBot }

    TabletopBackdrop {
        Scaffold(
            topBar = {
                TabletopTopBar(
                    title = { Text(stringResource(R.string.solo_setup_title)) },
                    navigationIcon = { BackArrowButton(onBack) },
                )
            },
            bottomBar = {
                SoloSetupStartDock(hasHuman, seats, targetScore, kotScoringEnabled, allowBelowTenRedeal, onStartGame)()
            },
            containerColor = Color.Transparent,
        ) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                TabletopSectionCard(title = stringResource(R.string.solo_roster_title), icon = Icons.Default.Group) {
                    with(SeatListContent(seats, context)) { Content() }
                }
                TabletopSectionCard(title = stringResource(R.string.solo_match_rules), icon = Icons.Default.Tune) {
                    with(TargetScoreContent(locale, targetScore, kotScoringEnabled, allowBelowTenRedeal)) { Content() }
                }
            }
        }
    }
}
