/*
 * Stand-in for the larger program's "reward on the line" separator.
 */
package com.vellazo.core.designsystem.component.separator

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.primaryColor

@Composable
fun RewardOnTheLine(modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), color = primaryColor())
        Text("Reward on the line", Modifier.padding(horizontal = 12.dp), primaryColor(), style = CaptionFont())
        HorizontalDivider(Modifier.weight(1f), color = primaryColor())
    }
}
