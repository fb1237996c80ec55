/*
 * Stand-in for the larger program's RewardAtStake: what a player puts on the line in a
 * recreational matchup, read from the matchup's game.
 */
package com.vellazo.data.model.recreational_game

import com.vellazo.LucraUser
import com.vellazo.Reward
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.TopLevelMatchupType

sealed interface RewardAtStake {
    data class Cash(val cash: Double) : RewardAtStake
    data class TenantReward(val reward: Reward) : RewardAtStake

    companion object {
        fun getFrom(game: RecreationalGame, contest: TopLevelMatchupType, user: LucraUser): RewardAtStake =
            when (val stake = game.atStake) {
                is RecreationalGame.AtStake.Cash -> Cash(stake.buyInAmount)
                is RecreationalGame.AtStake.TenantReward -> TenantReward(stake.reward)
            }
    }
}
