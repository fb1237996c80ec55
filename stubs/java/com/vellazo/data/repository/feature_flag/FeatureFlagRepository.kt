/*
 * Stand-in for the larger program's feature-flag repository: gates and the demographic settings.
 * InMemoryBackend implements it.
 */
package com.vellazo.data.repository.feature_flag

import com.vellazo.DemographicUserProperties
import com.vellazo.data.repository.feature_flag.impl.Gate

interface FeatureFlagRepository {
    fun checkGate(gate: Gate): Boolean
    suspend fun getDemographicUserProperties(): DemographicUserProperties
}
