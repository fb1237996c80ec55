/*
 * Stand-in for the larger program's divider.
 */
package com.vellazo.core.designsystem.component.dividers

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor

@Composable
fun LucraHorizontalDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier, color = onBackgroundVariantColor().copy(alpha = 0.3f))
}
