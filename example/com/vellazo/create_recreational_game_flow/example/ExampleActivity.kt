/*
 * The example host: it plays the larger app's part for this library and no more. It builds the
 * stand-in backend from its own small data, provides it through localSdkDependencies and hosts both
 * flows in one NavHost. Back pops; every other exit of the flows opens a plain screen that names
 * where it leads.
 */
package com.vellazo.create_recreational_game_flow.example

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.vellazo.LucraUser
import com.vellazo.PrivateInfo
import com.vellazo.Reward
import com.vellazo.VerificationProcedure
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.create_recreational_game_flow.creator_flow.navigation.CreateRecreationalGameDestination
import com.vellazo.create_recreational_game_flow.creator_flow.navigation.addCreateRecreationalGameGraph
import com.vellazo.create_recreational_game_flow.invitee_flow.navigation.addJoinRecreationalGameGraph
import com.vellazo.data.InMemoryBackend
import com.vellazo.data.repository.Configuration
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.data.reward.RewardProvider
import com.vellazo.data.reward.RewardService
import com.vellazo.di.SdkDependencies
import com.vellazo.di.localSdkDependencies
import com.vellazo.logger.LucraLogger
import com.vellazo.matchup.RecreationalGame
import kotlinx.coroutines.runBlocking

/**
 * Intent extra key that ExampleActivity reads for the route to open; ExampleStart fills it from
 * the start.route system property when that is set.
 */
const val START_ROUTE = "start_route"
/**
 * Id of the first game that exampleDependencies stores; it is also the default creator route and
 * the game of the seeded matchup.
 */
const val FIRST_GAME_ID = "darts"
/** The team-vs-team matchup that the other user opened: the first that the backend creates. */
const val SEEDED_MATCHUP_ID = "matchup-1"

class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the activity opens the creator flow for FIRST_GAME_ID.
        val startRoute = intent.getStringExtra(START_ROUTE) ?: CreateRecreationalGameDestination.createRoute(FIRST_GAME_ID)
        // Built once, before setContent, so the whole composition shares one backend;
        // exampleDependencies blocks the main thread while it seeds a matchup.
        val dependencies = exampleDependencies()
        setContent { ExampleApp(dependencies, startRoute) }
    }
}

/** Hosts both flows and opens [startRoute] over a home screen, so that back from a flow lands there. */
@Composable
fun ExampleApp(dependencies: SdkDependencies, startRoute: String) {
    // Every lambda below captures this controller; the flows call them to leave, and each target
    // other than back is a plain route declared in the NavHost below.
    val navController = rememberNavController()
    val back: () -> Unit = { navController.popBackStack() }
    // The id fills the {id} slot of "matchup_details/{id}", which the screen below prints.
    val openMatchupDetails: (String) -> Unit = { navController.navigate("matchup_details/$it") }
    // Both values go into the path through their toString, so a null arrives as the text "null",
    // and an enum as its name (for example "FullKYCVerification").
    val openVerifyId = { procedure: VerificationProcedure?, thenAddFunds: Boolean? ->
        navController.navigate("verify_id/$procedure/$thenAddFunds")
    }
    val openAddFunds = { navController.navigate("add_funds") }
    val openDemographicInfo = { navController.navigate("demographic_info") }
    LucraTheme {
        CompositionLocalProvider(localSdkDependencies provides dependencies) {
            NavHost(navController, "home", Modifier.fillMaxSize().background(backgroundColor())) {
                composable("home") { Destination("Example host") }
                // The two graph builders take their exits in different orders: here demographic
                // info comes before add funds, and for the join graph below it comes after. Both
                // are () -> Unit, so swapping them still compiles but sends each button to the
                // wrong screen.
                addCreateRecreationalGameGraph(back, openMatchupDetails, openVerifyId, openDemographicInfo, openAddFunds)
                addJoinRecreationalGameGraph(back, openMatchupDetails, openVerifyId, openAddFunds, openDemographicInfo)
                // Each exit lands on a screen that only shows text, which the tests wait for with
                // awaitText.
                composable("matchup_details/{id}") { Destination("Matchup details: ${it.arguments?.getString("id")}") }
                composable("verify_id/{procedure}/{thenAddFunds}") {
                    Destination("Verify id: ${it.arguments?.getString("procedure")}, then add funds: ${it.arguments?.getString("thenAddFunds")}")
                }
                composable("add_funds") { Destination("Add funds") }
                composable("demographic_info") { Destination("Demographic info") }
            }
        }
    }
    // Runs after the first composition, so "home" is already the start destination and startRoute
    // is pushed on top of it; back from either flow therefore pops to "Example host".
    LaunchedEffect(Unit) { navController.navigate(startRoute) }
}

@Composable
private fun Destination(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text, color = onBackgroundColor()) }
}

private val exampleRewards = listOf(
    Reward("free-drink", "Free Drink", "Any soft drink at the bar.", terms = "One per visit."),
    Reward("wings", "Half-price Wings", "Half off a basket of wings.", terms = "Dine-in only."),
    Reward("next-game", "Free Next Game", "Your next game on the house.", terms = "Valid for 30 days."),
)

/** A current user with a balance, one other user, two games and the rewards; the other user has opened a matchup. */
fun exampleDependencies(): SdkDependencies {
    // Both users hold FullKYCVerification, so neither is sent to verify id by default.
    val verified = setOf(VerificationProcedure.FullKYCVerification)
    val me = LucraUser(id = "user-1", username = "alex", privateInfo = PrivateInfo(40.0, "Alex"), verifiedProcedures = verified)
    val other = LucraUser(id = "user-2", username = "sam", privateInfo = PrivateInfo(75.0, "Sam"), verifiedProcedures = verified)
    // The other user starts signed in, so the matchup created below has them as its creator.
    val backend = InMemoryBackend(
        users = listOf(me, other),
        signedInUserId = other.id,
        games = listOf(
            RecreationalGame.Game(FIRST_GAME_ID, "Darts", moreInfoHowToWin = RecreationalGame.HowToWin("Highest score wins", "Three darts a round for ten rounds; the highest total wins.")),
            RecreationalGame.Game("bowling", "Bowling", moreInfoHowToWin = RecreationalGame.HowToWin("Most pins wins", "Ten frames each; the most pins knocked down wins.")),
        ),
        configuration = Configuration(maxContestAmount = 250.0),
        enabledGates = setOf(Gate.GYP_FTP_ENABLED),
        deeplinkTransformer = { "https://vellazo.example/invite?link=" + Uri.encode(it) },
    )
    // runBlocking lets this plain function wait for the suspend call. The call builds a
    // team-vs-team matchup for the first game with 2 teams and a buy-in of 10, and it must come
    // before the sign-in switch below.
    runBlocking { backend.createTeamVTeamRecreationalGame(FIRST_GAME_ID, 2, 10, false) }
    // From here on, the flows act as the current user, who can then be invited to the seeded
    // matchup.
    backend.signedInUserId.value = me.id
    return sdkDependencies(backend, exampleRewards)
}

/** What the app hands in: [backend] behind every repository, and a RewardProvider of [rewards] (none when null). */
fun sdkDependencies(backend: InMemoryBackend, rewards: List<Reward>?, logger: LucraLogger = LucraLogger()): SdkDependencies {
    // A null list gives no provider at all; an empty list still gives a provider, whose
    // availableRewards returns nothing.
    val rewardProvider = rewards?.let { list -> object : RewardProvider { override suspend fun availableRewards() = list } }
    // The same backend fills all six repository arguments by position; the order follows
    // SdkDependencies' constructor.
    return SdkDependencies(RewardService(rewardProvider), backend, backend, backend, backend, backend, backend, logger)
}
