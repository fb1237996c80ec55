/*
 * Stand-in for the larger program's matchup models (package com.vellazo.matchup), with only the
 * members that this module reads.
 */
package com.vellazo.matchup

import com.vellazo.LucraUser
import com.vellazo.Reward

sealed interface MatchupType {
    enum class Status { OPEN, PENDING_OUTCOMES, CLOSED, CLOSED_TIE, CANCELED }
}

data class RecreationalGame(val game: Game?, val atStake: AtStake, val teamStructure: TeamStructure) : MatchupType {
    data class Game(val id: String, val name: String, val minigameEnabled: Boolean = false, val moreInfoHowToWin: HowToWin? = null)
    data class HowToWin(val name: String, val description: String)

    sealed interface AtStake {
        data class Cash(val buyInAmount: Double) : AtStake
        data class TenantReward(val reward: Reward) : AtStake
    }

    enum class TeamStructure { TeamVTeam, FreeForAll }
}

data class Participant(val user: LucraUser)

data class RecreationalGameStatDetails(val teamName: String)

data class ParticipantGroup(
    val id: String,
    val participants: List<Participant>,
    val recreationalGameStatDetails: RecreationalGameStatDetails? = null,
)

data class TopLevelMatchupType(
    val id: String,
    val subtype: MatchupType,
    val status: MatchupType.Status,
    val participantGroups: List<ParticipantGroup>,
    val creator: LucraUser?,
) {
    fun isCurrentUserInvolved(user: LucraUser): Boolean =
        participantGroups.any { group -> group.participants.any { it.user.id == user.id } }
}
