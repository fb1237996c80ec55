/*
 * Stores the loaded current user and refreshes the buy-in state with that user's funds; failed,
 * pending or null-user responses change nothing.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import com.vellazo.LucraUser
import com.vellazo.common.Async

private suspend fun CreateRecreationalGameViewModel.handleCurrentUserResponse(response: Async<LucraUser>) {
    response.asSuccess()?.let {
        val user = it()
        if (user != null) {
            currentUser = user
            updateSetBuyInStateWithCurrentFunds()
        }
    }
}
