/*
 * Stand-in for the larger program's team tiles: a member tile (avatar, name, optional label) and a
 * Join tile that calls back.
 */
package com.vellazo.core.designsystem.user_flow.team_selection

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.onSurfaceVariantColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.core.designsystem.theme.surfaceColor

@Composable
fun TeamMemberTile(userName: String, userLabel: String? = null, avatarUrl: String) {
    Row(
        Modifier.fillMaxWidth().background(surfaceColor(), RoundedCornerShape(12.dp)).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(avatarUrl.ifEmpty { null }, null, Modifier.size(32.dp).clip(CircleShape).background(onSurfaceVariantColor()))
        Column(Modifier.padding(start = 8.dp)) {
            Text(userName, color = onSurfaceColor())
            if (userLabel != null) Text(userLabel, color = onSurfaceVariantColor(), style = CaptionFont())
        }
    }
}

@Composable
fun JoinTeamTile(onJoinClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(12.dp))
            .border(1.dp, primaryColor(), RoundedCornerShape(12.dp))
            .clickable(role = Role.Button, onClick = onJoinClick),
        contentAlignment = Alignment.Center,
    ) { Text("Join", color = primaryColor()) }
}
