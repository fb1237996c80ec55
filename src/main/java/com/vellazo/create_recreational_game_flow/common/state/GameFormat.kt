/*
 * Closed set of matchup formats with display labels, each mappable to the dialog payout format.
 */
package com.vellazo.create_recreational_game_flow.common.state

import com.vellazo.core.designsystem.component.dialog.PayoutInfoFormat

sealed class GameFormat(val displayName: String) {
    data object TeamVTeam : GameFormat("Versus")
    data object FreeForAll : GameFormat("Free For All")

    companion object {
        /**
         * The when covers every sealed subtype, so adding a format stops compiling until it is
         * mapped here.
         */
        fun GameFormat.toPayoutInfoFormat(): PayoutInfoFormat = when (this) {
            is TeamVTeam -> PayoutInfoFormat.TeamVTeam
            is FreeForAll -> PayoutInfoFormat.FreeForAll
        }
    }
}
