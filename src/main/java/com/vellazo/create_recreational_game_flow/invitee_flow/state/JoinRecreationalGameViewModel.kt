/*
 * Drives the invitee screen for joining a recreational game: on creation it reads the game id from
 * saved state, starts mirroring the current user into a state flow, loads demographic settings and
 * subscribes to the matchup. Once the user is known and a completed matchup arrives, it either
 * emits a navigation side effect or fills screenState with a JoinMatchup sub-state built by
 * handleTeamSelection. The UI then calls joinTeamWithId to pick a team and acceptInvite, which
 * sends cash stakes through a funds and verification check and reward stakes through a demographic
 * check before calling the repository. Repository results return through handleAcceptResult, which
 * clears the loading flag and either navigates or shows an error toast. One-off navigation and
 * toasts travel on sideEffectFlow, while lasting UI state lives in screenState.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.state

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
import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.common.Async
import com.vellazo.common.Async.Companion.asFail
import com.vellazo.common.Async.Companion.asSuccess
import com.vellazo.common.Async.Companion.isComplete
import com.vellazo.common.Async.Companion.isFail
import com.vellazo.common.Async.Companion.isSuccessful
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.firstCompletion
import com.vellazo.create_recreational_game_flow.common.state.GameFormat
import com.vellazo.create_recreational_game_flow.invitee_flow.analytic.JoinerAnalytics
import com.vellazo.data.model.recreational_game.RewardAtStake
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.contest_repository.RecreationalGameContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.di.SdkDependencies
import com.vellazo.logger.LucraLogger
import com.vellazo.logger.model.AnalyticParts
import com.vellazo.matchup.MatchupType
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.TopLevelMatchupType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Holds the join state for one matchup id for the lifetime of the ViewModel; dependencies arrive
 * through the companion Factory.
 */
internal class JoinRecreationalGameViewModel(
    savedStateHandle: SavedStateHandle,
    private val contestRepository: ContestRepository,
    private val recreationalGameContestRepository: RecreationalGameContestRepository,
    private val configurationRepository: ConfigurationRepository,
    private val featureFlagRepository: FeatureFlagRepository,
    private val userRepository: UserRepository,
    private val logger: LucraLogger
) : ViewModel() {

    /**
     * Latest user Async from userRepository, starting as Loading; queryGameDetail waits on it,
     * while the accept paths read only its current value and act only when it is a success.
     */
    private var user: MutableStateFlow<Async<LucraUser>> = MutableStateFlow(Loading())
    /**
     * Fallback when saved state has no "game_id"; because it is not empty, the empty-id check in
     * queryGameDetail lets it through to the repository.
     */
    private var matchupId = "INVALID_GAME_ID"
    /**
     * Refreshed on every successful matchup emission and passed to both repository accept calls.
     */
    private var isMinigameEnabled = false
    /**
     * Replaced asynchronously in init, so requiresDemographicCollection checks made before that
     * coroutine finishes use this default-constructed value.
     */
    private var demographicConfig: DemographicUserProperties = DemographicUserProperties()

    internal val screenState = MutableStateFlow(
        JoinRecreationalGameScreenState()
    )

    /**
     * No replay or buffer is configured, so an effect emitted while nothing collects
     * sideEffectFlow is dropped rather than delivered later.
     */
    private val _sideEffectFlow = MutableSharedFlow<JoinRecreationalGameSideEffect>()
    val sideEffectFlow: SharedFlow<JoinRecreationalGameSideEffect> = _sideEffectFlow.asSharedFlow()

    init {
        savedStateHandle.get<String>("game_id")?.also {
            matchupId = it
        }

        subscribeToCurrentUser()

        // Launched without being awaited, so the game query below does not wait for the
        // demographic settings.
        viewModelScope.launch {
            demographicConfig = featureFlagRepository.getDemographicUserProperties()
        }

        // Runs after subscribeToCurrentUser has started, so the user flow is already being fed
        // when the query waits on it.
        queryGameDetail(matchupId)
    }

    private fun queryGameDetail(id: String): Job = viewModelScope.launch {
        // Captured once, before any waiting; every later screen update in this query copies from
        // this snapshot.
        val currentState = screenState.value

        fun JoinRecreationalGameScreenState.showError() {
            screenState.value = copy(
                screenSubState = ScreenSubState.Error("Could not load game details")
            )
        }

        // Wait up to 5 seconds for the current user to finish loading
        val currentUser = withTimeoutOrNull(5000) {
            // Yields the user only if the completed value is a success; a failed user load gives
            // null just like a timeout, and both lead to the error sub-state.
            user.filterNotNull().firstCompletion().asSuccess()?.invoke()
        }

        // For example, an empty id, or a user still Loading after 5000 ms, shows "Could not load
        // game details" and never subscribes to the matchup.
        if (id.isEmpty() || currentUser == null) {
            currentState.showError()
            return@launch
        }

        // The subscription stays open, and each completed emission is handled again, so a later
        // update can replace the join screen or trigger navigation.
        contestRepository.findAndSubTopLevelMatchup(scope = viewModelScope, matchupId = id)
            .filter { it.isComplete }
            .collect {
                if (it.isSuccessful) {
                    it()?.let {
                        // The cast assumes every matchup reached through this screen has a
                        // RecreationalGame subtype.
                        val gameState = it.subtype as RecreationalGame
                        isMinigameEnabled = gameState.game?.minigameEnabled ?: false
                        // A user already taking part skips the join screen and goes straight to
                        // the matchup details.
                        if (it.isCurrentUserInvolved(currentUser)) {
                            _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToMatchupDetails(id))
                            // Ends handling of this emission only; collection of later emissions
                            // continues.
                            return@collect
                        }
                        when (it.status) {
                            // Only these two statuses still accept players, so only they build the
                            // join screen.
                            MatchupType.Status.OPEN, MatchupType.Status.PENDING_OUTCOMES -> {
                                handleTeamSelection(currentState, it, gameState, currentUser)
                            }

                            // Finished games have nothing to join and are shown as details
                            // instead.
                            MatchupType.Status.CLOSED, MatchupType.Status.CLOSED_TIE -> {
                                _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToMatchupDetails(id))
                            }

                            else -> {
                                currentState.showError()
                            }
                        }

                    }

                } else {
                    // Reached when a completed emission is not successful.
                    currentState.showError()
                }


            }


    }


    /**
     * Builds the JoinMatchup sub-state from the matchup, its game settings and the user, choosing
     * the stake, the default team, the format and the button label.
     */
    private fun handleTeamSelection(
        currentState: JoinRecreationalGameScreenState,
        contest: TopLevelMatchupType,
        gameState: RecreationalGame,
        currentUser: LucraUser
    ) {
        val atStake: RewardAtStake
        val availableTeams = contest.participantGroups
        var insufficientFund = false
        val creatorId = contest.creator?.idString ?: ""
        when (val stake = gameState.atStake) {
            is RecreationalGame.AtStake.Cash -> {
                // A missing private info counts as a balance of 0.0; for example, a balance of 5.0
                // against a buy-in of 10.0 sets this to true, and the button reads "Add Funds".
                insufficientFund =
                    (currentUser.privateInfo?.balance ?: 0.0) < stake.buyInAmount
                atStake = RewardAtStake.Cash(stake.buyInAmount)
            }

            is RecreationalGame.AtStake.TenantReward -> {
                // Reward stakes never set insufficientFund, so their button always shows the join
                // wording.
                atStake = RewardAtStake.getFrom(gameState, contest, currentUser)
            }
        }

        // Default to the team the creator is on, otherwise the first team
        val defaultTeamId = availableTeams.find {
            // Picks the first team containing a participant whose id matches the creator's; a
            // missing creator compares against the empty string.
            it.participants.any { it.user.idString == creatorId }
        }?.id ?: availableTeams[0].id

        val buttonLabel: String
        val format: GameFormat
        // Any structure other than TeamVTeam is treated as free-for-all.
        when (gameState.teamStructure) {
            RecreationalGame.TeamStructure.TeamVTeam -> {
                buttonLabel = if (insufficientFund) "Add Funds" else "Accept Invite"
                format = GameFormat.TeamVTeam
            }

            else -> {
                buttonLabel = if (insufficientFund) "Add Funds" else "Join Pool"
                format = GameFormat.FreeForAll
            }
        }

        val headerExplanation =
            "Join the pool to play\n${gameState.game?.name ?: ""}"
        val insightsTitle = gameState.game?.moreInfoHowToWin?.name ?: ""
        val insightsDescription = gameState.game?.moreInfoHowToWin?.description ?: ""

        // Kept in the sub-state so acceptCashMatchup can decide after ID verification whether the
        // user also needs to add funds.
        val availableFunds = currentUser.privateInfo?.balance ?: 0.0
        screenState.value = currentState.copy(
            screenSubState = ScreenSubState.JoinMatchup(
                defaultTeamId,
                headerExplanation,
                format,
                "Format is Team vs Team... Where is the description?",
                insightsTitle,
                insightsDescription,
                atStake,
                availableTeams,
                currentUser,
                availableFunds,
                primaryButtonText = buttonLabel

            )
        )
    }

    /**
     * Ignored unless the join screen is showing; only teamIdToJoin changes.
     */
    internal fun joinTeamWithId(teamId: String) {
        val subState = screenState.value.screenSubState as? ScreenSubState.JoinMatchup ?: return
        screenState.value = screenState.value.copy(
            screenSubState = subState.copy(teamIdToJoin = teamId)
        )
    }

    internal fun acceptInvite() {
        val subState = screenState.value.screenSubState as? ScreenSubState.JoinMatchup ?: return
        val atStake = subState.atStake

        // Both stake paths report back through this single callback, bound to the sub-state as it
        // was when the invite was accepted.
        val handleResult = { r: Async<Boolean> -> handleAcceptResult(r, subState) }
        when (atStake) {
            is RewardAtStake.Cash -> {
                acceptCashMatchup(subState, atStake.cash, handleResult)
            }

            is RewardAtStake.TenantReward -> {
                // The reward path suspends while emitting side effects, so it needs its own
                // coroutine here.
                viewModelScope.launch {
                    acceptRewardMatchup(subState, atStake.reward, handleResult)
                }

            }
        }

    }

    /**
     * Ends an accept attempt: success navigates to the matchup details, failure clears the chosen
     * team and shows a toast; a result that is neither leaves state unchanged.
     */
    private fun handleAcceptResult(
        result: Async<Boolean>,
        subState: ScreenSubState.JoinMatchup
    ) {
        viewModelScope.launch {
            if (result.isSuccessful) {
                screenState.value =
                    screenState.value.copy(
                        screenSubState = subState.copy(joining = false)
                    )
                _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToMatchupDetails(matchupId))
            } else if (result.isFail) {
                screenState.value =
                    screenState.value.copy(
                        screenSubState = subState.copy(
                            teamIdToJoin = null, joining = false
                        )
                    )
                // Falls back to a fixed message when the failure carries no localized message.
                val message = result.asFail()?.error?.localizedMessage ?: "Unable to join team"
                _sideEffectFlow.emit(
                    JoinRecreationalGameSideEffect.ShowErrorToast(message)
                )
            }
        }
    }

    /**
     * Accepts a reward-stake game once a user is available and no demographic collection is
     * pending, reporting the repository result through handleResult.
     */
    private suspend fun acceptRewardMatchup(
        subState: ScreenSubState.JoinMatchup, reward: Reward?,
        handleResult: (Async<Boolean>) -> Unit
    ) {
        val currentUser = user.value.asSuccess()?.invoke()
        if (currentUser == null) {
            handleResult(Fail(IllegalStateException("Current user is unavailable")))
            return
        }

        // Checked before the loading flag is set, so navigating away for demographics leaves the
        // screen idle.
        if (currentUser.requiresDemographicCollection(demographicConfig)) {
            _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToCollectDemographicInfo)
            return
        }

        screenState.value =
            screenState.value.copy(screenSubState = subState.copy(joining = true))
        val teamIdToJoin = subState.teamIdToJoin
        // The repository call runs in its own coroutine, so this method returns before the accept
        // finishes.
        viewModelScope.launch {
            // With no chosen team the game is joined as free-for-all; otherwise the chosen team is
            // joined.
            val result = if (teamIdToJoin == null) {
                recreationalGameContestRepository.acceptFreeForAllRecreationalGame(
                    contestId = matchupId,
                    betAmount = reward,
                    isMinigameEnabled = isMinigameEnabled
                )
            } else {
                recreationalGameContestRepository.acceptTeamVTeamRecreationalGame(
                    contestId = matchupId,
                    teamId = subState.teamIdToJoin,
                    reward = reward,
                    isMinigameEnabled = isMinigameEnabled
                )
            }
            handleResult(result)
        }

    }

    /**
     * Only the launch itself uses Dispatchers.IO; launchIn starts the collection in
     * viewModelScope, so it runs on that scope's dispatcher.
     */
    private fun subscribeToCurrentUser() = viewModelScope.launch(Dispatchers.IO) {
        userRepository.currentUserFlow.onEach {
            user.value = it
        }.launchIn(viewModelScope)
    }

    /**
     * Accepts a cash-stake game after checking verification and balance; if the user has not
     * loaded successfully it returns with no state change and no callback.
     */
    private fun acceptCashMatchup(
        subState: ScreenSubState.JoinMatchup,
        atStakeCash: Double,
        handleResult: (Async<Boolean>) -> Unit,
    ) {
        val currentUser = user.value.asSuccess()?.invoke() ?: return

        // With no configuration loaded this is false, so full verification is required.
        val bypassVerification =
            configurationRepository.latestConfiguration.value?.deferKycUntilWithdrawal ?: false

        // Worked out synchronously from the current user before the coroutine starts.
        val checkFundResult = checkForSufficientFunds(currentUser, atStakeCash, bypassVerification)
        viewModelScope.launch {

            when (checkFundResult) {
                FundsCheckStatus.IdVerificationRequired -> {
                    // When KYC is deferred, this branch never joins the game; at most it routes to
                    // demographic collection.
                    if (bypassVerification) {
                        if (currentUser.requiresDemographicCollection(demographicConfig)) {
                            _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToCollectDemographicInfo)
                        }

                        return@launch
                    }
                    val availableFunds = subState.availableFunds
                    val atStake = subState.atStake
                    // For example, 3.0 available against a 10.0 buy-in chooses
                    // verify-then-add-funds; a non-cash stake compares against 0.0, so it never
                    // needs funds.
                    val needFund =
                        availableFunds < ((atStake as? RewardAtStake.Cash)?.cash ?: 0.0)
                    val effect = if (needFund)
                        JoinRecreationalGameSideEffect.NavigateToVerifyIdThenToAddFunds
                    else
                        JoinRecreationalGameSideEffect.NavigateToVerifyId
                    _sideEffectFlow.emit(effect)
                }

                FundsCheckStatus.InsufficientFunds -> {
                    // The analytic event depends on the format, but both lead to the add-funds
                    // screen.
                    when (subState.gameFormat) {
                        GameFormat.FreeForAll -> {
                            trackAnalytic(JoinerAnalytics.FFAAddFundsPressed)
                        }

                        GameFormat.TeamVTeam -> {
                            trackAnalytic(JoinerAnalytics.AddFundsPressed)
                        }
                    }

                    _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToAddFunds)
                }

                FundsCheckStatus.SufficientFunds -> {
                    // Demographics are required here only when KYC is deferred.
                    if (bypassVerification && currentUser.requiresDemographicCollection(demographicConfig)) {
                        _sideEffectFlow.emit(JoinRecreationalGameSideEffect.NavigateToCollectDemographicInfo)
                        return@launch
                    }

                    screenState.value =
                        screenState.value.copy(
                            screenSubState = subState.copy(
                                joining = true,
                            )
                        )

                    val teamIdToJoin = subState.teamIdToJoin
                    // Unlike the reward path, the cash accept calls pass no reward amount.
                    val result = if (teamIdToJoin == null) {
                        recreationalGameContestRepository.acceptFreeForAllRecreationalGame(
                            matchupId,
                            isMinigameEnabled = isMinigameEnabled
                        )
                    } else {
                        recreationalGameContestRepository.acceptTeamVTeamRecreationalGame(
                            matchupId, subState.teamIdToJoin,
                            isMinigameEnabled = isMinigameEnabled
                        )
                    }

                    handleResult(result)
                }
            }

        }
    }

    /**
     * Always asks for full KYC verification; skipVerification lets the check ignore it when KYC is
     * deferred.
     */
    private fun checkForSufficientFunds(
        user: LucraUser,
        minimumRequired: Double,
        skipVerification: Boolean = false
    ): FundsCheckStatus {
        return user.checkAvailableFunds(
            VerificationProcedure.FullKYCVerification,
            minimumRequired,
            skipVerification
        )
    }

    internal fun trackAnalytic(fromParts: AnalyticParts) {
        logger.trackFromParts(fromParts)
    }

    companion object {

        /**
         * createSavedStateHandle draws on the creation extras, which is how "game_id" reaches
         * init.
         */
        fun Factory(deps: SdkDependencies): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                JoinRecreationalGameViewModel(
                    createSavedStateHandle(),
                    deps.contestRepository,
                    deps.recreationalGameContestRepository,
                    deps.configurationRepository,
                    deps.featureFlagRepository,
                    deps.userRepository,
                    deps.lucraLogger
                )
            }

        }


    }
}
