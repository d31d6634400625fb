/*
 * Shows the current table's name as a bold, single-line title that ends in an ellipsis when too
 * long.
 */
package com.telvovio.hokm.lobby

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.telvovio.hokm.R
import com.telvovio.hokm.model.TableDetail

/**
 * Falls back to the waiting-room title string when there is no table detail, or its summary or
 * name is null.
 */
@Composable
internal fun TableTitleContent(
    current: TableDetail?
) = Text(
    current?.summary?.name ?: stringResource(R.string.waiting_room_title),
    fontWeight = FontWeight.Bold,
    overflow = TextOverflow.Ellipsis,
    maxLines = 1
)
