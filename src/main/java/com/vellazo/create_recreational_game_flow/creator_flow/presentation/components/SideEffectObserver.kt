/*
 * Collects one-shot side effects from the recreational game creation flow and sends each one to a
 * share sheet, the clipboard or one of the caller's navigation callbacks.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.vellazo.core.designsystem.ext.copyToClipBoard
import com.vellazo.core.designsystem.ext.sendTextContent
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun ObserveCreateRecreationalGameSideEffects(
    sideEffects: SharedFlow<CreateRecreationalGameSideEffect>,
    navigateToMatchupDetails: (String) -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToVerifyId: () -> Unit,
    navigateToVerifyIdThenToAddFunds: () -> Unit,
    navigateToCollectDemographicInfo: () -> Unit
) {
    // The context is read here during composition because composition locals cannot be read inside
    // the coroutine below.
    val context = LocalContext.current
    // Keying on Unit starts collection once when this enters composition; recomposition does not
    // restart it, and leaving composition cancels it.
    LaunchedEffect(Unit) {
        // launchIn(this) collects in the effect's own scope, so collection stops together with it.
        sideEffects.onEach { effect ->
            when (effect) {
                is CreateRecreationalGameSideEffect.ShareByText -> context.sendTextContent(effect.link)
                is CreateRecreationalGameSideEffect.CopyLink -> context.copyToClipBoard("Invite Link", effect.link)
                is CreateRecreationalGameSideEffect.NavigateToMatchupDetails -> navigateToMatchupDetails(effect.gameId)
                // These data-less cases are matched by equality rather than with is.
                CreateRecreationalGameSideEffect.NavigateToAddFunds -> navigateToAddFunds()
                CreateRecreationalGameSideEffect.NavigateToVerifyId -> navigateToVerifyId()
                CreateRecreationalGameSideEffect.NavigateToCollectDemographicInfo -> navigateToCollectDemographicInfo()
                CreateRecreationalGameSideEffect.NavigateToVerifyIdThenToAddFunds -> navigateToVerifyIdThenToAddFunds()
            }
        }.launchIn(this)
    }
}
