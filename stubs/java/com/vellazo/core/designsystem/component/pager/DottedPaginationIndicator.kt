/*
 * Stand-in for the larger program's page dots: one dot per item, the selected one solid.
 */
package com.vellazo.core.designsystem.component.pager

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DottedPaginationIndicator(totalItems: Int, selectedItem: Int, modifier: Modifier = Modifier, dotColor: Color) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        repeat(totalItems) { index ->
            Box(Modifier.size(8.dp).background(dotColor.copy(alpha = if (index == selectedItem) 1f else 0.3f), CircleShape))
        }
    }
}
