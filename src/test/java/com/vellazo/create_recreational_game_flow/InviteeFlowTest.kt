/*
 * Robolectric Compose tests for the invitee flow. Each test builds a FlowHost, has the other user
 * open a matchup in the backend with openMatchup, and starts the example host on the join route
 * for that id. The flow loads the matchup and then shows the invite, opens matchup details when
 * the signed-in user is already in it or it is closed, or shows a load error. Tests pick a team,
 * then accept or join through the location prompt, and check the screen reached, the backend's
 * participant groups and the tracked events. change and setStatus edit the stored matchup before
 * the flow opens it, to reach states that openMatchup cannot create.
 */
package com.vellazo.create_recreational_game_flow

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import com.vellazo.DemographicUserProperties
import com.vellazo.create_recreational_game_flow.invitee_flow.analytic.JoinerAnalytics
import com.vellazo.create_recreational_game_flow.invitee_flow.navigation.JoinRecreationalGameDestination
import com.vellazo.create_recreational_game_flow.invitee_flow.state.JoinRecreationalGameViewModel
import com.vellazo.create_recreational_game_flow.invitee_flow.state.ScreenSubState
import com.vellazo.data.repository.Configuration
import com.vellazo.matchup.MatchupType
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteeFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Both team and free-for-all invites show "Decline", so waiting for it means the invite has
     * loaded.
     */
    private fun open(host: FlowHost, matchupId: String) {
        rule.start(host, JoinRecreationalGameDestination.createRoute(matchupId))
        rule.awaitText("Decline")
    }

    /**
     * Replaces one matchup in the backend's state flow; getValue throws if the id is not stored.
     */
    private fun FlowHost.change(matchupId: String, change: (TopLevelMatchupType) -> TopLevelMatchupType) =
        backend.matchups.update { it + (matchupId to change(it.getValue(matchupId))) }

    private fun FlowHost.setStatus(matchupId: String, status: MatchupType.Status) = change(matchupId) { it.copy(status = status) }

    /**
     * Join buttons are indexed in screen order among those still shown.
     */
    private fun pickTeam(index: Int) = rule.onAllNodesWithText("Join")[index].performClick()

    /**
     * The "You" chip counts as being in the first team when its right edge lies left of the middle
     * of the root.
     */
    private fun youAreInTheFirstTeam(): Boolean {
        val middle = rule.onRoot().getUnclippedBoundsInRoot().right / 2
        return rule.onNodeWithText("You").getUnclippedBoundsInRoot().right < middle
    }

    @Test
    fun openTeamMatchupShowsTheInvite() {
        // openMatchup defaults to a two-team matchup with a $10 cash buy-in that the other user
        // opened; Accept stays disabled until a team is picked.
        val host = FlowHost()
        open(host, host.openMatchup())
        rule.onNodeWithText("MATCHUP INVITE").assertIsDisplayed()
        rule.onNodeWithText("Join the pool to play\nDarts").assertIsDisplayed()
        rule.onNodeWithText("Team 1").assertIsDisplayed()
        rule.onNodeWithText("Team 2").assertIsDisplayed()
        rule.onNodeWithText("sam").assertIsDisplayed()
        rule.onAllNodesWithText("Join").assertCountEquals(2)
        rule.onNodeWithText("Buy in").assertExists()
        rule.onNodeWithText("$10").assertExists()
        rule.onNodeWithText("Versus").assertExists()
        rule.onNodeWithText("Highest score wins").assertExists()
        rule.onNodeWithText("Team splits the pot").assertExists()
        rule.onNodeWithText("Accept Invite").assertIsNotEnabled()
        rule.onNodeWithText("Decline").assertIsEnabled()
    }

    @Test
    fun matchupWithoutGameDetailsStillShowsTheInvite() {
        val host = FlowHost()
        val id = host.openMatchup()
        // Only the game is removed, so the title ends after its line break.
        host.change(id) { it.copy(subtype = (it.subtype as RecreationalGame).copy(game = null)) }
        open(host, id)
        rule.onNodeWithText("Join the pool to play\n").assertIsDisplayed()
        rule.onNodeWithText("Accept Invite").assertIsNotEnabled()
    }

    @Test
    fun openFreeForAllMatchupShowsTheParticipants() {
        val host = FlowHost()
        // A free-for-all lists participants by first name, and Join Pool is enabled without
        // picking a team.
        open(host, host.openMatchup(teamVTeam = false))
        rule.onNodeWithText("Pool Participants").assertIsDisplayed()
        rule.onNodeWithText("Sam").assertIsDisplayed()
        rule.onNodeWithText("Free For All").assertExists()
        rule.onNodeWithText("Win your buy in").assertExists()
        rule.onNodeWithText("Join Pool").assertIsEnabled()
    }

    @Test
    fun matchupTheUserIsInOpensItsDetails() {
        val host = FlowHost()
        // The creator's id is the signed-in user's, so the flow skips the invite and opens
        // details.
        rule.start(host, JoinRecreationalGameDestination.createRoute(host.openMatchup(by = player("alex"))))
        rule.awaitText("Matchup details: matchup-1")
    }

    @Test
    fun closedMatchupOpensItsDetails() {
        val host = FlowHost()
        val id = host.openMatchup()
        // A closed matchup also goes straight to details.
        host.setStatus(id, MatchupType.Status.CLOSED)
        rule.start(host, JoinRecreationalGameDestination.createRoute(id))
        rule.awaitText("Matchup details: matchup-1")
    }

    @Test
    fun unknownMatchupCannotBeLoaded() {
        // No matchup with this id is stored.
        rule.start(FlowHost(), JoinRecreationalGameDestination.createRoute("matchup-9"))
        rule.awaitText("Could not load game details")
    }

    @Test
    fun emptyMatchupIdCannotBeLoaded() {
        val host = FlowHost()
        host.openMatchup()
        // An empty id fails to load even though a matchup is stored.
        rule.start(host, JoinRecreationalGameDestination.createRoute(""))
        rule.awaitText("Could not load game details")
    }

    @Test
    fun noSignedInUserCannotLoad() {
        val host = FlowHost(me = null)
        // Without a signed-in user, even a stored matchup cannot load.
        rule.start(host, JoinRecreationalGameDestination.createRoute(host.openMatchup()))
        rule.awaitText("Could not load game details")
    }

    @Test
    fun rewardStakeShowsTheRewardInPlaceOfTheBuyIn() {
        val host = FlowHost()
        // The stake is a reward, so the reward and its terms replace the buy-in row.
        open(host, host.openMatchup(reward = drink))
        rule.onNodeWithText("Reward on the line").assertExists()
        rule.onNodeWithText("Free Drink").assertExists()
        rule.onNodeWithText("One per visit.").assertExists()
        rule.onNodeWithText("Rewards & Discounts").assertExists()
        rule.onNodeWithText("Buy in").assertDoesNotExist()
    }

    @Test
    fun howToWinAndPayoutDialogsOpenAndClose() {
        val host = FlowHost()
        open(host, host.openMatchup())
        rule.infoDialogsOpenAndClose()
    }

    @Test
    fun pickingATeamPutsYouInItAndEnablesAccept() {
        val host = FlowHost()
        open(host, host.openMatchup())
        // Joining the first team shows "You" there and enables Accept. That team's Join button
        // then goes away, so index 0 next points to the second team, and the second tap moves
        // "You" across; "You" is shown only once.
        pickTeam(0)
        rule.onNodeWithText("Accept Invite").assertIsEnabled()
        assertEquals(true, youAreInTheFirstTeam())
        pickTeam(0)
        assertEquals(false, youAreInTheFirstTeam())
        rule.onAllNodesWithText("You").assertCountEquals(1)
    }

    @Test
    fun acceptWithEnoughFundsJoinsTheChosenTeam() {
        val host = FlowHost()
        val id = host.openMatchup()
        open(host, id)
        // After joining the second team and accepting, that team holds only the current user, and
        // exactly two events are logged.
        pickTeam(1)
        rule.tapAndAllowLocation("Accept Invite")
        rule.awaitText("Matchup details: matchup-1")
        val secondTeam = host.backend.matchups.value.getValue(id).participantGroups[1]
        assertEquals(listOf("alex"), secondTeam.participants.map { it.user.id })
        assertEquals(listOf(JoinerAnalytics.LoadGYPVSJoin, JoinerAnalytics.AcceptPressed), host.logger.trackedEvents)
    }

    @Test
    fun tooLittleFundsGoesToAddFunds() {
        // A balance of 5 is below the $10 buy-in.
        val host = FlowHost(me = player("alex", balance = 5.0))
        open(host, host.openMatchup())
        pickTeam(0)
        rule.tapAndAllowLocation("Add Funds")
        rule.awaitText("Add funds")
        assertEquals(1, host.logger.trackedEvents.count { it == JoinerAnalytics.AddFundsPressed })
    }

    @Test
    fun unverifiedUserGoesToVerifyId() {
        // Enough funds but no verification leads to verify id, with thenAddFunds false.
        val host = FlowHost(me = player("alex", verified = false))
        open(host, host.openMatchup())
        pickTeam(0)
        rule.tapAndAllowLocation("Accept Invite")
        rule.awaitText("Verify id: FullKYCVerification, then add funds: false")
    }

    @Test
    fun unverifiedUserShortOfFundsGoesToVerifyIdThenAddFunds() {
        // Being both unverified and short of funds leads to verify id, with thenAddFunds true.
        val host = FlowHost(me = player("alex", balance = 5.0, verified = false))
        open(host, host.openMatchup())
        pickTeam(0)
        rule.tapAndAllowLocation("Add Funds")
        rule.awaitText("Verify id: FullKYCVerification, then add funds: true")
    }

    @Test
    fun deferredKycWithMissingDemographicsGoesToDemographicInfo() {
        // With KYC deferred and a date of birth still to be collected, accepting leads to
        // demographic info.
        val host = FlowHost(
            configuration = Configuration(maxContestAmount = 250.0, deferKycUntilWithdrawal = true),
            demographics = DemographicUserProperties(collectDateOfBirth = true),
        )
        open(host, host.openMatchup())
        pickTeam(0)
        rule.tapAndAllowLocation("Accept Invite")
        rule.awaitText("Demographic info")
    }

    @Test
    fun rewardFreeForAllMatchupIsJoined() {
        val host = FlowHost()
        // In a free-for-all reward matchup, the joiner is appended after the creator.
        val id = host.openMatchup(teamVTeam = false, reward = drink)
        open(host, id)
        rule.tapAndAllowLocation("Join Pool")
        rule.awaitText("Matchup details: matchup-1")
        val groups = host.backend.matchups.value.getValue(id).participantGroups
        assertEquals(listOf("sam", "alex"), groups.flatMap { group -> group.participants.map { it.user.id } })
    }

    @Test
    fun rewardMatchupAsksForMissingDemographicsFirst() {
        // Even with the default configuration, a reward matchup asks for the missing date of birth
        // before joining.
        val host = FlowHost(demographics = DemographicUserProperties(collectDateOfBirth = true))
        open(host, host.openMatchup(teamVTeam = false, reward = drink))
        rule.tapAndAllowLocation("Join Pool")
        rule.awaitText("Demographic info")
    }

    @Test
    fun failedAcceptShowsItsMessageAndClearsTheTeam() {
        val host = FlowHost()
        val id = host.openMatchup()
        // PENDING_OUTCOMES still shows the invite, unlike CLOSED, but the accept fails.
        host.setStatus(id, MatchupType.Status.PENDING_OUTCOMES)
        open(host, id)
        pickTeam(0)
        rule.tapAndAllowLocation("Accept Invite")
        // The failure message arrives as a toast; afterwards both Join buttons return and Accept
        // is disabled again, so the picked team was cleared.
        rule.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This matchup is no longer open", ShadowToast.getTextOfLatestToast())
        rule.onAllNodesWithText("Join").assertCountEquals(2)
        rule.onNodeWithText("Accept Invite").assertIsNotEnabled()
    }

    @Test
    fun declineLeavesTheInvite() {
        val host = FlowHost()
        // Decline on a free-for-all pops to "home", and the free-for-all variants of the events
        // are logged.
        open(host, host.openMatchup(teamVTeam = false))
        rule.tap("Decline")
        rule.awaitText("Example host")
        assertEquals(listOf(JoinerAnalytics.LoadGYPFFAJoin, JoinerAnalytics.FFADeclinePressed), host.logger.trackedEvents)
    }

    @Test
    fun defaultTeamIsTheOneTheCreatorIsOn() {
        val host = FlowHost()
        val id = host.openMatchup()
        // Moves the creator from the first group to the second, leaving the first group empty.
        host.change(id) { matchup ->
            val (first, second) = matchup.participantGroups
            matchup.copy(participantGroups = listOf(first.copy(participants = emptyList()), second.copy(participants = first.participants)))
        }
        val backend = host.backend
        // The view model is built directly, with "game_id" holding the matchup id as the route
        // argument would.
        val viewModel = JoinRecreationalGameViewModel(SavedStateHandle(mapOf("game_id" to id)), backend, backend, backend, backend, backend, host.logger)
        // Each poll idles the main looper, so the load can finish.
        rule.waitUntil { shadowOf(Looper.getMainLooper()).idle(); viewModel.screenState.value.screenSubState is ScreenSubState.JoinMatchup }
        // The default team is the second group, where the creator now is; its id is the matchup id
        // followed by "-group-2".
        assertEquals("$id-group-2", (viewModel.screenState.value.screenSubState as ScreenSubState.JoinMatchup).creatorTeamId)
    }
}
