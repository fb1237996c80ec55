/*
 * Renders a titled roster of participants as tiles in two equal-width columns, optionally cut
 * short with an "and N more" banner. ParticipantsList keeps the first visibleCount users and deals
 * them alternately into the left and right columns. It labels each tile through getFormattedName,
 * which shows "You" for the viewer. Two previews cover the full list and the truncated case.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.vellazo.LucraUser
import com.vellazo.PrivateInfo
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.normal
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.surfaceColor
import com.vellazo.core.designsystem.user_flow.team_selection.TeamMemberTile

@Composable
fun ParticipantsList(
    currentUserId: String,
    participants: List<LucraUser>,
    modifier: Modifier = Modifier,
    title: String = "Pool Participants",
    visibleCount: Int = Int.MAX_VALUE,
) {
    Column(
        modifier = modifier,
    ) {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            color = onBackgroundColor(),
            textAlign = TextAlign.Center,
            style = BodySmallFont().normal(),
        )
        // take returns the whole list when visibleCount exceeds its size, so the Int.MAX_VALUE
        // default shows everyone; a negative visibleCount makes take throw
        // IllegalArgumentException.
        val visibleParticipants = participants.take(visibleCount)
        // Counts the users left out, e.g. 4 participants with visibleCount 2 leaves hiddenCount =
        // 4 - 2 = 2, which feeds the banner below.
        val hiddenCount = (participants.size - visibleParticipants.size).coerceAtLeast(0)
        
        // Participants are laid out in two columns, alternating by index
        val firstColumn = visibleParticipants.filterIndexed { index, _ -> index % 2 == 0 }
        // With five visible users A to E, the left column gets A, C, E and the right gets B, D.
        // With an odd count the left column is therefore one tile longer, and reading order goes
        // across the rows rather than down each column.
        val secondColumn = visibleParticipants.filterIndexed { index, _ -> index % 2 == 1 }
        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Both columns use weight(1f), so they split the row width evenly even when one column
            // holds more tiles than the other.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A null avatarUrl is passed to the tile as an empty string rather than null.
                firstColumn.forEach { user ->
                    TeamMemberTile(
                        userName = getFormattedName(user, currentUserId),
                        avatarUrl = user.avatarUrl ?: "",
                    )
                }
            }
            
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                secondColumn.forEach { user ->
                    TeamMemberTile(
                        userName = getFormattedName(user, currentUserId),
                        avatarUrl = user.avatarUrl ?: "",
                    )
                }
            }
        }

        // The banner appears only when visibleCount actually cut users off; with the default
        // visibleCount it never shows.
        if (hiddenCount > 0) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                color = surfaceColor(),
            ) {
                Text(
                    text = "and ${hiddenCount} more",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = onBackgroundColor(),
                    textAlign = TextAlign.Center,
                    style = h3Font(),
                )
            }
        }
    }
}

/**
 * Users are matched to the viewer by id, not by name. Any other user shows the first name, falling
 * back to username when privateInfo or its firstName is null.
 */
private fun getFormattedName(user: LucraUser, currentUserId: String): String {
    return if (user.id == currentUserId) {
        "You"
    } else {
        user.privateInfo?.firstName ?: user.username
    }
}

/**
 * All four users are shown, so user1 appears as "You" and the others by first name, with no
 * banner.
 */
@Preview(showBackground = true, backgroundColor = 0xFF07090F)
@Composable
private fun PreviewParticipantsList() {
    LucraTheme {
        ParticipantsList(
            currentUserId = "user1",
            participants = listOf(
                LucraUser(id = "user1", username = "player_one", privateInfo = PrivateInfo(firstName = "Alex"), avatarUrl = "https://i.pravatar.cc/150?u=1"),
                LucraUser(id = "user2", username = "player_two", privateInfo = PrivateInfo(firstName = "Sam"), avatarUrl = "https://i.pravatar.cc/150?u=2"),
                LucraUser(id = "user3", username = "player_three", privateInfo = PrivateInfo(firstName = "Jamie"), avatarUrl = "https://i.pravatar.cc/150?u=3"),
                LucraUser(id = "user4", username = "player_four", privateInfo = PrivateInfo(firstName = "Taylor"), avatarUrl = "https://i.pravatar.cc/150?u=4")
            )
        )
    }
}

/**
 * visibleCount 2 shows only "You" and Sam, one per column, followed by an "and 2 more" banner.
 */
@Preview(showBackground = true, backgroundColor = 0xFF07090F)
@Composable
private fun PreviewParticipantsListWithHidden() {
    LucraTheme {
        ParticipantsList(
            currentUserId = "user1",
            participants = listOf(
                LucraUser(id = "user1", username = "player_one", privateInfo = PrivateInfo(firstName = "Alex"), avatarUrl = "https://i.pravatar.cc/150?u=1"),
                LucraUser(id = "user2", username = "player_two", privateInfo = PrivateInfo(firstName = "Sam"), avatarUrl = "https://i.pravatar.cc/150?u=2"),
                LucraUser(id = "user3", username = "player_three", privateInfo = PrivateInfo(firstName = "Jamie"), avatarUrl = "https://i.pravatar.cc/150?u=3"),
                LucraUser(id = "user4", username = "player_four", privateInfo = PrivateInfo(firstName = "Taylor"), avatarUrl = "https://i.pravatar.cc/150?u=4")
            ),
            visibleCount = 2
        )
    }
}
