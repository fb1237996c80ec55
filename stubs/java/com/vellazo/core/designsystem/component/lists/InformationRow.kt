/*
 * Stand-in for the larger program's information row: a label, an optional info icon that calls
 * back, and a value.
 */
package com.vellazo.core.designsystem.component.lists

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.BodyFont
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor

@Composable
fun InformationRow(
    leftText: String,
    rightText: String,
    rightTextColor: Color = Color.Unspecified,
    showInfoIcon: Boolean = false,
    infoTapOnClick: () -> Unit = {},
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(leftText, color = onBackgroundColor(), style = BodyFont())
        if (showInfoIcon) {
            IconButton(onClick = infoTapOnClick, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Outlined.Info, "$leftText info", tint = onBackgroundVariantColor())
            }
        }
        Text(
            rightText,
            Modifier.weight(1f).padding(start = 16.dp),
            rightTextColor.takeOrElse { onBackgroundColor() },
            style = BodyFont(),
            textAlign = TextAlign.End,
        )
    }
}
