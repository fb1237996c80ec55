/*
 * Immutable state for the matchup-creation screen; defaults start it in Loading with
 * team-versus-team and cash formats and no rewards.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import com.vellazo.Reward
import com.vellazo.create_recreational_game_flow.common.state.AtStakeFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat

data class CreateRecreationalGameScreenState(
    val headerTitle: String = "CREATE MATCHUP",
    val continueButtonText: String = "Next",
    val screenSubState: ScreenSubState = ScreenSubState.Loading,
    val gameFormat: GameFormat = GameFormat.TeamVTeam,
    val atStakeFormat: AtStakeFormat = AtStakeFormat.Cash,
    val availableRewards: List<Reward> = emptyList(),
) {
    /**
     * True only in the SetBuyIn or SelectReward sub-state; Loading and every other sub-state
     * report false.
     */
    fun canGoBack(): Boolean {
        return this.screenSubState is ScreenSubState.SetBuyIn || this.screenSubState is ScreenSubState.SelectReward
    }
}
