/*
 * Draws the reward at a given index as a RewardCard. The card is highlighted when its index equals
 * the shared selectedIndex state. A click launches a coroutine in the given scope that animates
 * the list to that index, and it never changes selectedIndex here.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.Dp
import com.vellazo.Reward
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RewardCarouselItem(
    private val items: List<Reward>,
    private val scope: CoroutineScope,
    private val cardWidth: Dp,
    private val lazyListState: LazyListState,
    private val selectedIndex: MutableIntState
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val reward = items[index]
        // Reading intValue during composition makes this card recompose when the selected index
        // changes.
        val isSelected = index == selectedIndex.intValue
        val onClick: () -> Unit = {
            scope.launch {
                lazyListState.animateScrollToItem(index)
            }
        }
        RewardCard(
            reward = reward,
            isSelected = isSelected,
            width = cardWidth,
            onClicked = onClick
        )
    }
}
