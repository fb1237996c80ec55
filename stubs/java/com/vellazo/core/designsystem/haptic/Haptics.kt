/*
 * Stand-in for the larger program's haptics: each asks the view for a haptic feedback.
 */
package com.vellazo.core.designsystem.haptic

import android.view.HapticFeedbackConstants
import android.view.View

object SelectionHaptic {
    fun performFrequentSegmentTickHaptic(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}

fun performErrorHaptic(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
}

fun performScrollHaptic(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
}
