/*
 * Shows the waiting room's top app bar with the table title and a back button. Pressing back calls
 * leaveWaitingRoom on the view model before onBackToBrowser, so the lobby state is left before the
 * caller moves away.
 */
package com.telvovio.hokm.lobby

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.telvovio.hokm.model.TableDetail
import com.telvovio.hokm.ui.theme.HokmColors

/** Top app bar for the waiting room (back to list + table title). */
data class WaitingRoomTopBar(
    private val detail: TableDetail,
    private val viewModel: LobbyViewModel,
    private val onBackToBrowser: () -> Unit,
) {
    /**
     * The opt-in is required because TopAppBar is marked experimental in Material3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        // The bar is slightly translucent (alpha 0.92), and the title and back icon share the
        // BrassLight colour.
        TopAppBar(
            title = { TableTitleContent(detail) },
            navigationIcon = {
                IconButton(
                    onClick = {
                        viewModel.leaveWaitingRoom()
                        onBackToBrowser()
                    },
                ) {
                    BackNavigationIcon()
                }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = HokmColors.WalnutDark.copy(alpha = 0.92f),
                    navigationIconContentColor = HokmColors.BrassLight,
                    titleContentColor = HokmColors.BrassLight,
                ),
        )
    }
}
