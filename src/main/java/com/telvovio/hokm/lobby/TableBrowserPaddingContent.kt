/*
 * Renders the lobby's table browser inside a scaffold's content padding: a join-by-code card, a
 * sideways-scrolling row of two filter toggles, and then exactly one of four bodies (spinner,
 * offline banner, empty message or a lazy list of tables). The class implements the composable
 * function type taking PaddingValues, so an instance can be passed wherever a content lambda is
 * expected. All state lives in the State and MutableState holders passed to the constructor, so
 * the caller owns it and it survives this object being rebuilt. This code writes only the two
 * filter flags; the code and passcode holders are handed to child composables.
 */
package com.telvovio.hokm.lobby

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventSeat
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvovio.hokm.R
import com.telvovio.hokm.model.TableSummary
import com.telvovio.hokm.ui.components.TabletopFilterPill
import com.telvovio.hokm.ui.components.TabletopSectionCard
import com.telvovio.hokm.ui.theme.HokmColors
import java.util.Locale

/**
 * Only tables, isLoading and isOffline are read-only here. The view model and onEnteredWaitingRoom
 * are passed unchanged to both the code row and every list item, so all join paths report entry
 * the same way.
 */
internal class TableBrowserPaddingContent(
    private val tables: State<List<TableSummary>>,
    private val locale: Locale,
    private val viewModel: LobbyViewModel,
    private val onEnteredWaitingRoom: () -> Unit,
    private val codeInput: MutableState<String>,
    private val isLoading: State<Boolean>,
    private val openOnly: MutableState<Boolean>,
    private val noPasscodeOnly: MutableState<Boolean>,
    private val isOffline: State<Boolean>,
    private val passcodeInput: MutableState<String>,
    private val passcodeTargetTable: MutableState<TableSummary?>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(
        innerPadding: PaddingValues,
    ) {
        // The insets add up: the scaffold's innerPadding comes first, then a further 16 dp on each
        // side and 12 dp top and bottom around the fixed 12 dp spacing between sections.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TabletopSectionCard(
                title = stringResource(R.string.join_by_code),
                icon = Icons.Default.Key,
            ) {
                JoinTableCodeRow(
                    viewModel = viewModel,
                    onEnteredWaitingRoom = onEnteredWaitingRoom,
                    codeInput = codeInput,
                    isLoading = isLoading,
                )
            }

            // Horizontal scrolling lets the pills run past the screen edge when labels are long or
            // the screen is narrow, instead of being squeezed.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The toggle reads the current value and writes its negation. Writing the
                // MutableState recomposes every reader, including this pill's selected state and
                // whatever builds the tables list from the flags.
                TabletopFilterPill(
                    label = stringResource(R.string.filter_open_only),
                    selected = openOnly.value,
                    onClick = { openOnly.value = !openOnly.value },
                    icon = Icons.Default.EventSeat,
                )
                TabletopFilterPill(
                    label = stringResource(R.string.filter_no_passcode),
                    selected = noPasscodeOnly.value,
                    onClick = { noPasscodeOnly.value = !noPasscodeOnly.value },
                    icon = Icons.Default.LockOpen,
                )
            }

            // Spinner only while the first load is still empty; offline wins over the table list.
            when {
                // Because when takes the first match, a spinner appears only if loading and the
                // list is empty, even when offline. A refresh while tables are already shown falls
                // through, so the existing list or banner stays visible instead.
                isLoading.value && tables.value.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = HokmColors.BrassLight)
                    }
                }

                // Offline shows the banner whether or not tables holds rows. The banner gets the
                // filter holders so it can read or change them itself.
                isOffline.value -> {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        color = HokmColors.ParchmentCream.copy(alpha = 0.96f),
                        border = BorderStroke(1.5.dp, HokmColors.BrassGold),
                    ) {
                        OfflineBanner(
                            viewModel = viewModel,
                            openOnly = openOnly,
                            noPasscodeOnly = noPasscodeOnly,
                        )
                    }
                }

                // Reached only when the list is empty, loading has finished and the device is
                // online. This covers both no tables at all and filters that exclude every table.
                tables.value.isEmpty() -> {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        color = HokmColors.ParchmentCream.copy(alpha = 0.96f),
                        border = BorderStroke(1.5.dp, HokmColors.BrassGold),
                    ) {
                        Text(
                            text = stringResource(R.string.no_tables_found),
                            modifier = Modifier.padding(vertical = 40.dp, horizontal = 24.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium,
                            color = HokmColors.InkSoft,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                else -> {
                    // The 84 dp bottom content padding leaves extra scroll room after the last
                    // row, so it can be scrolled up past the bottom edge.
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        contentPadding = PaddingValues(bottom = 84.dp),
                    ) {
                        // Keying by tableId ties each row's remembered state to its table across
                        // reorders and refreshes. LazyColumn requires unique keys, so two
                        // summaries sharing a tableId would make the list throw.
                        items(
                            items = tables.value,
                            key = { it.tableId },
                        ) { summary ->
                            TableBrowserItem(
                                summary = summary,
                                locale = locale,
                                viewModel = viewModel,
                                onEnteredWaitingRoom = onEnteredWaitingRoom,
                                passcodeInput = passcodeInput,
                                passcodeTargetTable = passcodeTargetTable,
                            )
                        }
                    }
                }
            }
        }
    }
}
