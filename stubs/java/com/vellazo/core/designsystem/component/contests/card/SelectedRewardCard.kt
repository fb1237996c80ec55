/*
 * Stand-in for the larger program's reward card: the reward's image, title and description.
 */
package com.vellazo.core.designsystem.component.contests.card

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.onSurfaceVariantColor
import com.vellazo.core.designsystem.theme.primaryColor

@Composable
fun SelectedRewardCard(
    title: String,
    quantityRedeemedString: String,
    description: String,
    image: String?,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    showArrow: Boolean,
    onClick: () -> Unit,
) {
    Card(onClick = onClick, modifier = modifier.fillMaxWidth(), border = if (isSelected) BorderStroke(1.dp, primaryColor()) else null) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(image, null, Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)))
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(title, color = onSurfaceColor(), style = H5Font())
                Text(description, color = onSurfaceVariantColor(), style = CaptionFont())
                if (quantityRedeemedString.isNotEmpty()) Text(quantityRedeemedString, color = onSurfaceVariantColor(), style = CaptionFont())
            }
            if (showArrow) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = onSurfaceColor())
        }
    }
}
