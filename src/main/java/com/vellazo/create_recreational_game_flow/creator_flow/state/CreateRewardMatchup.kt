/*
 * Creates a reward matchup for the current game. It stops early if demographic info is needed,
 * shows progress, asks the repository for a game in the chosen format, and then either opens
 * player invites with the returned link or shows an error.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import com.vellazo.LucraUser
import com.vellazo.Reward
import com.vellazo.create_recreational_game_flow.common.state.GameFormat

private suspend fun CreateRecreationalGameViewModel.createRewardMatchup(
    user: LucraUser,
    subState: ScreenSubState.SelectReward,
    reward: Reward
) {
    // Users who still need demographic collection are sent there, and no matchup is created.
    if (user.requiresDemographicCollection(demographicConfig)) {
        _sideEffectFlow.emit(CreateRecreationalGameSideEffect.NavigateToCollectDemographicInfo)
        return
    }
    // Progress is shown before the repository call, so the reward screen signals that work is
    // under way.
    screenState.value = (screenState.value as CreateRecreationalGameScreenState).copy(
        selectRewardSubState = subState.copy(showProgress = true)
    )
    val result = when (screenState.value.gameFormat) {
        GameFormat.FreeForAll -> {
            recreationalGameContestRepository.createFreeForAllRecreationalGame(
                gameId,
                reward,
                isMinigameEnabled
            )
        }

        else -> {
            // Every format other than FreeForAll takes this team-versus-team path.
            recreationalGameContestRepository.createTeamVTeamRecreationalGame(
                gameId,
                2,
                reward,
                isMinigameEnabled
            )
        }
    }
    // A result that is neither success nor failure triggers no call here.
    if (result.isSuccessful()) {
        val link = result.invoke()
        if (link != null) {
            goToInvitePlayers(link)
        } else {
            showErrorState("Failed to create matchup link. Try again.")
        }
    } else if (result.isFail()) {
        showErrorState("Failed to create matchup. ${result.asFail()?.error?.localizedMessage}")
    }
}
