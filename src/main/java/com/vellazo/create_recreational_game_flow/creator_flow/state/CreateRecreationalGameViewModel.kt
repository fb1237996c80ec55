/*
 * Drives a multi-step flow that creates a recreational game matchup. It loads a game by id, lets
 * the user pick a game format and a stake (a cash buy-in or a reward), asks a repository to create
 * the matchup, and then builds a referral invite link for it. All UI state lives in one
 * MutableStateFlow whose screenSubState moves from SetUpGame to SetBuyIn or SelectReward, then to
 * InvitePlayers, and can switch to Error from most steps. One-off UI actions such as copying,
 * sharing and navigating go out through a SharedFlow. Background collectors started in init fill
 * in the current user and the buy-in limits, and each public action checks the current sub state
 * and returns quietly when called from the wrong step.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.state

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.vellazo.DemographicUserProperties
import com.vellazo.FundsCheckStatus
import com.vellazo.LucraUser
import com.vellazo.ReferralDeeplink
import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.common.Async
import com.vellazo.common.Async.Companion.asFail
import com.vellazo.common.Async.Companion.asSuccess
import com.vellazo.common.Async.Companion.isFail
import com.vellazo.common.Async.Companion.isSuccessful
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.create_recreational_game_flow.common.state.AtStakeFormat
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.creator_flow.analytic.CreatorAnalytics
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToAddFunds
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToCollectDemographicInfo
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToVerifyId
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameSideEffect.NavigateToVerifyIdThenToAddFunds
import com.vellazo.create_recreational_game_flow.creator_flow.state.ScreenSubState.SetBuyIn
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.ReferralRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.contest_repository.RecreationalGameContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.data.reward.RewardProvider
import com.vellazo.data.reward.RewardService
import com.vellazo.di.SdkDependencies
import com.vellazo.logger.LucraLogger
import com.vellazo.logger.model.AnalyticParts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Every dependency is passed in through the constructor; the companion Factory builds one from
 * SdkDependencies.
 */
class CreateRecreationalGameViewModel(
    savedStateHandle: SavedStateHandle,
    rewardService: RewardService,
    private val configurationRepository: ConfigurationRepository,
    private val contestRepository: ContestRepository,
    private val featureFlagRepository: FeatureFlagRepository,
    private val recreationalGameContestRepository: RecreationalGameContestRepository,
    private val referralRepository: ReferralRepository,
    private val userRepository: UserRepository,
    private val logger: LucraLogger,
) : ViewModel() {

    /**
     * Set by the user-flow collector and null until its first emission. createMatchup and
     * generateReferralLinks turn a null user into an Error sub state or a Fail result.
     */
    private var currentUser: LucraUser? = null

    /**
     * Recorded only after an invite link is generated successfully, so navigateToMatchupDetails
     * does nothing before that.
     */
    private var createdMatchupId: String? = null

    /**
     * Placeholder until setGameId or a successful queryGame replaces it; this value is sent to
     * both create calls.
     */
    private var gameId: String = "INVALID_GAME_ID"
    /**
     * Copied from the loaded game and passed on unchanged to both createRewardMatchup and
     * createCashMatchup.
     */
    private var isMinigameEnabled: Boolean = false

    /**
     * Both limits default to 100 until the configuration collector overwrites them. The slider
     * limit is capped at 100: maxContestAmount 250 gives a max buy-in of 250 and a slider max of
     * 100, while 50 gives 50 for both.
     */
    private var maxBuyInConfig: Int = 100
    private var maxSliderBuyIn: Int = 100

    private var demographicConfig: DemographicUserProperties = DemographicUserProperties()

    /**
     * Read once at construction; a null provider makes getAvailableRewards return an empty list.
     */
    private val rewardProvider: RewardProvider? = rewardService.rewardProvider

    internal val screenState = MutableStateFlow(CreateRecreationalGameScreenState())

    /**
     * Created with no replay and no buffer, so an emit made while nothing collects is dropped, and
     * an emit made while collectors exist suspends until they all receive it.
     */
    private val _sideEffectFlow = MutableSharedFlow<CreateRecreationalGameSideEffect>()
    val sideEffectFlow: SharedFlow<CreateRecreationalGameSideEffect> = _sideEffectFlow.asSharedFlow()


    /**
     * startGameSetup observes the configuration and the user, loads the demographic settings and
     * the game. Without a non-blank "game_id" argument, no game is loaded until setGameId is
     * called.
     */
    init {
        val gameIdNavArg = savedStateHandle.get<String>("game_id")
        startGameSetup(gameIdNavArg)
    }

    /**
     * Launches the creator screen's setup work as sibling coroutines under one parent in
     * viewModelScope, so each runs independently of the others' timing.
     */
    private fun startGameSetup(gameIdNavArg: String?) {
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

    /**
     * Reloads when the id changes, or when the same id is still in the Loading sub state, so a
     * repeated call can retry the first load. The field is assigned before the query finishes.
     */
    fun setGameId(id: String) {
        if (gameId != id || screenState.value.screenSubState is ScreenSubState.Loading) {
            gameId = id
            viewModelScope.launch { queryGame(id) }
        }
    }

    /**
     * Suspends for the life of the ViewModel. toInt truncates the amount, so 99.9 becomes 99.
     */
    private suspend fun observeConfiguration() {
        configurationRepository.latestConfiguration
            .filterNotNull()
            .collect { config ->
                maxBuyInConfig = config.maxContestAmount.toInt()
                maxSliderBuyIn = maxBuyInConfig.coerceAtMost(100)
            }
    }

    private suspend fun getAvailableRewards(): List<Reward> {
        return rewardProvider?.availableRewards() ?: emptyList()
    }

    /**
     * Loads [gameId] into screen state
     */
    private suspend fun queryGame(gameId: String) {
        // The GYP_FTP_ENABLED gate alone decides whether rewards are fetched; with the gate off
        // the list stays empty and the stake defaults to cash.
        val hasRewards = featureFlagRepository.checkGate(Gate.GYP_FTP_ENABLED)
        val availableRewards = if (hasRewards) {
            getAvailableRewards()
        } else listOf()
        val hasAvailableRewards = availableRewards.isNotEmpty()

        // An Async result that is neither Success nor Fail leaves the screen state unchanged.
        val gameResponse = contestRepository.queryRecreationalGameById(gameId)
        if (gameResponse is Success) {
            this.gameId = gameId
            // The new state is published 200 ms after the response arrives.
            delay(200L)
            val game = gameResponse()
            isMinigameEnabled = game.minigameEnabled
            // A missing moreInfoHowToWin gives empty strings. The default stake becomes Reward
            // only when at least one reward is available, and Cash otherwise.
            screenState.value = screenState.value.copy(
                continueButtonText = "Next",
                screenSubState = ScreenSubState.SetUpGame(
                    gameName = game.name,
                    howToWin = game.moreInfoHowToWin?.name ?: "",
                    howToWinDescription = game.moreInfoHowToWin?.description ?: "",
                    payoutDescription = "Buy in is what each player pays to join the matchup. The winner(s) wins their buy in amount.",
                    freeToPlayEnabled = hasAvailableRewards
                ),
                atStakeFormat = if (hasAvailableRewards) {
                    AtStakeFormat.Reward
                } else {
                    AtStakeFormat.Cash
                },
                availableRewards = availableRewards
            )
        } else if (gameResponse is Fail) {
            // The button reads Close in this state, and the sub state holds only the message.
            screenState.value = screenState.value.copy(
                continueButtonText = "Close",
                screenSubState = ScreenSubState.Error("There was an error loading the game. Try again.")
            )
        }
    }

    /**
     * Continuously update screen state with new User data
     *
     * @return the [Job] tasked with observing the user data and updating screen state
     */
    private suspend fun waitForCurrentUser(): Job = withContext(Dispatchers.IO) {
        // withContext(IO) covers only the launch; the collector itself runs in viewModelScope's
        // own context. Init ignores the returned Job. Each new user re-syncs the funds shown on
        // the buy-in step.
        userRepository.currentUserFlow
            .onEach { handleCurrentUserResponse(it) }
            .launchIn(viewModelScope)
    }

    /**
     * Stores the loaded current user and refreshes the buy-in state with that user's funds;
     * failed, pending or null-user responses change nothing.
     */
    private suspend fun handleCurrentUserResponse(response: Async<LucraUser>) {
        response.asSuccess()?.let {
            val user = it()
            if (user != null) {
                currentUser = user
                updateSetBuyInStateWithCurrentFunds()
            }
        }
    }

    /**
     * Update [ScreenSubState.SetBuyIn.availableFunds] with the current available funds
     */
    private fun updateSetBuyInStateWithCurrentFunds() {
        // Acts only on the SetBuyIn step. goToSetUpBuyIn reads the balance itself when that step
        // is first entered.
        val subState = screenState.value.screenSubState as? ScreenSubState.SetBuyIn ?: return

        // A missing user, private info or balance all count as 0.0.
        val currentFunds = currentUser?.privateInfo?.balance ?: 0.0

        // For example, a buy-in of 25 against a balance of 20.0 gives "Add Funds", and 20 against
        // 20.0 gives "Next".
        val buttonText =
            if (subState.buyInAmount > currentFunds) "Add Funds" else "Next"

        screenState.value = screenState.value.copy(
            continueButtonText = buttonText,
            screenSubState = subState.copy(
                availableFunds = currentFunds
            ),
        )
    }

    /**
     * Update [CreateRecreationalGameScreenState.gameFormat]
     */
    internal fun selectGameFormat(format: GameFormat) {
        // Prevent selecting any format if this view isn't being displayed
        if (screenState.value.screenSubState !is ScreenSubState.SetUpGame) {
            // gameFormat is a top-level field, so it survives moves between sub states.
            return
        }

        screenState.value = screenState.value.copy(gameFormat = format)
    }

    /**
     * Update [CreateRecreationalGameScreenState.atStakeFormat]
     */
    internal fun selectAtStakeFormat(atStakeFormat: AtStakeFormat) {
        // Prevent selecting any format if this view isn't being displayed
        if (screenState.value.screenSubState !is ScreenSubState.SetUpGame) {
            // Changing the stake here only decides which step goToStakeSelection opens next.
            return
        }

        screenState.value = screenState.value.copy(atStakeFormat = atStakeFormat)
    }

    /**
     * Navigates from the [ScreenSubState.SelectReward] or [ScreenSubState.SetBuyIn] sub state back
     * to the [ScreenSubState.SetUpGame] sub state
     */
    internal fun goToSetUpGame() {
        // Restores the SetUpGame copy cached on entry, so the title and how-to-win text come back
        // without a reload. The Error and InvitePlayers sub states hold no cache, so the call does
        // nothing there.
        val subState = screenState.value.screenSubState
        val cachedSetUpGameState = when (subState) {
            is ScreenSubState.SelectReward -> subState.cachedGameState
            is ScreenSubState.SetBuyIn -> subState.cachedGameState
            else -> return
        }

        screenState.value = screenState.value.copy(
            continueButtonText = "Next",
            screenSubState = cachedSetUpGameState
        )
    }

    /**
     * Navigates to the [ScreenSubState.SetBuyIn] or [ScreenSubState.SelectReward] sub state if
     * this is called when the [ScreenSubState.SetUpGame] sub state is shown
     */
    internal fun goToStakeSelection() {
        // Nothing happens unless SetUpGame is showing. The stake chosen earlier through
        // selectAtStakeFormat picks the branch.
        val subState = screenState.value.screenSubState as? ScreenSubState.SetUpGame ?: return
        val selectedAtStakeFormat = screenState.value.atStakeFormat

        when (selectedAtStakeFormat) {
            AtStakeFormat.Cash -> goToSetUpBuyIn(subState)
            AtStakeFormat.Reward -> goToSelectReward(subState)
        }
    }

    /**
     * Sets [ScreenSubState.SelectReward] with [setUpGameSubState] cached
     *
     * @param setUpGameSubState to cache and set
     */
    private fun goToSelectReward(setUpGameSubState: ScreenSubState.SetUpGame) {
        // The reward step starts with no selected reward and generatingGame set to false.
        screenState.value = screenState.value.copy(
            continueButtonText = "Select",
            screenSubState = ScreenSubState.SelectReward(
                cachedGameState = setUpGameSubState,
                generatingGame = false,
            )
        )
    }

    /**
     * Sets [ScreenSubState.SetBuyIn] with [setUpGameSubState] cached
     *
     * @param setUpGameSubState to cache and set
     */
    private fun goToSetUpBuyIn(setUpGameSubState: ScreenSubState.SetUpGame) {
        // The buy-in starts at 10, so a balance under 10 shows "Add Funds" right away: 7.5 gives
        // "Add Funds", and 10.0 gives "Next". Both limits are copied from the configuration values
        // as they stand at this moment.
        val availableFunds = currentUser?.privateInfo?.balance ?: 0.0
        val buttonText =
            if (availableFunds < 10.0) "Add Funds" else "Next"

        screenState.value = screenState.value.copy(
            continueButtonText = buttonText,
            screenSubState = ScreenSubState.SetBuyIn(
                buyInAmount = 10,
                availableFunds = availableFunds,
                cachedGameState = setUpGameSubState,
                generatingGame = false,
                buyInMaximum = maxBuyInConfig,
                sliderMax = maxSliderBuyIn
            )
        )
    }

    /**
     * Sets [ScreenSubState.InvitePlayers] with an invite link for [matchupId]
     */
    private suspend fun goToInvitePlayers(matchupId: String) {
        // Creation runs asynchronously. If the sub state has left the stake step by the time it
        // finishes (for example, to Error), the created matchup is not shown and no link is
        // generated.
        val previousState = screenState.value.screenSubState
        if (previousState !is ScreenSubState.SetBuyIn && previousState !is ScreenSubState.SelectReward) return

        // A result that is neither successful nor failed leaves the state unchanged. On success,
        // the link value is asserted to be non-null.
        val referralLinksAsync = generateReferralLinks(matchupId)
        when {
            referralLinksAsync.isSuccessful -> {
                // This is the only place the created id is recorded, so navigateToMatchupDetails
                // depends on link generation having succeeded.
                createdMatchupId = matchupId
                screenState.value = screenState.value.copy(
                    headerTitle = "Invite Players",
                    continueButtonText = "Done",
                    screenSubState = ScreenSubState.InvitePlayers(
                        link = referralLinksAsync()!!
                    )
                )
            }
            referralLinksAsync.isFail -> {
                showErrorState("Failed to generate invite link. Try again.")
            }
        }
    }

    /**
     * Updates [ScreenSubState.SetBuyIn.buyInAmount] to [newBuyInAmount]
     */
    internal fun updateBuyInAmount(newBuyInAmount: Int) {
        // Compares the amount with availableFunds stored in the sub state, which the user
        // collector keeps current. For example, 15 against 12.5 gives "Add Funds".
        val subState = screenState.value.screenSubState as? ScreenSubState.SetBuyIn ?: return
        val isFundInsufficient = newBuyInAmount > subState.availableFunds

        screenState.value = screenState.value.copy(
            continueButtonText = if (isFundInsufficient) "Add Funds" else "Next",
            screenSubState = subState.copy(buyInAmount = newBuyInAmount)
        )
    }

    /**
     * Updates [ScreenSubState.SelectReward.selectedReward] to [reward]
     */
    internal fun updateReward(reward: Reward?) {
        // Passing null clears the selection, and createRewardMatchup then rejects the attempt.
        val subState = screenState.value.screenSubState as? ScreenSubState.SelectReward ?: return
        screenState.value = screenState.value.copy(
            screenSubState = subState.copy(
                selectedReward = reward
            )
        )
    }

    /**
     * Initiates process of creating a GYP
     */
    internal fun createMatchup() {
        // Takes a snapshot of the user so the background collector cannot change it partway
        // through. Sub states other than the two stake steps are ignored, and so is a stake step
        // whose matchup is already being generated.
        val user = currentUser
        if (user == null) {
            showErrorState("Failed to get user data. Try again.")
            return
        }

        val stakeSelectionSubState = screenState.value.screenSubState
        if (stakeSelectionSubState.isGeneratingGame()) return
        if (stakeSelectionSubState is ScreenSubState.SelectReward) {
            createRewardMatchup(stakeSelectionSubState, user)
        } else if (stakeSelectionSubState is ScreenSubState.SetBuyIn) {
            createCashMatchup(stakeSelectionSubState, user)
        }
    }

    private fun createRewardMatchup(
        stakeSelectionSubState: ScreenSubState.SelectReward,
        user: LucraUser
    ) {
        // The analytic event fires before validation, so it is logged even when no reward is
        // selected.
        trackAnalytic(CreatorAnalytics.GYPEditMatchupStakeNextPressed)

        val selectedReward = stakeSelectionSubState.selectedReward
        // Switching to Error drops the SelectReward sub state and its cached game state, so
        // goToSetUpGame no longer returns from here.
        if (selectedReward == null) {
            showErrorState("Select a reward to continue.")
            return
        }

        viewModelScope.launch {
            createRewardMatchup(user, stakeSelectionSubState, selectedReward)
        }
    }

    private fun createCashMatchup(
        stakeSelectionSubState: ScreenSubState.SetBuyIn,
        user: LucraUser
    ) {
        // Uses the configuration value available right now, and false when no configuration has
        // arrived yet.
        val deferKyc = configurationRepository.latestConfiguration.value?.deferKycUntilWithdrawal
            ?: false
        // The funds check runs synchronously before any coroutine starts. createCashMatchupBody
        // then routes the status with deferKyc, and creates the matchup when funds suffice.
        val result = checkForSufficientFunds(
            minimumRequired = stakeSelectionSubState.buyInAmount.toDouble(),
            user = user,
            shouldByPassVerification = deferKyc
        )

        viewModelScope.launch {
            createCashMatchupBody(result, deferKyc, user, stakeSelectionSubState)
        }
    }

    /**
     * Creates a reward matchup for the current game. It stops early if demographic info is needed,
     * shows progress, asks the repository for a game in the chosen format, and then either opens
     * player invites with the returned link or shows an error.
     */
    private suspend fun createRewardMatchup(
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
        screenState.value = screenState.value.copy(
            screenSubState = subState.copy(generatingGame = true)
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
        handleCreateMatchupResult(result)
    }

    /**
     * Decides where the cash buy-in step goes next, using the funds check result, the deferKyc flag
     * and the user's demographic state, and emits navigation side effects on _sideEffectFlow. The game
     * is created through the repository only when funds suffice and no demographic collection is
     * needed. In that case it marks the buy-in sub-state as generating and picks the free-for-all or
     * team call from the screen's game format.
     */
    private suspend fun createCashMatchupBody(checkFundResult: FundsCheckStatus, deferKyc: Boolean, user: LucraUser, subState: SetBuyIn) = when (checkFundResult) {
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
            trackAnalytic(CreatorAnalytics.AddFundsPressed)
            _sideEffectFlow.emit(NavigateToAddFunds)
        }

        FundsCheckStatus.SufficientFunds -> {
            // Check demographic collection for deferKyc flow before creating
            when (deferKyc && user.requiresDemographicCollection(demographicConfig)) {
                true -> _sideEffectFlow.emit(NavigateToCollectDemographicInfo)
                else -> {
                    trackAnalytic(CreatorAnalytics.GYPEditMatchupStakeNextPressed)
                    // generatingGame is set before the create call, so it stays true even when
                    // creation later fails.
                    screenState.value = screenState.value.copy(
                        screenSubState = subState.copy(generatingGame = true)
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
                    handleCreateMatchupResult(result)
                }
            }
        }
    }

    /**
     * Shared by the cash and reward paths. Neither branch runs when the result is neither
     * successful nor failed, so such a state leaves the screen unchanged.
     */
    private suspend fun handleCreateMatchupResult(result: Async<String?>) {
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

    /**
     * Returns a [FundsCheckStatus] based on the [minimumRequired] amount the user would like to spend.
     *
     * @param minimumRequired The amount the user wants to spend
     * @param shouldByPassVerification Whether or not to bypass verification check.
     */
    private fun checkForSufficientFunds(
        minimumRequired: Double,
        user: LucraUser,
        shouldByPassVerification: Boolean = false
    ): FundsCheckStatus {
        // Always checks against full KYC verification. Whether verification is skipped depends
        // only on the caller's flag.
        return user.checkAvailableFunds(
            verificationProcedure = VerificationProcedure.FullKYCVerification,
            minimumRequired = minimumRequired,
            shouldByPassVerification = shouldByPassVerification
        )
    }

    /**
     * Replaces only the sub state, so the title and button text from the previous step stay.
     */
    private fun showErrorState(messageToShow: String) {
        screenState.value = screenState.value.copy(
            screenSubState = ScreenSubState.Error(messageToShow)
        )
    }

    /**
     * Generate deep links for the current user with the new match as the referral object.
     */
    private suspend fun generateReferralLinks(
        createdMatchupId: String
    ): Async<String> {
        // Checks run in this order: the deeplink transformer, then the signed-in user, then the
        // first emitted link. Each failure becomes a Fail instead of an exception.
        if (referralRepository.isDeeplinkTransformerAvailable().not()) {
            return Fail(Exception("Deeplink transformer not available"))
        }
        val user =
            currentUser ?: return Fail(Exception("User not logged in"))

        val referralDeeplink = ReferralDeeplink(
            inviterId = user.id,
            inviterUsername = user.username,
            contestId = createdMatchupId,
        )

        // first() suspends until the flow emits, and throws NoSuchElementException if the flow
        // completes without emitting. A null first value becomes a Fail.
        return referralRepository.generateNavigateLink(referralDeeplink).first()
            ?: Fail(Exception("User not logged in"))
    }

    internal fun navigateToMatchupDetails() {
        // Does nothing until goToInvitePlayers has stored an id.
        val matchupId = createdMatchupId ?: return

        viewModelScope.launch {
            _sideEffectFlow.emit(
                CreateRecreationalGameSideEffect.NavigateToMatchupDetails(
                    gameId = matchupId
                )
            )
        }
    }

    /**
     * Reads the sub state before launching, so the copied link matches the state at the time of
     * the call.
     */
    internal fun copyInviteLink() {
        val subState = screenState.value.screenSubState as? ScreenSubState.InvitePlayers
            ?: return
        viewModelScope.launch {
            // Mark the link as copied in the sub state so the dependents know
            screenState.value = screenState.value.copy(
                screenSubState = subState.copy(copyLinkClicked = true)
            )
            // ...then emit the side effect that copies the link
            _sideEffectFlow.emit(CreateRecreationalGameSideEffect.CopyLink(subState.link))
        }
    }

    /**
     * Only works while the InvitePlayers sub state is showing; otherwise it returns without
     * emitting.
     */
    internal fun shareInviteLinkByText() {
        val subState = screenState.value.screenSubState as? ScreenSubState.InvitePlayers
            ?: return
        viewModelScope.launch {
            _sideEffectFlow.emit(
                CreateRecreationalGameSideEffect.ShareByText(subState.link)
            )
        }
    }

    /**
     * Reset [CreateRecreationalGameScreenState]
     */
    fun resetState() {
        // Only the screen state returns to its defaults. gameId, createdMatchupId, currentUser and
        // the limits keep their values.
        screenState.value = CreateRecreationalGameScreenState()
    }

    /**
     * Passes the parts straight to the logger.
     */
    internal fun trackAnalytic(fromParts: AnalyticParts) {
        logger.trackFromParts(fromParts)
    }

    companion object {
        /**
         * createSavedStateHandle reads the creation extras, which is how the "game_id" navigation
         * argument reaches init.
         */
        fun Factory(deps: SdkDependencies): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    CreateRecreationalGameViewModel(
                        this.createSavedStateHandle(),
                        deps.rewardService,
                        deps.configurationRepository,
                        deps.contestRepository,
                        deps.featureFlagRepository,
                        deps.recreationalGameContestRepository,
                        deps.referralRepository,
                        deps.userRepository,
                        deps.lucraLogger
                    )
                }
            }
        }
    }
}
