/*
 * Lets a player type a table code and join that table through LobbyViewModel. Typed text goes into
 * the caller's codeInput, cut to 10 characters. The Join button is enabled only when the trimmed
 * code is non-empty and isLoading is false. Clicking it passes the trimmed code to joinTable.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.ui.components.tabletopTextFieldColors
import com.telvovio.hokm.ui.theme.HokmColors

/**
 * The caller owns both states, so this row holds no state of its own and reads them afresh on each
 * recomposition.
 */
@Composable
fun ColumnScope.JoinTableCodeRow(
    viewModel: LobbyViewModel,
    onEnteredWaitingRoom: () -> Unit,
    codeInput: MutableState<String>,
    isLoading: State<Boolean>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cut happens before any trim, so spaces count: typing "  abcdefghij" keeps "
        // abcdefgh".
        OutlinedTextField(
            value = codeInput.value,
            // Table codes are capped at 10 characters
            onValueChange = { codeInput.value = it.take(10) },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Table code") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = tabletopTextFieldColors()
        )
        // For example, "  ab " enables the button, while "   " trims to empty and disables it.
        val enabled = codeInput.value.trim().isNotEmpty() && !isLoading.value
        // The emptiness check runs again at click time. joinTable gets the trimmed code rather
        // than the raw field text, null as its second argument and onEnteredWaitingRoom unchanged.
        Button(
            onClick = {
                val c = codeInput.value.trim()
                if (c.isNotEmpty()) viewModel.joinTable(c, null, onEnteredWaitingRoom)
            },
            modifier = Modifier.height(54.dp),
            enabled = enabled,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = HokmColors.WalnutDark,
                contentColor = HokmColors.BrassLight
            )
        ) {
            Text("Join")
        }
    }
}
