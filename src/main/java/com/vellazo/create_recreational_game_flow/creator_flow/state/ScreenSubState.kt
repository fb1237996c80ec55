/*
 * Models the game creator screen as one of several states: loading, error, game setup, buy-in
 * entry, reward choice and player invite. SetBuyIn and SelectReward keep the SetUpGame they came
 * from as cachedGameState. Both also carry a generatingGame flag that isGeneratingGame reads for
 * any state.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import com.vellazo.Reward
import com.vellazo.create_recreational_game_flow.common.state.AtStakeFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat

/**
 * Possible sub states of the screen
 */
sealed interface ScreenSubState {
    data object Loading : ScreenSubState
    data class Error(val errorMessage: String) : ScreenSubState
    data class SetUpGame(
        val gameName: String,
        val howToWin: String,
        val howToWinDescription: String,
        val payoutDescription: String,
        val freeToPlayEnabled: Boolean,
    ) : ScreenSubState {
        /**
         * Reads only its arguments, not the instance's payoutDescription property. For example,
         * Cash with TeamVTeam gives "Team splits the pot", while Reward gives "Rewards &
         * Discounts" whatever the game format is.
         */
        fun payoutDescription(gameFormat: GameFormat, atStakeFormat: AtStakeFormat): String {
            return when (atStakeFormat) {
                AtStakeFormat.Cash -> when (gameFormat) {
                    GameFormat.FreeForAll -> "Winner takes all"
                    GameFormat.TeamVTeam -> "Team splits the pot"
                }

                AtStakeFormat.Reward -> "Rewards & Discounts"
            }
        }
    }

    data class SetBuyIn(
        val buyInAmount: Int,
        val availableFunds: Double,
        val cachedGameState: SetUpGame,
        val generatingGame: Boolean,
        val buyInMaximum: Int,
        val sliderMax: Int,
    ) : ScreenSubState

    data class SelectReward(
        val cachedGameState: SetUpGame,
        val generatingGame: Boolean,
        val selectedReward: Reward? = null,
    ) : ScreenSubState

    /**
     * copyLinkClicked starts false unless a caller sets it.
     */
    data class InvitePlayers(val link: String, val copyLinkClicked: Boolean = false) :
        ScreenSubState

    /**
     * Loading, Error, SetUpGame and InvitePlayers always report false.
     */
    fun isGeneratingGame(): Boolean {
        return when (this) {
            is SetBuyIn -> this.generatingGame
            is SelectReward -> this.generatingGame
            else -> false
        }
    }
}
