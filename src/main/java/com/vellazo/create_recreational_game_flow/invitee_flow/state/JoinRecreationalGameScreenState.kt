/*
 * Holds the join-invite screen's header text and sub-state, which starts as Loading, and derives
 * from it whether the invite can be accepted.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.state

import com.vellazo.create_recreational_game_flow.common.state.GameFormat

/**
 * UI state for Join Recreational Game Screen.
 */
data class JoinRecreationalGameScreenState(
    val headerTitle: String = "MATCHUP INVITE",
    val screenSubState: ScreenSubState = ScreenSubState.Loading,
) {
    /**
     * True only in JoinMatchup, when a team id is set or the format is FreeForAll, so a
     * free-for-all game needs no team pick.
     */
    val canAcceptInvite: Boolean
        get() {
            val hasPickedTeam =
                screenSubState is ScreenSubState.JoinMatchup && screenSubState.teamIdToJoin != null
            val isFreeForAllGame =
                screenSubState is ScreenSubState.JoinMatchup && screenSubState.gameFormat == GameFormat.FreeForAll
            return hasPickedTeam || isFreeForAllGame
        }
}
