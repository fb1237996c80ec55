/*
 * Gives every index a null content type, after reading the reward at that index.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import com.vellazo.Reward

class RewardCarouselContentType(
    private val items: List<Reward>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
