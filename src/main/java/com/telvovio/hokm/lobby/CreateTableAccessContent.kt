/*
 * Renders the access settings of a create-table form inside a Column: a table name field, a listed
 * toggle, a passcode toggle, and a passcode field. The caller owns all four values as
 * MutableState, and every edit here writes straight back into them, so the caller reads the
 * current input and the screen recomposes on change.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.telvovio.hokm.R
import com.telvovio.hokm.ui.components.TabletopToggleRow
import com.telvovio.hokm.ui.components.tabletopTextFieldColors

@Composable
internal fun ColumnScope.CreateTableAccessContent(
    tableNameState: MutableState<String>,
    isListedState: MutableState<Boolean>,
    requirePasscodeState: MutableState<Boolean>,
    passcodeState: MutableState<String>
) {
    // Property delegation makes each assignment below a write to the caller's MutableState rather
    // than to a local copy.
    var tableName by tableNameState
    var isListed by isListedState
    var requirePasscode by requirePasscodeState
    var passcode by passcodeState

    // Over-long input is truncated, not rejected, so pasting 40 characters keeps the first 36.
    OutlinedTextField(
        value = tableName,
        // Table names are capped at 36 characters
        onValueChange = { tableName = it.take(36) },
        label = { Text(text = stringResource(R.string.table_name)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = tabletopTextFieldColors()
    )
    // The toggle only flips the caller's flag and enforces nothing here.
    TabletopToggleRow(
        title = stringResource(R.string.public_listed_table),
        icon = Icons.Default.Visibility,
        checked = isListed,
        onCheckedChange = { isListed = it },
        supporting = stringResource(R.string.public_listed_desc)
    )
    TabletopToggleRow(
        title = stringResource(R.string.require_passcode),
        icon = Icons.Default.Lock,
        checked = requirePasscode,
        onCheckedChange = { requirePasscode = it }
    )
    // Switching the toggle off only hides the field, since nothing here clears passcodeState and
    // the earlier text stays in the caller's state.
    if (requirePasscode) {
        // The masking changes only what is drawn, so passcodeState still holds the plain text.
        OutlinedTextField(
            value = passcode,
            // Passcodes are capped at 20 characters
            onValueChange = { passcode = it.take(20) },
            label = { Text(text = stringResource(R.string.passcode_label)) },
            placeholder = { Text(text = stringResource(R.string.passcode_hint)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            visualTransformation = PasswordVisualTransformation(),
            colors = tabletopTextFieldColors()
        )
    }
}
