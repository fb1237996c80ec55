/*
 * Stand-in for the larger program's configuration, user and referral repositories: the members
 * that this module calls. InMemoryBackend implements them.
 */
package com.vellazo.data.repository

import com.vellazo.LucraUser
import com.vellazo.ReferralDeeplink
import com.vellazo.common.Async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

data class Configuration(val maxContestAmount: Double, val deferKycUntilWithdrawal: Boolean = false)

interface ConfigurationRepository {
    val latestConfiguration: StateFlow<Configuration?>
}

interface UserRepository {
    val currentUserFlow: Flow<Async<LucraUser>>
}

interface ReferralRepository {
    fun isDeeplinkTransformerAvailable(): Boolean
    fun generateNavigateLink(deeplink: ReferralDeeplink): Flow<Async<String>?>
}
