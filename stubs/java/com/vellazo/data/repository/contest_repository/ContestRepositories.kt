/*
 * Stand-in for the larger program's contest repositories: the members that this module calls.
 * InMemoryBackend implements them. Each create call returns the new matchup's id.
 */
package com.vellazo.data.repository.contest_repository

import com.vellazo.Reward
import com.vellazo.common.Async
import com.vellazo.matchup.RecreationalGame
import com.vellazo.matchup.TopLevelMatchupType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface ContestRepository {
    suspend fun queryRecreationalGameById(id: String): Async<RecreationalGame.Game>
    fun findAndSubTopLevelMatchup(scope: CoroutineScope, matchupId: String): Flow<Async<TopLevelMatchupType>>
}

interface RecreationalGameContestRepository {
    suspend fun createFreeForAllRecreationalGame(gameId: String, buyInAmount: Int, isMinigameEnabled: Boolean): Async<String?>
    suspend fun createFreeForAllRecreationalGame(gameId: String, reward: Reward, isMinigameEnabled: Boolean): Async<String?>
    suspend fun createTeamVTeamRecreationalGame(gameId: String, numberOfTeams: Int, buyInAmount: Int, isMinigameEnabled: Boolean): Async<String?>
    suspend fun createTeamVTeamRecreationalGame(gameId: String, numberOfTeams: Int, reward: Reward, isMinigameEnabled: Boolean): Async<String?>
    suspend fun acceptFreeForAllRecreationalGame(contestId: String, betAmount: Reward? = null, isMinigameEnabled: Boolean): Async<Boolean>
    suspend fun acceptTeamVTeamRecreationalGame(contestId: String, teamId: String?, reward: Reward? = null, isMinigameEnabled: Boolean): Async<Boolean>
}
