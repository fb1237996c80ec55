/*
 * Robolectric Compose tests that run the creator flow inside the example host's NavHost, against
 * an in-memory backend that FlowHost builds fresh for each test. Most tests open the creator route
 * and move from set-up through the stake step to the invite step. They tap visible texts and wait
 * for the next text with awaitText, which also advances the paused main looper. Every tap that
 * creates a matchup or leaves for funds first passes the location request that tapAndAllowLocation
 * accepts. Results are checked on screen, in the backend's matchups map, in the logger's tracked
 * events or on the host's plain destination screens. A few tests build the view model or one
 * composable directly, to reach states the screens cannot show.
 */
package com.vellazo.create_recreational_game_flow

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellazo.DemographicUserProperties
import com.vellazo.Reward
import com.vellazo.common.Async
import com.vellazo.create_recreational_game_flow.creator_flow.analytic.CreatorAnalytics
import com.vellazo.create_recreational_game_flow.creator_flow.navigation.CreateRecreationalGameDestination
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.CreateRecreationalGameBottomSheet
import com.vellazo.create_recreational_game_flow.creator_flow.presentation.SelectRewardScreenContent
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameScreenState
import com.vellazo.create_recreational_game_flow.creator_flow.state.CreateRecreationalGameViewModel
import com.vellazo.create_recreational_game_flow.creator_flow.state.ScreenSubState
import com.vellazo.data.repository.Configuration
import com.vellazo.data.repository.contest_repository.RecreationalGameContestRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.data.reward.RewardService
import com.vellazo.di.localSdkDependencies
import com.vellazo.matchup.RecreationalGame
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CreatorFlowTest {
    /**
     * The rule hosts an empty ComponentActivity; rule.activity is later used to reach the
     * clipboard and the intents it started.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * "Next" is the set-up step's button, so callers continue only after the game has loaded.
     */
    private fun open(host: FlowHost, gameId: String = darts.id) {
        rule.start(host, CreateRecreationalGameDestination.createRoute(gameId))
        rule.awaitText("Next")
    }

    /**
     * With FlowHost's defaults (a verified user with 40 in funds and no gates), the stake step is
     * the buy-in, and its default of $10 is created as cash.
     */
    private fun createCashMatchup(host: FlowHost) {
        open(host)
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.tapAndAllowLocation("Next")
        rule.awaitText("Invite Players")
    }

    @Test
    fun setUpShowsTheStoredGame() {
        // Without Gate.GYP_FTP_ENABLED, the At Stake row stays hidden even though a reward exists.
        // "Versus" appears twice because the selected format's label shows in two places, as
        // formatToggleChangesTheSubtitleAndThePayout also shows.
        open(FlowHost(rewards = listOf(drink)))
        rule.onNodeWithText("CREATE MATCHUP").assertIsDisplayed()
        rule.onNodeWithText("Darts").assertIsDisplayed()
        rule.onAllNodesWithText("Versus").assertCountEquals(2)
        rule.onNodeWithText("Highest score wins").assertIsDisplayed()
        rule.onNodeWithText("Team splits the pot").assertIsDisplayed()
        rule.onNodeWithText("At Stake").assertDoesNotExist()
    }

    @Test
    fun unknownGameShowsTheError() {
        // The id matches no stored game, so loading fails.
        rule.start(FlowHost(), CreateRecreationalGameDestination.createRoute("no-such-game"))
        rule.awaitText("There was an error loading the game. Try again.")
    }

    @Test
    fun cashMatchupIsCreatedAndItsLinkShown() {
        val host = FlowHost()
        createCashMatchup(host)
        // The first matchup in an empty backend gets the id "matchup-1", and its link names the
        // signed-in user as the inviter.
        rule.onNodeWithText(inviteLink("matchup-1", "alex")).assertIsDisplayed()
        val matchup = host.backend.matchups.value.getValue("matchup-1")
        assertEquals("alex", matchup.creator?.id)
        assertEquals(RecreationalGame.AtStake.Cash(10.0), (matchup.subtype as RecreationalGame).atStake)
    }

    @Test
    fun inviteLinkIsCopiedSharedAndDoneOpensTheMatchup() {
        createCashMatchup(FlowHost())
        val link = inviteLink("matchup-1", "alex")
        rule.tap("Copy")
        rule.awaitText("Link was copied successfully")
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip?.getItemAt(0)?.text)
        rule.tap("Share")
        rule.settle()
        // Share starts a chooser, and the send intent it wraps is read from EXTRA_INTENT.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to link, send.action to send.getStringExtra(Intent.EXTRA_TEXT))
        rule.tap("Done")
        rule.awaitText("Matchup details: matchup-1")
    }

    @Test
    fun backOnAStakeStepReturnsToSetUpAndBackOnSetUpLeaves() {
        open(FlowHost())
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        // The Back icon exists only on the stake step; it returns to set-up without leaving the
        // flow.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.awaitText("Darts")
        rule.onNodeWithText("Set the Buy In").assertDoesNotExist()
        rule.onNodeWithText("Highest score wins").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").assertDoesNotExist()
        // The flow is drawn in a ComponentDialog, so back on set-up is sent through that dialog's
        // dispatcher; it closes the flow and pops to "home".
        rule.runOnUiThread { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        rule.awaitText("Example host")
    }

    @Test
    fun publicBottomSheetResetsTheCallersViewModelWhenLeft() {
        val host = FlowHost()
        lateinit var viewModel: CreateRecreationalGameViewModel
        var dismissed by mutableStateOf(false)
        rule.setContent {
            CompositionLocalProvider(localSdkDependencies provides host.dependencies) {
                // The view model belongs to the activity's store, so it outlives the sheet and can
                // be checked after the sheet is removed.
                viewModel = viewModel(factory = CreateRecreationalGameViewModel.Factory(host.dependencies))
                if (!dismissed) {
                    CreateRecreationalGameBottomSheet(
                        onDismiss = { dismissed = true },
                        navigateToMatchupDetails = {},
                        navigateToAddFunds = {},
                        navigateToVerifyId = { _, _ -> },
                        navigateToCollectDemographicInfo = {},
                        viewModel = viewModel,
                    )
                }
            }
        }
        // Without a route argument, the game id is given by hand.
        rule.runOnUiThread { viewModel.setGameId(darts.id) }
        rule.awaitText("Darts")
        rule.runOnUiThread { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        // onDismiss flips dismissed, which removes the sheet from the composition.
        rule.waitUntil { dismissed }
        // Equality with a freshly built state proves that every field was reset.
        assertEquals(CreateRecreationalGameScreenState(), viewModel.screenState.value)
    }

    @Test
    fun formatToggleChangesTheSubtitleAndThePayout() {
        open(FlowHost())
        // Index 0 is the toggle option; once selected, the label appears twice, and the payout
        // text follows the format.
        rule.onAllNodesWithText("Free For All")[0].performClick()
        rule.onAllNodesWithText("Free For All").assertCountEquals(2)
        rule.onNodeWithText("Winner takes all").assertIsDisplayed()
        rule.onAllNodesWithText("Versus")[0].performClick()
        rule.onAllNodesWithText("Versus").assertCountEquals(2)
        rule.onNodeWithText("Team splits the pot").assertIsDisplayed()
    }

    @Test
    fun atStakeRowShowsWithTheGateAndRewardsAndSwitchesThePayout() {
        // The gate plus at least one reward shows the At Stake row, with Rewards selected by
        // default and the rewards payout text; choosing Cash brings back the team payout.
        open(FlowHost(gates = setOf(Gate.GYP_FTP_ENABLED), rewards = listOf(drink)))
        rule.onNodeWithText("At Stake").assertIsDisplayed()
        rule.onNodeWithText("Rewards").assertIsSelected()
        rule.onNodeWithText("Rewards & Discounts").assertIsDisplayed()
        rule.tap("Cash")
        rule.onNodeWithText("Cash").assertIsSelected()
        rule.onNodeWithText("Team splits the pot").assertIsDisplayed()
    }

    @Test
    fun atStakeRowIsHiddenWhenTheProviderHasNoRewards() {
        // The provider exists but returns no rewards, so the row stays hidden and the payout stays
        // cash.
        open(FlowHost(gates = setOf(Gate.GYP_FTP_ENABLED), rewards = emptyList()))
        rule.onNodeWithText("At Stake").assertDoesNotExist()
        rule.onNodeWithText("Team splits the pot").assertIsDisplayed()
    }

    @Test
    fun howToWinAndPayoutDialogsOpenAndClose() {
        open(FlowHost())
        rule.infoDialogsOpenAndClose()
    }

    @Test
    fun buyInStepWarnsAboveTheFundsAndRefusesTypedAmountsAboveTheMaximum() {
        // The maximum is 250 and the user has 40: $60 is allowed but warns of missing funds, $251
        // and $99999999999 are refused, so the field keeps "$60", and confirming shows $60.
        open(FlowHost(configuration = Configuration(maxContestAmount = 250.0)))
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.onNodeWithText("$10").assertIsDisplayed()
        rule.onNodeWithText("Your available funds: $40").assertIsDisplayed()
        rule.onNodeWithText("Not Enough Funds.").assertDoesNotExist()
        rule.onNodeWithContentDescription("Edit buy-in amount").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("$60")
        rule.onNodeWithText("Not Enough Funds.").assertIsDisplayed()
        rule.onNodeWithText("Add Funds").assertIsDisplayed()
        rule.onNode(hasSetTextAction()).performTextReplacement("$251")
        rule.onNode(hasSetTextAction()).performTextReplacement("$99999999999")
        rule.onNodeWithContentDescription("Confirm edit").performClick()
        rule.onNodeWithText("$60").assertIsDisplayed()
    }

    @Test
    fun buyInFieldStartsFromTheSliderAndReadsAClearedFieldAsZero() {
        open(FlowHost())
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        rule.onNodeWithContentDescription("Edit buy-in amount").performClick()
        rule.onNodeWithContentDescription("Confirm edit").performClick()
        rule.onNodeWithText("$30").assertIsDisplayed()
        rule.onNodeWithContentDescription("Edit buy-in amount").performClick()
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).assertTextEquals("$0")
    }

    @Test
    fun createCalledAgainWhileTheMatchupIsGeneratingMakesOneMatchup() {
        val host = FlowHost()
        val backend = host.backend
        // Delegates everything to the backend and only delays creation by 100 ms, so the second
        // call arrives while the first is still in flight.
        val slowCreation = object : RecreationalGameContestRepository by backend {
            override suspend fun createTeamVTeamRecreationalGame(gameId: String, numberOfTeams: Int, buyInAmount: Int, isMinigameEnabled: Boolean): Async<String?> {
                delay(100)
                return backend.createTeamVTeamRecreationalGame(gameId, numberOfTeams, buyInAmount, isMinigameEnabled)
            }
        }
        // Arguments go by position, with slowCreation in the contest-repository slot; "game_id" in
        // the SavedStateHandle stands for the route argument, and RewardService(null) means there
        // is no reward provider.
        val viewModel = CreateRecreationalGameViewModel(
            SavedStateHandle(mapOf("game_id" to darts.id)), RewardService(null), backend, backend, backend, slowCreation, backend, backend, host.logger,
        )
        // Each poll first idles the paused main looper by 50 ms, so the view model's posted work
        // can advance.
        fun awaitSubState(done: (ScreenSubState) -> Boolean) =
            rule.waitUntil { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); done(viewModel.screenState.value.screenSubState) }
        awaitSubState { it is ScreenSubState.SetUpGame }
        viewModel.goToStakeSelection()
        // The test waits for the buy-in state that carries the user's 40.0 in funds before
        // creating.
        awaitSubState { (it as? ScreenSubState.SetBuyIn)?.availableFunds == 40.0 }
        viewModel.createMatchup()
        viewModel.createMatchup()
        awaitSubState { it is ScreenSubState.InvitePlayers }
        // By 200 ms, any second delayed creation would also have finished.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(setOf("matchup-1"), backend.matchups.value.keys)
    }

    @Test
    fun rewardMatchupIsCreatedWithTheCentredReward() {
        // With two rewards, scrolling the carousel to index 1 centres the second reward, and
        // Select creates the matchup with that one.
        val host = FlowHost(gates = setOf(Gate.GYP_FTP_ENABLED), rewards = listOf(drink, wings))
        open(host)
        rule.tap("Next")
        rule.awaitText("Select a reward")
        rule.onNodeWithText("Free Drink").assertIsDisplayed()
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        rule.tapAndAllowLocation("Select")
        rule.awaitText("Invite Players")
        val game = host.backend.matchups.value.getValue("matchup-1").subtype as RecreationalGame
        assertEquals(RecreationalGame.AtStake.TenantReward(wings), game.atStake)
    }

    @Test
    fun rewardsThatArriveAfterTheCarouselIsShownReportTheCentredOne() {
        // Rewards are empty on the first composition and are filled in later; the carousel must
        // then report the reward at the centre, the first one, exactly once.
        var rewards by mutableStateOf(emptyList<Reward>())
        val selected = mutableListOf<Reward>()
        rule.setContent { SelectRewardScreenContent(rewards) { selected += it } }
        rule.runOnIdle { rewards = listOf(drink, wings) }
        rule.waitForIdle()
        assertEquals(listOf(drink), selected)
    }

    @Test
    fun tooLittleFundsGoesToAddFunds() {
        val host = FlowHost(me = player("alex", balance = 5.0))
        open(host)
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.tapAndAllowLocation("Add Funds")
        rule.awaitText("Add funds")
        assertEquals(1, host.logger.trackedEvents.count { it == CreatorAnalytics.AddFundsPressed })
        assertEquals(emptyMap<String, Any>(), host.backend.matchups.value)
    }

    @Test
    fun unverifiedUserGoesToVerifyIdThenAlsoToAddFundsWhenShort() {
        open(FlowHost(me = player("alex", verified = false)))
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.tapAndAllowLocation("Next")
        rule.awaitText("Verify id: FullKYCVerification, then add funds: false")
        // The verify-id screen is a plain NavHost destination, so back is sent through the
        // activity's dispatcher and pops to the flow.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.awaitText("Set the Buy In")
        rule.onNodeWithContentDescription("Edit buy-in amount").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("$60")
        rule.tapAndAllowLocation("Add Funds")
        rule.awaitText("Verify id: FullKYCVerification, then add funds: true")
    }

    @Test
    fun deferredKycWithMissingDemographicsGoesToDemographicInfo() {
        open(FlowHost(
            configuration = Configuration(maxContestAmount = 250.0, deferKycUntilWithdrawal = true),
            demographics = DemographicUserProperties(collectDateOfBirth = true),
        ))
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.tapAndAllowLocation("Next")
        rule.awaitText("Demographic info")
    }

    @Test
    fun failedCreationShowsTheError() {
        val host = FlowHost()
        open(host)
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        // The user is signed out after the buy-in step has loaded, so the creation call itself
        // fails, and its message follows the prefix.
        host.backend.signedInUserId.value = null
        rule.tapAndAllowLocation("Next")
        rule.awaitText("Failed to create matchup. No user is signed in")
    }

    @Test
    fun missingInviteLinkShowsTheError() {
        // Without a link transformer, the matchup is created but its invite link cannot be made.
        open(FlowHost(linkTransformer = null))
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.tapAndAllowLocation("Next")
        rule.awaitText("Failed to generate invite link. Try again.")
    }

    @Test
    fun noSignedInUserCannotCreate() {
        // With no user, the buy-in step offers Add Funds, and tapping it shows the user-data
        // error.
        open(FlowHost(me = null))
        rule.tap("Next")
        rule.awaitText("Set the Buy In")
        rule.tapAndAllowLocation("Add Funds")
        rule.awaitText("Failed to get user data. Try again.")
    }

    @Test
    fun eachPageLoadAndPressIsLoggedOnce() {
        val host = FlowHost()
        createCashMatchup(host)
        rule.tap("Done")
        rule.awaitText("Matchup details: matchup-1")
        val expected = with(CreatorAnalytics) {
            listOf(LoadGYPCreateMatchup, NextPressed, LoadGYPEditMatchupStake, GYPEditMatchupStakeNextPressed, LoadGYPInvite, DonePressed)
        }
        assertEquals(expected, host.logger.trackedEvents)
    }
}
