/*
 * Turns one-shot side effects from the join-recreational-game flow into navigation callbacks or a
 * short error toast. The composable collects the shared flow once, in a LaunchedEffect that starts
 * when it enters composition and is cancelled when it leaves. Because of that, the callbacks
 * captured at first composition stay in use.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.vellazo.create_recreational_game_flow.invitee_flow.state.JoinRecreationalGameSideEffect
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun ObserveJoinRecreationalGameSideEffects(
    sideEffects: SharedFlow<JoinRecreationalGameSideEffect>,
    navigateToMatchupDetails: (String) -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToVerifyId: () -> Unit,
    navigateToVerifyIdThenToAddFunds: () -> Unit,
    navigateToCollectDemographicInfo: () -> Unit
) {
    // Read here because a CompositionLocal can only be read during composition, not inside the
    // effect's coroutine.
    val context = LocalContext.current

    // Keyed on Unit, so a different sideEffects flow passed on a later recomposition is never
    // collected.
    LaunchedEffect(Unit) {
        // launchIn(this) ties collection to the effect's scope, so it stops when the effect is
        // cancelled.
        sideEffects
            .onEach { sideEffect ->
                when (sideEffect) {
                    is JoinRecreationalGameSideEffect.NavigateToMatchupDetails -> {
                        navigateToMatchupDetails(sideEffect.gameId)
                    }

                    JoinRecreationalGameSideEffect.NavigateToAddFunds -> {
                        navigateToAddFunds()
                    }

                    JoinRecreationalGameSideEffect.NavigateToVerifyId -> {
                        navigateToVerifyId()
                    }

                    is JoinRecreationalGameSideEffect.ShowErrorToast -> {
                        Toast.makeText(context, sideEffect.message, Toast.LENGTH_SHORT).show()
                    }

                    JoinRecreationalGameSideEffect.NavigateToCollectDemographicInfo -> {
                        navigateToCollectDemographicInfo()
                    }

                    JoinRecreationalGameSideEffect.NavigateToVerifyIdThenToAddFunds -> {
                        navigateToVerifyIdThenToAddFunds()
                    }
                }
            }
            .launchIn(this)
    }
}
