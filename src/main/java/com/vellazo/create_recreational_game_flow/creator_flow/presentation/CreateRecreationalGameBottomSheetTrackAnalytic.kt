/*
 * Uses the caller's MutableState to remember the last sent event, so repeated calls report each
 * bottom-sheet event once.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.runtime.MutableState
import com.vellazo.logger.model.AnalyticParts

// Tracks the event only when it differs from the last one logged
internal fun createRecreationalGameBottomSheetTrackAnalytic(
    analyticEvent: AnalyticParts?,
    trackAnalytic: (AnalyticParts) -> Unit,
    lastLoggedEvent: MutableState<AnalyticParts?>,
) {
    // A null event is never logged. Values are compared with equals, so an equal new instance is
    // skipped.
    if (analyticEvent != null && analyticEvent != lastLoggedEvent.value) {
        trackAnalytic(analyticEvent)
        lastLoggedEvent.value = analyticEvent
    }
}
