/*
 * Collects the screen state from the view model and routes its side-effect flow to the navigation
 * callbacks. It then hands the state and the view-model actions to a private screen composable.
 * That screen shows a loading, error or join-matchup layout, chosen by the current sub-state. In
 * the join layout, the accept and decline taps first log an analytic that depends on the game
 * format. Accepting never calls the view model at once: it stores the accept action and raises a
 * location permission request, and the stored action runs only when permission is granted.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.vellazo.VerificationProcedure
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.dialog.LoadingDialog
import com.vellazo.core.designsystem.ext.OnComposableAppear
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.backgroundDimColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.provideStyleGuide
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.invitee_flow.analytic.JoinerAnalytics
import com.vellazo.create_recreational_game_flow.invitee_flow.presentation.components.ObserveJoinRecreationalGameSideEffects
import com.vellazo.create_recreational_game_flow.invitee_flow.state.JoinRecreationalGameScreenState
import com.vellazo.create_recreational_game_flow.invitee_flow.state.JoinRecreationalGameViewModel
import com.vellazo.create_recreational_game_flow.invitee_flow.state.ScreenSubState
import com.vellazo.di.localSdkDependencies
import com.vellazo.logger.model.AnalyticParts

/**
 * By default the view model is built by its Factory from the SDK dependencies read from the
 * composition local, and a caller may pass a different instance instead.
 */
@Composable
internal fun JoinRecreationalGameRoute(
    onBackClick: () -> Unit,
    navigateToMatchupDetails: (String) -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToVerifyId: (VerificationProcedure, Boolean) -> Unit,
    navigateToCollectDemographicInfo: () -> Unit,
    viewModel: JoinRecreationalGameViewModel = viewModel(
        factory = JoinRecreationalGameViewModel.Factory(localSdkDependencies.current)
    )
) {
    // Collection follows the lifecycle, so state updates are gathered only while the owner is at
    // least started.
    val state by viewModel.screenState.collectAsStateWithLifecycle()
    val sideEffectFlow = viewModel.sideEffectFlow

    // The two verify-id callbacks differ only in the Boolean passed with FullKYCVerification. Each
    // is remembered with navigateToVerifyId as its key, so a new lambda is made only when that
    // callback changes.
    ObserveJoinRecreationalGameSideEffects(
        sideEffects = sideEffectFlow,
        navigateToMatchupDetails = navigateToMatchupDetails,
        navigateToAddFunds = navigateToAddFunds,
        navigateToVerifyId = remember(navigateToVerifyId) {
            { -> navigateToVerifyId(VerificationProcedure.FullKYCVerification, false) }
        },
        navigateToVerifyIdThenToAddFunds = remember(navigateToVerifyId) {
            { -> navigateToVerifyId(VerificationProcedure.FullKYCVerification, true) }
        },
        navigateToCollectDemographicInfo = navigateToCollectDemographicInfo
    )

    JoinRecreationalGameScreen(
        state = state,
        onBackClick = onBackClick,
        joinTeamWithId = remember(viewModel) { viewModel::joinTeamWithId },
        onAccept = remember(viewModel) { viewModel::acceptInvite },
        trackAnalytic = remember(viewModel) { viewModel::trackAnalytic }
    )
}

@Composable
private fun JoinRecreationalGameScreen(
    state: JoinRecreationalGameScreenState,
    onBackClick: () -> Unit,
    joinTeamWithId: (teamId: String) -> Unit,
    onAccept: () -> Unit = {},
    trackAnalytic: (AnalyticParts) -> Unit
) {
    // Accepting first asks for location permission; the pending action runs once it is granted.
    var showLocationPermission by remember { mutableStateOf(false) }
    // Holds the action to run after location is granted, and starts as a no-op.
    var afterLocationPermitted: () -> Unit by remember { mutableStateOf({}) }

    // These handlers are remembered without keys. That still works because they read and write
    // delegated state, which always gives the current value rather than the one captured at
    // creation.
    PermissionActions(
        contents = PermissionActionContents.Location,
        requesting = showLocationPermission,
        onDismiss = remember { { showLocationPermission = false } },
        onGranted = remember {
            {
                showLocationPermission = false
                // The pending action runs first and is then reset to a no-op, so a later grant
                // without a fresh accept tap does nothing.
                afterLocationPermitted()
                afterLocationPermitted = {}
            }
        }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundDimColor()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LucraTopAppBar(
            headerTitle = state.headerTitle,
            backArrowIcon = painterResource(LucraIcons.closeIcon),
            onBackArrowClick = onBackClick
        )

        // Binding the sub-state to a local lets each branch use the smart-cast type, for example
        // the errorMessage of Error or the gameFormat of JoinMatchup.
        when (val currentState = state.screenSubState) {
            ScreenSubState.Loading -> {
                // Equal weights on the spacers above and below put the loading dialog in the
                // middle of the height left under the top bar.
                Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
                LoadingDialog(message = "Loading matchup...")
                Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
            }
            is ScreenSubState.Error -> {
                Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(LucraIcons.appWarningBlocked),
                        contentDescription = "Error",
                        modifier = Modifier
                            .size(48.dp)
                            .padding(bottom = 16.dp),
                        colorFilter = ColorFilter.tint(onSurfaceColor())
                    )
                    provideStyleGuide()
                    Text(
                        text = currentState.errorMessage,
                        color = onSurfaceColor(),
                        textAlign = TextAlign.Center,
                        style = H5Font(),
                    )
                }
                Spacer(modifier = Modifier.fillMaxHeight().weight(1f))
            }
            is ScreenSubState.JoinMatchup -> {
                // The load analytic is picked by format: FreeForAll logs LoadGYPFFAJoin and
                // TeamVTeam logs LoadGYPVSJoin. The when has no else branch, so a new GameFormat
                // value will not compile until it is handled here and in the two tap handlers
                // below.
                val onAppear: suspend () -> Unit = remember(currentState, trackAnalytic) {
                    suspend {
                        val loadAnalytic = when (currentState.gameFormat) {
                            GameFormat.FreeForAll -> JoinerAnalytics.LoadGYPFFAJoin
                            GameFormat.TeamVTeam -> JoinerAnalytics.LoadGYPVSJoin
                        }
                        trackAnalytic(loadAnalytic)
                    }
                }
                OnComposableAppear(onAppear = onAppear)

                // The accept tap logs FFAAcceptPressed or AcceptPressed, then stores onAccept
                // before setting the request flag. With this order, the grant callback always
                // finds the action already in place.
                val onAcceptClick: () -> Unit = remember(currentState, trackAnalytic, onAccept) {
                    {
                        val acceptPressed = when (currentState.gameFormat) {
                            GameFormat.FreeForAll -> JoinerAnalytics.FFAAcceptPressed
                            GameFormat.TeamVTeam -> JoinerAnalytics.AcceptPressed
                        }
                        trackAnalytic(acceptPressed)
                        afterLocationPermitted = onAccept
                        showLocationPermission = true
                    }
                }

                // Decline logs FFADeclinePressed or DeclinePressed and then leaves through
                // onBackClick, the same exit the close arrow uses but with the analytic recorded
                // first.
                val onDeclineClick: () -> Unit = remember(currentState, trackAnalytic, onBackClick) {
                    {
                        val declinePressed = when (currentState.gameFormat) {
                            GameFormat.FreeForAll -> JoinerAnalytics.FFADeclinePressed
                            GameFormat.TeamVTeam -> JoinerAnalytics.DeclinePressed
                        }
                        trackAnalytic(declinePressed)
                        onBackClick()
                    }
                }

                // The whole state is passed together with the smart-cast JoinMatchup sub-state, so
                // the content can read shared fields such as the header as well as the matchup
                // details. Team selection goes straight to the view model through joinTeamWithId
                // and skips the location request.
                JoinMatchupScreenContent(
                    state = state,
                    currentState = currentState,
                    joinTeamWithId = joinTeamWithId,
                    onPrimaryClick = onAcceptClick,
                    onTertiaryClick = onDeclineClick
                )
            }
        }
    }
}
