/*
 * Fixed analytics descriptors for the matchup creator screens. Each of three pages gets one entry
 * for loading and one per tracked button press, all tagged with their page.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.analytic

import com.vellazo.logger.model.AnalyticParts
import com.vellazo.logger.model.AnalyticsActions
import com.vellazo.logger.model.AnalyticsPages

object CreatorAnalytics {
    /**
     * Carries only the page, with no event name or action set.
     */
    val LoadGYPCreateMatchup = AnalyticParts(AnalyticsPages.GYPCreateMatchup)
    val NextPressed = AnalyticParts(
        page = AnalyticsPages.GYPCreateMatchup,
        target = "Next",
        action = AnalyticsActions.Pressed
    )

    val LoadGYPEditMatchupStake = AnalyticParts(AnalyticsPages.GYPEditMatchupStake)
    /**
     * Uses the same "Next" event name as NextPressed; only the page field tells the two apart.
     */
    val GYPEditMatchupStakeNextPressed = AnalyticParts(
        AnalyticsPages.GYPEditMatchupStake,
        action = AnalyticsActions.Pressed,
        target = "Next",
    )
    val AddFundsPressed = AnalyticParts(
        AnalyticsPages.GYPEditMatchupStake,
        action = AnalyticsActions.Pressed,
        target = "AddFunds",
    )

    /**
     * Page-only descriptor, built the same way as the other load entries.
     */
    val LoadGYPInvite = AnalyticParts(AnalyticsPages.GYPInvite)
    val DonePressed = AnalyticParts(
        AnalyticsPages.GYPInvite,
        action = AnalyticsActions.Pressed,
        target = "Done",
    )

}
