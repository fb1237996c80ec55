/*
 * Lists the one-off events the join screen emits for its host to act on: navigation targets and
 * error toasts.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.state

sealed interface JoinRecreationalGameSideEffect {

    // ===== NAVIGATION =====

    data object NavigateToAddFunds : JoinRecreationalGameSideEffect

    data object NavigateToVerifyId : JoinRecreationalGameSideEffect

    /**
     * One event that requests ID verification followed by adding funds as a single combined step.
     */
    data object NavigateToVerifyIdThenToAddFunds : JoinRecreationalGameSideEffect

    data object NavigateToCollectDemographicInfo : JoinRecreationalGameSideEffect

    /**
     * Carries the id of the game whose details to open.
     */
    data class NavigateToMatchupDetails(val gameId: String) : JoinRecreationalGameSideEffect

    // ===== USER FEEDBACK =====

    data class ShowErrorToast(val message: String) : JoinRecreationalGameSideEffect
}
