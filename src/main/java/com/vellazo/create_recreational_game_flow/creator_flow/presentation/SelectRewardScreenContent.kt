/*
 * Shows a reward picker: a heading, a subheading and a horizontally snapping carousel of reward
 * cards with a dot indicator beneath it. The carousel works out which card sits nearest the middle
 * of the row from the list's layout info and reports that card's reward to the caller through
 * onRewardSelected. It also copies that index into a local int state, which drives the card border
 * highlight and the active dot. Tapping a card only scrolls it to the front; the selection follows
 * once the scroll moves which card is nearest the middle.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.vellazo.Reward
import com.vellazo.core.designsystem.component.pager.DottedPaginationIndicator
import com.vellazo.core.designsystem.haptic.performScrollHaptic
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.H2Font
import com.vellazo.core.designsystem.theme.H4Font
import com.vellazo.core.designsystem.theme.medium
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.onSurfaceVariantColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.core.designsystem.theme.surfaceColor
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Sample rewards used only by the preview at the end of the file.
 */
private val previewRewards = listOf(
    Reward(
        id = "1",
        title = "Free Appetizer",
        descriptor = "Select any appetizer from the menu. Redeemable any time after completing a matchup.",
        bannerIconUrl = "https://example.com/appetizer_icon.jpg",
        bannerPhotoUrl = "https://example.com/appetizer.jpg",
        terms = "One per customer. Cannot be combined with other offers.",
        metadata = mapOf("type" to "food", "validity" to "2025-06-15")
    ),
    Reward(
        id = "2",
        title = "20% Off Meal",
        descriptor = "Enjoy 20% off your entire meal. Valid for dine-in only at participating locations.",
        bannerIconUrl = "https://example.com/discount_icon.jpg",
        bannerPhotoUrl = "https://example.com/discount.jpg",
        terms = "Excludes alcohol and taxes. Not valid on holidays.",
        metadata = mapOf("type" to "discount", "validity" to "2025-06-15")
    ),
    Reward(
        id = "3",
        title = "Free Drink",
        descriptor = "Choose any beverage from our menu. Perfect refreshment after your game!",
        bannerIconUrl = "https://example.com/drink_icon.jpg",
        bannerPhotoUrl = "https://example.com/drink.jpg",
        terms = "Non-alcoholic beverages only. One per visit.",
        metadata = mapOf("type" to "beverage", "validity" to "2025-06-15")
    )
)

/**
 * Stateless wrapper: it holds no selection itself and hands the list and callback straight to
 * RewardCarousel, so the caller must keep whatever reward was last reported.
 */
@Composable
fun SelectRewardScreenContent(
    availableRewards: List<Reward>,
    onRewardSelected: (Reward) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Select a reward",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = onBackgroundColor(),
            textAlign = TextAlign.Center,
            style = H2Font().medium(),
        )

        Text(
            text = "Redeem any one reward at the end of the game",
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = onBackgroundVariantColor(),
            textAlign = TextAlign.Center,
            style = BodySmallFont().medium(),
        )
        // Equal 40 dp gaps above and below the carousel.
        Spacer(Modifier.height(40.dp))
        RewardCarousel(
            rewards = availableRewards,
            onRewardSelected = onRewardSelected
        )
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Owns the scroll state and the selected index, and is the only place that calls onRewardSelected.
 */
@Composable
private fun RewardCarousel(
    rewards: List<Reward>,
    onRewardSelected: (Reward) -> Unit
) {
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()
    // Card width is 75% of the screen width, and the remainder is split into padding on both
    // sides. For a 400 dp screen that gives 300 dp cards and 50 dp of padding per side, so the
    // first and last cards can also rest in the middle.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val cardWidth = screenWidth * 0.75f
    val sidePadding = (screenWidth - cardWidth) / 2

    // Starts at 0 to match the first reported item, so the first card is highlighted before any
    // scrolling.
    val selectedIndex = remember { mutableIntStateOf(0) }

    // Index of the visible item whose center is closest to the viewport center
    val currentItem by remember {
        // Recomputed from layout info only when that info changes, so recomposition and the effect
        // below happen only when the nearest item actually changes, not on every scroll pixel.
        derivedStateOf {
            val visibleItems = lazyListState.layoutInfo.visibleItemsInfo
            // Before the first layout, or with no rewards, there are no visible items and index 0
            // is used.
            if (visibleItems.isEmpty()) return@derivedStateOf 0

            // Half of viewportEndOffset is taken as the middle of the row.
            val viewportCenter = lazyListState.layoutInfo.viewportEndOffset / 2f

            // Each item's center is its offset plus half its size, using integer division. For
            // example, offset 50 and size 300 give 200; with viewportEndOffset 400 the middle is
            // 200, so the distance is 0 and that item wins. On a tie, minByOrNull keeps the first
            // item.
            val closest = visibleItems.minByOrNull { item ->
                val itemCenter = item.offset + item.size / 2
                abs(itemCenter - viewportCenter)
            }
            closest?.index ?: 0
        }
    }

    // Keyed on currentItem and the rewards, so it runs once on first composition (reporting the
    // first reward right away), again each time the nearest card changes, and again when the list
    // changes, so a list that arrives after the first composition still reports its reward.
    LaunchedEffect(currentItem, rewards) {
        // The haptic tick also fires on that first run, not only after a scroll.
        performScrollHaptic(view = view)

        // Copies the computed index into local state, which the cards and dots read.
        selectedIndex.intValue = currentItem

        // Guards against index 0 with an empty list and against an index past a shorter list; in
        // either case nothing is reported.
        if (rewards.isNotEmpty() && currentItem < rewards.size) {
            onRewardSelected(rewards[currentItem])
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The snap fling makes a released swipe come to rest on an item instead of between two
        // items.
        LazyRow(
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = sidePadding),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            flingBehavior = rememberSnapFlingBehavior(lazyListState = lazyListState)
        ) {
            // A click only launches an animated scroll to that card's index. isSelected and the
            // callback change afterwards, once the derived index picks up the new layout.
            itemsIndexed(rewards) { index, reward ->
                RewardCard(
                    reward = reward,
                    isSelected = index == selectedIndex.intValue,
                    width = cardWidth,
                    onClicked = {
                        scope.launch { lazyListState.animateScrollToItem(index) }
                    }
                )
            }
        }


        Spacer(Modifier.height(16.dp))
        // The dot count comes from the list size and the active dot from the same selected index
        // as the border, so the two always agree.
        DottedPaginationIndicator(
            totalItems = rewards.size,
            selectedItem = selectedIndex.intValue,
            modifier = Modifier.padding(horizontal = 16.dp),
            dotColor = onBackgroundColor()
        )
    }
}

/**
 * Fixed 324 dp tall card whose border color fades between the primary color and transparent
 * according to isSelected.
 */
@Composable
internal fun RewardCard(
    reward: Reward,
    isSelected: Boolean,
    width: Dp,
    onClicked: () -> Unit
) {
    // Animates for 300 ms toward the new target whenever isSelected flips, so moving the selection
    // fades one border out while the next fades in.
    val animatedBorderColor by animateColorAsState(
        targetValue = if (isSelected) primaryColor() else Color.Transparent,
        animationSpec = tween(300),
        label = "border_color_animation"
    )

    // The clip comes before the background and uses the same 16 dp shape as the border, so the
    // fill, the border and the click ripple all have matching rounded corners.
    Box(
        modifier = Modifier
            .width(width)
            .height(324.dp)
            .clip(shape = RoundedCornerShape(16.dp))
            .background(surfaceColor())
            .border(
                width = 1.dp,
                color = animatedBorderColor,
                shape = RoundedCornerShape(16.dp)
            )
            .clickable {
                onClicked()
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the image whatever height remains after the text column below, so
            // longer text makes the image smaller. Crop fills that space without letterboxing.
            AsyncImage(
                model = reward.bannerIconUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Capped at two lines with an ellipsis. The descriptor below has no line limit, so
                // it decides how much room the image gets.
                Text(
                    text = reward.title,
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = onSurfaceColor(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = H4Font().medium(),
                )

                Text(
                    text = reward.descriptor,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    color = onSurfaceColor(),
                    textAlign = TextAlign.Center,
                    style = CaptionFont().medium(),
                )
                // This line is fixed text and does not depend on the reward's fields.
                Text(
                    text = "Valid through 6/15/25",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    color = onSurfaceVariantColor(),
                    textAlign = TextAlign.Center,
                    style = CaptionFont().medium(),
                )
            }
        }
    }
}

/**
 * Renders the screen with the sample rewards on a dark background and a callback that does
 * nothing.
 */
@Preview(showBackground = true, backgroundColor = 0xFF080539)
@Composable
private fun SelectARewardScreenContentPreview() {
    SelectRewardScreenContent(
        availableRewards = previewRewards,
        onRewardSelected = {}
    )
}
