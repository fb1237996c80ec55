/*
 * Renders the team-choice step for a player joining a recreational game: a centered game-name
 * heading, then a layout picked by the game format. Free-for-all shows a flat list of the players
 * already in; team-versus-team shows two team columns whose selection callbacks report the chosen
 * team id through onTeamSelected. All data comes from the JoinMatchup sub-state, and nothing is
 * held locally.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.vellazo.core.designsystem.theme.h3Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components.ParticipantsList
import com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components.TwoTeamSelectionColumn
import com.vellazo.create_recreational_game_flow.invitee_flow.state.ScreenSubState

@Composable
fun TeamSelectionScreenContent(
    state: ScreenSubState.JoinMatchup,
    onTeamSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // availableTeams must be non-empty, since first() and last() throw on an empty list; both are
    // read before the format branch, so this holds for free-for-all too. With exactly two teams,
    // the first becomes red and the last blue.
    val redTeam = state.availableTeams.first()
    val blueTeam = state.availableTeams.last()

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = state.gameName,
            modifier = Modifier
                .padding(bottom = 24.dp),
            color = onBackgroundColor(),
            textAlign = TextAlign.Center,
            style = h3Font()
        )

        when (state.gameFormat) {
            // Empty teams are dropped before mapping, so the first() call on each team's
            // participants never sees an empty list.
            GameFormat.FreeForAll -> {
                // Each non-empty team in free-for-all holds a single participant
                ParticipantsList(
                    currentUserId = state.currentUser.idString,
                    participants = state.availableTeams
                        .filterNot { team -> team.participants.isEmpty() }
                        .map { team -> team.participants.first().user }
                )
            }
            GameFormat.TeamVTeam -> {
                // The !! on recreationalGameStatDetails means both end teams must carry those
                // details in this format, or rendering throws. Each selection lambda captures its
                // own team id, and teamIdToJoin is passed as selectedTeamId.
                TwoTeamSelectionColumn(
                    firstTeamId = redTeam.id,
                    secondTeamId = blueTeam.id,
                    firstTeamName = redTeam.recreationalGameStatDetails!!.teamName,
                    secondTeamName = blueTeam.recreationalGameStatDetails!!.teamName,
                    firstTeamMembers = redTeam.participants.map { participantWithDetails -> participantWithDetails.user },
                    secondTeamMembers = blueTeam.participants.map { participantWithDetails -> participantWithDetails.user },
                    onFirstTeamSelected = { onTeamSelected(redTeam.id) },
                    onSecondTeamSelected = { onTeamSelected(blueTeam.id) },
                    modifier = Modifier
                        .padding(bottom = 24.dp),
                    currentUser = state.currentUser,
                    selectedTeamId = state.teamIdToJoin
                )
            }
        }
    }
}
