/*
 * One-shot events the creation flow emits for its observer: navigation to funding, identity or
 * demographic screens, opening a matchup by id, or sharing a link.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

sealed interface CreateRecreationalGameSideEffect {
    data object NavigateToAddFunds : CreateRecreationalGameSideEffect
    data object NavigateToVerifyId : CreateRecreationalGameSideEffect
    /**
     * Both steps in one event, identity verification first.
     */
    data object NavigateToVerifyIdThenToAddFunds : CreateRecreationalGameSideEffect
    data object NavigateToCollectDemographicInfo : CreateRecreationalGameSideEffect
    data class NavigateToMatchupDetails(val gameId: String) : CreateRecreationalGameSideEffect
    data class ShareByText(val link: String) : CreateRecreationalGameSideEffect
    data class CopyLink(val link: String) : CreateRecreationalGameSideEffect
}
