/*
 * Models the invitee screen as one of three sub-states: loading, an error carrying a message, or a
 * join view. The join view holds the game details, the teams on offer, the current user and their
 * funds, plus button labels. Its payoutDescription picks a payout label from the reward kind and,
 * for cash rewards, from the game format.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.state

import com.vellazo.LucraUser
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.data.model.recreational_game.RewardAtStake
import com.vellazo.matchup.ParticipantGroup

sealed interface ScreenSubState {

    data object Loading : ScreenSubState

    data class Error(val errorMessage: String) : ScreenSubState

    /**
     * Only the game, team, user and funds fields are required; teamIdToJoin starts null, joining
     * false, and both labels have defaults.
     */
    data class JoinMatchup(

        val creatorTeamId: String,

        val gameName: String,
        val gameFormat: GameFormat,
        val gameFormatDescription: String,
        val howToWin: String,
        val howToWinDescription: String,
        val atStake: RewardAtStake,

        val availableTeams: List<ParticipantGroup>,

        val currentUser: LucraUser,
        val availableFunds: Double,

        val teamIdToJoin: String? = null,
        val joining: Boolean = false,

        val primaryButtonText: String = "Accept Invite",
        val tertiaryButtonText: String = "Decline",
    ) : ScreenSubState {

        /**
         * Reads its arguments, not this instance's own gameFormat and atStake.
         */
        fun payoutDescription(gameFormat: GameFormat, atStake: RewardAtStake): String {
            // The when is the return value, so it must cover every case; Cash with TeamVTeam
            // yields "Team splits the pot".
            return when (atStake) {
                is RewardAtStake.Cash -> {
                    when (gameFormat) {
                        GameFormat.FreeForAll -> {
                            "Win your buy in"
                        }

                        GameFormat.TeamVTeam -> {
                            "Team splits the pot"
                        }
                    }
                }

                is RewardAtStake.TenantReward -> {
                    "Rewards & Discounts"
                }
            }
        }
    }
}
