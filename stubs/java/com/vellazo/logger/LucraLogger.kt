/*
 * Stand-in for the larger program's analytics logger: records each event it gets and writes it to
 * Logcat.
 */
package com.vellazo.logger

import android.util.Log
import com.vellazo.logger.model.AnalyticParts

class LucraLogger {
    val trackedEvents = mutableListOf<AnalyticParts>()

    fun trackFromParts(parts: AnalyticParts) {
        trackedEvents += parts
        Log.i("Analytics", parts.toString())
    }
}
