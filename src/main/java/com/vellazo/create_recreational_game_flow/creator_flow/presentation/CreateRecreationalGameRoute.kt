/*
 * Builds the bottom-sheet flow for creating a recreational game. A public entry point wraps the
 * route, the route reads the view model's screen state and forwards its actions, and a private
 * sheet renders one step at a time. The sheet switches on the screen sub-state inside an animated
 * container, then adds a shared footer of notices and a primary button whose action depends on the
 * step. View model side effects hide the sheet before handing off to the navigation callbacks, and
 * a lifecycle resume shows it again. Creating the matchup waits behind a location permission
 * sheet, whose confirm runs the stored action once.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.core.designsystem.component.OnLifecycleEvent
import com.vellazo.core.designsystem.component.LoadingIcon
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.component.bottom_sheet.DefaultSlottedBottomSheetHeader
import com.vellazo.core.designsystem.component.bottom_sheet.SlottedBottomSheetModal
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.component.dividers.LucraHorizontalDivider
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.LucraFont
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.user_flow.share.InviteViaQRandLink
import com.vellazo.create_recreational_game_flow.common.state.AtStakeFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.creator_flow.analytic.CreatorAnalytics
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.components.CreatingMatchupLoadingContent
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.components.ObserveCreateRecreationalGameSideEffects
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameScreenState
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameViewModel
import com.vellazo.create_recreational_game_flow.creator_flow.state.ScreenSubState
import com.vellazo.di.localSdkDependencies
import com.vellazo.logger.model.AnalyticParts

import kotlinx.coroutines.flow.SharedFlow

/**
 * Public entry point that takes a caller-owned view model, so the caller and the sheet share one
 * state holder. Its back action first calls onDismiss and then resets the view model's state, so
 * the next time the flow opens it starts from a fresh state instead of the step where it was
 * closed.
 */
@Composable
fun CreateRecreationalGameBottomSheet(
    onDismiss: () -> Unit = { },
    navigateToMatchupDetails: (matchupId: String) -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToVerifyId: (
        VerificationProcedure,
        Boolean?,
    ) -> Unit,
    navigateToCollectDemographicInfo: () -> Unit,
    viewModel: CreateRecreationalGameViewModel,
) {
    // The reset is wrapped into onBackClick here, so every back or dismiss path in the private
    // sheet that ends in onBackClick also clears the view model.
    CreateRecreationalGameRoute(
        onBackClick = {
            onDismiss()
            viewModel.resetState()
        },
        navigateToMatchupDetails = navigateToMatchupDetails,
        navigateToAddFunds = navigateToAddFunds,
        navigateToVerifyId = navigateToVerifyId,
        navigateToCollectDemographicInfo = navigateToCollectDemographicInfo,
        viewModel = viewModel,
    )
}

/**
 * Connects the view model to the stateless sheet. If no view model is passed, one is built from
 * the factory with the SDK dependencies taken from localSdkDependencies.current. Every user action
 * is passed down as a method reference on the view model, so the sheet itself holds only UI-local
 * state.
 */
@Composable
fun CreateRecreationalGameRoute(
    onBackClick: () -> Unit,
    navigateToMatchupDetails: (matchupId: String) -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToVerifyId: (
        VerificationProcedure,
        Boolean?,
    ) -> Unit,
    navigateToCollectDemographicInfo: () -> Unit,
    viewModel: CreateRecreationalGameViewModel = viewModel(
        factory = CreateRecreationalGameViewModel.Factory(localSdkDependencies.current),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // sheet does not take state updates while it is in the background.
    val screenState by viewModel.screenState.collectAsStateWithLifecycle()

    // This resolves to the private overload below, because arguments such as screenState and
    // sideEffects exist only on that signature. goToDetails maps to the view model's
    // navigateToMatchupDetails, which is separate from the navigateToMatchupDetails callback that
    // the side-effect observer invokes.
    CreateRecreationalGameBottomSheet(
        screenState = screenState,
        onBackClick = onBackClick,
        navigateToMatchupDetails = navigateToMatchupDetails,
        navigateToCollectDemographicInfo = navigateToCollectDemographicInfo,
        navigateToAddFunds = navigateToAddFunds,
        navigateToVerifyId = navigateToVerifyId,
        onGameFormatSelected = viewModel::selectGameFormat,
        onAtStakeFormatSelected = viewModel::selectAtStakeFormat,
        navigateToSetBuyIn = viewModel::goToStakeSelection,
        createMatchup = viewModel::createMatchup,
        updateBuyInAmount = viewModel::updateBuyInAmount,
        updateReward = viewModel::updateReward,
        goBackToSetUpGame = viewModel::goToSetUpGame,
        sideEffects = viewModel.sideEffectFlow,
        onShareByTextClick = viewModel::shareInviteLinkByText,
        onCopyLinkClick = viewModel::copyInviteLink,
        goToDetails = viewModel::navigateToMatchupDetails,
        trackAnalytic = viewModel::trackAnalytic,
    )
}

/**
 * Stateless renderer for the whole creation sheet. It keeps only local UI state: whether the sheet
 * is visible, whether the location permission sheet is showing, and the action to run once that
 * permission is confirmed. Everything else comes from screenState or is sent out through the
 * callbacks.
 */
@Composable
private fun CreateRecreationalGameBottomSheet(
    screenState: CreateRecreationalGameScreenState,
    onBackClick: () -> Unit,
    navigateToMatchupDetails: (matchupId: String) -> Unit,
    navigateToCollectDemographicInfo: () -> Unit,
    navigateToAddFunds: () -> Unit,
    navigateToVerifyId: (
        VerificationProcedure,
        Boolean?,
    ) -> Unit,
    onGameFormatSelected: (GameFormat) -> Unit,
    onAtStakeFormatSelected: (AtStakeFormat) -> Unit,
    navigateToSetBuyIn: () -> Unit,
    createMatchup: () -> Unit,
    updateBuyInAmount: (Int) -> Unit,
    updateReward: (Reward) -> Unit,
    goBackToSetUpGame: () -> Unit,
    sideEffects: SharedFlow<CreateRecreationalGameSideEffect>,
    onShareByTextClick: () -> Unit = {},
    onCopyLinkClick: () -> Unit = {},
    goToDetails: () -> Unit,
    trackAnalytic: (AnalyticParts) -> Unit,
) {
    // The sub-state is read once per composition. The back handler, the analytics choice, the
    // footer notices and the button's onClick all close over this value instead of the animated
    // target state.
    val screenSubState = screenState.screenSubState
    // rememberSaveable keeps the visibility flag across configuration changes and process
    // recreation, so a sheet hidden for navigation does not suddenly reappear.
    var isVisible by rememberSaveable { mutableStateOf(true) }
    // CREATION LOCATION PERMISSION
    var showLocationPermission by remember { mutableStateOf(false) }
    // The deferred action is held in plain remember because a lambda cannot be saved into a
    // Bundle. If the activity is recreated, the action falls back to the no-op.
    var afterLocationPermitted by remember { mutableStateOf<() -> Unit>({}) }

    // Location permission sheet that gates matchup creation. Dismissing it only closes it.
    // Confirming closes it, runs the stored action, and then resets the action to a no-op so a
    // later confirm cannot create a second matchup.
    PermissionActions(
        contents = PermissionActionContents.Location,
        requesting = showLocationPermission,
        onDismiss = {
            showLocationPermission = false
        },
        onGranted = {
            showLocationPermission = false

            afterLocationPermitted()
            afterLocationPermitted = {}
        },
    )


    // Handle bottom sheet lifecycle
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // Coming back from any screen the side effects navigated to triggers ON_RESUME, which
            // shows the sheet again after it was hidden for that navigation.
            isVisible = true
        }
    }

    // Handle side effects
    ObserveCreateRecreationalGameSideEffects(
        sideEffects = sideEffects,
        navigateToMatchupDetails = { matchupId ->
            isVisible = false
            navigateToMatchupDetails(matchupId)
        },
        navigateToAddFunds = {
            isVisible = false
            navigateToAddFunds()
        },
        navigateToVerifyId = {
            isVisible = false
            navigateToVerifyId(VerificationProcedure.FullKYCVerification, false)
        },
        navigateToVerifyIdThenToAddFunds = {
            isVisible = false
            navigateToVerifyId(VerificationProcedure.FullKYCVerification, true)
        },
        navigateToCollectDemographicInfo = {
            isVisible = false
            navigateToCollectDemographicInfo()
        }
    )

    // skipPartiallyExpanded = true makes the modal open straight to fully expanded, with no
    // half-height resting state.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )

    // Shared back handler for the header button and the modal's onDismiss. Example: if canGoBack()
    // is true on SetBuyIn, it calls goBackToSetUpGame and the sheet stays open. If canGoBack() is
    // false, it hides the sheet and calls onBackClick, which in the public wrapper dismisses the
    // sheet and resets the view model.
    val handleBack = {
        if (screenState.canGoBack()) {
            // Only the stake steps, SetBuyIn and SelectReward, step back inside the sheet. Any
            // other step that reports canGoBack() still leaves the flow through onBackClick.
            when (screenSubState) {
                is ScreenSubState.SetBuyIn, is ScreenSubState.SelectReward -> goBackToSetUpGame()
                else -> onBackClick()
            }
        } else {
            // Hiding the sheet first lets the modal close before the caller reacts to onBackClick.
            isVisible = false
            onBackClick()
        }
    }

    // onDismissRequest calls onBackClick directly, while onDismiss goes through handleBack. The
    // header shows its back button only when canGoBack() is true and takes its title from the
    // screen state.
    SlottedBottomSheetModal(
        isVisible = isVisible,
        onDismissRequest = { onBackClick() },
        onDismiss = handleBack,
        sheetState = sheetState,
        header = {
            DefaultSlottedBottomSheetHeader(
                title = screenState.headerTitle,
                showBackButton = screenState.canGoBack(),
                onBackClick = handleBack,
                titleTextStyle = LucraFont.PageTitle.getTextStyle(),
            )
        },
        content = {
            val logEvent = when (screenSubState) {
                is ScreenSubState.SetUpGame ->
                    CreatorAnalytics.LoadGYPCreateMatchup

                is ScreenSubState.SetBuyIn, is ScreenSubState.SelectReward ->
                    CreatorAnalytics.LoadGYPEditMatchupStake

                is ScreenSubState.InvitePlayers ->
                    CreatorAnalytics.LoadGYPInvite

                else ->
                    null
            }

            var lastLoggedEvent by remember { mutableStateOf<AnalyticParts?>(null) }
            LaunchedEffect(logEvent) {
                // Log each screen load event once per change
                if (logEvent != null && logEvent != lastLoggedEvent) {
                    // The LaunchedEffect is keyed on logEvent, and lastLoggedEvent guards against
                    // repeats. Going from SetBuyIn to SelectReward keeps the same stake event, so
                    // nothing new is logged. Going SetUpGame, then SetBuyIn, then back to
                    // SetUpGame logs the create-matchup event again, because the value changed in
                    // between. Loading, Error and any other sub-state log nothing.
                    trackAnalytic(logEvent)
                    lastLoggedEvent = logEvent
                }
            }

            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This spacer sits above the animated step content inside the scrolling column.
                Spacer(modifier = Modifier.fillMaxHeight(0.5f))
                // contentKey uses the sub-state's class, so changes inside one step, such as a new
                // buyInAmount or a toggled generatingGame, update the content in place without a
                // transition. Only a change of step animates. Moves between real steps slide
                // horizontally, and any move that involves Loading or Error only cross-fades.
                AnimatedContent(
                    targetState = screenSubState,
                    transitionSpec = {
                        if (initialState !is ScreenSubState.Loading && initialState !is ScreenSubState.Error &&
                            targetState !is ScreenSubState.Loading && targetState !is ScreenSubState.Error
                        ) {
                            // Define the order of states for directional animation
                            val initialOrder = when (initialState) {
                                is ScreenSubState.Loading -> 0
                                is ScreenSubState.Error -> 1
                                is ScreenSubState.SetUpGame -> 2
                                is ScreenSubState.SetBuyIn, is ScreenSubState.SelectReward -> 3
                                is ScreenSubState.InvitePlayers -> 4
                            }
                            // Each step gets a rank. Example: SetUpGame (2) to SetBuyIn (3) gives
                            // direction 1. The new content then enters from +width, which is the
                            // right side, and the old content leaves toward -width, which is the
                            // left side. Going from 3 back to 2 gives -1 and reverses both sides.
                            // Equal ranks, such as SetBuyIn to SelectReward, also give -1.
                            val targetOrder = when (targetState) {
                                is ScreenSubState.Loading -> 0
                                is ScreenSubState.Error -> 1
                                is ScreenSubState.SetUpGame -> 2
                                is ScreenSubState.SetBuyIn, is ScreenSubState.SelectReward -> 3
                                is ScreenSubState.InvitePlayers -> 4
                            }

                            // Determine direction: positive for forward, negative for backward
                            val direction = if (targetOrder > initialOrder) 1 else -1

                            (fadeIn(animationSpec = tween(durationMillis = 150, delayMillis = 150)) +
                            slideInHorizontally(animationSpec = tween(durationMillis = 300, delayMillis = 90)) { size -> size * direction }) togetherWith
                            (fadeOut(animationSpec = tween(durationMillis = 150)) +
                            slideOutHorizontally(animationSpec = tween(durationMillis = 240)) { size -> -size * direction })
                        } else {
                            // Keep fade animation for Loading and Error states
                            fadeIn(animationSpec = tween(durationMillis = 150)) togetherWith
                            // On the sliding path, the new content fades in over 150 ms after a
                            // 150 ms delay and slides in over 300 ms after a 90 ms delay. The old
                            // content fades out over 150 ms and slides out over 240 ms, so it is
                            // mostly gone before the new content becomes visible.
                            fadeOut(animationSpec = tween(durationMillis = 150))
                        }
                    },
                    contentKey = { state -> state::class },
                    label = "Screen transition animation"
                ) { targetScreenState ->
                    when (targetScreenState) {
                        is ScreenSubState.Loading -> {
                            // The loading view takes half the available height with 24 dp padding,
                            // centred. animateContentSize uses a medium-bouncy spring, so a change
                            // in its size animates instead of jumping.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight(
                                        .5f
                                    )
                                    .padding(24.dp)
                                    .animateContentSize(
                                        animationSpec = spring(
                                            dampingRatio = Spring.DampingRatioMediumBouncy,
                                            stiffness = Spring.StiffnessMedium,
                                        )
                                    ),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The 16 dp bottom padding on the icon is what separates it from
                                // the "Loading..." label.
                                LoadingIcon(
                                    modifier = Modifier
                                        .padding(
                                            bottom = 16.dp,
                                        )
                                )
                                Text(
                                    "Loading...",
                                    color = onSurfaceColor(),
                                    style = H5Font(),
                                )
                            }
                        }

                        is ScreenSubState.Error -> {
                            // The error view uses the same half-height, centred, spring-animated
                            // layout as the loading view, so switching between the two does not
                            // move the content.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight(
                                        .5f
                                    )
                                    .padding(24.dp)
                                    .animateContentSize(
                                        animationSpec = spring(
                                            dampingRatio = Spring.DampingRatioMediumBouncy,
                                            stiffness = Spring.StiffnessMedium,
                                        )
                                    ),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Image(
                                    painter = painterResource(id = LucraIcons.appWarningBlocked),
                                    contentDescription = "Error",
                                    modifier = Modifier
                                        .size(48.dp)
                                        .padding(
                                            bottom = 16.dp,
                                        ),
                                    colorFilter = ColorFilter.tint(onSurfaceColor())
                                )
                                // The message comes straight from the Error sub-state and is drawn
                                // start-aligned under the tinted warning icon.
                                Text(
                                    targetScreenState.errorMessage,
                                    color = onSurfaceColor(),
                                    style = H5Font(),
                                    textAlign = TextAlign.Start
                                )
                            }
                        }

                        else -> {
                            // Layout shared by every step screen. The step-specific settings come
                            // first, then a divider, a copy confirmation, an insufficient-funds
                            // warning, and the primary button.
                            Column(
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Top part with settings
                                when (targetScreenState) {
                                    is ScreenSubState.SetUpGame ->
                                        SetUpGameScreenContent(
                                            gameFormat = screenState.gameFormat,
                                            atStakeFormat = screenState.atStakeFormat,
                                            state = targetScreenState,
                                            onGameFormatSelected = onGameFormatSelected,
                                            onAtStakeFormatSelected = onAtStakeFormatSelected
                                        )

                                    is ScreenSubState.SetBuyIn -> {
                                        // While the matchup is being generated, the buy-in slider
                                        // is swapped for the creating-matchup loader. The target
                                        // is !generatingGame, so true shows the slider and false
                                        // shows the loader, with a 150 ms cross-fade.
                                        AnimatedContent(
                                            targetState = !targetScreenState.generatingGame,
                                            transitionSpec = {
                                                fadeIn(animationSpec = tween(150)) togetherWith
                                                fadeOut(animationSpec = tween(150))
                                            },
                                            label = "Buy in content animation"
                                        ) { showBuyInContent ->
                                            if (showBuyInContent) {
                                                Column(
                                                    modifier = Modifier.animateContentSize(
                                                        animationSpec = spring(
                                                            dampingRatio = Spring.DampingRatioMediumBouncy,
                                                            stiffness = Spring.StiffnessMedium,
                                                        )
                                                    ),
                                                    horizontalAlignment = Alignment.Start,
                                                ) {
                                                    // All slider limits and the funds figure come from
                                                    // the SetBuyIn sub-state. Every change of amount is
                                                    // sent to the view model, which produces the next
                                                    // sub-state.
                                                    SetBuyInScreenContent(
                                                        buyInAmount = targetScreenState.buyInAmount,
                                                        availableFunds = targetScreenState.availableFunds,
                                                        maxBuyIn = targetScreenState.buyInMaximum,
                                                        maxSliderBuyIn = targetScreenState.sliderMax,
                                                        onBuyInAmountUpdated = { updateBuyInAmount(it) }
                                                    )
                                                }
                                            } else {
                                                // Shown while generatingGame is true. The primary
                                                // button is disabled during the same period, so the
                                                // player cannot start creation twice.
                                                CreatingMatchupLoadingContent()
                                            }
                                        }
                                    }

                                    is ScreenSubState.SelectReward -> {
                                        // Same generating swap as the buy-in step, applied to the
                                        // reward picker.
                                        AnimatedContent(
                                            targetState = !targetScreenState.generatingGame,
                                            transitionSpec = {
                                                fadeIn(animationSpec = tween(150)) togetherWith
                                                fadeOut(animationSpec = tween(150))
                                            },
                                            label = "Buy in content animation"
                                        ) { showBuyInContent ->
                                            if (showBuyInContent) {
                                                Column(
                                                    modifier = Modifier.animateContentSize(
                                                        animationSpec = spring(
                                                            dampingRatio = Spring.DampingRatioMediumBouncy,
                                                            stiffness = Spring.StiffnessMedium,
                                                        )
                                                    ),
                                                    horizontalAlignment = Alignment.Start,
                                                ) {
                                                    // Here the reward list comes from the top-level
                                                    // screenState rather than the SelectReward
                                                    // sub-state. Picking a reward sends it to the view
                                                    // model's updateReward.
                                                    SelectRewardScreenContent(
                                                        availableRewards = screenState.availableRewards,
                                                        onRewardSelected = updateReward
                                                    )
                                                }
                                            } else {
                                                CreatingMatchupLoadingContent()
                                            }
                                        }
                                    }

                                    is ScreenSubState.InvitePlayers ->
                                        InviteViaQRandLink(
                                            inviteLink = targetScreenState.link,
                                            onShareByTextClick = onShareByTextClick,
                                            onCopyLinkClick = onCopyLinkClick
                                        )

                                    else -> {}
                                }


                                // The divider separates the step-specific settings from the shared
                                // footer.
                                LucraHorizontalDivider(
                                    modifier = Modifier.padding(vertical = 16.dp)
                                )

                                // This is a plain local variable rather than Compose state,
                                // because it is recomputed from screenSubState on every
                                // recomposition. Only InvitePlayers can make it true, using that
                                // step's copyLinkClicked flag.
                                var linkWasCopied = false
                                if (screenSubState is ScreenSubState.InvitePlayers) {
                                    linkWasCopied = screenSubState.copyLinkClicked
                                }

                                // The copy confirmation animates in and out as copyLinkClicked
                                // changes. On every other step the flag stays false and the text
                                // stays hidden.
                                AnimatedVisibility(
                                    visible = linkWasCopied,
                                    modifier = Modifier.fillMaxWidth()
                                        .padding(horizontal = 24.dp, vertical = 8.dp)

                                ) {
                                    Text(
                                        modifier = Modifier.fillMaxWidth(),
                                        text = "Link was copied successfully",
                                        style = LucraFont.Standard.getTextStyle().copy(
                                            color = Color.White,
                                        ),
                                        textAlign = TextAlign.Center
                                    )
                                }

                                // Only the buy-in step can raise the funds warning. Every other
                                // step leaves notEnoughFunds false.
                                var notEnoughFunds = false
                                if (screenSubState is ScreenSubState.SetBuyIn) {
                                    // Example: with availableFunds at 20 and buyInAmount at 25,
                                    // the check is true and the red "Not Enough Funds." text is
                                    // shown. With equal values it is false, because the comparison
                                    // is strict.
                                    notEnoughFunds = screenSubState.availableFunds < screenSubState.buyInAmount
                                }
                                AnimatedVisibility(
                                    visible = notEnoughFunds,
                                    modifier = Modifier.fillMaxWidth()
                                        .padding(horizontal = 24.dp, vertical = 8.dp)
                                ) {
                                    Text(
                                        modifier = Modifier.fillMaxWidth(),
                                        text = "Not Enough Funds.",
                                        style = LucraFont.Standard.getTextStyle().copy(
                                            color = Color.Red,
                                        ),
                                        textAlign = TextAlign.Start
                                    )
                                }

                                // The label comes from screenState.continueButtonText. The click
                                // action is chosen from the closed-over sub-state, and the button
                                // is disabled while screenSubState.isGeneratingGame() returns
                                // true.
                                PrimaryButton(
                                    text = screenState.continueButtonText,
                                    onClick = {
                                        when (screenSubState) {
                                            is ScreenSubState.SetUpGame -> {
                                                // The next-pressed event is logged before moving on
                                                // to stake selection.
                                                trackAnalytic(CreatorAnalytics.NextPressed)
                                                navigateToSetBuyIn()
                                            }

                                            is ScreenSubState.SetBuyIn, is ScreenSubState.SelectReward -> {
                                                // Matchup creation is not called here. It is stored
                                                // as the deferred action and the location permission
                                                // sheet is opened, so createMatchup runs only if
                                                // that sheet calls onConfirm.
                                                afterLocationPermitted = createMatchup
                                                showLocationPermission = true
                                            }

                                            is ScreenSubState.InvitePlayers -> {
                                                trackAnalytic(CreatorAnalytics.DonePressed)
                                                // The done-pressed event is logged before
                                                // goToDetails, which the route wires to the view
                                                // model's navigateToMatchupDetails.
                                                goToDetails()
                                            }

                                            else -> {}
                                        }
                                    },
                                    modifier = Modifier
                                        .padding(
                                            horizontal = 24.dp,
                                            vertical = 16.dp,
                                        ),
                                    enabled = !screenState.screenSubState.isGeneratingGame()
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}
