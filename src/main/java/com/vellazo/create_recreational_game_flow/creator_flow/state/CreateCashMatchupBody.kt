/*
 * Decides where the cash buy-in step goes next, using the funds check result, the deferKyc flag
 * and the user's demographic state, and emits navigation side effects on _sideEffectFlow. The game
 * is created through the repository only when funds suffice and no demographic collection is
 * needed. In that case it marks the buy-in sub-state valid and picks the free-for-all or team call
 * from the screen's game format. handleCashMatchupResult then turns the repository's Async result
 * into either navigation to invite players with the returned link or an error state.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import com.vellazo.FundsCheckStatus
import com.vellazo.LucraUser
import com.vellazo.common.Async
import com.vellazo.common.Async.Companion.asFail
import com.vellazo.common.Async.Companion.isFail
import com.vellazo.common.Async.Companion.isSuccessful
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.creator_flow.analytic.CreatorAnalytics
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToAddFunds
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToCollectDemographicInfo
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToVerifyId
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToVerifyIdThenToAddFunds
import com.vellazo.create_recreational_game_flow.creator_flow.state.ScreenSubState.SetBuyIn

internal suspend inline fun CreateRecreationalGameViewModel.createCashMatchupBody(checkFundResult: FundsCheckStatus, deferKyc: Boolean, user: LucraUser, subState: SetBuyIn) = when (checkFundResult) {
    FundsCheckStatus.IdVerificationRequired -> when (deferKyc) {
        // For cash mode when deferKyc=true, check demographic collection first, otherwise go to AddFunds
        true -> when (user.requiresDemographicCollection(demographicConfig)) {
            true -> _sideEffectFlow.emit(NavigateToCollectDemographicInfo)
            else -> _sideEffectFlow.emit(NavigateToAddFunds)
        }

        else -> { // deferKyc is false
            // For example, availableFunds 5 and buyInAmount 10 gives 5 < 10, so verification is
            // followed by adding funds, while equal funds of 10 lead to verification only.
            when (subState.availableFunds < subState.buyInAmount) {
                // Verify id first, then continue to add funds
                true -> _sideEffectFlow.emit(NavigateToVerifyIdThenToAddFunds)
                else -> _sideEffectFlow.emit(NavigateToVerifyId)
            }
        }
    }

    FundsCheckStatus.InsufficientFunds -> {
        trackAnalytic(CreatorAnalytics.addFundsPressed)
        _sideEffectFlow.emit(NavigateToAddFunds)
    }

    FundsCheckStatus.SufficientFunds -> {
        // Check demographic collection for deferKyc flow before creating
        when (deferKyc && user.requiresDemographicCollection(demographicConfig)) {
            true -> _sideEffectFlow.emit(NavigateToCollectDemographicInfo)
            else -> {
                trackAnalytic(CreatorAnalytics.GYPEditMatchupStakeNextPressed)
                // The valid flag is set before the create call, so it stays true even when
                // creation later fails.
                screenState.value = screenState.value.copy(
                    subState = subState.copy(isValid = true)
                )

                // Both repository calls receive the view model's gameId and isMinigameEnabled
                // along with the buy-in amount, and any format other than FreeForAll uses the team
                // call.
                val result =
                    when (screenState.value.gameFormat) {
                        GameFormat.FreeForAll ->
                            recreationalGameContestRepository.createFreeForAllRecreationalGame(
                                gameId,
                                subState.buyInAmount,
                                isMinigameEnabled
                            )

                        else ->
                            recreationalGameContestRepository.createTeamVTeamRecreationalGame(
                                gameId,
                                2,
                                subState.buyInAmount,
                                isMinigameEnabled
                            )
                    }
                handleCashMatchupResult(result)
            }
        }
    }
}


/**
 * Neither branch runs when the result is neither successful nor failed, so such a state leaves the
 * screen unchanged.
 */
private suspend inline fun CreateRecreationalGameViewModel.handleCashMatchupResult(result: Async<String?>) {
    if (result.isSuccessful) {
        val link = result()

        if (link != null) {
            goToInvitePlayers(link)
        } else {
            showErrorState("Failed to create matchup link. Try again.")
        }
    } else if (result.isFail) {
        // asFail and error are accessed null-safely, so a failure without an error still reaches
        // the error state.
        val cause = result.asFail()?.error?.localizedMessage
        showErrorState("Failed to create matchup. $cause")
    }
}
