/*
 * Turns an (index, reward) key function into an index-only key lookup over a fixed reward list.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import com.vellazo.Reward

class RewardCarouselItemKey(
    private val key: (Int, Reward) -> Any,
    private val items: List<Reward>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws.
        return key(index, items[index])
    }
}
