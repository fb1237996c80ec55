/*
 * Launches the creator screen's setup work as sibling coroutines under one parent in
 * viewModelScope, so each runs independently of the others' timing.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun CreateRecreationalGameViewModel.startGameSetup(gameIdNavArg: String?) {
    viewModelScope.launch {
        // Kick off independent initialization tasks.
        launch { observeConfiguration() }
        launch { waitForCurrentUser() }
        // Stores the fetched properties for the later demographic-collection checks.
        launch { demographicConfig = featureFlagRepository.getDemographicUserProperties() }
        // Load the game only when a non-blank id was passed in.
        gameIdNavArg?.takeIf { it.isNotBlank() }?.let { gameId -> launch { queryGame(gameId) } }
    }
}
