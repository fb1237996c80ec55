/*
 * Defines the fixed analytics event descriptors for the joiner side of a game invite. There is one
 * set for each matchup-details page: a load event tagged with the joiner participant property, and
 * press events for Accept, AddFunds and Decline. Each value is built once when the object is first
 * used.
 */
package com.vellazo.create_recreational_game_flow.invitee_flow.analytic

import com.vellazo.logger.model.AnalyticParts
import com.vellazo.logger.model.AnalyticProperty
import com.vellazo.logger.model.AnalyticsActions
import com.vellazo.logger.model.AnalyticsPages

object JoinerAnalytics {
    /**
     * Load events set only a page and extra properties, so their target and action are whatever
     * AnalyticParts leaves unset.
     */
    val LoadGYPVSJoin = AnalyticParts(
        page = AnalyticsPages.GYPVSMatchupDetails,
        extraProperties = listOf(
            AnalyticProperty.ParticipantTypeJoiner
        )
    )

    val AcceptPressed = AnalyticParts(
        page = AnalyticsPages.GYPVSMatchupDetails,
        target = "Accept",
        action = AnalyticsActions.Pressed,
    )

    val AddFundsPressed = AnalyticParts(
        page = AnalyticsPages.GYPVSMatchupDetails,
        target = "AddFunds",
        action = AnalyticsActions.Pressed,
    )

    val DeclinePressed = AnalyticParts(
        page = AnalyticsPages.GYPVSMatchupDetails,
        target = "Decline",
        action = AnalyticsActions.Pressed,
    )

    /**
     * This set mirrors the one above with the same targets and action. Only the page differs,
     * which keeps the two screens' events apart.
     */
    val LoadGYPFFAJoin = AnalyticParts(
        page = AnalyticsPages.GYPFFAMatchupDetails,
        extraProperties = listOf(
            AnalyticProperty.ParticipantTypeJoiner
        )
    )

    val FFAAcceptPressed = AnalyticParts(
        page = AnalyticsPages.GYPFFAMatchupDetails,
        target = "Accept",
        action = AnalyticsActions.Pressed,
    )

    val FFAAddFundsPressed = AnalyticParts(
        page = AnalyticsPages.GYPFFAMatchupDetails,
        target = "AddFunds",
        action = AnalyticsActions.Pressed,
    )

    val FFADeclinePressed = AnalyticParts(
        page = AnalyticsPages.GYPFFAMatchupDetails,
        target = "Decline",
        action = AnalyticsActions.Pressed,
    )
}
