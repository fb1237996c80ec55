/*
 * Stand-in for the server behind the repositories: one small in-memory backend. Its caller gives it
 * the users, who is signed in, the games, the configuration, the enabled gates, the demographic
 * settings and the deeplink transformer. It stores the matchups that are created and joined, and
 * the matchup flows emit every change.
 */
package com.vellazo.data

import com.vellazo.DemographicUserProperties
import com.vellazo.LucraUser
import com.vellazo.ReferralDeeplink
import com.vellazo.Reward
import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Loading
import com.vellazo.common.Success
import com.vellazo.data.repository.Configuration
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.ReferralRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.contest_repository.RecreationalGameContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.matchup.MatchupType
import com.vellazo.matchup.Participant
import com.vellazo.matchup.ParticipantGroup
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.RecreationalGame.AtStake
import com.vellazo.matchup.RecreationalGame.TeamStructure
import com.vellazo.matchup.RecreationalGameStatDetails
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

class InMemoryBackend(
    users: List<LucraUser>,
    signedInUserId: String?,
    games: List<RecreationalGame.Game>,
    configuration: Configuration? = null,
    private val enabledGates: Set<Gate> = emptySet(),
    private val demographicUserProperties: DemographicUserProperties = DemographicUserProperties(),
    private val deeplinkTransformer: ((String) -> String)? = null,
) : ConfigurationRepository, UserRepository, ReferralRepository, ContestRepository,
    RecreationalGameContestRepository, FeatureFlagRepository {
    private val users: Map<String?, LucraUser> = users.associateBy { it.id }
    private val games = games.associateBy { it.id }
    private var nextMatchupNumber = 1
    val signedInUserId = MutableStateFlow(signedInUserId)
    val matchups = MutableStateFlow(emptyMap<String, TopLevelMatchupType>())

    override val latestConfiguration = MutableStateFlow(configuration)
    override val currentUserFlow: Flow<Async<LucraUser>> = this.signedInUserId.map { id ->
        this.users[id]?.let { Success(it) } ?: Fail(IllegalStateException("No user is signed in"))
    }

    override fun checkGate(gate: Gate) = gate in enabledGates
    override suspend fun getDemographicUserProperties() = demographicUserProperties

    override fun isDeeplinkTransformerAvailable() = deeplinkTransformer != null
    override fun generateNavigateLink(deeplink: ReferralDeeplink): Flow<Async<String>?> = flowOf(
        deeplinkTransformer?.let { transform ->
            Success(transform("vellazo://matchup/${deeplink.contestId}?inviterId=${deeplink.inviterId}&inviterUsername=${deeplink.inviterUsername}"))
        }
    )

    override suspend fun queryRecreationalGameById(id: String): Async<RecreationalGame.Game> =
        games[id]?.let { Success(it) } ?: Fail(NoSuchElementException("No game with id $id"))

    override fun findAndSubTopLevelMatchup(scope: CoroutineScope, matchupId: String): Flow<Async<TopLevelMatchupType>> =
        matchups.map { it[matchupId] }.distinctUntilChanged()
            .map { matchup -> matchup?.let { Success(it) } ?: Fail(NoSuchElementException("No matchup with id $matchupId")) }
            .onStart { emit(Loading()) }

    override suspend fun createFreeForAllRecreationalGame(gameId: String, buyInAmount: Int, isMinigameEnabled: Boolean) =
        create(gameId, 1, AtStake.Cash(buyInAmount.toDouble()), TeamStructure.FreeForAll)

    override suspend fun createFreeForAllRecreationalGame(gameId: String, reward: Reward, isMinigameEnabled: Boolean) =
        create(gameId, 1, AtStake.TenantReward(reward), TeamStructure.FreeForAll)

    override suspend fun createTeamVTeamRecreationalGame(gameId: String, numberOfTeams: Int, buyInAmount: Int, isMinigameEnabled: Boolean) =
        create(gameId, numberOfTeams, AtStake.Cash(buyInAmount.toDouble()), TeamStructure.TeamVTeam)

    override suspend fun createTeamVTeamRecreationalGame(gameId: String, numberOfTeams: Int, reward: Reward, isMinigameEnabled: Boolean) =
        create(gameId, numberOfTeams, AtStake.TenantReward(reward), TeamStructure.TeamVTeam)

    override suspend fun acceptFreeForAllRecreationalGame(contestId: String, betAmount: Reward?, isMinigameEnabled: Boolean) =
        join(contestId) { groups, user -> groups + ParticipantGroup("$contestId-group-${groups.size + 1}", listOf(Participant(user))) }

    override suspend fun acceptTeamVTeamRecreationalGame(contestId: String, teamId: String?, reward: Reward?, isMinigameEnabled: Boolean) =
        join(contestId) { groups, user ->
            if (groups.none { it.id == teamId }) throw NoSuchElementException("No team with id $teamId")
            groups.map { if (it.id == teamId) it.copy(participants = it.participants + Participant(user)) else it }
        }

    private fun signedInUser() = users[signedInUserId.value]

    /** Stores a new OPEN matchup with the signed-in user as creator in the first group. */
    private fun create(gameId: String, numberOfTeams: Int, atStake: AtStake, structure: TeamStructure): Async<String?> {
        val game = games[gameId] ?: return Fail(NoSuchElementException("No game with id $gameId"))
        val creator = signedInUser() ?: return Fail(IllegalStateException("No user is signed in"))
        var id: String
        do id = "matchup-${nextMatchupNumber++}" while (id in matchups.value)
        val groups = (1..numberOfTeams).map { n ->
            val teamName = if (structure == TeamStructure.TeamVTeam) RecreationalGameStatDetails("Team $n") else null
            ParticipantGroup("$id-group-$n", if (n == 1) listOf(Participant(creator)) else emptyList(), teamName)
        }
        val matchup = TopLevelMatchupType(id, RecreationalGame(game, atStake, structure), MatchupType.Status.OPEN, groups, creator)
        matchups.update { it + (id to matchup) }
        return Success(id)
    }

    /** Adds the signed-in user to an OPEN matchup through [addUser]; what it throws becomes a Fail. */
    private fun join(contestId: String, addUser: (List<ParticipantGroup>, LucraUser) -> List<ParticipantGroup>): Async<Boolean> {
        val matchup = matchups.value[contestId] ?: return Fail(NoSuchElementException("No matchup with id $contestId"))
        val user = signedInUser() ?: return Fail(IllegalStateException("No user is signed in"))
        if (matchup.status != MatchupType.Status.OPEN) return Fail(IllegalStateException("This matchup is no longer open"))
        val groups = runCatching { addUser(matchup.participantGroups, user) }.getOrElse { return Fail(it) }
        matchups.update { it + (contestId to matchup.copy(participantGroups = groups)) }
        return Success(true)
    }
}
