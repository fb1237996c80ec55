/*
 * Supplies one sample composable lambda that renders TwoTeamSelectionColumn with two teams of two
 * users each, wrapped in a 16 dp padded Box. The currentUser has the same id, name and image as
 * the first entry of secondTeamMembers, so the sample covers the case where the current user already
 * appears in team two.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.LucraUser

// Sample content used to preview TwoTeamSelectionColumn.
internal object ComposableSingletonsTwoTeamSelectionColumnKt {

    /**
     * Stored as a val on the object, so the Box and its column are described once and the same
     * lambda is reused on every reference.
     */
    internal val twoTeamSelectionSample: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp)) {
            // Both selection callbacks are empty lambdas wrapped in remember, so the same instance
            // survives recomposition and taps change nothing. The team ids "1" and "2" are
            // separate parameters even though they equal the user ids in team one.
            TwoTeamSelectionColumn(
                firstTeamId = "1",
                secondTeamId = "2",
                firstTeamName = "Team 1",
                secondTeamName = "Team 2",
                firstTeamMembers = listOf(
                    LucraUser(
                        id = "1",
                        name = "Taylor K.",
                        profile_image_url = "https://example.com/avatar1.jpg"
                    ),
                    LucraUser(
                        id = "2",
                        name = "Riley N.",
                        profile_image_url = "https://example.com/avatar2.jpg"
                    )
                ),
                secondTeamMembers = listOf(
                    LucraUser(
                        id = "current",
                        name = "You",
                        profile_image_url = "https://example.com/avatar3.jpg"
                    ),
                    LucraUser(
                        id = "3",
                        name = "Jamie F.",
                        profile_image_url = "https://example.com/avatar4.jpg"
                    )
                ),
                onFirstTeamSelected = remember { {} },
                onSecondTeamSelected = remember { {} },
                currentUser = LucraUser(
                    id = "current",
                    name = "You",
                    profile_image_url = "https://example.com/avatar3.jpg"
                ),
            )
        }
    }
}
