/*
 * Shared fixtures for both flow test classes. player builds users, and the darts game and two
 * rewards are used to seed the backend. FlowHost builds one InMemoryBackend, logger and
 * SdkDependencies per test from its parameters. The ComposeContentTestRule extensions start
 * ExampleApp on a route and advance Robolectric's paused main looper while they wait, so the
 * flows' delayed and posted work runs. tap, tapAndAllowLocation and infoDialogsOpenAndClose are
 * the steps that both test classes share.
 */
package com.vellazo.create_recreational_game_flow

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.vellazo.DemographicUserProperties
import com.vellazo.LucraUser
import com.vellazo.PrivateInfo
import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.create_recreational_game_flow.example.ExampleApp
import com.vellazo.create_recreational_game_flow.example.sdkDependencies
import com.vellazo.data.InMemoryBackend
import com.vellazo.data.repository.Configuration
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.logger.LucraLogger
import com.vellazo.matchup.RecreationalGame
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/**
 * The username equals the id, and the first name is the id with its first letter capitalised:
 * player("sam") shows as "Sam".
 */
fun player(id: String, balance: Double = 40.0, verified: Boolean = true) = LucraUser(
    id = id,
    username = id,
    privateInfo = PrivateInfo(balance, firstName = id.replaceFirstChar { it.uppercase() }),
    verifiedProcedures = if (verified) setOf(VerificationProcedure.FullKYCVerification) else emptySet(),
)

val darts = RecreationalGame.Game("darts", "Darts", moreInfoHowToWin = RecreationalGame.HowToWin("Highest score wins", "Three darts a round for ten rounds."))
val drink = Reward("drink", "Free Drink", "Any soft drink at the bar.", terms = "One per visit.")
val wings = Reward("wings", "Half-price Wings", "Half off a basket of wings.")

/** The stand-in backend and dependencies for one test; the flows run in the example's NavHost. */
class FlowHost(
    me: LucraUser? = player("alex"),
    val other: LucraUser = player("sam"),
    configuration: Configuration = Configuration(maxContestAmount = 250.0),
    gates: Set<Gate> = emptySet(),
    demographics: DemographicUserProperties = DemographicUserProperties(),
    rewards: List<Reward>? = null,
    linkTransformer: ((String) -> String)? = { "https://vellazo.example/invite?link=$it" },
) {
    // A null me leaves only the other user, and no one is signed in.
    val backend = InMemoryBackend(listOfNotNull(me, other), me?.id, listOf(darts), configuration, gates, demographics, linkTransformer)
    val logger = LucraLogger()
    val dependencies = sdkDependencies(backend, rewards, logger)

    /** The matchup that [by] opens, its id. */
    fun openMatchup(by: LucraUser = other, teamVTeam: Boolean = true, reward: Reward? = null): String = runBlocking {
        // The current sign-in is saved so that [by] becomes the creator and the test's own user is
        // signed in again afterwards.
        val signedIn = backend.signedInUserId.value
        backend.signedInUserId.value = by.id
        // Team matchups always have 2 teams, and a cash stake is always 10.
        val result = when {
            teamVTeam && reward != null -> backend.createTeamVTeamRecreationalGame(darts.id, 2, reward, false)
            teamVTeam -> backend.createTeamVTeamRecreationalGame(darts.id, 2, 10, false)
            reward != null -> backend.createFreeForAllRecreationalGame(darts.id, reward, false)
            else -> backend.createFreeForAllRecreationalGame(darts.id, 10, false)
        }
        backend.signedInUserId.value = signedIn
        // Invoking the Async gives the new id; the !! throws when creation gave no id.
        result()!!
    }
}

fun ComposeContentTestRule.start(host: FlowHost, route: String) = setContent { ExampleApp(host.dependencies, route) }

/** Moves Robolectric's paused main-looper clock on, so that the flows' delays and posts run. */
fun ComposeContentTestRule.settle() = repeat(10) {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    waitForIdle()
}

/**
 * Waits up to 5 seconds, and each poll advances the looper by 50 ms before looking for any node
 * with the text.
 */
fun ComposeContentTestRule.awaitText(text: String) = waitUntil(5_000) {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

fun ComposeContentTestRule.tap(text: String) = onNodeWithText(text).performClick()

/** Opens the how-to-win and payout dialogs (Versus) from their info icons and closes each with Got It. */
fun ComposeContentTestRule.infoDialogsOpenAndClose() {
    val dialogs = listOf(
        "How to win info" to "Three darts a round for ten rounds.",
        "Payout info" to "Every player on the winning team gets an equal share of the pot.",
    )
    for ((icon, text) in dialogs) {
        onNodeWithContentDescription(icon).performClick()
        onNodeWithText(text).assertIsDisplayed()
        tap("Got It")
        onNodeWithText(text).assertDoesNotExist()
    }
}

/** Taps [button], then allows the location request that guards it. */
fun ComposeContentTestRule.tapAndAllowLocation(button: String) {
    tap(button)
    awaitText("Allow")
    tap("Allow")
}

/**
 * Builds the expected link the way FlowHost's default transformer does, by plain concatenation
 * without encoding, with the inviter as both id and username.
 */
fun inviteLink(matchupId: String, inviter: String) =
    "https://vellazo.example/invite?link=vellazo://matchup/$matchupId?inviterId=$inviter&inviterUsername=$inviter"
