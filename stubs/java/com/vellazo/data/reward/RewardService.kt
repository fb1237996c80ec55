/*
 * Stand-in for the larger program's reward service. RewardProvider is implemented by the
 * integrating app, which hands it in; RewardService holds it, or null.
 */
package com.vellazo.data.reward

import com.vellazo.Reward

interface RewardProvider {
    suspend fun availableRewards(): List<Reward>
}

class RewardService(val rewardProvider: RewardProvider?)
