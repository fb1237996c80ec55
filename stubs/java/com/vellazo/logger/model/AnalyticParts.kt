/*
 * Stand-in for the larger program's analytics event parts. Equal parts are equal events.
 */
package com.vellazo.logger.model

enum class AnalyticsPages { GYPCreateMatchup, GYPEditMatchupStake, GYPInvite, GYPVSMatchupDetails, GYPFFAMatchupDetails }

enum class AnalyticsActions { Pressed }

enum class AnalyticProperty { ParticipantTypeJoiner }

data class AnalyticParts(
    val page: AnalyticsPages,
    val target: String? = null,
    val action: AnalyticsActions? = null,
    val extraProperties: List<AnalyticProperty> = emptyList(),
)
