/*
 * Stand-in for the larger program's dependency container: what the two view-model factories read,
 * handed in by the hosting app through localSdkDependencies.
 */
package com.vellazo.di

import androidx.compose.runtime.staticCompositionLocalOf
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.ReferralRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.contest_repository.ContestRepository
import com.vellazo.data.repository.contest_repository.RecreationalGameContestRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.reward.RewardService
import com.vellazo.logger.LucraLogger

class SdkDependencies(
    val rewardService: RewardService,
    val configurationRepository: ConfigurationRepository,
    val contestRepository: ContestRepository,
    val featureFlagRepository: FeatureFlagRepository,
    val recreationalGameContestRepository: RecreationalGameContestRepository,
    val referralRepository: ReferralRepository,
    val userRepository: UserRepository,
    val lucraLogger: LucraLogger,
)

val localSdkDependencies = staticCompositionLocalOf<SdkDependencies> { error("No SdkDependencies provided") }
