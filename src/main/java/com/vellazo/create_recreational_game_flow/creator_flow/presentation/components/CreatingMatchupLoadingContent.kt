/*
 * The loader that takes a stake step's place while its matchup is being created.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.LoadingIcon
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.onSurfaceColor

@Composable
fun CreatingMatchupLoadingContent() {
    // The column fills the width and has 60dp of padding above and below; the icon and the text
    // are centred horizontally.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon's 16dp bottom padding is the only gap between it and the label.
        LoadingIcon(modifier = Modifier.padding(bottom = 16.dp))
        Text("Creating matchup...", color = onSurfaceColor(), style = H5Font())
    }
}
