/*
 * Closed set of stake kinds, each carrying the label shown to users.
 */
package com.vellazo.create_recreational_game_flow.common.state

sealed class AtStakeFormat(val displayName: String) {
    data object Cash : AtStakeFormat("Cash")
    data object Reward : AtStakeFormat("Rewards")

}
