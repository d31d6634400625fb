package com.telvovio.hokm.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.i18n.AppLanguage
import com.telvovio.hokm.i18n.LocaleManager
import com.telvovio.hokm.ui.components.TabletopFilterPill
import com.telvovio.hokm.ui.components.tabletopTextFieldColors
import com.telvovio.hokm.ui.theme.HokmColors

/**
 * The profile section of the settings screen: the display name (a draft, stored by Save) and the
 * language, which applies at once, as the home screen's language chip does.
 */
@Composable
internal fun ProfileSettings(
    displayName: MutableState<String>,
    currentLang: MutableState<AppLanguage>,
) {
    OutlinedTextField(
        value = displayName.value,
        onValueChange = { displayName.value = it },
        label = { Text(stringResource(R.string.player_name)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = tabletopTextFieldColors(),
    )
    Text(
        stringResource(R.string.language),
        color = HokmColors.WalnutDark,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (language in AppLanguage.entries) {
            TabletopFilterPill(
                label = stringResource(
                    if (language == AppLanguage.PERSIAN) R.string.language_persian else R.string.language_english
                ),
                selected = currentLang.value == language,
                onClick = {
                    currentLang.value = language
                    LocaleManager.applyLanguage(language)
                },
                modifier = Modifier.weight(1f),
                icon = Icons.Default.Language,
            )
        }
    }
}
