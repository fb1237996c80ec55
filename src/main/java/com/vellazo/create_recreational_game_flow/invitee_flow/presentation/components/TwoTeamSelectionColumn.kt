/*
 * Draws two side-by-side team columns from which an invitee picks a team, each headed by its team
 * name. Which column counts as chosen comes only from comparing selectedTeamId with each team id.
 * The chosen column shows the current user as a "You" tile, and the other shows a join tile that
 * calls that team's callback. The composable keeps no state of its own, so the caller must pass a
 * new selectedTeamId after a callback fires for the tiles to swap.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.vellazo.LucraUser
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.user_flow.team_selection.JoinTeamTile
import com.vellazo.core.designsystem.user_flow.team_selection.TeamMemberTile

/**
 * If selectedTeamId is null, neither non-null team id can equal it, so both columns show join
 * tiles. If both ids are equal and match the selection, both columns show "You". For example, with
 * ids "a" and "b" and selection "a", the first column shows "You" and the second shows a join tile
 * that calls onSecondTeamSelected.
 */
@Composable
fun TwoTeamSelectionColumn(
    firstTeamId: String,
    secondTeamId: String,
    firstTeamName: String,
    secondTeamName: String,
    firstTeamMembers: List<LucraUser>,
    secondTeamMembers: List<LucraUser>,
    onFirstTeamSelected: () -> Unit,
    onSecondTeamSelected: () -> Unit,
    modifier: Modifier = Modifier,
    currentUser: LucraUser,
    selectedTeamId: String? = null
) {
    // Both header texts and both content columns use weight(1f), so each team gets half the width
    // and its name is centred over its own column.
    Column(modifier = modifier) {
        // Team Headers
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // First team header
            Text(
                text = firstTeamName,
                modifier = Modifier.weight(1f),
                color = onBackgroundColor(),
                style = h3Font(),
                textAlign = TextAlign.Center
            )

            // Second team header
            Text(
                text = secondTeamName,
                modifier = Modifier.weight(1f),
                color = onBackgroundColor(),
                style = h3Font(),
                textAlign = TextAlign.Center
            )
        }

        // Team Content
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // First team column
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying the animation on a Boolean means the fade runs only when this team gains
                // or loses the selection, not on every recomposition. The old and new tiles
                // cross-fade over 300 ms each, running together. A null avatarUrl is passed on as
                // an empty string.
                AnimatedContent(
                    targetState = firstTeamId == selectedTeamId,
                    transitionSpec = {
                        fadeIn(animationSpec = tween(300)) togetherWith
                                fadeOut(animationSpec = tween(300))
                    },
                    label = "First Team Animation"
                ) { isSelected ->
                    if (isSelected) {
                        // Show "You" member card
                        TeamMemberTile(
                            userName = "You",
                            userLabel = currentUser.username,
                            avatarUrl = currentUser.avatarUrl ?: ""
                        )
                    } else {
                        // Show join button
                        JoinTeamTile(onJoinClick = onFirstTeamSelected)
                    }
                }

                // Other first team members
                firstTeamMembers.forEach { member ->
                    TeamMemberTile(
                        userName = member.username,
                        avatarUrl = member.avatarUrl ?: ""
                    )
                }
                // Under spacedBy(8.dp), this zero-height child adds one more 8 dp gap below the
                // last tile. The gap appears even when the member list is empty and only the top
                // tile is shown.
                Spacer(Modifier.height(0.dp))
            }

            // Second team column
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // This mirrors the first column's logic, but it compares against secondTeamId and
                // joins through onSecondTeamSelected. Only one of the two columns can show "You"
                // unless the team ids are equal.
                AnimatedContent(
                    targetState = secondTeamId == selectedTeamId,
                    transitionSpec = {
                        fadeIn(animationSpec = tween(300)) togetherWith
                                fadeOut(animationSpec = tween(300))
                    },
                    label = "Second Team Animation"
                ) { isSelected ->
                    if (isSelected) {
                        // Show "You" member card
                        TeamMemberTile(
                            userName = "You",
                            userLabel = currentUser.username,
                            avatarUrl = currentUser.avatarUrl ?: ""
                        )
                    } else {
                        // Show join button
                        JoinTeamTile(onJoinClick = onSecondTeamSelected)
                    }
                }

                // Other second team members
                secondTeamMembers.forEach { member ->
                    TeamMemberTile(
                        userName = member.username,
                        avatarUrl = member.avatarUrl ?: ""
                    )
                }
                // Like the first column, this adds a trailing 8 dp gap under the last member tile.
                Spacer(Modifier.height(0.dp))
            }
        }
    }
}

/**
 * The preview draws on the background colour set in the annotation and uses LucraTheme, so the
 * theme's colours and fonts resolve in the designer.
 */
@Preview(showBackground = true, backgroundColor = 0xFF07090F)
@Composable
private fun PreviewTwoTeamSelectionColumn() {
    LucraTheme() {
    }
}
